/*
 * Listener for one item's download: a finished download goes to the owning screen's showTrackInfo
 * together with that item, and some responses are kept as text.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905570_180ddb8f3d$15 implements Downloader.DownloadListener2 {
    final AudioItem val$item;
    final Podcast_1604905570_180ddb8f3d this$0;

    Podcast_1604905570_180ddb8f3d$15(Podcast_1604905570_180ddb8f3d podcast_1604905570_180ddb8f3d, AudioItem audioitem) {
        this$0 = podcast_1604905570_180ddb8f3d;
        val$item = audioitem;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadresult) {
        Podcast_1604905570_180ddb8f3d.showTrackInfo(this$0, val$item, downloadresult);
    }

    @Override
    public final void onResponse(String s, int i) {
        // Only for codes -3 and -1 is the response string stored in lastBad7Html, replacing any
        // earlier one.
        if (i == -3 || i == -1)
            this$0.lastBad7Html = s;
    }
}
