/*
 * When metadata for one AudioItem arrives, fills the outer Audio409708's fields and swaps dialog 3
 * for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409708$17 implements MetadataListener {
    final AudioItem item;

    final Audio409708 outer;

    Audio409708$17(Audio409708 audio, AudioItem audioItem) {
        outer = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo track) {
        outer.removeDialog(3);
        Audio409708.access$4900(outer);
        outer.itemName = item.name;
        // Title, artist and album come from the track, or are set to empty strings when the track
        // is null. Genre is blanked either way.
        if (track != null) {
            outer.title = track.title;
            outer.artist = track.artist;
            outer.album = track.album;
        } else {
            outer.title = "";
            outer.artist = "";
            outer.album = "";
        }
        outer.genre = "";
        outer.itemPath = item.path;
        Audio409708.access$4700(outer);
        outer.infoLoaded = true;
        Audio409708.access$5100(outer);
        outer.showDialog(2);
    }
}
