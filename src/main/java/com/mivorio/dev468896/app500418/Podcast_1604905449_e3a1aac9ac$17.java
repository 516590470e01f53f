/*
 * Shows dialog 2 with track info built from the AudioItem alone: after dialog 3 is closed, title
 * and description come from the item, and artist, album, year and shoutcast are emptied, which are
 * the same fields $16 fills from loaded metadata.
 */
package com.mivorio.dev468896.app500418;

	final class Podcast_1604905449_e3a1aac9ac$17 implements Runnable {

			final Podcast_1604905449_e3a1aac9ac this$0;
			final AudioItem item;

			Podcast_1604905449_e3a1aac9ac$17(Podcast_1604905449_e3a1aac9ac activity, AudioItem item) {
				this.this$0 = activity;
				this.item = item;
			}

			@Override
			public final void run() {
				this.this$0.removeDialog(3);
				Podcast_1604905449_e3a1aac9ac.access$4200(this.this$0);
				Podcast_1604905449_e3a1aac9ac.access$4400(this.this$0);
				this.this$0.trackInfoTitle = this.item.title;
				this.this$0.trackInfoArtist = "";
				this.this$0.trackInfoAlbum = "";
				this.this$0.trackInfoYear = "";
				this.this$0.trackInfoShoutcast = "";
				this.this$0.trackInfoDescription = this.item.description;
				Podcast_1604905449_e3a1aac9ac.access$4000(this.this$0);
				this.this$0.showingTrackInfo = true;
				this.this$0.showDialog(2);
			}
		}
