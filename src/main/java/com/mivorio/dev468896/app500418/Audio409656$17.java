/*
 * Metadata callback that fills the owner's track-info fields and shows dialog 2 after removing
 * dialog 3. The title and description always come from the item. Artist, album and genre come from
 * the TrackInfo, or are blank when it is null, and the duration is always blank.
 */
package com.mivorio.dev468896.app500418;

final class Audio409656$17 implements MetadataListener {
    final Audio409656 owner;
    final AudioItem item;

    Audio409656$17(Audio409656 this$0, AudioItem ai) {
        owner = this$0;
        item = ai;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audio409656.access$4900(owner);
        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoGenre = trackInfo.genre;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoGenre = "";
        }
        owner.trackInfoDuration = "";
        owner.trackInfoDescription = item.description;
        Audio409656.access$4700(owner);
        // The pending flag is set after the fields are filled and before the dialog is shown.
        owner.trackInfoPending = true;
        Audio409656.access$5100(owner);
        owner.showDialog(2);
    }
}
