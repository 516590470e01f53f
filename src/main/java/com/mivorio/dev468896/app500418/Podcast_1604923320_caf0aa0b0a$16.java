/*
 * Shows track info for one audio item once metadata arrives: it closes dialog 3, takes title and
 * description from the item and artist, album and year from the metadata, then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923320_caf0aa0b0a$16  implements MetadataListener
	{
	final Podcast_1604923320_caf0aa0b0a outer;
	final AudioItem item;
	Podcast_1604923320_caf0aa0b0a$16(Podcast_1604923320_caf0aa0b0a activity, AudioItem audioItem)
	{
	outer = activity;
	item = audioItem;
	
	}
		
    @Override
	public final void onMetadataLoaded(TrackInfo trackInfo)
		{
		outer.removeDialog(3);
		Podcast_1604923320_caf0aa0b0a.access$4200(outer);
		
		// Set info from item for title and description. Remaining items will be set from track info if present
		outer.trackInfoTitle = item.title;
		// A null trackInfo blanks artist, album and year instead of keeping values from an earlier
		// item.
		if (trackInfo != null)
			{
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
			}
		else
			{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
			}
		// Always blank on this path, whether or not metadata arrived.
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Podcast_1604923320_caf0aa0b0a.access$4000(outer);
		outer.showingTrackInfo = true;
		Podcast_1604923320_caf0aa0b0a.access$4400(outer);
		outer.showDialog(2);
		}
	}
