/*
 * Fills the podcast screen's track info fields once metadata for an item has loaded, then opens
 * dialog 2. Title and description always come from the audio item, while artist, album and year
 * come from the loaded TrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements MetadataListener {
    final Podcast_1604918333_e361ffa76a podcast;
    final AudioItem audioItem;

    TrackInfoLoadedListener(Podcast_1604918333_e361ffa76a podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        Podcast_1604918333_e361ffa76a.access$4200(this.podcast);
        this.podcast.trackInfoTitle = this.audioItem.title;
        // With a null TrackInfo the three fields become empty strings instead of keeping values
        // from a previous item.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.artist;
            this.podcast.trackInfoAlbum = trackInfo.album;
            this.podcast.trackInfoYear = trackInfo.year;
        }
        else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // Shoutcast is always cleared on this path.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.audioItem.description;
        Podcast_1604918333_e361ffa76a.access$4000(this.podcast);
        this.podcast.showingTrackInfo = true;
        // Unlike the fallback path, this helper runs after the fields and showingTrackInfo are
        // set, just before dialog 2 is shown.
        Podcast_1604918333_e361ffa76a.access$4400(this.podcast);
        this.podcast.showDialog(2);
    }
}
