package com.mivorio.dev468896.app500418;

	/**
	 * Shows only the item's title and description, with artist, album and year blank.
	 * refreshTrackInfo runs right after clearing, before the new fields are set.
	 */
	final class Podcast_1604918090_ed342cdcb4$17 implements Runnable {

	    final AudioItem item;
	    final Podcast_1604918090_ed342cdcb4 podcast; 
		
	    Podcast_1604918090_ed342cdcb4$17(Podcast_1604918090_ed342cdcb4 podcast, AudioItem item) {
	        this.podcast = podcast;
	        this.item = item;
	    }

	    @Override
	    public void run() {
	        podcast.removeDialog(3);
	        podcast.clearTrackInfo();
	        podcast.refreshTrackInfo();
	        podcast.trackInfoTitle = item.title;
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum  = "";
            podcast.trackInfoYear   = "";
	        podcast.trackInfoShoutcast  = "";
	        podcast.trackInfoDescription = item.description;
	        podcast.updateTrackInfoViews();
	        podcast.showingTrackInfo = true;
	        podcast.showDialog(2);
	    }
	}
