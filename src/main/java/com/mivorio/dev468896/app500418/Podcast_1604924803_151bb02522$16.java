/*
 * Metadata callback that fills the podcast screen's track-info fields for one item, then closes
 * dialog 3 and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924803_151bb02522$16 implements MetadataListener {
    final Podcast_1604924803_151bb02522 podcast;
    final AudioItem item;

    Podcast_1604924803_151bb02522$16(Podcast_1604924803_151bb02522 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        Podcast_1604924803_151bb02522.clearTrackInfo(this.podcast);
        this.podcast.trackInfoTitle = this.item.title;
        // A null trackInfo still opens the dialog, with artist, album and year set to empty
        // strings.
        if(trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.artist;
            this.podcast.trackInfoAlbum = trackInfo.album;
            this.podcast.trackInfoYear = trackInfo.year;
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        // The shoutcast field is always blanked here, and title and description always come from
        // the item, not from the metadata.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.description;
        Podcast_1604924803_151bb02522.bindTrackInfoViews(this.podcast);
        this.podcast.showingTrackInfo = true;
        // showingTrackInfo is set before this call, the reverse of the order the Runnable in $17
        // uses.
        Podcast_1604924803_151bb02522.updateTrackInfoState(this.podcast);
        this.podcast.showDialog(2);
    }
}
