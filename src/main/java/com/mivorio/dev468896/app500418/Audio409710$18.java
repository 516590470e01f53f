/*
 * Shows track info for an item without metadata. It removes dialog 3, sets only the item's title
 * and description, blanks artist, album, year and shoutcast, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409710$18 implements Runnable
{
	final Audio409710 outer;
	final AudioItem item;
	
	Audio409710$18(Audio409710 pOuter, AudioItem pItem) {
		outer = pOuter;
		item = pItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audio409710.access$4900(outer);
		Audio409710.access$5100(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audio409710.access$4700(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
