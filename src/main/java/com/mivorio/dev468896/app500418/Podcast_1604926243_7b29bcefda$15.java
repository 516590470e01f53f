package com.mivorio.dev468896.app500418;

final class Podcast_1604926243_7b29bcefda$15
  implements Downloader.DownloadListener2
{
  final Podcast_1604926243_7b29bcefda this$0;
  final AudioItem val$item;
  
  Podcast_1604926243_7b29bcefda$15(Podcast_1604926243_7b29bcefda activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onDownloadComplete(DownloadResult result)
  {
    this$0.showTrackInfo(val$item, result);
  }
  
  /**
   * Only codes -3 and -1 keep the message, as lastBadHtml. All other codes are ignored.
   */
  @Override
  public final void onDownloadError(String message, int code)
  {
    if ((code == -3) || (code == -1)) {
      this$0.lastBadHtml = message;
    }
  }
}
