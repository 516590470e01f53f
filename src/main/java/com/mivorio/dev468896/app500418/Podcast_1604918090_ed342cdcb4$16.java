package com.mivorio.dev468896.app500418;

	/**
	 * Fills the track info fields from loaded metadata, removes dialog 3 and then shows dialog 2.
	 */
	final class Podcast_1604918090_ed342cdcb4$16 implements MetadataListener {

	    final AudioItem item;
	    final Podcast_1604918090_ed342cdcb4 podcast; 
		
	    Podcast_1604918090_ed342cdcb4$16(Podcast_1604918090_ed342cdcb4 podcast, AudioItem item) {
	        this.podcast = podcast;
	        this.item = item;
	    }

	    @Override
	    public void onMetadataLoaded(TrackInfo metaData) {
	        podcast.removeDialog(3);
	        podcast.clearTrackInfo();
	        podcast.trackInfoTitle = item.title;
	        // Null metadata leaves artist, album and year as empty strings rather than values from
	        // the previous track. Shoutcast is always blank here.
	        if (metaData != null) {
	            podcast.trackInfoArtist       = metaData.artist;
	            podcast.trackInfoAlbum        = metaData.album;
	            podcast.trackInfoYear         = metaData.year;
	        } else {
	            podcast.trackInfoArtist = "";
	            podcast.trackInfoAlbum  = "";
	            podcast.trackInfoYear   = "";
	        }
	        podcast.trackInfoShoutcast  = "";
	        podcast.trackInfoDescription = item.description;
	        podcast.updateTrackInfoViews();
	        // The flag is set before refreshTrackInfo runs. The Runnable in $17 instead refreshes
	        // right after clearing.
	        podcast.showingTrackInfo = true;
	        podcast.refreshTrackInfo();
	        podcast.showDialog(2);
	    }
	}
