/*
 * Fills the podcast's track fields from the item alone, sets artist, album, year and comment to
 * empty strings, then marks the track info as loaded and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923894_3e9ddfafa0$17
   implements Runnable
{
   final Podcast_1604923894_3e9ddfafa0 podcast;
   final AudioItem item;
   
   Podcast_1604923894_3e9ddfafa0$17(Podcast_1604923894_3e9ddfafa0 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void run() {
      podcast.removeDialog(3);
      Podcast_1604923894_3e9ddfafa0.access$4200(podcast);
      // Here access$4400 runs before the fields are filled and trackInfoLoaded is set, unlike the
      // metadata listener.
      Podcast_1604923894_3e9ddfafa0.access$4400(podcast);
      podcast.trackTitle = this.item.title;
      podcast.trackArtist = "";
      podcast.trackAlbum = "";
      podcast.trackYear = "";
      podcast.trackComment = "";
      podcast.trackDescription = this.item.description;
      Podcast_1604923894_3e9ddfafa0.access$4000(podcast);
      podcast.trackInfoLoaded = true;
      podcast.showDialog(2);
   }
}
