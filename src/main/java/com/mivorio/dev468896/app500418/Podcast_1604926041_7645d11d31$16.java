/*
 * Metadata listener that fills the owner's track-info fields for one AudioItem and shows them. It
 * removes dialog 3, resets the fields, and takes title and description from the item. Artist,
 * album and year come from the loaded TrackInfo, or are blank when it is null. It then shows
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926041_7645d11d31$16 implements MetadataListener {
    final Podcast_1604926041_7645d11d31 owner;
    final AudioItem item;

    Podcast_1604926041_7645d11d31$16(Podcast_1604926041_7645d11d31 context, AudioItem item) {
        owner = context;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so the two are not open together.
        owner.removeDialog(3);
        owner.resetTrackInfo();
        owner.trackInfoTitle = item.title;

        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // The Shoutcast field is always cleared on this path.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfoView();
        // The flag is set before prepareTrackInfoView and showDialog, which run after the fields
        // are filled.
        owner.showingTrackInfo = true;
        owner.prepareTrackInfoView();
        owner.showDialog(2);
    }
}
