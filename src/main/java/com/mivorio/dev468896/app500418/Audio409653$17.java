/*
 * Fills the track fields when metadata arrives: title and description come from the item, while
 * artist, album and year come from the TrackInfo or become empty strings when it is null. Dialog 3
 * is removed first and dialog 2 shown last.
 */
package com.mivorio.dev468896.app500418;

final class Audio409653$17 implements MetadataListener {
final Audio409653 this$0;
final AudioItem val$item;

Audio409653$17(Audio409653 paramAudio409653, AudioItem paramAudioItem) {
this$0 = paramAudio409653;
val$item = paramAudioItem;
}

@Override
public final void onMetadataLoaded(TrackInfo paramTrackInfo) {
this$0.removeDialog(3);
Audio409653.access$4900(this$0);
this$0.trackTitle = val$item.title;
if (paramTrackInfo != null) {
  this$0.trackArtist = paramTrackInfo.artist;
  this$0.trackAlbum = paramTrackInfo.album;
  this$0.trackYear = paramTrackInfo.year;
} else {
  this$0.trackArtist = "";
  this$0.trackAlbum = "";
  this$0.trackYear = "";
}
this$0.trackExtraInfo = "";
this$0.trackDescription = val$item.description;
Audio409653.access$4700(this$0);
this$0.trackInfoLoaded = true;
Audio409653.access$5100(this$0);
this$0.showDialog(2);
}
}
