/*
 * When metadata arrives, this removes dialog 3, hides the loading dialog, copies the track details
 * into the owner's trackInfo fields, refreshes the views, and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918492_1ee17111ab$16 implements MetadataListener {

	Podcast_1604918492_1ee17111ab$16(Podcast_1604918492_1ee17111ab podcast_1604918492_1ee17111ab, AudioItem audioitem) {
		owner = podcast_1604918492_1ee17111ab;
		item = audioitem;
	}

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.hideLoadingDialog();
        owner.trackInfoTitle = item.title;
        // A null trackInfo still opens the dialog, with artist, album and year blank. The title
        // and description always come from the AudioItem.
        if ( trackInfo != null ) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfoViews();
        owner.trackInfoShowing = true;
        // Here prepareTrackInfoDialog runs after the fields and views are updated, just before
        // dialog 2 is shown.
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }

	final Podcast_1604918492_1ee17111ab owner;
	final AudioItem item;

	}
