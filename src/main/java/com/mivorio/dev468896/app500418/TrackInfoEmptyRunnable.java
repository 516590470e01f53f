/*
 * Runnable that swaps the owner's progress dialog for the track-info dialog when no metadata is
 * available. It fills only the item's title and description and blanks the artist, album, year and
 * shoutcast fields.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoEmptyRunnable implements Runnable {

    final Audio409639 owner;
    final AudioItem item;

    TrackInfoEmptyRunnable(Audio409639 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3: progress, dialog 2: track info
        owner.removeDialog(3);
        Audio409639.clearTrackInfo(owner);
        Audio409639.prepareTrackInfo(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The fields are filled before refreshTrackInfo and showDialog, so the dialog opens with
        // these values.
        Audio409639.refreshTrackInfo(owner);
        owner.trackInfoShowing = true;
        owner.showDialog(2);
    }
}
