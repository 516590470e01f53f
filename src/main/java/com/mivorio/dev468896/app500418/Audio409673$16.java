/*
 * Forwards a finished download for one AudioItem to Audio409673.access$3100, and on failure stores
 * the URI as audio.errorMessage only for codes -3 and -1, leaving it unchanged for any other code.
 */
package com.mivorio.dev468896.app500418;

final class Audio409673$16 implements Downloader.DownloadListener2 {
    
    final Audio409673 audio;
    final AudioItem item;

    @Override
	public final void onDownloadComplete(DownloadResult downloadResult) {
    	Audio409673.access$3100(audio, item, downloadResult);
    }

	@Override
	public final void onDownloadError(String uriString, int failureCode) {
		// Only these failure codes keep the URI as the error message.
		if (failureCode == -3
				|| failureCode == -1) {
			audio.errorMessage = uriString;
		}
	}
    
    Audio409673$16(final Audio409673 audio, final AudioItem item) {
        this.audio = audio;
      this.item = item;
    }
}
