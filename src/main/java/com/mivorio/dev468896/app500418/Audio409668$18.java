/*
 * Runnable that opens the info dialog for one AudioItem without metadata: like the metadata
 * callback, it closes dialog 3 and shows dialog 2, but always leaves artist, album, genre and
 * comment empty.
 */
package com.mivorio.dev468896.app500418;

final class Audio409668$18
  implements Runnable
{
  final Audio409668 this$0;
  final AudioItem val$audioItem;

  Audio409668$18(Audio409668 paramAudio409668, AudioItem paramAudioItem)
  {
    this$0 = paramAudio409668;
    val$audioItem = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audio409668.access$4900(this.this$0);
    Audio409668.access$5100(this.this$0);
    this.this$0.infoTitle = this.val$audioItem.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoUri = this.val$audioItem.uri;
    Audio409668.access$4700(this.this$0);
    this.this$0.infoDialogRequested = true;
    this.this$0.showDialog(2);
  }
}
