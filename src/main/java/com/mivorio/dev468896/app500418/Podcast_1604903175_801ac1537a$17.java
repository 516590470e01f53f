/*
 * Fallback Runnable for one AudioItem: it fills the owner's track info with only the item's title
 * and URL, leaves artist, album, genre and comment empty, and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903175_801ac1537a$17 implements Runnable {
    final AudioItem item;
    final Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a;

    Podcast_1604903175_801ac1537a$17(Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a_this, AudioItem audioItem) {
        podcast_1604903175_801ac1537a = podcast_1604903175_801ac1537a_this;
        item = audioItem;
    }

    @Override
    public final void run() {
        podcast_1604903175_801ac1537a.removeDialog(3);
        podcast_1604903175_801ac1537a.cancelMetadata();
        // Unlike the metadata listener, this calls showCoverArt before the fields are assigned;
        // cancelMetadata still runs first.
        podcast_1604903175_801ac1537a.showCoverArt();
        podcast_1604903175_801ac1537a.trackInfoTitle = item.title;
        podcast_1604903175_801ac1537a.trackInfoArtist = "";
        podcast_1604903175_801ac1537a.trackInfoAlbum = "";
        podcast_1604903175_801ac1537a.trackInfoGenre = "";
        podcast_1604903175_801ac1537a.trackInfoComment = "";
        podcast_1604903175_801ac1537a.trackInfoUrl = item.url;
        podcast_1604903175_801ac1537a.clearTrackInfo();
        podcast_1604903175_801ac1537a.trackInfoLoaded = true;
        podcast_1604903175_801ac1537a.showDialog(2);
    }
}
