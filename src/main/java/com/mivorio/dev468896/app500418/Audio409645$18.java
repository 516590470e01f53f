/*
 * Fills an Audio409645 instance from the item alone: title and detail come from it, album, artist,
 * genre and extra are emptied. It then marks the track info loaded, dismisses dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409645$18 implements Runnable {
    final Audio409645 audio;
    final AudioItem item;

    Audio409645$18(Audio409645 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio409645.access$4900(audio);
        Audio409645.access$5100(audio);
        audio.title = item.title;
        audio.album = "";
        audio.artist = "";
        audio.genre = "";
        audio.extra = "";
        audio.detail = item.description;
        Audio409645.access$4700(audio);
        audio.trackInfoLoaded = true;
        audio.showDialog(2);
    }
}
