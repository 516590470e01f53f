/*
 * Runnable that swaps dialog 3 for dialog 2 without metadata. Artist, album, year and Shoutcast
 * are cleared, and title and description come from the item. It hides the error container before
 * the refresh, whereas the metadata callback hides it afterwards.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923732_774982b201$17 implements Runnable {
    final Podcast_1604923732_774982b201 owner;
    final AudioItem item;

    Podcast_1604923732_774982b201$17(Podcast_1604923732_774982b201 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        owner.showTransportControls();
        owner.hideErrorContainer();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
