/*
 * Runnable with the same steps as the metadata listener for one AudioItem, but with no track info.
 * Artist, album, year and shoutcast fields are always empty, and access$4400 runs before the
 * fields are set.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923935_6873f2b429$17 implements Runnable {
    final Podcast_1604923935_6873f2b429 outer;
    final AudioItem item;

    Podcast_1604923935_6873f2b429$17(Podcast_1604923935_6873f2b429 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Podcast_1604923935_6873f2b429.access$4200(this.outer);
        Podcast_1604923935_6873f2b429.access$4400(this.outer);
        // Only title and description come from the item.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoShoutcast = "";
        outer.infoDescription = item.description;
        Podcast_1604923935_6873f2b429.access$4000(this.outer);
        outer.infoShowing = true;
        outer.showDialog(2);
    }
}
