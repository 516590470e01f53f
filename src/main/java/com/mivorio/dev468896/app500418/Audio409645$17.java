/*
 * Applies loaded track metadata to an Audio409645 instance. It dismisses dialog 3, takes title and
 * detail from the item, sets trackInfoLoaded and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409645$17 implements MetadataCallback {
    final Audio409645 audio;
    final AudioItem item;

    Audio409645$17(Audio409645 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata info) {
        audio.removeDialog(3);
        Audio409645.access$4900(audio);
        audio.title = item.title;
        // A null result still completes the flow, with album, artist and genre set to empty
        // strings.
        if (info != null) {
            audio.album = info.album;
            audio.artist = info.artist;
            audio.genre = info.genre;
        } else {
            audio.album = "";
            audio.artist = "";
            audio.genre = "";
        }
        audio.extra = "";
        audio.detail = item.description;
        Audio409645.access$4700(audio);
        audio.trackInfoLoaded = true;
        Audio409645.access$5100(audio);
        audio.showDialog(2);
    }
}
