/*
 * Handles the metadata result for one audio item: it removes dialog 3, fills Audio409623's track
 * info fields from the item and the returned TrackInfo, marks track info as showing and opens
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409623$17 implements MetadataListener {
  final Audio409623 this$0;
  
  final AudioItem val$item;
  
  Audio409623$17(Audio409623 paramAudio409623, AudioItem paramAudioItem) {
    this.this$0 = paramAudio409623;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo) {
    this.this$0.removeDialog(3);
    Audio409623.access$4900(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    // A null TrackInfo still opens the dialog, with artist, album and year set to empty strings so
    // values from an earlier track are not shown.
    if (paramTrackInfo != null) {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    } else {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    } 
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Audio409623.access$4700(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audio409623.access$5100(this.this$0);
    this.this$0.showDialog(2);
  }
}
