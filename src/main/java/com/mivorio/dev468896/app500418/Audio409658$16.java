/*
 * Listens to one download of a given item for an Audio409658 instance, passing the finished result
 * and that item to access$3100.
 */
package com.mivorio.dev468896.app500418;

final class Audio409658$16 implements Downloader.DownloadListener2 {

	final/* synthetic */ Audio409658 this$0;
	final/* synthetic */ AudioItem val$item;

	Audio409658$16(Audio409658 outer, AudioItem audioItem) {
		this$0 = outer;
		val$item = audioItem;

	}

	@Override
	public final void onComplete(DownloadResult result) {
		Audio409658.access$3100(this$0, val$item, result);
	}

	@Override
	public final void onStatus(String message, int code) {
		// Only status codes -3 and -1 keep their message, in the outer downloadErrorMessage; other
		// codes are ignored.
		if (code == -3 || code == -1)
			this$0.downloadErrorMessage = message;
	}
	
	 
}
