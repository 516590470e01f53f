/*
 * Removes dialog 3 and tells the user the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409703$19 implements Runnable {
    final Audio409703 audio;

    Audio409703$19(Audio409703 paramAudio) {
        audio = paramAudio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
