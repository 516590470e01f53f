/*
 * Shows the track-info dialog for an item without metadata. It closes dialog 3, resets and
 * prepares the dialog, and fills only title and description from the item, leaving the other
 * fields empty. It then refreshes the text, marks the info as showing and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class PlaylistInfoRunnable
  implements Runnable
{
  final Podcast_1604918372_f60b1344ec activity;
  final AudioItem item;
  
  PlaylistInfoRunnable(Podcast_1604918372_f60b1344ec paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.prepareTrackInfoDialog();
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.updateTrackInfoText();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
