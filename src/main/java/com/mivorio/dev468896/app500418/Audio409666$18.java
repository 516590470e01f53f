/*
 * Fallback that shows track info for one item with no metadata. It takes title and description
 * from the item and blanks artist, album, year and shoutcast. Unlike the metadata listener, it
 * applies the main layout before filling the fields, then refreshes the view, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409666$18
implements Runnable {
    final Audio409666 activity;
    final AudioItem item;

    Audio409666$18(Audio409666 audio409666, AudioItem audioItem) {
        this.activity = audio409666;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.loadAds();
        this.activity.setMainLayout();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.refreshPlaylistView();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
