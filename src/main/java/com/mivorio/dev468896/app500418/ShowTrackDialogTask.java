/*
 * Fills the owner's track fields from an audio item, leaving artist, album, genre and comment
 * empty. It then starts the track-info download and switches the owner from dialog 3 to dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackDialogTask implements Runnable {
    final Podcast_1604926121_21be228623 owner;

    final AudioItem item;

    ShowTrackDialogTask(Podcast_1604926121_21be228623 owner, final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.discardTrackDownload();
        owner.startForegroundService();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;

        owner.downloadTrackInfo();
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
