/*
 * Handles metadata for one AudioItem. It removes dialog 3, fills the activity's trackInfo fields,
 * sets showingTrackInfo, and only then shows dialog 2. Title and description always come from the
 * item. Artist, album and year come from the TrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Audio409694$17
  implements MetadataListener
{
  final Audio409694 audio;
  final AudioItem item;

  Audio409694$17(Audio409694 paramAudio409694, AudioItem paramAudioItem)
  {
    this.audio = paramAudio409694;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.audio.removeDialog(3);
    Audio409694.access$4900(this.audio);
    this.audio.trackInfoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.audio.trackInfoArtist = paramTrackInfo.artist;
      this.audio.trackInfoAlbum = paramTrackInfo.album;
      this.audio.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      // Without metadata these are cleared to empty strings, so values left from an earlier track
      // are overwritten.
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    Audio409694.access$4700(this.audio);
    this.audio.showingTrackInfo = true;
    Audio409694.access$5100(this.audio);
    this.audio.showDialog(2);
  }
}
