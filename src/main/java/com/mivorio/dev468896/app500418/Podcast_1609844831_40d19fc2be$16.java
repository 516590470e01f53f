/*
 * Handles loaded metadata for one AudioItem by filling the activity's track-info fields, then
 * removing dialog 3 and showing dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1609844831_40d19fc2be$16 implements MetadataListener {

    final Podcast_1609844831_40d19fc2be this$0;
    final AudioItem ai;

    Podcast_1609844831_40d19fc2be$16(Podcast_1609844831_40d19fc2be activity, AudioItem item) {
        super();
        this$0 = activity;
        ai = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Podcast_1609844831_40d19fc2be.access$4200(this$0);
        this$0.trackInfoTitle = ai.title;
        // With null metadata, artist, album and year become empty strings, so no values from an
        // earlier track remain in these fields.
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Shoutcast is always cleared here, and the title and description come from the AudioItem
        // rather than from the metadata.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = ai.description;
        Podcast_1609844831_40d19fc2be.access$4000(this$0);
        this$0.showingTrackInfo = true;
        Podcast_1609844831_40d19fc2be.access$4400(this$0);
        this$0.showDialog(2);
    }
}
