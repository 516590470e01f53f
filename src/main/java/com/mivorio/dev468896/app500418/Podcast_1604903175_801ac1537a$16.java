/*
 * Fills the owner's track-info fields once metadata for one AudioItem arrives, then removes the
 * dialog with id 3 and shows the one with id 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903175_801ac1537a$16 implements MetadataListener {
    final AudioItem item;
    final Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a;

    Podcast_1604903175_801ac1537a$16(Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a_this, AudioItem audioItem) {
        podcast_1604903175_801ac1537a = podcast_1604903175_801ac1537a_this;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        podcast_1604903175_801ac1537a.removeDialog(3);
        podcast_1604903175_801ac1537a.cancelMetadata();
        podcast_1604903175_801ac1537a.trackInfoTitle = item.title;
        // Without metadata, artist, album and genre fall back to empty strings. Title and URL
        // always come from the item, and the comment is always empty.
        if (trackInfo != null) {
            podcast_1604903175_801ac1537a.trackInfoArtist = trackInfo.artist;
            podcast_1604903175_801ac1537a.trackInfoAlbum = trackInfo.album;
            podcast_1604903175_801ac1537a.trackInfoGenre = trackInfo.genre;
        } else {
            podcast_1604903175_801ac1537a.trackInfoArtist = "";
            podcast_1604903175_801ac1537a.trackInfoAlbum = "";
            podcast_1604903175_801ac1537a.trackInfoGenre = "";
        }
        podcast_1604903175_801ac1537a.trackInfoComment = "";
        podcast_1604903175_801ac1537a.trackInfoUrl = item.url;
        // trackInfoLoaded is set only after the fields are assigned and clearTrackInfo has run,
        // and showCoverArt and showDialog(2) come last, so every field is assigned before the
        // dialog is requested.
        podcast_1604903175_801ac1537a.clearTrackInfo();
        podcast_1604903175_801ac1537a.trackInfoLoaded = true;
        podcast_1604903175_801ac1537a.showCoverArt();
        podcast_1604903175_801ac1537a.showDialog(2);
    }
}
