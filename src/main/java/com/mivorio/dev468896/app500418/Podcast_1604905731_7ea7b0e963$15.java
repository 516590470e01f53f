/*
 * Forwards a finished download, together with the bound audio item, to the activity's
 * fetchTrackInfo, and stores the URL in lastBadHtml when progress reports -3 or -1.
 */
package com.mivorio.dev468896.app500418;

	final class Podcast_1604905731_7ea7b0e963$15 implements Downloader.DownloadListener2 {

		/** The audio item. */
		final AudioItem item;
		final Podcast_1604905731_7ea7b0e963 activity;

		Podcast_1604905731_7ea7b0e963$15( final Podcast_1604905731_7ea7b0e963 paramActivity, final AudioItem paramAudioItem ) {
			activity = paramActivity;
			item = paramAudioItem;
		}

		@Override
		public void onDownloaded( DownloadResult result ) {
			// The result is passed on unchanged; this listener keeps no state beyond its two final
			// fields.
			activity.fetchTrackInfo( item, result );
		}

		@Override
		public void onProgress( String url, int completed ) {
			if ( completed == -3 || completed == -1 ) {
				activity.lastBadHtml = url;
			}
		}

	}
