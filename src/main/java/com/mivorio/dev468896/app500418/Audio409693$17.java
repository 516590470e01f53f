/*
 * Metadata callback that removes dialog 3 and the progress dialog, fills the owner's track info
 * fields and then shows dialog 2. Artist, album and year come from trackInfo, or are set empty
 * when it is null. Title and description always come from the audio item, and the shoutcast field
 * is always cleared.
 */
package com.mivorio.dev468896.app500418;

final class Audio409693$17
implements MetadataListener {
	final Audio409693 owner;
	final AudioItem audioItem;


	Audio409693$17(Audio409693 audio409693, AudioItem audioItem) {
		this.owner = audio409693;
		this.audioItem = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this.owner.removeDialog(3);
		Audio409693.dismissProgressDialog(this.owner);
		Audio409693 audio409693 = this.owner;
		audio409693.trackInfoTitle = this.audioItem.title;
		if (trackInfo != null) {
			this.owner.trackInfoArtist = trackInfo.artist;
			this.owner.trackInfoAlbum = trackInfo.album;
			this.owner.trackInfoYear = trackInfo.year;
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.audioItem.description;
		Audio409693.updateTrackInfoView(this.owner);
		this.owner.showingTrackInfo = true;
		Audio409693.resetTrackInfoFields(this.owner);
		this.owner.showDialog(2);
	}
}
