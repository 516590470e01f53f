/*
 * Metadata callback for one track. It closes dialog 3, fills the activity's track info fields from
 * the item's title and description and from the loaded info, then refreshes the views and shows
 * dialog 2. Unlike the fallback task, it prepares the dialog after the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoListener implements MetadataListener {
	final Podcast_1604924318_4e4679faae activity;
	final AudioItem item;
	TrackInfoListener(final Podcast_1604924318_4e4679faae activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.trackInfoTitle = this.item.title;
        // With no metadata, artist, album and year become empty strings, not null, so the views
        // show blanks.
        if (info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
	}

}
