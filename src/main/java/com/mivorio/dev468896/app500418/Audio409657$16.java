/*
 * Listens for one download for an Audio409657 object, tying the finished result to the AudioItem
 * given at construction and keeping some status messages.
 */
package com.mivorio.dev468896.app500418;

final class Audio409657$16 implements Downloader.DownloadListener2 {
	final AudioItem item;
	
	Audio409657$16(Audio409657 audio, AudioItem audioitem)
	{
		outer = audio;
		item = audioitem;
	}

	@Override
	public final void onDownloadFinished(DownloadResult downloadresult)
	{
		// Passes the stored item along with the result, so the outer code knows which item the
		// download was for.
		Audio409657.access$3100(outer, item, downloadresult);
	}

	@Override
	public final void onDownloadStatus(String s, int i)
	{
		// Keep the message reported with status codes -3 and -1
		if(i == -3 || i == -1)
			outer.downloadErrorMessage = s;
	}

	final Audio409657 outer;
}
