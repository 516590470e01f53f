/*
 * Track info callback for one AudioItem: it removes dialog 3 and resets the owner's track fields.
 * It fills them from the item's title and description, plus artist, album and year from the
 * metadata or empty strings when that is null, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409647$17 implements TrackInfoCallback {

	final Audio409647 owner;
	final AudioItem item;

	Audio409647$17(Audio409647 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackTitle = item.title;
		if (info != null) {
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackYear = info.year;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.bindTrackInfo();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
