/*
 * Clears dialog 3 and shows a long toast saying track info could not be obtained; unlike the
 * success paths, it sets no orientation lock and no track-info fields.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  final Podcast_1604904745_5cd9cc92bd outer;
  TrackInfoErrorRunnable(Podcast_1604904745_5cd9cc92bd outer) {
    this.outer = outer;
  }
  @Override
  public final void run() {
      /* Reset the busy indicators: */
      outer.removeDialog(3);

      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
