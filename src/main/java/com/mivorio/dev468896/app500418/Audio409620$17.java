/*
 * Metadata callback that fills the Audio409620 track-info fields and then shows dialog 2 in place
 * of dialog 3. Title and description come from the AudioItem. Artist, album and year come from the
 * TrackInfo, or are empty when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Audio409620$17 implements MetadataListener {
    final /* synthetic */ Audio409620 audio;
    final /* synthetic */ AudioItem val$audioItem;

    Audio409620$17(Audio409620 audio, AudioItem audioItem) {
        this.audio = audio;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio409620.access$4900(this.audio);
        this.audio.trackInfoTitle = this.val$audioItem.title;
        // Empty strings on a null TrackInfo overwrite any values left from an earlier track.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.artist;
            this.audio.trackInfoAlbum = trackInfo.album;
            this.audio.trackInfoYear = trackInfo.year;
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.val$audioItem.description;
        Audio409620.access$4700(this.audio);
        // The flag is set before showDialog, so it is already true while dialog 2 is being shown.
        this.audio.showingTrackInfo = true;
        Audio409620.access$5100(this.audio);
        this.audio.showDialog(2);
    }
}
