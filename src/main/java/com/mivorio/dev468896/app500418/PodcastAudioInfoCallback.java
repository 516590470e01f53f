/*
 * Fills the owning podcast screen's track-info fields once an item's metadata has loaded, then
 * swaps dialog 3 for dialog 2. Title and description always come from the item. Artist, album and
 * year come from the metadata.
 */
package com.mivorio.dev468896.app500418;

final class PodcastAudioInfoCallback implements MetadataListener {
    final Podcast_1604925879_e8eac40671 owner;

    final AudioItem item;

    PodcastAudioInfoCallback(final Podcast_1604925879_e8eac40671 podcast_1604925879_e8eac40671,
            final AudioItem partOfThis) {
        owner = podcast_1604925879_e8eac40671;
        item = partOfThis;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        // A null result still opens the info dialog. The metadata fields are blanked instead of
        // being left with values from an earlier item.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.trackInfoScrollY = 0;

        // The flag is set before the pending item is cleared and the dialog shown.
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
