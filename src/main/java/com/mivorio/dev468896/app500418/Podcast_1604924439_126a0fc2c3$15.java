/*
 * Forwards one download's outcome for one audio item to its owner: a failure whose size code is -3
 * or -1 stores the reason text in owner.lastBadHtml, other failures are ignored, and a finished
 * download goes with the item to access$2500.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924439_126a0fc2c3$15 implements Downloader.DownloadListener2
{
	final Podcast_1604924439_126a0fc2c3 owner;
	final AudioItem item;
	Podcast_1604924439_126a0fc2c3$15(final Podcast_1604924439_126a0fc2c3 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}	
	
	@Override
	public void onDownloadFailed(final String reason, final int corruptedSize) 
	{
		if(corruptedSize == -3 || corruptedSize == -1) 
			owner.lastBadHtml = reason;
	}
	
	@Override
	public void onDownloadFinished(final DownloadResult result) 
	{
		Podcast_1604924439_126a0fc2c3.access$2500(owner, item, result);	
	}
}
