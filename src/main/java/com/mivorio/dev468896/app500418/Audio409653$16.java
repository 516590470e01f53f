/*
 * Download callback bound to one Audio409653 and one AudioItem: a finished result goes with the
 * item to access$3100, and failure codes -3 or -1 store the string in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409653$16 implements Downloader.DownloadListener2 {
final Audio409653 this$0;
final AudioItem val$item;

Audio409653$16(Audio409653 paramAudio409653, AudioItem paramAudioItem) {
this$0 = paramAudio409653;
val$item = paramAudioItem;
}

@Override
public final void onDownloadFinished(DownloadResult paramDownloadResult) {
Audio409653.access$3100(this$0, val$item, paramDownloadResult);
}

@Override
public final void onDownloadFailed(String paramString, int paramInt) {
if ( (paramInt == -3) || (paramInt == -1))
this$0.lastBadHtml = paramString;
}
}
