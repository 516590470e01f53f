/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905651_0c50421e08$18
  implements Runnable
{
  final Podcast_1604905651_0c50421e08 podcast;
  
  Podcast_1604905651_0c50421e08$18(Podcast_1604905651_0c50421e08 paramPodcast_1604905651_0c50421e08)
  {
    this.podcast = paramPodcast_1604905651_0c50421e08;
  }
  
  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
  }
}
