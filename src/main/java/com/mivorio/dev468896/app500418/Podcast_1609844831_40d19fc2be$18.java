/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast on the activity.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1609844831_40d19fc2be$18 implements Runnable {

    final Podcast_1609844831_40d19fc2be this$0;

    Podcast_1609844831_40d19fc2be$18(Podcast_1609844831_40d19fc2be activity) {
        super();
        this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
