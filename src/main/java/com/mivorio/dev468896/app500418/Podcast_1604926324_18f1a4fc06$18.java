package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and tells the user that the track info could not be loaded.
 */
final class Podcast_1604926324_18f1a4fc06$18 implements Runnable {
  final Podcast_1604926324_18f1a4fc06 this$0;
  
  Podcast_1604926324_18f1a4fc06$18(final Podcast_1604926324_18f1a4fc06 this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
