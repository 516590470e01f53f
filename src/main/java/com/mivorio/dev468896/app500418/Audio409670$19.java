/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409670$19
  implements Runnable
{
  final Audio409670 localAudio409670;

  Audio409670$19(Audio409670 audio409670)
  {
    localAudio409670 = audio409670;
  }

  @Override
  public final void run() {
    localAudio409670.removeDialog(3);
    Toast.makeText(localAudio409670, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
