/*
 * Shows the track-info dialog for one item using only its title and description, with artist,
 * album, year and shoutcast blanked. Unlike MetadataTrackListener, it prepares the dialog before
 * the fields are filled.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
	final Podcast_1604918133_18ed14bfb6 podcast;
    final AudioItem item;
	
	ShowTrackInfoRunnable(Podcast_1604918133_18ed14bfb6 podcast,
                          AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
    	podcast.removeDialog(3);
        podcast.clearTrackInfoFields();
        podcast.prepareTrackInfoDialog();
		podcast.trackInfoTitle = item.title;
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.description;
		podcast.applyTrackInfoFields();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
   }
}
