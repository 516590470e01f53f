/*
 * Runnable that shows the track-info dialog for one audio item using only its title and
 * description, with artist, album, year and shoutcast set to empty strings.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926486_bb05fedaf1$17 implements Runnable
{
   final Podcast_1604926486_bb05fedaf1 this$0;
   final AudioItem val$item;

   Podcast_1604926486_bb05fedaf1$17(Podcast_1604926486_bb05fedaf1 activity, AudioItem item)
   {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run()
   {
      this.this$0.removeDialog(3);
      Podcast_1604926486_bb05fedaf1.clearTrackInfoState(this.this$0);
      // Unlike the metadata callback, this one prepares the dialog before filling the fields, and
      // resets the views after they are set.
      Podcast_1604926486_bb05fedaf1.prepareTrackInfoDialog(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Podcast_1604926486_bb05fedaf1.resetTrackInfoViews(this.this$0);
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
