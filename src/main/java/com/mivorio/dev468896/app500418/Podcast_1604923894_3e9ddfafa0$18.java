/*
 * Dismisses dialog 3 and shows the unable_to_get_track_info message as a toast, with the podcast
 * serving as the Context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923894_3e9ddfafa0$18
   implements Runnable
{
   final Podcast_1604923894_3e9ddfafa0 podcast;
   
   Podcast_1604923894_3e9ddfafa0$18(Podcast_1604923894_3e9ddfafa0 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      podcast.removeDialog(3);
      // A duration of 1 equals Toast.LENGTH_LONG.
      Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
   }
}
