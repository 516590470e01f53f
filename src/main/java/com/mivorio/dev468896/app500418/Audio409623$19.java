/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409623$19 implements Runnable {
  final Audio409623 this$0;
  
  Audio409623$19(Audio409623 paramAudio409623) {
    this.this$0 = paramAudio409623;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
