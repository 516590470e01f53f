/*
 * Fills the podcast screen's track-info fields for one audio item from loaded metadata and then
 * shows dialog 2, using blank artist, album and year when no metadata arrives.
 */
package com.mivorio.dev468896.app500418;

final class MetadataTrackListener implements MetadataListener
{
    final Podcast_1604918133_18ed14bfb6 podcast;
    final AudioItem item;

    MetadataTrackListener(Podcast_1604918133_18ed14bfb6 podcast,
                          AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		// Dialog 3 is removed and the old fields are cleared before any new value is written.
		podcast.removeDialog(3);
		podcast.clearTrackInfoFields();
		podcast.trackInfoTitle = item.title;
		if (info != null) {
			podcast.trackInfoArtist = info.artist;
			podcast.trackInfoAlbum = info.album;
			podcast.trackInfoYear = info.year;
		}
		else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.description;
		// Applied only after every field has been set for this item, and before the dialog is
		// prepared and shown.
		podcast.applyTrackInfoFields();
		podcast.showingTrackInfo = true;
        podcast.prepareTrackInfoDialog();
		podcast.showDialog(2);
	}

}
