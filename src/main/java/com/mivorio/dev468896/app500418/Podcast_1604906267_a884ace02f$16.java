/*
 * Shows track info once metadata for one audio item arrives: it removes dialog 3 and releases
 * earlier track-info resources. It then takes title and description from the item and artist,
 * album and year from the TrackInfo, blanking those three when it is null, and clears the
 * Shoutcast text. Finally it refreshes the text, marks info as showing, prepares the dialog and
 * shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906267_a884ace02f$16 implements MetadataListener {
    final Podcast_1604906267_a884ace02f outer;
    final AudioItem val$item;

    Podcast_1604906267_a884ace02f$16(Podcast_1604906267_a884ace02f outer, AudioItem audioItem) {
        this.outer = outer;
        this.val$item = audioItem;
    }

    @Override // com.mivorio.dev468896.app500418.MetadataListener
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.closeTrackInfoResources();
        outer.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = this.val$item.description;
        outer.updateTrackInfoText();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
}
