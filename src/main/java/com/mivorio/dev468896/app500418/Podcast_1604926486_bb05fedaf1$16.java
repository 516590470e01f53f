/*
 * Metadata callback that replaces the activity's track-info state with data for one audio item and
 * shows the track-info dialog. Title and description come from the item, while artist, album and
 * year come from the TrackInfo, or become empty strings when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926486_bb05fedaf1$16 implements MetadataListener
{
   final Podcast_1604926486_bb05fedaf1 this$0;
   final AudioItem val$item;

   Podcast_1604926486_bb05fedaf1$16(Podcast_1604926486_bb05fedaf1 activity, AudioItem item)
   {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo trackInfo)
   {
      // Dialog 3 is removed and the old state cleared first, so no values from an earlier item
      // remain.
      this.this$0.removeDialog(3);
      Podcast_1604926486_bb05fedaf1.clearTrackInfoState(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      if(trackInfo != null)
      {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
      }
      else
      {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      // Fields are set before views are reset and the dialog is prepared and shown with id 2.
      Podcast_1604926486_bb05fedaf1.resetTrackInfoViews(this.this$0);
      this.this$0.showingTrackInfo = true;
      Podcast_1604926486_bb05fedaf1.prepareTrackInfoDialog(this.this$0);
      this.this$0.showDialog(2);
   }
}
