/*
 * Once metadata for a track arrives, this closes dialog 3, pauses audio, fills the player's
 * track-info fields and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409655$17 implements MetadataListener {
	final Audio409655  audio;
	final AudioItem item;

	Audio409655$17(final Audio409655 dtfplayer, final AudioItem audioItem) {
		audio = dtfplayer;
		item = audioItem;
	} // <init>

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		audio.removeDialog(3);
		audio.pauseAudio();
		audio.trackInfoTitle = item.title;
		// A null result still opens the dialog, but with blank artist, album and year.
		if (info != null) {
			audio.trackInfoArtist = info.artist;
			audio.trackInfoAlbum = info.album;
			audio.trackInfoYear = info.year;
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// Always blank here; the title and description come from the item.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.layoutTrackInfo();
		audio.showingTrackInfo = true;
		audio.startProgressTimer();
		audio.showDialog(2);
	} // onMetadataLoaded
} // $17
