/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409642$19 implements Runnable {
    final Audio409642 owner;

    Audio409642$19(Audio409642 paramAudio409642)
    {
        owner = paramAudio409642;
    }

	@Override
	public final void run()
	{
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
   }
}
