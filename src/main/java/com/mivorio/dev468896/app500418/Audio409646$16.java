/*
 * Download listener bound to one activity and track: a finished download is handed to the
 * activity's track-info display.
 */
package com.mivorio.dev468896.app500418;

final class Audio409646$16 implements Downloader.DownloadListener2{

    final Audio409646 owner;

    final AudioItem track;

    Audio409646$16(Audio409646 activity, AudioItem audiotrack)
    {
        owner = activity;
        track = audiotrack;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadresult)
    {
        Audio409646.showTrackInfo(owner, track, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep the error text as lastBadHtml; any other code is ignored.
        if(i == -3 || i == -1)
            owner.lastBadHtml = s;
    }
}
