/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926486_bb05fedaf1$18 implements Runnable
{
   final Podcast_1604926486_bb05fedaf1 this$0;

   Podcast_1604926486_bb05fedaf1$18(Podcast_1604926486_bb05fedaf1 activity)
   {
      this.this$0 = activity;
   }

   @Override
   public final void run()
   {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
