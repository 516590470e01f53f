/*
 * Shows track info for one item without metadata: title and description come from the item, the
 * other fields are emptied, then dialog 2 opens after dialog 3 is removed.
 */
package com.mivorio.dev468896.app500418;

final class Audio409623$18 implements Runnable {
  final Audio409623 this$0;
  
  final AudioItem val$item;
  
  Audio409623$18(Audio409623 paramAudio409623, AudioItem paramAudioItem) {
    this.this$0 = paramAudio409623;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audio409623.access$4900(this.this$0);
    // Here access$5100 runs before the fields are set, while the metadata listener calls it after
    // access$4700.
    Audio409623.access$5100(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Audio409623.access$4700(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
