/*
 * Metadata callback that closes the progress dialog, fills the owner's track info fields and shows
 * the track info dialog. Title and description always come from the item. Artist, album and year
 * come from the received info, and the views are refreshed only after every field has been set.
 */
package com.mivorio.dev468896.app500418;

/**
 * Fills the owning activity's track info from the received metadata and shows
 * the track info dialog.
 */
final class TrackInfoMetadataListener implements MetadataListener {

	final AudioItem item;
	final Audio409631 owner;

	TrackInfoMetadataListener(Audio409631 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
		this.owner.removeDialog(3);
		Audio409631.clearTrackInfo(this.owner);
	
		this.owner.trackInfoTitle = this.item.title;
		// A null info leaves empty strings rather than nulls, so the dialog shows blanks.
		if (info != null) {
			this.owner.trackInfoArtist = info.artist;
			this.owner.trackInfoAlbum = info.album;
			this.owner.trackInfoYear = info.year;
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		// The shoutcast field is always cleared here, whatever the metadata contains.
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		Audio409631.prepareTrackInfo(this.owner);
		this.owner.showingTrackInfo = true;
		Audio409631.refreshTrackInfoViews(this.owner);
		this.owner.showDialog(2);
	}
}
