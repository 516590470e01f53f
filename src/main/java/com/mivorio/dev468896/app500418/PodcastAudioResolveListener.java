package com.mivorio.dev468896.app500418;

/**
 * Passes download events for one audio item back to its podcast screen; the item is fixed when the
 * listener is built.
 */
final class PodcastAudioResolveListener implements Downloader.DownloadListener2 {

		// member variables -----------------------------------------------------

		final private Podcast_1604923773_255a74cfab podcast;
		final private AudioItem item;

		// member variables -----------------------------------------------------

		// construction ---------------------------------------------------------

		PodcastAudioResolveListener(Podcast_1604923773_255a74cfab podcast, AudioItem item) {
			this.podcast = podcast;
			this.item = item;
		}

		// construction ---------------------------------------------------------

		// event handlers -------------------------------------------------------

		@Override
		public final void onDownloadComplete(DownloadResult rslt) {
			podcast.showTrackInfoDialog(item, rslt);
		}

		@Override
		public final void onDownloadError(String streamUri, int errorCode) {
			// error codes -3 and -1 mark a failed download
			if (errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED) {
				// Keeps the URI of the last failed download on the podcast.
				podcast.lastBadHtml = streamUri;
			}
		}

		// event handlers -------------------------------------------------------

	}
