/*
 * Runs when the metadata lookup for a track finishes. It removes dialog 3 and closes the client,
 * then copies the item's title and description into the owner's track info fields. Artist, album
 * and year come from the returned TrackInfo, or are set to empty strings when it is null, and the
 * shoutcast field is always cleared. It then marks track info as showing, resets settings and
 * shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

/**
 * Fills the owning activity's track info from the loaded metadata and shows it.
 */
final class Podcast_1604923401_88dd0b1551$16 implements MetadataListener {
    final AudioItem item;
    final Podcast_1604923401_88dd0b1551 owner;

    Podcast_1604923401_88dd0b1551$16(Podcast_1604923401_88dd0b1551 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.closeClient();
        owner.trackInfoTitle = item.title;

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
        owner.showServedFile();
        owner.showingTrackInfo = true;
        owner.resetSettings();
        owner.showDialog(2);
    }

}
