/*
 * Fills the enclosing activity's track info fields when metadata arrives, then removes dialog 3
 * and shows dialog 2. The title and description always come from the captured audio item. Artist,
 * album and year come from the metadata, or become empty strings when it is null, and the
 * Shoutcast field is always cleared. All fields are set before showingTrackInfo and showDialog, so
 * they are in place when the dialog is requested.
 */
package com.mivorio.dev468896.app500418;

/**
 * Listener which is notified when the Metadata is loaded.
 */
final class Podcast_1604926324_18f1a4fc06$16 implements MetadataListener {
  final Podcast_1604926324_18f1a4fc06 this$0;
  final AudioItem val$audioItem;
  
  Podcast_1604926324_18f1a4fc06$16(final Podcast_1604926324_18f1a4fc06 this$0, final AudioItem val$audioItem) {
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void onMetadataLoaded(final TrackInfo trackInfo) {
    this.this$0.removeDialog(3);
    Podcast_1604926324_18f1a4fc06.access$4200(this.this$0);
    this.this$0.trackInfoTitle = this.val$audioItem.title;
    if (trackInfo != null) {
      this.this$0.trackInfoArtist = trackInfo.artist;
      this.this$0.trackInfoAlbum = trackInfo.album;
      this.this$0.trackInfoYear = trackInfo.year;
    }
    else {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$audioItem.description;
    Podcast_1604926324_18f1a4fc06.access$4000(this.this$0);
    this.this$0.showingTrackInfo = true;
    Podcast_1604926324_18f1a4fc06.access$4400(this.this$0);
    this.this$0.showDialog(2);
  }
}
