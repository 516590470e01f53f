/*
 * Dismisses dialog 3 on the given Audio409645 and shows a toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409645$19 implements Runnable {
    final Audio409645 audio;

    Audio409645$19(Audio409645 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
