/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409656$19 implements Runnable {
    final Audio409656 owner;

    Audio409656$19(Audio409656 this$0) {
        owner = this$0;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
