/*
 * Passes download results for one track back to its owning Audio409697 object; download errors
 * only record the remote path, and only for codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class AudioLoadListener implements Downloader.DownloadListener2 {
    final Audio409697 owner;
    final AudioItem track;

    AudioLoadListener(Audio409697 audio, AudioItem item) {
        owner = audio;
        track = item;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadResult) {
        Audio409697.access$3100(owner, track, downloadResult);
    }
    
    @Override
    public final void onDownloadError(String remoteFilepath, int errorCode) {
    	if (errorCode == -3 || errorCode == -1) {
            owner.failedDownloadPath = remoteFilepath;
    	}
    }
}
