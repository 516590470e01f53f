/*
 * Runnable that shows dialog 2 for one AudioItem with only its title and description. It sets
 * artist, album, year and shoutcast to empty strings after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Audio409704$18
  implements Runnable {
    final Audio409704 owner;
    final AudioItem item;

  Audio409704$18(Audio409704 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio409704.access$4900(owner);
        Audio409704.access$5100(owner);
        // Here access$5100 runs before the fields are filled; the metadata callback calls it after
        // setting showingTrackInfo.
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audio409704.access$4700(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
