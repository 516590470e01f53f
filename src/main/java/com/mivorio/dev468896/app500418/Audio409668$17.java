/*
 * Track-info callback for one AudioItem: it closes dialog 3, fills the owner's info fields and
 * then shows dialog 2, taking title and URI from the item and artist, album and genre from the
 * metadata.
 */
package com.mivorio.dev468896.app500418;

final class Audio409668$17
  implements TrackInfoCallback
{
  final Audio409668 this$0;
  final AudioItem val$audioItem;

  Audio409668$17(Audio409668 paramAudio409668, AudioItem paramAudioItem)
  {
    this$0 = paramAudio409668;
    val$audioItem = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audio409668.access$4900(this.this$0);
    this.this$0.infoTitle = this.val$audioItem.title;
    // A null TrackInfo still opens the dialog, with artist, album and genre left empty.
    if (paramTrackInfo != null)
    {
      this.this$0.infoArtist = paramTrackInfo.artist;
      this.this$0.infoAlbum = paramTrackInfo.album;
      this.this$0.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoUri = this.val$audioItem.uri;
    Audio409668.access$4700(this.this$0);
    // The requested flag is set before showDialog(2) runs.
    this.this$0.infoDialogRequested = true;
    Audio409668.access$5100(this.this$0);
    this.this$0.showDialog(2);
  }
}
