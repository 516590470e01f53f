/*
 * Shows dialog 2 with only the item's title and description, after closing dialog 3. Artist,
 * album, year and shoutcast are set to empty strings so that no earlier values remain.
 */
package com.mivorio.dev468896.app500418;

final class Audio409672$18 implements Runnable {
    final Audio409672 outer;
    final AudioItem item;

    Audio409672$18(Audio409672 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
	public final void run() {
        this.outer.removeDialog(3);
        this.outer.updateNetworkType();
        this.outer.enableRadioButtonsExceptOnCombinedPlaylistFragment();
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoWarning();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
