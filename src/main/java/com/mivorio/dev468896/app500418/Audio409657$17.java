/*
 * Handles a metadata lookup for one AudioItem by closing dialog 3, filling the outer object's info
 * fields, marking the info ready and then showing dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409657$17 implements MetadataListener {

	final AudioItem item;
	  
	Audio409657$17(Audio409657 audio, AudioItem audioitem)
	{
		outer = audio;
		item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
		Audio409657.access$4900(outer);
		outer.infoTitle = item.title;
		// A null trackinfo still leads to dialog 2, but with artist, album and genre set to empty
		// strings instead of left stale.
		if(trackinfo != null)
		{
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoGenre = trackinfo.genre;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audio409657.access$4700(outer);
		outer.trackInfoReady = true;
		Audio409657.access$5100(outer);
		outer.showDialog(2);
	}

	final Audio409657 outer;
}
