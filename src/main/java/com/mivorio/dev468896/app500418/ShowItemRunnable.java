/*
 * Shows the note dialog for one item using only its title and description, with every metadata
 * field left blank, for cases without track info.
 */
package com.mivorio.dev468896.app500418;

final class ShowItemRunnable implements Runnable
{
	final Audio409662		owner;
	final AudioItem	item;

	ShowItemRunnable(Audio409662 hostActivity, AudioItem item) {

		this.owner = hostActivity;
		this.item = item;
	}

	@Override
	public final void run() {

		owner.removeDialog(3);
		owner.initNote();
		owner.loadBanners();
		owner.noteTitle = item.title;
		owner.noteArtist = "";
		owner.noteAlbum = "";
		owner.noteYear = "";
		owner.noteComment = "";
		owner.noteDescription = item.description;
		owner.initAlert();
		owner.noteShowing = true;
		owner.showDialog(2);
	}
}
