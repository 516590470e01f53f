/*
 * Closes dialog 3 on the activity and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class PlaylistInfoErrorRunnable
  implements Runnable
{
  final Podcast_1604918372_f60b1344ec activity;
  
  PlaylistInfoErrorRunnable(Podcast_1604918372_f60b1344ec paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
