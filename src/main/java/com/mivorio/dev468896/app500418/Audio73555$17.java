/*
 * When track metadata arrives, closes dialog 3, fills the activity's info fields from the item and
 * the metadata, marks track info as shown and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio73555$17 implements MetadataListener {

	final Audio73555 audio;
	final AudioItem item;

	Audio73555$17(Audio73555 av, AudioItem i) {
		audio = av;
		item = i;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		audio.removeDialog(3);
		Audio73555.access$4900(audio);
		audio.infoTitle = item.title;
		// A null info sets artist, album and genre to empty strings, so values from an earlier
		// track do not carry over.
		if(info != null){
			audio.infoArtist = info.artist;
			audio.infoAlbum = info.album;
			audio.infoGenre = info.genre;
		}else{
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
		}
		audio.infoComment = "";
		audio.infoLocation = item.location;
		Audio73555.access$4700(audio);
		audio.trackInfoShown = true;
		Audio73555.access$5100(audio);
		audio.showDialog(2);
	}
}
