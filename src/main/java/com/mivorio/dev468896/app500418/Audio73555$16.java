/*
 * Passes an item's finished download result, with the item, to Audio73555.access$3100, and records
 * in failedDownloadUrl the URI of any download reporting status -3 or -1.
 */
package com.mivorio.dev468896.app500418;

final class Audio73555$16 implements Downloader.DownloadListener2 {

	final Audio73555 audio;
	final AudioItem item;
	
    Audio73555$16(Audio73555 av, AudioItem i) {
        audio = av;
        item = i;
	}

	@Override
	public final void onDownloadFinished(DownloadResult result) {
		Audio73555.access$3100(audio, item, result);
	}
	@Override
	public final void onDownloadStatus(String uri, int result) {
		if (result == -3 || result == -1) {
			audio.failedDownloadUrl = uri;
		}
	}
}
