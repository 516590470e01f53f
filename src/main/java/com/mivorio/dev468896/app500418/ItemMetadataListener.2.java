/*
 * Fills the owner's note fields for one item once its track metadata arrives, then dismisses
 * dialog 3 and shows dialog 2 with those fields.
 */
package com.mivorio.dev468896.app500418;

final class ItemMetadataListener implements MetadataListener
{
	final Audio409662		owner;
	final AudioItem	item;

	ItemMetadataListener(Audio409662 hostActivity, AudioItem item) {

		this.owner = hostActivity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {

		owner.removeDialog(3);
		owner.initNote();
		owner.noteTitle = item.title;
		// With no track info, artist, album and year are set to empty strings, so they are
		// assigned on both paths.
		if (trackInfo != null) {

			owner.noteArtist = trackInfo.artist;
			owner.noteAlbum = trackInfo.album;
			owner.noteYear = trackInfo.year;
		}
		else {

			owner.noteArtist = "";
			owner.noteAlbum = "";
			owner.noteYear = "";
		}
		owner.noteComment = "";
		owner.noteDescription = item.description;
		owner.initAlert();
		owner.noteShowing = true;
		owner.loadBanners();
		owner.showDialog(2);
	}
}
