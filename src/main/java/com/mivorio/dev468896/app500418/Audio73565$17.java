/*
 * Fills the track-info fields of Audio73565 from loaded metadata plus the item's title and
 * description, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio73565$17 implements MetadataListener {

	final Audio73565 audio;
	final AudioItem item;

	Audio73565$17(Audio73565 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio73565.resetTrackInfo(audio);
		audio.trackInfoTitle = item.title;
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.artist;
			audio.trackInfoAlbum = trackInfo.album;
			audio.trackInfoYear = trackInfo.year;
		} else { 
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio73565.refreshTrackInfo(audio);
		audio.showingTrackInfo = true;
		// Runs after the fields are filled and refreshed, unlike the Runnable variant, which calls
		// it first.
		Audio73565.prepareTrackInfo(audio);
		audio.showDialog(2);
	}

}
