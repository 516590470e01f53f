/*
 * Fills the activity's track-info fields when metadata for one item arrives, then shows dialog 2
 * in place of dialog 3. Title and description always come from the item. Artist, album and year
 * come from the metadata, or are empty when it is null. updateTrackInfoText runs only after every
 * field is set.
 */
package com.mivorio.dev468896.app500418;

final class PlaylistInfoCallback
  implements MetadataListener
{
  final Podcast_1604918372_f60b1344ec activity;
  final AudioItem item;
  
  PlaylistInfoCallback(Podcast_1604918372_f60b1344ec paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.trackInfoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.activity.trackInfoArtist = paramTrackInfo.artist;
      this.activity.trackInfoAlbum = paramTrackInfo.album;
      this.activity.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.updateTrackInfoText();
    this.activity.showingTrackInfo = true;
    this.activity.prepareTrackInfoDialog();
    this.activity.showDialog(2);
  }
}
