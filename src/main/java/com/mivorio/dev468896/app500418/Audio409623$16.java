/*
 * Passes download callbacks for one pending audio item back to Audio409623: a finished download
 * goes to access$3100 with that item, while some errors store their message in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409623$16 implements Downloader.DownloadListener2 {
  final Audio409623 this$0;
  
  final AudioItem val$pendingItem;
  
  Audio409623$16(Audio409623 paramAudio409623, AudioItem paramAudioItem) {
    this.this$0 = paramAudio409623;
    this.val$pendingItem = paramAudioItem;
  }
  
  @Override
  public final void onDownloaded(DownloadResult paramDownloadResult) {
    Audio409623.access$3100(this.this$0, this.val$pendingItem, paramDownloadResult);
  }
  
  @Override
  public final void onError(String paramString, int paramInt) {
    // Only codes -3 and -1 store the message; any other code is ignored and lastBadHtml keeps its
    // earlier value.
    if (paramInt == -3 || paramInt == -1)
      this.this$0.lastBadHtml = paramString; 
  }
}
