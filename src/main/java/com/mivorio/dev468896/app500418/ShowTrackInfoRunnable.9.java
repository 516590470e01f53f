/*
 * A Runnable that fills a Podcast's track-info fields from an AudioItem only, leaving artist,
 * album, year and shoutcast blank. It then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
    final Podcast		       podcast;
    final AudioItem            item;

    ShowTrackInfoRunnable(Podcast pPodcast, AudioItem pItem) {
        podcast = pPodcast;
        item = pItem;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.clearTrackInfoDialog();
        podcast.prepareTrackInfoDialog();
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        // All the fields are assigned before initTrackInfoDialog and showDialog, so the dialog
        // reads the new values. Here prepareTrackInfoDialog runs before the fields are set, unlike
        // in TrackInfoLoadedListener.
        podcast.initTrackInfoDialog();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
