/*
 * Fills the outer instance's track-info fields from the captured track alone, with artist, album,
 * year and shoutcast blank, then replaces dialog 3 with dialog 2. It matches the metadata
 * listener's null path, except that access$4400 runs before the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923692_929d30aa7b$17 implements Runnable {
  final Podcast_1604923692_929d30aa7b this$0;
  final AudioItem val$track;

  Podcast_1604923692_929d30aa7b$17(Podcast_1604923692_929d30aa7b paramPodcast_1604923692_929d30aa7b, AudioItem paramAudioItem) {
    this.this$0 = paramPodcast_1604923692_929d30aa7b;
    this.val$track = paramAudioItem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Podcast_1604923692_929d30aa7b.access$4200(this.this$0);
    Podcast_1604923692_929d30aa7b.access$4400(this.this$0);
    this.this$0.trackInfoTitle = this.val$track.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$track.description;
    Podcast_1604923692_929d30aa7b.access$4000(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
