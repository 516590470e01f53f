/*
 * Download listener tied to one Audio409670 and one AudioItem: a loaded track is passed back to
 * the activity with that item.
 */
package com.mivorio.dev468896.app500418;

final class Audio409670$16 implements Downloader.DownloadListener2 {
  final Audio409670 localAudio409670;
  final AudioItem item;

  Audio409670$16(Audio409670 audio409670, AudioItem paramAudioItem)
  {
    localAudio409670 = audio409670;
    item = paramAudioItem;
  }

  @Override
  public final void onTrackLoaded(DownloadResult downloadResult) {
    Audio409670.access$3100(localAudio409670, item, downloadResult);
  }

  @Override
  public final void onLoadError(String input, int errorCode) {
    // Only error codes -3 and -1 keep the failing input in lastBadHtml; any other code is ignored.
    if ((errorCode == -3) || (errorCode == -1))
      localAudio409670.lastBadHtml = input;
  }
}
