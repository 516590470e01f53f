/*
 * Receives download callbacks for one AudioItem of an Audio409694. A completed result is passed
 * with that item to Audio409694.access$3100. On failure, the message is kept in the activity's
 * lastBadHtml only when the code is -3 or -1; other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Audio409694$16
  implements Downloader.DownloadListener
{
  final Audio409694 audio;
  final AudioItem item;

  Audio409694$16(Audio409694 paramAudio409694, AudioItem paramAudioItem)
  {
    this.audio = paramAudio409694;
    this.item = paramAudioItem;
  }

  @Override
  public final void onDownloadComplete(DownloadResult paramDownloadResult)
  {
    Audio409694.access$3100(this.audio, this.item, paramDownloadResult);
  }

  @Override
  public final void onDownloadFailed(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1))
    {
      this.audio.lastBadHtml = paramString;
    }
  }
}
