/*
 * Handles track metadata for one audio item. It removes dialog 3, fills the activity's track-info
 * fields from the item and the metadata, and then shows dialog 2. Null metadata leaves artist,
 * album and year empty, and the shoutcast field is cleared in every case.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923975_11e3dca980$16 implements TrackMetadataListener {
	final Podcast_1604923975_11e3dca980 owner;
	final AudioItem item;

	Podcast_1604923975_11e3dca980$16(final Podcast_1604923975_11e3dca980 podcastActivity, final AudioItem ai) {
		owner = podcastActivity;
		item = ai;
	}

    @Override
    public final void onMetadataLoaded(final TrackMetadata track) {
        owner.removeDialog(3);
        owner.clearAudioItemCoverArtClickableSemantics();
        owner.trackInfoTitle = item.title;
        if (track != null) {
            owner.trackInfoArtist = track.artist;
            owner.trackInfoAlbum = track.album;
            owner.trackInfoYear = track.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.clearTrackInfoDescription();

        owner.showingTrackInfo = true;

        // Cover-art clickable semantics are cleared before the fields change and set again only
        // after showingTrackInfo is true, just before the dialog appears.
        owner.setAudioItemCoverArtClickableSemantics();
        owner.showDialog(2);
    }
}
