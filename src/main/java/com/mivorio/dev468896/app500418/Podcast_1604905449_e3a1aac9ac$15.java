/*
 * Routes download callbacks for one AudioItem back to the owning activity: results go to its
 * access$2500 together with the item, and messages with codes -3 or -1 are stored in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

	final class Podcast_1604905449_e3a1aac9ac$15 implements Downloader.DownloadListener2 {

			final Podcast_1604905449_e3a1aac9ac this$0;
			final AudioItem item;

			Podcast_1604905449_e3a1aac9ac$15(Podcast_1604905449_e3a1aac9ac activity, AudioItem item) {
				this.this$0 = activity;
				this.item = item;
			}

			@Override
			public final void onResult(DownloadResult result) {
				Podcast_1604905449_e3a1aac9ac.access$2500(this.this$0, this.item, result);
			}

			@Override
			public final void onMessage(String message, int code) {
				switch(code) {
				case -3:
				case -1:
					this.this$0.lastBadHtml = message;
					break;
				}
			}
		}
