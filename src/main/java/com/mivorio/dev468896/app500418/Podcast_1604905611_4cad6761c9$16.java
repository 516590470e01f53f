/*
 * Metadata callback for one AudioItem that removes dialog 3 and the pending track-info task, fills
 * the owning screen's track-info fields, and then opens dialog 2. Title and description always
 * come from the item, and the other fields come from the loaded TrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905611_4cad6761c9$16 implements MetadataListener {
    final Podcast_1604905611_4cad6761c9 outer;
    final AudioItem item;

    Podcast_1604905611_4cad6761c9$16(final Podcast_1604905611_4cad6761c9 this0, final AudioItem item) {
        this.outer = this0;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
    	this.outer.removeDialog(3);
    	this.outer.removeTrackInfoTask();
        this.outer.trackInfoTitle = this.item.title;
		// A null TrackInfo blanks artist, album and year so the dialog cannot show values left
		// over from an earlier track.
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.addTrackInfoButton();
        this.outer.showingTrackInfo = true;
        // The refresh runs after every field is set, so it shows the new values before dialog 2
        // opens.
        this.outer.refreshTrackInfo();
        this.outer.showDialog(2);
    }
}
