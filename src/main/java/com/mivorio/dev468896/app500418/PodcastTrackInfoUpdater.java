/*
 * Shows the track-info dialog for an item when no metadata is used. It closes dialog 3, clears the
 * pending task and item, fills title and description from the item, resets the scroll, and opens
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class PodcastTrackInfoUpdater implements Runnable {
    final Podcast_1604925879_e8eac40671 owner;

    final AudioItem item;

    PodcastTrackInfoUpdater(final Podcast_1604925879_e8eac40671 podcast_1604925879_e8eac40671, final AudioItem partOfThis) {
        owner = podcast_1604925879_e8eac40671;
        item = partOfThis;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // Here the pending item is cleared before the fields are filled, unlike
        // PodcastAudioInfoCallback.
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        // No metadata source is consulted here, so artist, album, year and shoutcast are always
        // blank.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.showDialog(2);

    }
}
