/*
 * Runnable that shows the track-info dialog for the bound audio item without fetched metadata:
 * only title and description are filled, and the other fields are empty strings.
 */
package com.mivorio.dev468896.app500418;

	final class Podcast_1604905731_7ea7b0e963$17 implements Runnable {

		/** The audio item. */
		final AudioItem item;
		final Podcast_1604905731_7ea7b0e963 activity;

		Podcast_1604905731_7ea7b0e963$17( final Podcast_1604905731_7ea7b0e963 paramActivity, final AudioItem paramAudioItem ) {
			activity = paramActivity;
			item = paramAudioItem;
		}

		@Override
		@SuppressWarnings( "synthetic-access" )
		public void run() {
			activity.removeDialog( 3 );

			Podcast_1604905731_7ea7b0e963.resetTrackInfo( activity );
			// Unlike the metadata listener, this runs clearTrackInfo before the fields are set,
			// not after the view is refreshed.
			Podcast_1604905731_7ea7b0e963.clearTrackInfo( activity );

			activity.trackInfoTitle = item.title;
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;

			Podcast_1604905731_7ea7b0e963.refreshTrackInfoView( activity );
			activity.showingTrackInfo = true;

			activity.showDialog( 2 );
		}

	}
