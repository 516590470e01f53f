/*
 * Metadata callback that closes dialog 3, fills the owner's track-info fields and opens dialog 2.
 * The title and description come from the item. Artist, album and year come from the TrackInfo, or
 * are blank when it is null, and the Shoutcast field is always cleared. Every field is set before
 * refreshTrackInfo, so the refresh shows the new values.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923732_774982b201$16 implements MetadataListener {
    final Podcast_1604923732_774982b201 owner;
    final AudioItem item;

    Podcast_1604923732_774982b201$16(Podcast_1604923732_774982b201 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(final TrackInfo result) {
        owner.removeDialog(3);
        owner.showTransportControls();
        owner.trackInfoTitle = item.title;
        if (result != null) {
            owner.trackInfoArtist = result.artist;
            owner.trackInfoAlbum = result.album;
            owner.trackInfoYear = result.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfo();
        owner.showingTrackInfo = true;
        owner.hideErrorContainer();
        owner.showDialog(2);
    }
}
