/*
 * Runnable that removes the outer object's dialog with id 3 and shows a long toast with
 * R.string.unable_to_get_track_info.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905530_b0e71dfbfd_ShowErrorTask implements Runnable {
  final Podcast_1604905530_b0e71dfbfd outer;
  Podcast_1604905530_b0e71dfbfd_ShowErrorTask(Podcast_1604905530_b0e71dfbfd enclosing) {
    outer = enclosing;
  }

  @Override
  public final void run() {
    outer.removeDialog(3);
    Toast.makeText(outer,
                   R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
