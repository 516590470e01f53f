/*
 * When metadata arrives, removes dialog 3, fills the owner's track info from the item's title and
 * description and the info's artist, album and year, then sets showingTrackInfo and shows dialog
 * 2.
 */
package com.mivorio.dev468896.app500418;

// Shows the track info dialog once the track's metadata has been loaded.
final class TrackMetadataListener implements MetadataListener {
    TrackMetadataListener(Podcast_1604926405_7ac87c934f _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        owner.removeDialog(3);

        Podcast_1604926405_7ac87c934f.access$4200(owner);

        owner.trackInfoTitle = item.title;
        // A null info leaves artist, album and year as empty strings, as EmptyTrackInfoRunnable
        // does.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        Podcast_1604926405_7ac87c934f.access$4000(owner);
        owner.showingTrackInfo = true;
        // Unlike EmptyTrackInfoRunnable, this call comes after the fields are filled rather than
        // before.
        Podcast_1604926405_7ac87c934f.access$4400(owner);
        owner.showDialog(2);
    }

    final Podcast_1604926405_7ac87c934f owner;
    final AudioItem item;
}
