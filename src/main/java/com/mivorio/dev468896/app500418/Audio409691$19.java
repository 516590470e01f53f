/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * owner as the context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409691$19 implements Runnable {

    final Audio409691 audio;

Audio409691$19(Audio409691 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
