/*
 * Download listener for one AudioItem that passes each finished download to the outer class's
 * handleDownloadResult and keeps the message for status codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906347_2f8f025579$15
    implements Downloader.DownloadListener2
{
    final Podcast_1604906347_2f8f025579 outer;
    final AudioItem item;

    Podcast_1604906347_2f8f025579$15(Podcast_1604906347_2f8f025579 thisref, AudioItem item)
    {
        this.outer = thisref;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(final DownloadResult download)
    {
        outer.handleDownloadResult(item, download);
    }

    @Override
    public final void onDownloadStatus(String message, int statusCode)
    {
        // Other status codes are ignored, so downloadErrorMessage keeps the last message received
        // for one of these two codes.
        if (statusCode == -3 || statusCode == -1)
        {
            outer.downloadErrorMessage = message;
        }
    }
}
