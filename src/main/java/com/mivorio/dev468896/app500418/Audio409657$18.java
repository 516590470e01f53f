/*
 * Runnable that fills the outer object's info fields from one AudioItem's title and description
 * alone, clears artist, album, genre and comment, marks the info ready and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409657$18 implements Runnable {

	final AudioItem item;
	
	Audio409657$18(Audio409657 audio, AudioItem audioitem)
	{
		outer = audio;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audio409657.access$4900(outer);
		Audio409657.access$5100(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audio409657.access$4700(outer);
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}

	final Audio409657 outer;
	
}
