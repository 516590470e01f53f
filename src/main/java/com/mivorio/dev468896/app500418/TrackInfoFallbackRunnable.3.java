/*
 * Fills in track info from the audio item alone when no metadata is available: it removes dialog
 * 3, resets the track fields, takes the title and description from the item, blanks the rest,
 * refreshes the views and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallbackRunnable implements Runnable {
	private final AudioItem item;
	private final Podcast_1604903945_ab3a41539d podcast;
	
	TrackInfoFallbackRunnable(Podcast_1604903945_ab3a41539d podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast_1604903945_ab3a41539d.clearTrackInfo(podcast);
		// Here the dialog is prepared before the fields are set, whereas TrackInfoLoadedListener
		// prepares it after updating the views.
		Podcast_1604903945_ab3a41539d.prepareTrackInfoDialog(podcast);
		podcast.trackTitle = item.title;
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackYear = "";
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.description;
		Podcast_1604903945_ab3a41539d.updateTrackInfoViews(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
