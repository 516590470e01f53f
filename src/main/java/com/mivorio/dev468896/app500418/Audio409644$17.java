/*
 * A metadata callback for one AudioItem. It closes dialog 3, cancels the track-info timeout and
 * fills the activity's info fields from the TrackInfo. It then applies them, clears the pending
 * task and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409644$17 implements MetadataListener {
    final Audio409644 audio;

    final AudioItem item;

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        audio.removeDialog(3);
        Audio409644.cancelTrackInfoTimeout(audio);
        audio.infoTitle = item.title;
        // Null track info still shows the dialog: title and path come from the item, and artist,
        // album and genre are blank.
        if (trackinfo != null) {
            audio.infoArtist = trackinfo.artist;
            audio.infoAlbum = trackinfo.album;
            audio.infoGenre = trackinfo.genre;
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }
        audio.infoComment = "";
        audio.infoPath = item.path;
        Audio409644.applyTrackInfo(audio);
        audio.infoDialogRequested = true;
        Audio409644.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }

    Audio409644$17(Audio409644 audio409644, AudioItem audioitem) {
        audio = audio409644;
        item = audioitem;
    }
}
