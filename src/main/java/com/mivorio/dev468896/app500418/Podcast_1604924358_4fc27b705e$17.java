/*
 * Runnable for one AudioItem that shows dialog 2 using only the item's title and description,
 * blanking artist, album, year and shoutcast.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924358_4fc27b705e$17 implements Runnable
{
	final Podcast_1604924358_4fc27b705e outer;
	
	final AudioItem item;
	
	Podcast_1604924358_4fc27b705e$17(Podcast_1604924358_4fc27b705e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
       
		outer.removeDialog(3);
        
		outer.dismissTrackInfoDialog();
        
        // Here callbacks are removed before the fields are set, unlike the metadata listener,
        // which removes them after updating the views.
        outer.removeTrackInfoCallbacks();

        outer.trackInfoTitle = this.item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = this.item.description;
        
        outer.updateTrackInfoViews();
        
        outer.showingTrackInfo = true;
        
        outer.showDialog(2);
	}
}
