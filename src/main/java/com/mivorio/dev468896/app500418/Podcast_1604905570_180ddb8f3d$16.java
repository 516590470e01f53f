/*
 * Fills the owning screen's track-info fields from metadata received for one item, then shows
 * dialog 2 after removing dialog 3. Title and description always come from the item itself.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905570_180ddb8f3d$16 implements MetadataListener {
    final AudioItem val$item;
    final Podcast_1604905570_180ddb8f3d this$0;

    Podcast_1604905570_180ddb8f3d$16(Podcast_1604905570_180ddb8f3d podcast_1604905570_180ddb8f3d, AudioItem audioitem) {
        this$0 = podcast_1604905570_180ddb8f3d;
        val$item = audioitem;
    }

    @Override
    public final void onMetadata(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Podcast_1604905570_180ddb8f3d.resetTrackInfo(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo sets artist, album and year to empty strings; the shoutcast field is
        // emptied in both cases.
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
        this$0.trackInfoDescription = val$item.description;
        // The view is refreshed once every field is set, before showingTrackInfo is raised and the
        // dialog shown.
        Podcast_1604905570_180ddb8f3d.refreshTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        Podcast_1604905570_180ddb8f3d.prepareTrackInfo(this$0);
        this$0.showDialog(2);
    }
}
