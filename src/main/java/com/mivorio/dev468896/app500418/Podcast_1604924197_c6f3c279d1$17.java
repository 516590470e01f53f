/*
 * Runnable that removes dialog 3 and shows dialog 2 with only the item's title and description.
 * Artist, album, year and shoutcast are blanked.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924197_c6f3c279d1$17 implements Runnable {
	final /* synthetic */ Podcast_1604924197_c6f3c279d1 this$0;
			final /* synthetic */ AudioItem val$item;
	
		Podcast_1604924197_c6f3c279d1$17(Podcast_1604924197_c6f3c279d1 activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

				@Override
				public final void run() {
					this$0.removeDialog(3);
					this$0.clearTrackInfoState();
					// The views are refreshed right after the state is cleared and before the
					// fields are filled. No refresh follows updateTrackFields.
					this$0.updateTrackInfoViews();
					this$0.trackInfoTitle = val$item.title;
					this$0.trackInfoArtist = "";
					this$0.trackInfoAlbum = "";
					this$0.trackInfoYear = "";
					this$0.trackInfoShoutcast = "";
					this$0.trackInfoDescription = val$item.description;
					this$0.updateTrackFields();
					this$0.showingTrackInfo = true;
					this$0.showDialog(2);
		}
	}
