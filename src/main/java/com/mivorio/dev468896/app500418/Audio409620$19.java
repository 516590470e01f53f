/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast. A duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409620$19 implements Runnable {
    final /* synthetic */ Audio409620 audio;

    Audio409620$19(Audio409620 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
