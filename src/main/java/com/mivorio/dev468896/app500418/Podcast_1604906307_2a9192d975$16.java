/*
 * Fills the activity's track-info fields when metadata for one item arrives, then removes dialog 3
 * and shows dialog 2. Title and description always come from the item; artist, album and year come
 * from the metadata, or are blank when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906307_2a9192d975$16 implements MetadataListener {
    final Podcast_1604906307_2a9192d975 this$0;
    final AudioItem item;

    Podcast_1604906307_2a9192d975$16(Podcast_1604906307_2a9192d975 activity, AudioItem audioitem) {
        this$0 = activity;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        this$0.resetTrackInfo();
        this$0.trackInfoTitle = item.title;
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateTrackInfoView();
        // Marked ready only after the view has been updated, and just before refreshTrackInfo
        // runs.
        this$0.trackInfoReady = true;
        this$0.refreshTrackInfo();
        this$0.showDialog(2);
    }
}
