/*
 * Runnable that fills the owner's track-info fields without metadata: the title and description
 * come from the item, and the rest are blank. It then marks the info pending and shows dialog 2
 * after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Audio409656$18 implements Runnable {
    final Audio409656 owner;
    final AudioItem item;

    Audio409656$18(Audio409656 this$0, AudioItem ai) {
        owner = this$0;
        item = ai;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio409656.access$4900(owner);
        // Unlike the metadata callback, access$5100 is called here before the fields are set.
        Audio409656.access$5100(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoGenre = "";
        owner.trackInfoDuration = "";
        owner.trackInfoDescription = item.description;
        Audio409656.access$4700(owner);
        owner.trackInfoPending = true;
        owner.showDialog(2);
    }
}
