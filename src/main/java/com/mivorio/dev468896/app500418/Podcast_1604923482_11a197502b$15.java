/*
 * Download callback tied to one podcast and one audio item: a finished download is passed with the
 * item to the podcast's someSaveControl, and on error the failing filename is stored in lastHtml
 * only for the attempt values -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923482_11a197502b$15 implements Downloader.DownloadListener2 {
    final Podcast_1604923482_11a197502b podcast;
    final AudioItem item;

    Podcast_1604923482_11a197502b$15(final Podcast_1604923482_11a197502b podcast,
                                     final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result) {
        podcast.someSaveControl(item, result);
    }

    @Override
    public final void onDownloadError(String errorFilename, int attempts) {
        // Any other attempt value is ignored and lastHtml is left as it was.
        if (attempts == -3 || attempts == -1) {
            podcast.lastHtml = errorFilename;
        }
    }
}
