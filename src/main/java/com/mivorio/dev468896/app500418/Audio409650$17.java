/*
 * Once metadata for one item has loaded, removes dialog 3, fills the activity's track-info fields
 * and shows dialog 2. Title and description always come from the item; artist, album and year come
 * from the result, or are empty strings when it is null, and the shoutcast field is always
 * cleared.
 */
package com.mivorio.dev468896.app500418;

final class Audio409650$17 implements MetadataListener {
    final Audio409650 activity;
    final AudioItem item;

    Audio409650$17(Audio409650 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
	public final void onMetadataLoaded(final TrackInfo result) {
		activity.removeDialog(3);
		Audio409650.access$4900(activity);

		// show dialog to user
		activity.trackInfoTitle = item.title;
		if (result != null) {
			activity.trackInfoArtist = result.artist;
			activity.trackInfoAlbum = result.album;
			activity.trackInfoYear = result.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";                
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio409650.access$4700(activity);
		activity.showingTrackInfo = true;
		Audio409650.access$5100(activity);
		activity.showDialog(2);
	}
}
