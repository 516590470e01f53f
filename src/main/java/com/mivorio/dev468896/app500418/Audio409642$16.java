/*
 * Download listener for one item of an Audio409642: a finished download goes to access$3100 with
 * the item, and error codes -3 or -1 keep the data in owner.lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409642$16 implements Downloader.DownloadListener2 {
    final Audio409642 owner;
    final AudioItem item;

   Audio409642$16(Audio409642 paramOwner, AudioItem paramItem)
   {
      owner = paramOwner;
      item = paramItem;
   }

   @Override
   public final void onDownloadFinished(DownloadResult result) {
      Audio409642.access$3100(owner, item, result);
   }

   @Override
   public final void onDownloadError(String data, int errorCode) {
      // Any other error code is ignored here.
      if(errorCode == -3 || errorCode == -1)
      {
         owner.lastBadHtml = data;
         return;
      }
   }


}
