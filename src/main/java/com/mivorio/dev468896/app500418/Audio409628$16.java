/*
 * Listener tied to one Audio409628 and one AudioItem that passes download results to
 * processDownloadResult and stores the error text for two codes.
 */
package com.mivorio.dev468896.app500418;

final class Audio409628$16 implements Downloader.DownloadListener2 {
	final Audio409628 this$0;
	final AudioItem val$item;
	
	Audio409628$16(Audio409628 audio409628, AudioItem audioitem)
	{
		super();
		this$0 = audio409628;
		val$item = audioitem;
	}

	@Override
	public final void onDownloadResult(DownloadResult downloadResult)
	{
		Audio409628.processDownloadResult(this$0, val$item, downloadResult);
	}

	@Override
	public final void onDownloadError(String result, int id) {
		// Only codes -3 and -1 store the message; others are ignored.
		if (id == -3 || id == -1) {
	    	this$0.downloadError = result;
	    }
	}
}
