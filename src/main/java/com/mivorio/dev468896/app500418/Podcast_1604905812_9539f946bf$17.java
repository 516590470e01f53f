/*
 * Runnable that shows track info from the AudioItem alone: title and description come from the
 * item, and artist, album, year and shoutcast are left blank.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905812_9539f946bf$17 implements Runnable
{
    final Podcast_1604905812_9539f946bf activity;
    final AudioItem item;
    
    Podcast_1604905812_9539f946bf$17(final Podcast_1604905812_9539f946bf activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Podcast_1604905812_9539f946bf.resetTrackInfo(this.activity);
        // Unlike the metadata callback, this prepares the dialog before the fields are filled in;
        // only updateTrackInfo runs after they are set.
        Podcast_1604905812_9539f946bf.prepareTrackInfoDialog(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Podcast_1604905812_9539f946bf.updateTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
