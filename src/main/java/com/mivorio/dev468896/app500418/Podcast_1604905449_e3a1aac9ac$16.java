/*
 * Fills the activity's track-info fields when metadata for one AudioItem arrives, closing dialog 3
 * and then showing dialog 2.
 */
package com.mivorio.dev468896.app500418;

	final class Podcast_1604905449_e3a1aac9ac$16 implements MetadataListener {

			final Podcast_1604905449_e3a1aac9ac this$0;
			final AudioItem item;

			Podcast_1604905449_e3a1aac9ac$16(Podcast_1604905449_e3a1aac9ac activity, AudioItem item) {
				this.this$0 = activity;
				this.item = item;
			}

			@Override
			public final void onMetadataLoaded(TrackInfo trackInfo) {
				this.this$0.removeDialog(3);
				Podcast_1604905449_e3a1aac9ac.access$4200(this.this$0);
				this.this$0.trackInfoTitle = this.item.title;
				// Title and description always come from the AudioItem; a null trackInfo blanks
				// artist, album and year, so values from an earlier item are not shown.
				if(trackInfo != null) {
					this.this$0.trackInfoArtist = trackInfo.artist;
					this.this$0.trackInfoAlbum = trackInfo.album;
					this.this$0.trackInfoYear = trackInfo.year;
				} else {
					this.this$0.trackInfoArtist = "";
					this.this$0.trackInfoAlbum = "";
					this.this$0.trackInfoYear = "";
				}

				this.this$0.trackInfoShoutcast = "";
				this.this$0.trackInfoDescription = this.item.description;
				Podcast_1604905449_e3a1aac9ac.access$4000(this.this$0);
				// The flag is set before access$4400 and showDialog(2) run.
				this.this$0.showingTrackInfo = true;
				Podcast_1604905449_e3a1aac9ac.access$4400(this.this$0);
				this.this$0.showDialog(2);
			}
		}
