/*
 * Runnable that dismisses dialog 3 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoFailedTask implements Runnable
{
  final Podcast_1604924642_020238251e activity;
	
  TrackInfoFailedTask(final Podcast_1604924642_020238251e activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
	activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
