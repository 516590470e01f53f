/*
 * Runnable that shows the track-info dialog with only the AudioItem's title and description. It
 * clears artist, album, year and shoutcast. Here access$5100 runs before the fields are filled.
 */
package com.mivorio.dev468896.app500418;

final class Audio409620$18 implements Runnable {
    final /* synthetic */ Audio409620 audio;
    final /* synthetic */ AudioItem val$audioItem;

    Audio409620$18(Audio409620 audio, AudioItem audioItem) {
        this.audio = audio;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio409620.access$4900(this.audio);
        Audio409620.access$5100(this.audio);
        this.audio.trackInfoTitle = this.val$audioItem.title;
        // Blank values replace anything left from an earlier track.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.val$audioItem.description;
        Audio409620.access$4700(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
