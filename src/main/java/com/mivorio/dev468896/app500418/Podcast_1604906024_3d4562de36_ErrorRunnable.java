/*
 * Runnable that closes dialog 3 on the podcast screen and shows a toast saying track info could
 * not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906024_3d4562de36_ErrorRunnable
  implements Runnable
{
  final Podcast_1604906024_3d4562de36 podcast;

  Podcast_1604906024_3d4562de36_ErrorRunnable(Podcast_1604906024_3d4562de36 param)
  {
    this.podcast = param;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    // The value 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
  }
}
