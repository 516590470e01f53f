/*
 * A runnable for one AudioItem that shows dialog 2 without metadata. It closes dialog 3, cancels
 * the timeout, clears the task, and fills title and path from the item with every other field
 * blank. This is the same end state as the metadata callback receiving null.
 */
package com.mivorio.dev468896.app500418;

final class Audio409644$18 implements Runnable {
    final Audio409644 audio;

    final AudioItem item;

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio409644.cancelTrackInfoTimeout(audio);
        Audio409644.clearTrackInfoTask(audio);
        audio.infoTitle = item.title;
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoComment = "";
        audio.infoPath = item.path;
        Audio409644.applyTrackInfo(audio);
        audio.infoDialogRequested = true;
        audio.showDialog(2);
    }

    Audio409644$18(Audio409644 audio409644, AudioItem audioitem) {
        audio = audio409644;
        item = audioitem;
    }
}
