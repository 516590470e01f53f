/*
 * Shows track info built only from the track's title and description: artist, album, year and
 * shoutcast are cleared, then the outer screen's adapter data is rebuilt and dialog 2 is shown.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
  final Podcast_1604904745_5cd9cc92bd outer;
  final AudioItem track;
  ShowTrackInfoRunnable(Podcast_1604904745_5cd9cc92bd outer, AudioItem track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public final void run() {
     /* Reset the busy indicators: */
     outer.removeDialog(3);
     // Releases the orientation lock held for the request before locking again for the dialog.
     outer.unlockOrientationAfterRequest();
     outer.lockOrientationForDialog();

     outer.trackInfoTitle = track.title;
     outer.trackInfoArtist = "";
     outer.trackInfoAlbum = "";
     outer.trackInfoYear = "";
     outer.trackInfoShoutcast = "";
     outer.trackInfoDescription = track.description;

     outer.createTrackInfoForAdapter();

     outer.showingTrackInfo = true;
     outer.showDialog(2);
  }
}
