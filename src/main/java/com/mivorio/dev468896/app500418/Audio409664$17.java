/*
 * Metadata callback for one AudioItem that closes dialog 3, fills the owning Audio409664's
 * track-info fields from the item and the loaded TrackInfo, and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409664$17 implements com.mivorio.dev468896.app500418.MetadataListener {
    final com.mivorio.dev468896.app500418.Audio409664 this$0;
    final AudioItem val$item;

    Audio409664$17(final com.mivorio.dev468896.app500418.Audio409664 audio, final AudioItem item) {
        this.this$0 = audio;
        this.val$item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        com.mivorio.dev468896.app500418.Audio409664.access$4900(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null trackInfo sets artist, album and year to empty strings instead of keeping values
        // from an earlier track, while title and description still come from the item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        com.mivorio.dev468896.app500418.Audio409664.access$4700(this.this$0);
        // The flag is set before access$5100 and showDialog(2), so both run with it already true.
        this.this$0.showingTrackInfo = true;
        com.mivorio.dev468896.app500418.Audio409664.access$5100(this.this$0);
        this.this$0.showDialog(2);
    }
}
