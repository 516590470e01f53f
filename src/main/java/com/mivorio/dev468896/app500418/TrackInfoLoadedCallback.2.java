/*
 * Callback that fills Audio409707's track fields once track info arrives, then shows dialog 2 in
 * place of dialog 3. Title and description always come from the AudioItem and the date is always
 * blank.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
	final Audio409707 outer;
	final AudioItem track;
	
	TrackInfoLoadedCallback(Audio409707 outer, AudioItem track) {
		this.outer = outer;
		this.track = track;
	}

	@Override
	public void onTrackInfoLoaded(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.showRatingDialog();
		outer.trackTitle = track.title;
		// A null trackInfo blanks artist, album and genre, so the result matches
		// TrackInfoFallback.
		if(trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";			
		}
		outer.trackDate = "";
		outer.trackDescription = track.description;
		outer.setDescription();
		outer.trackInfoShown = true;
		// Unlike TrackInfoFallback, the views are updated here after the fields are set.
		outer.setViewsToDisplay();
		// Now show the dialogue
		outer.showDialog(2);
	}
}
