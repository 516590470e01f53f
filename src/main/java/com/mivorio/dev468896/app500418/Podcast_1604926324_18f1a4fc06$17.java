/*
 * Follows the same steps as the metadata listener when it gets null: the fields are filled from
 * the audio item alone, with artist, album, year and Shoutcast empty, and then dialog 2 replaces
 * dialog 3. Unlike that listener, this calls access$4400 before setting the fields rather than
 * after.
 */
package com.mivorio.dev468896.app500418;

/**
 * Shows the track info dialog without metadata, using only the audio item's title and description.
 */
final class Podcast_1604926324_18f1a4fc06$17 implements Runnable {
  final Podcast_1604926324_18f1a4fc06 this$0;
  final AudioItem val$audioItem;
  
  Podcast_1604926324_18f1a4fc06$17(final Podcast_1604926324_18f1a4fc06 this$0, final AudioItem val$audioItem) {
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Podcast_1604926324_18f1a4fc06.access$4200(this.this$0);
    Podcast_1604926324_18f1a4fc06.access$4400(this.this$0);
    this.this$0.trackInfoTitle = this.val$audioItem.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$audioItem.description;
    Podcast_1604926324_18f1a4fc06.access$4000(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
