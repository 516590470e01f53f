package com.mivorio.dev468896.app500418;

/** Listens for track download results */
final class Audio409672$16 implements TrackDownloader.Listener {
    final Audio409672 outer;
    final AudioItem item;

    Audio409672$16(Audio409672 audio, AudioItem audioItem) {
        this.outer = audio;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        // Passes along the item this listener was created for.
        this.outer.handleTrackDownloadResult(this.item, downloadResult);
    }

    @Override
    public final void onStatus(String str, int i) {
        // the message is only kept for the codes -3 and -1
        if (i == -3 || i == -1) {
            this.outer.lastBadHtml = str;
        }
    }
}
