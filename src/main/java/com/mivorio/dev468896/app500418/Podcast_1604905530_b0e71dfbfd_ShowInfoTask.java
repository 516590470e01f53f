/*
 * Runnable bound to one AudioItem that fills the outer object's track-info fields from the item's
 * title and description, blanks artist, album, year and shoutcast, and then shows dialog 2. Here
 * refreshTrackInfoDisplay runs before the fields are set, while updateTrackInfoViews runs after.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905530_b0e71dfbfd_ShowInfoTask implements Runnable {
  final Podcast_1604905530_b0e71dfbfd outer;
  Podcast_1604905530_b0e71dfbfd_ShowInfoTask(Podcast_1604905530_b0e71dfbfd enclosing, final AudioItem item) {
    item_ = item;
    outer = enclosing;
  }

  @Override
  public final void run() {
    // Dismiss dialog
    outer.removeDialog(3);

    // Clear all previous data
    outer.resetTrackInfoState();
    
    outer.refreshTrackInfoDisplay();

    // Set title to track title
    outer.trackInfoTitle = item_.title;

    // Clear the metadata fields
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoYear = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item_.description;
    outer.updateTrackInfoViews();

    // Show dialog
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }

  private final AudioItem item_;
}
