/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409635$19 implements Runnable {
    final Audio409635 activity;

    Audio409635$19(Audio409635 audio409635) {
        this.activity = audio409635;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
