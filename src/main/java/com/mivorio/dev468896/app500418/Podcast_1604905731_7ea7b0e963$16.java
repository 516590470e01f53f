/*
 * Metadata listener that fills the activity's track-info fields from the bound audio item and the
 * loaded TrackInfo, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

	final class Podcast_1604905731_7ea7b0e963$16 implements MetadataListener {

		/** The audio item. */
		final AudioItem item;
		final Podcast_1604905731_7ea7b0e963 activity;

		Podcast_1604905731_7ea7b0e963$16( final Podcast_1604905731_7ea7b0e963 paramActivity, final AudioItem paramAudioItem ) {
			activity = paramActivity;
			item = paramAudioItem;
		}

		@Override
		@SuppressWarnings( "synthetic-access" )
		public void onMetadataLoaded( TrackInfo trackInfo ) {
			activity.removeDialog( 3 );

			Podcast_1604905731_7ea7b0e963.resetTrackInfo( activity );

			activity.trackInfoTitle = item.title;
			// A null TrackInfo still shows the dialog, with artist, album and year set to empty
			// strings; title and description always come from the item.
			if ( trackInfo != null ) {
				activity.trackInfoArtist = trackInfo.artist;
				activity.trackInfoAlbum = trackInfo.album;
				activity.trackInfoYear = trackInfo.year;
			} else {
				activity.trackInfoArtist = "";
				activity.trackInfoAlbum = "";
				activity.trackInfoYear = "";
			}

			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;

			// Every field is assigned before this refresh, so the view reads the values just set.
			Podcast_1604905731_7ea7b0e963.refreshTrackInfoView( activity );
			activity.showingTrackInfo = true;

			Podcast_1604905731_7ea7b0e963.clearTrackInfo( activity );

			activity.showDialog( 2 );
		}

	}
