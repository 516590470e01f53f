package com.mivorio.dev468896.app500418;

final class Podcast_1604926243_7b29bcefda$17
  implements Runnable
{
  final Podcast_1604926243_7b29bcefda this$0;
  final AudioItem val$item;
  
  Podcast_1604926243_7b29bcefda$17(Podcast_1604926243_7b29bcefda activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  /**
   * Used when no metadata is available. Shows dialog 2 with only the item's title and description,
   * and blanks every other field.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.metadataLoader = null;
    this$0.pendingAudioItem = null;
    this$0.trackInfoTitle = val$item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    this$0.infoScrollY = 0;
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
