/*
 * Download listener tied to one AudioItem of an Audio409668: status codes -3 and -1 store the
 * message as the owner's download error text, and on completion the item and result are passed
 * back to the owner.
 */
package com.mivorio.dev468896.app500418;

final class Audio409668$16
  implements DownloadTask.DownloadListener2
{
  final Audio409668 this$0;
  final AudioItem val$audioItem;

  Audio409668$16(Audio409668 paramAudio409668, AudioItem paramAudioItem)
  {
    this$0 = paramAudio409668;
    val$audioItem = paramAudioItem;
  }

  @Override
  public final void onDownloadStatus(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1))
    {
      this.this$0.downloadErrorMessage = paramString;
    }
  }

  @Override
  public final void onDownloadComplete(DownloadResult paramDownloadResult)
  {
    Audio409668.access$3100(this.this$0, this.val$audioItem, paramDownloadResult);
  }
}
