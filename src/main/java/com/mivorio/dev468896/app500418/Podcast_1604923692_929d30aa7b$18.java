/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying that track info
 * could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923692_929d30aa7b$18 implements Runnable {
  final Podcast_1604923692_929d30aa7b this$0;

  Podcast_1604923692_929d30aa7b$18(Podcast_1604923692_929d30aa7b paramPodcast_1604923692_929d30aa7b) {
    this.this$0 = paramPodcast_1604923692_929d30aa7b;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
