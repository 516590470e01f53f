/*
 * Runnable that removes dialog 3 and shows a toast with the unable_to_get_track_info string on the
 * owner.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409704$19
  implements Runnable {
    final Audio409704 owner;

  Audio409704$19(Audio409704 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
