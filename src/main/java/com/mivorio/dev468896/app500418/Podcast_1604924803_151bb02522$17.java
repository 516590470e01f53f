/*
 * Runnable that shows the track-info dialog for one item with only its title and description,
 * blanking every other field.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924803_151bb02522$17 implements Runnable {
    final Podcast_1604924803_151bb02522 podcast;
    final AudioItem item;

    Podcast_1604924803_151bb02522$17(Podcast_1604924803_151bb02522 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast_1604924803_151bb02522.clearTrackInfo(this.podcast);
        // Called here before the fields are filled and before showingTrackInfo is set, the reverse
        // of the metadata listener in $16.
        Podcast_1604924803_151bb02522.updateTrackInfoState(this.podcast);
        this.podcast.trackInfoTitle = this.item.title;
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.description;
        Podcast_1604924803_151bb02522.bindTrackInfoViews(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
