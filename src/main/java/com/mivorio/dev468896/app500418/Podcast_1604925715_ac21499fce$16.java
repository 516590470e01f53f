/*
 * Metadata callback for one AudioItem that replaces the loading dialog with the track-info dialog,
 * filling the owner's fields from the TrackInfo or with blanks when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925715_ac21499fce$16 implements MetadataListener {
    final Podcast_1604925715_ac21499fce owner;
	final AudioItem item;

	Podcast_1604925715_ac21499fce$16(Podcast_1604925715_ac21499fce owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		// dialog 3: loading progress
		owner.removeDialog(3);
		owner.dismissTrackInfoDialog();
		owner.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The shoutcast field is blanked and the description comes from the item whether or not
		// metadata arrived.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = this.item.description;
		// All fields are assigned before the reset and refresh, so the view holds these values
		// before dialog 2 opens.
		owner.resetTrackInfoFields();
		owner.showingTrackInfo = true;
		owner.refreshTrackInfoView();
		// dialog 2: track info
		owner.showDialog(2);
	}
}
