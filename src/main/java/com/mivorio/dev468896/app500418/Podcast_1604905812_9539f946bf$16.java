/*
 * Metadata callback that fills the activity's track-info fields and shows the track-info dialog.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905812_9539f946bf$16 implements MetadataListener
{
    final Podcast_1604905812_9539f946bf activity;
    final AudioItem item;
    
    Podcast_1604905812_9539f946bf$16(final Podcast_1604905812_9539f946bf activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * First it removes dialog 3 and clears the old fields. The title and description come from the
     * item, while artist, album and year come from trackInfo, or become empty strings when it is
     * null. The shoutcast field is always blanked. Only then are updateTrackInfo, the showing
     * flag, prepareTrackInfoDialog and showDialog(2) run, in that order.
     */
    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Podcast_1604905812_9539f946bf.resetTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Podcast_1604905812_9539f946bf.updateTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        Podcast_1604905812_9539f946bf.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
