/*
 * Shows track info from the item alone: dialog 3 is removed, the fields are reset, and artist,
 * album, year and Shoutcast text are blanked. Title and description are then taken from the item,
 * and dialog 2 is shown.
 */
package com.mivorio.dev468896.app500418;

final class Audio409633$18 implements Runnable {

    Audio409633$18(Audio409633 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.prepareTrackInfoDialog();
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio409633 audio;
    final AudioItem item;
}
