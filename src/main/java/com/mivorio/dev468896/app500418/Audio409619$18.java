/*
 * Shows the details dialog for an item without track metadata: it removes dialog 3, fills the
 * title and description from the item, sets artist, album, genre and comment to empty strings,
 * marks the details shown and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409619$18 implements Runnable {
    final Audio409619 outer;
    final AudioItem item;

    Audio409619$18(Audio409619 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audio409619.access$4900(this.outer);
        Audio409619.access$5100(this.outer);

        // Show the details without track metadata:
        this.outer.detailTitle = item.title;
        this.outer.detailArtist = "";
        this.outer.detailAlbum = "";
        this.outer.detailGenre = "";
        this.outer.detailComment = "";
        this.outer.detailDescription = item.description;
        Audio409619.access$4700(this.outer);

        this.outer.detailsShown = true;

        // Show the dialog:
        this.outer.showDialog(2);
    }
}
