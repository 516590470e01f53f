/*
 * Runnable that opens the same track-info dialog without loaded metadata, after removing dialog 3
 * and the pending track-info task.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905611_4cad6761c9$17 implements Runnable {
    final Podcast_1604905611_4cad6761c9 outer;
    final AudioItem item;

    Podcast_1604905611_4cad6761c9$17(final Podcast_1604905611_4cad6761c9 this0, final AudioItem item) {
        this.outer = this0;
        this.item = item;
    }

    @Override
    public final void run() {
    	this.outer.removeDialog(3);
    	this.outer.removeTrackInfoTask();
    	this.outer.refreshTrackInfo();
		// Only title and description come from the item; artist, album, year and the shoutcast
		// field are cleared.
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.addTrackInfoButton();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
