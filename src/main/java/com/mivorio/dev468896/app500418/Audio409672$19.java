/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409672$19 implements Runnable {
    final Audio409672 outer;

    Audio409672$19(Audio409672 audio) {
        this.outer = audio;
    }

    @Override
	public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
