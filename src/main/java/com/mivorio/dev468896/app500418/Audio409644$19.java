/*
 * A runnable that closes dialog 3 and shows a toast that track info could not be fetched; the
 * duration 1 is the value of Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409644$19 implements Runnable {
    final Audio409644 audio;

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    Audio409644$19(Audio409644 audio409644) {
        audio = audio409644;
    }
}
