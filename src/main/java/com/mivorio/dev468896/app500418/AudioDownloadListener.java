package com.mivorio.dev468896.app500418;

/**
 * Forwards download events for one track to the activity.
 */
final class AudioDownloadListener implements DownloadListener2 {
   
    final Audio409696 audio;
    final AudioItem item;
    
    AudioDownloadListener(Audio409696 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onDownloadFinished(DownloadResult dl) {
        audio.onTrackDownloaded(item, dl);
    }

    @Override
    public final void onStatusUpdate(String statusMsg, int isError) {
        // See if the status reported by the downloader is one that needs to be displayed
        if(isError == -3 || isError == -1) {
            // Only codes -3 and -1 replace the shown message; other codes leave the previous one.
            audio.downloadStatusMessage = statusMsg;
        }
    }
}
