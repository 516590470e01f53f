/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409668$19
  implements Runnable
{
  final Audio409668 this$0;

  Audio409668$19(Audio409668 paramAudio409668)
  {
    this$0 = paramAudio409668;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
