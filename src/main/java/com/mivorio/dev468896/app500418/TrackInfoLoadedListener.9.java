/*
 * A metadata listener that fills a Podcast's track-info fields from the AudioItem and the loaded
 * TrackInfo, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements MetadataListener {
    final Podcast		       podcast;
    final AudioItem            item;

    TrackInfoLoadedListener(Podcast pPodcast, AudioItem pItem) {
        podcast = pPodcast;
        item = pItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo pInfo) {
        podcast.removeDialog(3);
        podcast.clearTrackInfoDialog();
        podcast.trackInfoTitle = item.title;
        // A null TrackInfo is handled by writing empty strings for artist, album and year.
        if (pInfo != null) {
            podcast.trackInfoArtist = pInfo.artist;
            podcast.trackInfoAlbum = pInfo.album;
            podcast.trackInfoYear = pInfo.year;
        }
        else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        // Init and prepare both run after every field is set, so the dialog is built from the new
        // values before showDialog(2).
        podcast.initTrackInfoDialog();
        podcast.showingTrackInfo = true;
        podcast.prepareTrackInfoDialog();
        podcast.showDialog(2);
    }
}
