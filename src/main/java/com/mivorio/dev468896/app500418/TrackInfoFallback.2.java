/*
 * Runnable that fills Audio409707's track fields from the AudioItem alone, using its title and
 * description and blanking artist, album, genre and date. It then updates the description and
 * views and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallback implements Runnable {
	final Audio409707 outer;
	final AudioItem track;
	
	TrackInfoFallback(Audio409707 outer, AudioItem track) {
		this.outer = outer;
		this.track = track;
	}

	public void run() {
		outer.removeDialog(3);
		outer.showRatingDialog();
		outer.setViewsToDisplay();
		outer.trackTitle = track.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";			
		outer.trackDate = "";
		outer.trackDescription = track.description;
		outer.setDescription();
		outer.trackInfoShown = true;
		// Now show the dialogue
		outer.showDialog(2);
	}
}
