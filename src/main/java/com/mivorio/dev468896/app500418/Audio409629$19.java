/*
 * Removes dialog 3 from the outer activity and shows a long toast built from the
 * unable_to_get_track_info string resource.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409629$19 implements Runnable {
    final Audio409629 outer;

    Audio409629$19(Audio409629 demoaudio409629) {
        outer = demoaudio409629;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
