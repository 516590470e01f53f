/*
 * Runs on the owner to swap dialog 3 for dialog 2, first setting the owner's track info title and
 * description from the item and clearing the artist, album, year and shoutcast fields.
 */
package com.mivorio.dev468896.app500418;

// Runnable to show the track info with only the title and description filled in.
final class EmptyTrackInfoRunnable implements Runnable {
    EmptyTrackInfoRunnable(Podcast_1604926405_7ac87c934f _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Podcast_1604926405_7ac87c934f.access$4200(owner);
        Podcast_1604926405_7ac87c934f.access$4400(owner);

        owner.trackInfoTitle = item.title;
        // Empty strings rather than null, the same values TrackMetadataListener uses when no
        // metadata arrives.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        Podcast_1604926405_7ac87c934f.access$4000(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Podcast_1604926405_7ac87c934f owner;
    final AudioItem item;
}
