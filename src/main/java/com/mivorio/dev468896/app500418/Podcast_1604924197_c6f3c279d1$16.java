/*
 * Metadata callback that removes dialog 3, fills the activity's track-info fields for one item,
 * and shows dialog 2. Title and description always come from the item, and shoutcast is always
 * blanked.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924197_c6f3c279d1$16 implements MetadataListener {
	final /* synthetic */ Podcast_1604924197_c6f3c279d1 this$0;
	final /* synthetic */ AudioItem val$item;
	
		Podcast_1604924197_c6f3c279d1$16(Podcast_1604924197_c6f3c279d1 activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

		@Override
		public final void onMetadataLoaded(TrackInfo metadata) {
			this$0.removeDialog(3);
			this$0.clearTrackInfoState();
			this$0.trackInfoTitle = val$item.title;
			// When no metadata is given, artist, album and year are set to empty strings.
			if (metadata != null) {
				this$0.trackInfoArtist = metadata.artist;
				this$0.trackInfoAlbum = metadata.album;
				this$0.trackInfoYear = metadata.year;
			} else {
				this$0.trackInfoArtist = "";
				this$0.trackInfoAlbum = "";
				this$0.trackInfoYear = "";
			}
			this$0.trackInfoShoutcast = "";
			this$0.trackInfoDescription = val$item.description;
			// The fields are updated and showingTrackInfo is set before the views are refreshed
			// and dialog 2 is shown.
			this$0.updateTrackFields();
			this$0.showingTrackInfo = true;
			this$0.updateTrackInfoViews();
			this$0.showDialog(2);
		}
	}
