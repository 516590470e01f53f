/*
 * Removes dialog 3 from the activity and shows a toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409666$19
implements Runnable {
    final Audio409666 activity;

    Audio409666$19(Audio409666 audio409666) {
        this.activity = audio409666;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
