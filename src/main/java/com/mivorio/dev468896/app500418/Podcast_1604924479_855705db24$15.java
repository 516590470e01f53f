/*
 * Listens for a download on behalf of an outer object and one audio item. A finished download is
 * passed, with the item, to access$2500 on the outer object, and response text is kept for two
 * codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924479_855705db24$15
  implements Downloader.DownloadListener2
{
  final Podcast_1604924479_855705db24 outer;
  final AudioItem item;

  Podcast_1604924479_855705db24$15(Podcast_1604924479_855705db24 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onDownloaded(DownloadResult result)
  {
    Podcast_1604924479_855705db24.access$2500(this.outer, this.item, result);
  }
  
  @Override
  public final void onResponse(String response, int code)
  {
    // Keep the response only for the codes -3 and -1
    if (code == -3 || code == -1)
    {
      // Each matching response overwrites any earlier one.
      this.outer.lastBadHtml = response;
    }
  }
}
