/*
 * Shows track info for an audio item without loaded metadata. After removing dialog 3 and calling
 * two screen helpers, it fills the screen's track info fields from the item's title and
 * description, blanks the rest, then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallback implements Runnable {
    final Podcast_1604918333_e361ffa76a podcast;
    final AudioItem audioItem;

    TrackInfoFallback(Podcast_1604918333_e361ffa76a podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast_1604918333_e361ffa76a.access$4200(this.podcast);
        Podcast_1604918333_e361ffa76a.access$4400(this.podcast);
        this.podcast.trackInfoTitle = this.audioItem.title;
        // Artist, album, year and shoutcast are set to empty strings rather than left over from an
        // earlier item.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.audioItem.description;
        Podcast_1604918333_e361ffa76a.access$4000(this.podcast);
        // showingTrackInfo is set just before dialog 2 is shown.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
