/*
 * Listener for one item's download. A result is passed with the item to Audio409690.access$3100.
 * Only error numbers -3 and -1 store their message in downloadErrorMessage, and other errors
 * change nothing.
 */
package com.mivorio.dev468896.app500418;

final class Audio409690$16 implements Downloader.DownloadListener2 {
	@Override
	public final void onResult(DownloadResult downloadResult) {
		Audio409690.access$3100(this$0, this.item, downloadResult);
	}
	
	@Override
	public final void onError(String message, int number) {
		if (number == -3 || number == -1) {
			this$0.downloadErrorMessage = message;
		}
	}

	Audio409690$16(Audio409690 player, AudioItem item) {
		super();
		this.this$0 = player;
		this.item = item;
	}

	final Audio409690 this$0;
	final AudioItem item;
}
