/*
 * Fills the activity's track-info fields when metadata arrives and shows dialog 2 after removing
 * dialog 3. Title and description always come from the item, while artist, album and year come
 * from the metadata or are blank when it is null; the dialog is prepared only after the fields and
 * view are set.
 */
package com.mivorio.dev468896.app500418;

final class AudioDetailsCallback implements MetadataListener {
	private final Audio409667 activity;
	private final AudioItem item;

	AudioDetailsCallback(Audio409667 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo metadata) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackInfoTitle = item.title;
		if (metadata != null) {
			activity.trackInfoArtist = metadata.artist;
			activity.trackInfoAlbum = metadata.album;
			activity.trackInfoYear = metadata.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfoView();
		activity.showingTrackInfo = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}

}
