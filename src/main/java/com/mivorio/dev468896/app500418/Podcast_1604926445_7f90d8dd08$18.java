/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926445_7f90d8dd08$18 implements Runnable {
    final Podcast_1604926445_7f90d8dd08 this$0;

    Podcast_1604926445_7f90d8dd08$18(Podcast_1604926445_7f90d8dd08 p) {
        this$0 = p;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
