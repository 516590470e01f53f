/*
 * Handles loaded metadata for one audio item. It dismisses dialog 3 and copies the item's title
 * and description, plus the track's artist, album and year, into the outer object's track-info
 * fields. It then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409710$17 implements MetadataListener
{
	final Audio409710 outer;
	final AudioItem item;
	
	Audio409710$17(Audio409710 pOuter, AudioItem pItem) {
		outer = pOuter;
		item = pItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo track) {
		outer.removeDialog(3);
		Audio409710.access$4900(outer);
		outer.trackInfoTitle = item.title;
		if (track != null) {
			outer.trackInfoArtist = track.artist;
			outer.trackInfoAlbum = track.album;
			outer.trackInfoYear = track.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audio409710.access$4700(outer);
		outer.showingTrackInfo = true;
		Audio409710.access$5100(outer);
		outer.showDialog(2);
	}
}
