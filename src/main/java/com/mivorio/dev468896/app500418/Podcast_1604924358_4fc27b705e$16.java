/*
 * Metadata callback for one AudioItem: it closes dialog 3 and any open track-info dialog, fills
 * the outer object's track-info fields from the item and the loaded metadata, refreshes the views
 * and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924358_4fc27b705e$16 implements MetadataListener
{
	final Podcast_1604924358_4fc27b705e outer;
	
	final AudioItem item;
	
	Podcast_1604924358_4fc27b705e$16(Podcast_1604924358_4fc27b705e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo metaData) {
		
        outer.removeDialog(3);
        
        outer.dismissTrackInfoDialog();
        
        outer.trackInfoTitle = this.item.title;
        
        // With null metadata, artist, album and year are blanked so values from the previous track
        // do not show.
        if (metaData != null) {
        	
            outer.trackInfoArtist = metaData.artist;
            outer.trackInfoAlbum = metaData.album;
            outer.trackInfoYear = metaData.year;
        }
        else {
        	
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = this.item.description;
        
        outer.updateTrackInfoViews();
        
        outer.showingTrackInfo = true;
           
        // Pending track-info callbacks are removed only after the views are updated, just before
        // the dialog is shown.
        outer.removeTrackInfoCallbacks();
              
        outer.showDialog(2);
	}
}
