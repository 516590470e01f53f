/*
 * Shows track info for one audio item without any metadata: it closes dialog 3, clears the pending
 * lookup, resets state, fills only title and description from the item with the other fields
 * blank, then refreshes and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926714_d66cf3dd56$17 implements Runnable {
    final /* synthetic */ Podcast_1604926714_d66cf3dd56 owner;

    final /* synthetic */ AudioItem item;

    Podcast_1604926714_d66cf3dd56$17(Podcast_1604926714_d66cf3dd56 outer, AudioItem audioItem) {
        this.owner = outer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Podcast_1604926714_d66cf3dd56.clearPendingTrackInfo(owner);
        // Reset runs before the fields are assigned, so the values set below are what
        // refreshTrackInfo displays.
        owner.resetTrackInfoState();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Podcast_1604926714_d66cf3dd56.refreshTrackInfo(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
