/*
 * Runnable that shows track info for one AudioItem without loaded metadata. It removes dialog 3
 * and resets the owner's fields. It keeps only the item's title and description, blanks artist,
 * album, year and Shoutcast, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926041_7645d11d31$17 implements Runnable {
    final Podcast_1604926041_7645d11d31 owner;
    final AudioItem item;

    Podcast_1604926041_7645d11d31$17(Podcast_1604926041_7645d11d31 context, AudioItem item) {
        owner = context;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.resetTrackInfo();
        // Unlike the metadata listener, this calls prepareTrackInfoView before the fields are
        // filled and refreshed.
        owner.prepareTrackInfoView();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfoView();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
