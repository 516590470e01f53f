/*
 * Metadata callback for one item: closes dialog 3, fills the activity's track-info fields from the
 * item and the returned metadata, then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409670$17 implements TrackInfoCallback {
  final Audio409670 localAudio409670;
  final AudioItem item;

  Audio409670$17(Audio409670 audio409670, AudioItem paramAudioItem)
  {
    localAudio409670 = audio409670;
    item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo trackInfo) {
    localAudio409670.removeDialog(3);
    Audio409670.access$4900(localAudio409670);

    localAudio409670.trackInfoTitle = item.title;
    // A null TrackInfo blanks artist, album and year, so values from an earlier track are
    // overwritten rather than shown again.
    if (trackInfo != null) {
      localAudio409670.trackInfoArtist  = trackInfo.artist;
      localAudio409670.trackInfoAlbum  = trackInfo.album;
      localAudio409670.trackInfoYear   = trackInfo.year;
    } else {
      localAudio409670.trackInfoArtist  = "";
      localAudio409670.trackInfoAlbum  = "";
      localAudio409670.trackInfoYear   = "";
    }
    // Shoutcast text is reset to empty whatever metadata arrived.
    localAudio409670.trackInfoShoutcast =  "";
    localAudio409670.trackInfoDescription =  item.description;

    Audio409670.access$4700(localAudio409670);
    // The flag is set only after every field is filled and before dialog 2 opens.
    localAudio409670.showingTrackInfo = true;
    Audio409670.access$5100(localAudio409670);
    localAudio409670.showDialog(2);
  }
}
