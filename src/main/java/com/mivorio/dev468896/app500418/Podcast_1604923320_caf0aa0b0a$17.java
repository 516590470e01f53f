/*
 * Fallback for showing one item's track info without metadata: it closes dialog 3, keeps only the
 * item's title and description, blanks the other fields and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923320_caf0aa0b0a$17  implements Runnable
	{
	final Podcast_1604923320_caf0aa0b0a outer;
	final AudioItem item;

	Podcast_1604923320_caf0aa0b0a$17(Podcast_1604923320_caf0aa0b0a activity, AudioItem audioItem){
	outer = activity;
	item = audioItem;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
    @Override
	public final void run()
		{
		outer.removeDialog(3);
		Podcast_1604923320_caf0aa0b0a.access$4200(outer);
		// Here access$4400 runs before the fields are filled, while the metadata listener calls it
		// after access$4000.
		Podcast_1604923320_caf0aa0b0a.access$4400(outer);
		
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Podcast_1604923320_caf0aa0b0a.access$4000(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
		}

	}
