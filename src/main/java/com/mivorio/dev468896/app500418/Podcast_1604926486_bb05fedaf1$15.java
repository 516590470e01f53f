/*
 * Download callback bound to one activity and audio item: on success it passes the result to the
 * activity's showTrackInfo, and on error codes -3 or -1 it stores the returned content in the
 * activity's lastBadHtml field; other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926486_bb05fedaf1$15 implements Downloader.DownloadListener2
{
   final Podcast_1604926486_bb05fedaf1 this$0;
   final AudioItem val$item;

   Podcast_1604926486_bb05fedaf1$15(Podcast_1604926486_bb05fedaf1 activity, AudioItem item)
   {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onDownloadComplete(DownloadResult result)
   {
      Podcast_1604926486_bb05fedaf1.showTrackInfo(this.this$0, this.val$item, result);
   }

   @Override
   public final void onDownloadError(String content, int code)
   {
      if(code == -3 || code == -1)
      {
         this.this$0.lastBadHtml = content;
      }

   }
}
