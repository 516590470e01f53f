/*
 * Shows the track-info dialog for one AudioItem without metadata: only the title and description
 * come from the item, while artist, album, year and shoutcast are emptied.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1609844831_40d19fc2be$17 implements Runnable {

    final Podcast_1609844831_40d19fc2be this$0;
    final AudioItem ai;

    Podcast_1609844831_40d19fc2be$17(Podcast_1609844831_40d19fc2be activity, AudioItem item) {
        super();
        this$0 = activity;
        ai = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Podcast_1609844831_40d19fc2be.access$4200(this$0);
        // Unlike the metadata listener, this runs access$4400 before the track-info fields are
        // set.
        Podcast_1609844831_40d19fc2be.access$4400(this$0);
        this$0.trackInfoTitle = ai.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = ai.description;
        Podcast_1609844831_40d19fc2be.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
