/*
 * Shows the info dialog for an audio item without any metadata lookup result. Artist, album, year
 * and shoutcast are blanked; title and description come from the item. The showing flag is set
 * before dialog 2 is shown.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925295_f7dcf02ef9$17 implements Runnable {
    
    final Podcast_1604925295_f7dcf02ef9 outer;
    final AudioItem item;

    Podcast_1604925295_f7dcf02ef9$17(Podcast_1604925295_f7dcf02ef9 activity, AudioItem audioItem) {
    	this.outer = activity;
    	this.item = audioItem;
    }

    @Override
    public final void run() {
	    outer.removeDialog(3);
	    Podcast_1604925295_f7dcf02ef9.access$4200(outer);
	    Podcast_1604925295_f7dcf02ef9.access$4400(outer);
	    outer.infoTitle = item.title;
	    outer.infoArtist = "";
	    outer.infoAlbum = "";
	    outer.infoYear = "";
	    outer.infoShoutcast = "";
	    outer.infoDescription = item.description;
	    Podcast_1604925295_f7dcf02ef9.access$4000(outer);
	    outer.showingTrackInfo = true;
	    outer.showDialog(2);
    }
}
