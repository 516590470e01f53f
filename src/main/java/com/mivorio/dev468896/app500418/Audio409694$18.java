/*
 * Fallback that fills the activity's track info from the AudioItem alone: title and description
 * from the item, and the other fields empty. Unlike the metadata listener, it calls access$5100
 * before the fields are set, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409694$18
  implements Runnable
{
  final Audio409694 audio;
  final AudioItem item;

  Audio409694$18(Audio409694 paramAudio409694, AudioItem paramAudioItem)
  {
    this.audio = paramAudio409694;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Audio409694.access$4900(this.audio);
    Audio409694.access$5100(this.audio);
    this.audio.trackInfoTitle = this.item.title;
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    Audio409694.access$4700(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
