/*
 * Hands the outcome of a track download to the activity: a result goes to onTrackMetadataLoaded
 * with the requested track, and some failures keep the HTML.
 */
package com.mivorio.dev468896.app500418;

final class DownloadTrackListener implements DownloadListener2 {
    final Audio409692 activity;
    final AudioItem item;

    DownloadTrackListener(Audio409692 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        activity.onTrackMetadataLoaded(item, result);
    }

    @Override
    public final void onFailure(String html, int statusCode)
    {
        // Only codes -3 and -1 store the HTML; any other failure is ignored.
        if (statusCode == -3 || statusCode == -1) activity.lastBadHtml = html;
    }
}
