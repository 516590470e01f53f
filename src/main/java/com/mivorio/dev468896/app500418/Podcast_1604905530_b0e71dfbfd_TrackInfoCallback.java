/*
 * Metadata listener bound to one AudioItem that, when metadata arrives, dismisses dialog 3, fills
 * the outer object's track-info fields and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905530_b0e71dfbfd_TrackInfoCallback implements
    MetadataListener {
  final Podcast_1604905530_b0e71dfbfd outer;
  Podcast_1604905530_b0e71dfbfd_TrackInfoCallback(Podcast_1604905530_b0e71dfbfd enclosing,
      final AudioItem item) {
    item_ = item;
    outer = enclosing;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo info) {
    // Dismiss dialog
    outer.removeDialog(3);
    
    // Clear all previous data
    outer.resetTrackInfoState();
    
    // Set title to track title
    outer.trackInfoTitle = item_.title;

    // Set metadata if retrieved
    if (info != null) {
      outer.trackInfoArtist = info.artist;
      outer.trackInfoAlbum = info.album;
      outer.trackInfoYear = info.year;
    }
    else
    {
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
    outer.trackInfoShoutcast = "";
    
    // Set description
    outer.trackInfoDescription = item_.description; 
    
    outer.updateTrackInfoViews();

    // Set dialog showing
    outer.showingTrackInfo = true;

    // Here the display is refreshed after all fields have been set and the showing flag is true,
    // which is the opposite order from ShowInfoTask.
    outer.refreshTrackInfoDisplay();

    // Show dialog
    outer.showDialog(2);
  }

  private final AudioItem item_;
}
