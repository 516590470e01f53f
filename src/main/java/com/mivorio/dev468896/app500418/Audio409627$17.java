/*
 * Metadata callback for one item. It removes dialog 3, then copies the item's title and path and
 * the track info's artist, album and genre into the owner, marks it loaded, and shows dialog 2.
 * Calls to access$4900, access$4700 and access$5100 occur at fixed points in that sequence.
 */
package com.mivorio.dev468896.app500418;

/**
 * Metadata listener.
 */
final class Audio409627$17 implements MetadataListener {
    final AudioItem item;
    final Audio409627 owner;

    Audio409627$17(Audio409627 audio, AudioItem audioitem)
    {
        owner = audio;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audio409627.access$4900(owner);
        owner.title = item.title;
        // Null track info sets the three fields to empty strings rather than keeping values from
        // an earlier track. Lyrics are cleared in both cases.
        if (trackinfo != null)
        {
            owner.artist = trackinfo.artist;
            owner.album = trackinfo.album;
            owner.genre = trackinfo.genre;
        } else
        {
            owner.artist = "";
            owner.album = "";
            owner.genre = "";
        }
        owner.lyrics = "";
        owner.path = item.path;
        Audio409627.access$4700(owner);
        owner.loaded = true;
        Audio409627.access$5100(owner);
        owner.showDialog(2);
    }
}
