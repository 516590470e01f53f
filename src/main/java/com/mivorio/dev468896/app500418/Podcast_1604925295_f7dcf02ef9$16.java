/*
 * When track metadata arrives, fills the activity's info fields for one audio item, flags that
 * track info is showing, and shows dialog 2 after removing dialog 3. Title and description always
 * come from the item, and the shoutcast field is always cleared. Artist, album and year come from
 * the TrackInfo, or become empty strings when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925295_f7dcf02ef9$16 implements MetadataListener {

    final Podcast_1604925295_f7dcf02ef9 outer;
    final AudioItem item;

	Podcast_1604925295_f7dcf02ef9$16(Podcast_1604925295_f7dcf02ef9 activity, AudioItem audioItem) {
	    outer = activity;
	    item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
	    outer.removeDialog(3);
	    Podcast_1604925295_f7dcf02ef9.access$4200(outer);
	    // Title comes from the item even when metadata is present, so TrackInfo never supplies it.
	    outer.infoTitle = item.title;
	    if (trackInfo != null) {
	        outer.infoArtist = trackInfo.artist;
	        outer.infoAlbum = trackInfo.album;
	        outer.infoYear = trackInfo.year;
	    } else {
	    	outer.infoArtist = "";
	    	outer.infoAlbum = "";
	    	outer.infoYear = "";
	    }
	    
	    outer.infoShoutcast = "";
	    outer.infoDescription = item.description;
	    Podcast_1604925295_f7dcf02ef9.access$4000(outer);
	    outer.showingTrackInfo = true;
	    Podcast_1604925295_f7dcf02ef9.access$4400(outer);
	    outer.showDialog(2);
	}
}
