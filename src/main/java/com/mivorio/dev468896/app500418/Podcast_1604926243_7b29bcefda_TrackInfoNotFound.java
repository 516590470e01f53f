/*
 * Runnable for a lookup that found nothing: it closes the progress dialog and shows a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926243_7b29bcefda_TrackInfoNotFound
  implements Runnable
{
  final Podcast_1604926243_7b29bcefda activity;
  
  Podcast_1604926243_7b29bcefda_TrackInfoNotFound(Podcast_1604926243_7b29bcefda activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // Unlike the fallback, it leaves metadataLoader and pendingAudioItem unchanged.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
