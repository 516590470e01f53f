/*
 * Fills the outer screen's track-info fields when metadata for a track arrives, then rebuilds the
 * adapter data and shows dialog 2 with the orientation locked.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener
  implements
    MetadataListener {

  final Podcast_1604904745_5cd9cc92bd outer;

  final AudioItem track;

  TrackInfoMetadataListener(Podcast_1604904745_5cd9cc92bd outer, AudioItem track) {
    this.outer = outer;
    this.track = track;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo info) {
    /* Reset the busy indicators: */
    outer.removeDialog(3);
    outer.unlockOrientationAfterRequest();

    // Title and description always come from the track; only artist, album and year depend on the
    // metadata, and shoutcast is always cleared.
    outer.trackInfoTitle = track.title;

    if (info != null) {
      outer.trackInfoArtist = info.artist;
      outer.trackInfoAlbum = info.album;
      outer.trackInfoYear = info.year;
    }
    else {
      /* Set the artist, album and year to "" */
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = track.description;

    outer.createTrackInfoForAdapter();

    outer.showingTrackInfo = true;
    /* Show the track info dialog: */
    outer.lockOrientationForDialog();
    outer.showDialog(2);
  }
}
