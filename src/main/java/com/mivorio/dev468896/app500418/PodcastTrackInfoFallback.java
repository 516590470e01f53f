/*
 * Opens the track-info dialog for an audio item when no metadata is available. It applies the same
 * field updates as the null branch of PodcastTrackInfoCallback: title and description come from
 * the item, and artist, album, year and shoutcast text are blanked.
 */
package com.mivorio.dev468896.app500418;

			final class PodcastTrackInfoFallback implements Runnable {

				// member variables -----------------------------------------------------

				final private Podcast_1604923773_255a74cfab podcast;
				final private AudioItem item;

				// member variables -----------------------------------------------------

				// construction ---------------------------------------------------------

				PodcastTrackInfoFallback(Podcast_1604923773_255a74cfab podcast, AudioItem item) {
					this.podcast = podcast;
					this.item = item;
				}

				// construction ---------------------------------------------------------

				// event handlers -------------------------------------------------------

				@Override
				public final void run() {
					// Dialog 3 is removed and the pending task and item are cleared before any
					// field is set, the same order PodcastTrackInfoCallback uses.
					podcast.removeDialog(3);
					podcast.trackInfoTask = null;
					podcast.pendingAudioItem = null;
					podcast.trackInfoTitle = item.title;
					podcast.trackInfoArtist = "";
					podcast.trackInfoAlbum = "";
					podcast.trackInfoYear = "";
					podcast.trackInfoShoutcast = "";
					podcast.trackInfoDescription = item.description;
					// Resets the scroll so the new description opens at its top.
					podcast.trackInfoScrollY = 0;
					podcast.showingTrackInfo = true;
					podcast.showDialog(2);
				}

				// event handlers -------------------------------------------------------

	}
