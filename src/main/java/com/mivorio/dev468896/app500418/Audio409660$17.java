/*
 * Fills Audio409660's track fields from loaded metadata for one AudioItem and shows dialog 2. The
 * item supplies the title and description, trackInfo supplies the artist, album and year, and a
 * null trackInfo leaves those three empty. Dialog 3 is removed first, and trackInfoShowing is set
 * before dialog 2 opens.
 */
package com.mivorio.dev468896.app500418;

final class Audio409660$17 implements MetadataListener {
   final Audio409660 this$0;
   final AudioItem val$item;

   Audio409660$17(Audio409660 audio, AudioItem item) {
      this.this$0 = audio;
      this.val$item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      Audio409660.access$4900(this.this$0);
      this.this$0.trackTitle = this.val$item.title;
      if(trackInfo != null) {
         this.this$0.trackArtist = trackInfo.artist;
         this.this$0.trackAlbum = trackInfo.album;
         this.this$0.trackYear = trackInfo.year;
      } else {
         this.this$0.trackArtist = "";
         this.this$0.trackAlbum = "";
         this.this$0.trackYear = "";
      }

      this.this$0.trackShoutcast = "";
      this.this$0.trackDescription = this.val$item.description;
      Audio409660.access$4700(this.this$0);
      this.this$0.trackInfoShowing = true;
      Audio409660.access$5100(this.this$0);
      this.this$0.showDialog(2);
   }
}
