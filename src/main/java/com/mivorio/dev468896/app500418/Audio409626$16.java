/*
 * Download callback tied to one activity and item. A finished download goes to
 * Audio409626.handleDownloadResult with both. An error keeps the response text in the activity's
 * lastBadHtml only for codes -3 and -1; other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Audio409626$16
    implements Downloader.DownloadListener2
{

    @Override
    public final void onDownloadComplete(DownloadResult result)
    {
        Audio409626.handleDownloadResult(activity, item, result);
    }

    @Override
    public final void onDownloadError(String response, int responseCode)
    {
        if (responseCode == -3 || responseCode == -1)
            activity.lastBadHtml = response;
    }

    final Audio409626 activity;
    final AudioItem item;

    Audio409626$16(Audio409626 audio409626, AudioItem audioitem)
    {
        activity = audio409626;
        item = audioitem;
    }
}
