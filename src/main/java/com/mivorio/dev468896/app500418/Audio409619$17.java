/*
 * Fills the outer object's detail fields once track metadata for an item arrives, then removes
 * dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409619$17 implements MetadataListener {
    final Audio409619 outer;
    final AudioItem item;

    Audio409619$17(Audio409619 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata) {
        this.outer.removeDialog(3);
        Audio409619.access$4900(this.outer);

        // Get the title:
        this.outer.detailTitle = item.title;
        // Without metadata, artist, album and genre become empty strings rather than null, and the
        // comment is empty in both cases.
        if (metadata != null) {
            this.outer.detailArtist = metadata.artist;
            this.outer.detailAlbum = metadata.album;
            this.outer.detailGenre = metadata.genre;
        } else {
            this.outer.detailArtist = "";
            this.outer.detailAlbum = "";
            this.outer.detailGenre = "";
        }
        this.outer.detailComment = "";

        // Get the description:
        this.outer.detailDescription = item.description;
        Audio409619.access$4700(this.outer);

        this.outer.detailsShown = true;

        Audio409619.access$5100(this.outer);

        // Show the dialog:
        this.outer.showDialog(2);
    }
}
