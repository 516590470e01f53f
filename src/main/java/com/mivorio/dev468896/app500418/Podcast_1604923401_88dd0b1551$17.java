/*
 * Shows the same dialog 2 as the metadata listener, but without metadata. After removing dialog 3,
 * closing the client and resetting settings, it fills only the item's title and description and
 * blanks the artist, album, year and shoutcast fields.
 */
package com.mivorio.dev468896.app500418;

/**
 * Shows the owning activity's track info without metadata.
 */
final class Podcast_1604923401_88dd0b1551$17 implements Runnable {
    final AudioItem item;
    final Podcast_1604923401_88dd0b1551 owner;

    Podcast_1604923401_88dd0b1551$17(Podcast_1604923401_88dd0b1551 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.closeClient();
        owner.resetSettings();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.showServedFile();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
