/*
 * Opens the owner's track-info dialog 2 using only the AudioItem's title and description, after
 * removing dialog 3 and the loading dialog.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918492_1ee17111ab$17 implements Runnable {

	Podcast_1604918492_1ee17111ab$17(Podcast_1604918492_1ee17111ab podcast_1604918492_1ee17111ab, AudioItem audioitem) {
		owner = podcast_1604918492_1ee17111ab;
		item = audioitem;
	}

    @Override
    public void run() {
        owner.removeDialog(3);
        owner.hideLoadingDialog();
        // Here prepareTrackInfoDialog runs before the fields are filled. Artist, album, year and
        // shoutcast are blanked, and updateTrackInfoViews then shows the new values.
        owner.prepareTrackInfoDialog();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfoViews();
        owner.trackInfoShowing = true;
        owner.showDialog(2);
    }

	final Podcast_1604918492_1ee17111ab owner;
	final AudioItem item;

	}
