/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409694$19
  implements Runnable
{
  final Audio409694 audio;

  Audio409694$19(Audio409694 paramAudio409694)
  {
    this.audio = paramAudio409694;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
