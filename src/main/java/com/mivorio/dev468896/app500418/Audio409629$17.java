/*
 * Fills the outer object's track-info fields when metadata for one AudioItem arrives. The title
 * and description come from the item and the rest from the metadata; it then refreshes the
 * displays and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409629$17 implements MetadataListener {
    final Audio409629 outer;
    final AudioItem item;

    Audio409629$17(Audio409629 demoaudio409629, AudioItem audioItem) {
        outer = demoaudio409629;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
    	// Dialog 3 is removed and the old fields are cleared before the new values are written.
    	outer.removeDialog(3);
        Audio409629.clearTrackFields(outer);
        String title = item.title;
        outer.infoItemTitle = title;
        // A null trackInfo leaves the title, artist and album empty, so the dialog still shows the
        // item's own title and description.
        if (trackInfo != null) {
        	outer.infoTitle = trackInfo.title;
        	outer.infoArtist = trackInfo.artist;
        	outer.infoAlbum = trackInfo.album;
        } else {
        	outer.infoTitle = "";
        	outer.infoArtist = "";
        	outer.infoAlbum = "";
        }
        outer.infoComment = "";
        String description = item.description;
        outer.infoDescription = description;
        Audio409629.refreshTrackDisplay(outer);
        outer.showingTrackInfo = true;
        Audio409629.updatePlaybackDisplay(outer);
        // we show the dialog even if we didn't find the metadata
        outer.showDialog(2);
    }
}
