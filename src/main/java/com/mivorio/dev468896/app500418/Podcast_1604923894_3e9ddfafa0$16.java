/*
 * Fills the podcast's track fields once an item's metadata has loaded, then marks the track info
 * as loaded and shows dialog 2 in place of dialog 3. Title and description always come from the
 * item, artist, album and year come from the TrackInfo when there is one, and the comment is
 * always cleared.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923894_3e9ddfafa0$16 implements MetadataListener {
   final Podcast_1604923894_3e9ddfafa0 podcast;
   final AudioItem item;
   
   Podcast_1604923894_3e9ddfafa0$16(Podcast_1604923894_3e9ddfafa0 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo info) {
      podcast.removeDialog(3);
      Podcast_1604923894_3e9ddfafa0.access$4200(podcast);
      podcast.trackTitle = this.item.title;
      // A null TrackInfo gives empty strings, so these three fields are never null after this
      // callback.
      if(info != null) {
         podcast.trackArtist = info.artist;
         podcast.trackAlbum = info.album;
         podcast.trackYear = info.year;
      } else {
         podcast.trackArtist = "";
         podcast.trackAlbum = "";
         podcast.trackYear = "";
      }

      podcast.trackComment = "";
      podcast.trackDescription = this.item.description;
      Podcast_1604923894_3e9ddfafa0.access$4000(podcast);
      // trackInfoLoaded is set before access$4400 runs, while the Runnable fallback calls
      // access$4400 before it fills any field.
      podcast.trackInfoLoaded = true;
      Podcast_1604923894_3e9ddfafa0.access$4400(podcast);
      podcast.showDialog(2);
   }
}
