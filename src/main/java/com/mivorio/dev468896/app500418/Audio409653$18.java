/*
 * Same update without metadata: removes dialog 3, sets the item's title and description with empty
 * artist, album, year and extra info, marks the info loaded and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409653$18 implements Runnable {
final Audio409653 this$0;
final AudioItem val$item;

Audio409653$18(Audio409653 paramAudio409653, AudioItem paramAudioItem) {
this$0 = paramAudio409653;
val$item = paramAudioItem;
}

@Override
public final void run() {
this$0.removeDialog(3);
Audio409653.access$4900(this$0);
Audio409653.access$5100(this$0);
this$0.trackTitle = val$item.title;
this$0.trackArtist = "";
this$0.trackAlbum = "";
this$0.trackYear = "";
this$0.trackExtraInfo = "";
this$0.trackDescription = val$item.description;
Audio409653.access$4700(this$0);
this$0.trackInfoLoaded = true;
this$0.showDialog(2);
}
}
