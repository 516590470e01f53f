/*
 * Fills the outer instance's track-info fields once metadata for a captured track arrives, then
 * replaces dialog 3 with dialog 2. The title and description always come from the track. Artist,
 * album and year come from the metadata, or are blanked when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923692_929d30aa7b$16 implements MetadataListener {
  final Podcast_1604923692_929d30aa7b this$0;
  final AudioItem val$track;

  Podcast_1604923692_929d30aa7b$16(Podcast_1604923692_929d30aa7b paramPodcast_1604923692_929d30aa7b, AudioItem paramAudioItem) {
    this.this$0 = paramPodcast_1604923692_929d30aa7b;
    this.val$track = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo) {
    this.this$0.removeDialog(3);
    Podcast_1604923692_929d30aa7b.access$4200(this.this$0);
    this.this$0.trackInfoTitle = this.val$track.title;
    if (paramTrackInfo != null) {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    } else {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    // The shoutcast field is cleared on both paths, so no value from an earlier track remains.
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$track.description;
    Podcast_1604923692_929d30aa7b.access$4000(this.this$0);
    this.this$0.showingTrackInfo = true;
    Podcast_1604923692_929d30aa7b.access$4400(this.this$0);
    this.this$0.showDialog(2);
  }
}
