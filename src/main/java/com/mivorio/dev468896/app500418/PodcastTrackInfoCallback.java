/*
 * Takes the result of a metadata lookup for one audio item and turns it into the track-info dialog
 * on the podcast screen. It removes dialog 3, clears the podcast's pending task and item, and
 * fills the track-info fields from the metadata and the item. It then resets the scroll position,
 * marks track info as showing and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class PodcastTrackInfoCallback implements MetadataListener {

				// member variables -----------------------------------------------------

				final private Podcast_1604923773_255a74cfab podcast;
				final private AudioItem item;

				// member variables -----------------------------------------------------

				// construction ---------------------------------------------------------

				PodcastTrackInfoCallback(Podcast_1604923773_255a74cfab podcast, AudioItem item) {
					this.podcast = podcast;
					this.item = item;
				}

				// construction ---------------------------------------------------------

				// event handlers -------------------------------------------------------

				@Override
				public final void onMetadataLoaded(TrackInfo mp3Info) {
					podcast.removeDialog(3);
					podcast.trackInfoTask = null;
					podcast.trackInfoTitle = item.title;
					// A null result still opens the dialog, with artist, album and year set to
					// empty strings rather than left as nulls.
					if (mp3Info != null) {
						podcast.trackInfoArtist = mp3Info.artist;
						podcast.trackInfoAlbum = mp3Info.album;
						podcast.trackInfoYear = mp3Info.year;
					} else {
						podcast.trackInfoArtist = "";
						podcast.trackInfoAlbum = "";
						podcast.trackInfoYear = "";
					}
					// Cleared on both branches, so a value left from an earlier track never shows
					// here.
					podcast.trackInfoShoutcast = "";
					podcast.trackInfoDescription = item.description;
					podcast.trackInfoScrollY = 0;
					podcast.showingTrackInfo = true;
					podcast.pendingAudioItem = null;
					podcast.showDialog(2);
				}

				// event handlers -------------------------------------------------------

	}
