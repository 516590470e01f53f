/*
 * Closes dialog 3 and shows the unable-to-get-track-info message; the literal 1 equals
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409633$19 implements Runnable {

    Audio409633$19(Audio409633 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio409633 audio;
}
