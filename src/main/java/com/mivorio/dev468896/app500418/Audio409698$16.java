package com.mivorio.dev468896.app500418;

// Shows the track info when the download finishes and keeps the returned text on errors -1 and -3
final class TrackDownloadListener
    implements DownloadListener2
{

    TrackDownloadListener(final Audio409698 activity, final AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onDownloadFinished(final DownloadResult downloadResult)
    {
        activity.showTrackInfoDialog(item, downloadResult);
    }

    @Override
    public final void onDownloadError(final String lastBadHtml, final int errorCode)
    {
        // Any other error code is ignored, which leaves the activity's lastBadHtml unchanged.
        if (errorCode == -3 || errorCode == -1)
        {
            activity.lastBadHtml = lastBadHtml;
        }
        return;
    }

    final Audio409698 activity;
    final AudioItem item;
}
