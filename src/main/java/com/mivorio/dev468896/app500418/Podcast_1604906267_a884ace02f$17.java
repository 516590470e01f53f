/*
 * Shows track info for one audio item without metadata: it removes dialog 3, releases earlier
 * resources and prepares the dialog. It then fills only title and description from the item and
 * clears the other fields. Finally it refreshes the text, marks info as showing and shows dialog
 * 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906267_a884ace02f$17 implements Runnable {
    final Podcast_1604906267_a884ace02f outer;
    final AudioItem val$item;

    Podcast_1604906267_a884ace02f$17(Podcast_1604906267_a884ace02f outer, AudioItem audioItem) {
        this.outer = outer;
        this.val$item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        outer.removeDialog(3);
        outer.closeTrackInfoResources();
        outer.prepareTrackInfoDialog();
        outer.trackInfoTitle = this.val$item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = this.val$item.description;
        outer.updateTrackInfoText();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
