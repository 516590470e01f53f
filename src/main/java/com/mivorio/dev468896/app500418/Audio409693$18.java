/*
 * Runnable fallback that removes dialog 3 and the progress dialog, then shows dialog 2 with only
 * the audio item's title and description. Artist, album, year and shoutcast are cleared. Unlike
 * the metadata callback, it resets the info fields before filling them and updating the view.
 */
package com.mivorio.dev468896.app500418;

final class Audio409693$18
implements Runnable {
	final Audio409693 owner;
	final AudioItem audioItem;


	Audio409693$18(Audio409693 audio409693, AudioItem audioItem) {
		this.owner = audio409693;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Audio409693.dismissProgressDialog(this.owner);
		Audio409693.resetTrackInfoFields(this.owner);
		this.owner.trackInfoTitle = this.audioItem.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.audioItem.description;
		Audio409693.updateTrackInfoView(this.owner);
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
