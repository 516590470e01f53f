/*
 * Metadata callback for one AudioItem. It removes dialog 3, hides the progress indicator and fills
 * the track-info fields. Title and description come from the item; artist, album and year come
 * from the TrackInfo, or are blank when it is null. It then refreshes the views and shows dialog
 * 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409652$17 implements MetadataListener {
	final Audio409652 outer;
	final AudioItem item;
	
	Audio409652$17(Audio409652 audio, AudioItem audioItem) {
		outer = audio;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		outer.removeDialog(3);
  
		Audio409652.hideTrackInfoProgress(outer);
        
		outer.trackInfoTitle = this.item.title;
        
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = this.item.description;

		Audio409652.refreshTrackInfoViews(outer);

		outer.showingTrackInfo = true;
		Audio409652.prepareTrackInfoDialog(outer);
		outer.showDialog(2);
	}
}
