/*
 * Passes download results for one track to its Audio409703 screen: a finished download opens the
 * track info dialog for the stored item, and some failures keep their message.
 */
package com.mivorio.dev468896.app500418;

// Callback for the track info download.
final class Audio409703$16 implements Downloader.DownloadListener2 {
    final Audio409703 audio;
    final AudioItem item;

    Audio409703$16(Audio409703 paramAudio, AudioItem paramAudioItem) {
        audio = paramAudio;
        item = paramAudioItem;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadResult) {
        audio.showTrackInfoDialog(item, downloadResult);
    }

    @Override
    public final void onDownloadError(String message, int exitCode) {
        // Only exit codes -3 and -1 store the message in lastBadHtml; every other error is
        // ignored.
        if (exitCode == -3 || exitCode == -1) {
            audio.lastBadHtml = message;
        }
    }
}
