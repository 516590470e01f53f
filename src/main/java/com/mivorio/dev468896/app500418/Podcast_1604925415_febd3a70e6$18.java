/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604925415_febd3a70e6$18
  implements Runnable
{
  final Podcast_1604925415_febd3a70e6 activity;

  Podcast_1604925415_febd3a70e6$18(Podcast_1604925415_febd3a70e6 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // The literal 1 equals Toast.LENGTH_LONG.
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
