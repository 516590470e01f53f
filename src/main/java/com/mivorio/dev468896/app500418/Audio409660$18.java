/*
 * Shows dialog 2 for one AudioItem with only its title and description, clearing the artist,
 * album, year and shoutcast fields after removing dialog 3. Unlike the metadata listener, it calls
 * access$5100 before the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class Audio409660$18 implements Runnable {
   final Audio409660 this$0;
   final AudioItem val$item;

   Audio409660$18(Audio409660 audio, AudioItem item) {
      this.this$0 = audio;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audio409660.access$4900(this.this$0);
      Audio409660.access$5100(this.this$0);
      this.this$0.trackTitle = this.val$item.title;
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
      this.this$0.trackShoutcast = "";
      this.this$0.trackDescription = this.val$item.description;
      Audio409660.access$4700(this.this$0);
      this.this$0.trackInfoShowing = true;
      this.this$0.showDialog(2);
   }
}
