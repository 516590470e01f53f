/*
 * Fills the outer Audio409708 with only the item's name and path and blanks every tag field, then
 * marks the info as loaded and swaps dialog 3 for dialog 2. Unlike the metadata listener, it calls
 * access$5100 before setting the fields.
 */
package com.mivorio.dev468896.app500418;

final class Audio409708$18 implements Runnable {
    final Audio409708 outer;
    final AudioItem item;

    Audio409708$18(Audio409708 audio, AudioItem audioItem) {
        outer = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audio409708.access$4900(outer);
        Audio409708.access$5100(outer);
        outer.itemName = item.name;
        outer.title = "";
        outer.artist = "";
        outer.album = "";
        outer.genre = "";
        outer.itemPath = item.path;
        Audio409708.access$4700(outer);
        outer.infoLoaded = true;
        outer.showDialog(2);
    }
}
