/*
 * Fills the outer object's track-info fields from the AudioItem alone, with the metadata fields
 * blank, then shows dialog 2. Unlike the metadata callback, it updates the playback display before
 * the fields are filled rather than after.
 */
package com.mivorio.dev468896.app500418;

final class Audio409629$18 implements Runnable {
    final Audio409629 outer;
    final AudioItem item;

    Audio409629$18(Audio409629 demoaudio409629, AudioItem audioItem) {
        outer = demoaudio409629;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audio409629.clearTrackFields(outer);
        Audio409629.updatePlaybackDisplay(outer);
    	String title = item.title;
        outer.infoItemTitle = title;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
    	String description = item.description;
        outer.infoDescription = description;
        Audio409629.refreshTrackDisplay(outer);
        outer.showingTrackInfo = true;
        // we show the dialog even if we didn't find the metadata
        outer.showDialog(2);
    }
}
