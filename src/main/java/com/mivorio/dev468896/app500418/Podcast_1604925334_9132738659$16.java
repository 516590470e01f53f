/*
 * Metadata callback for one AudioItem. It removes dialog 3, copies the item's title and path plus
 * the track's artist, album and genre into outer's track fields, runs outer's access$4000 and
 * access$4400, marks track info as requested, and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925334_9132738659$16 implements MetadataListener
{
	final Podcast_1604925334_9132738659 outer;
	final AudioItem item;
	
	Podcast_1604925334_9132738659$16( Podcast_1604925334_9132738659 podcast, final AudioItem item)
	{
		outer=podcast;
		this.item = item;
	}

	@Override public final void onMetadataLoaded(TrackInfo track)
	{
		outer.removeDialog(3);
		Podcast_1604925334_9132738659.access$4200(outer);
		outer.trackTitle = item.title;
		
		// A null track blanks artist, album and genre, so no values from an earlier track carry
		// over.
		if (track != null)
		{
			outer.trackArtist = track.artist;
			outer.trackAlbum = track.album;
			outer.trackGenre = track.genre;
		}
		else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackPath = item.path;
		Podcast_1604925334_9132738659.access$4000(outer);
		outer.trackInfoRequested = true;
		Podcast_1604925334_9132738659.access$4400(outer);
		outer.showDialog(2);
	}
	

}
