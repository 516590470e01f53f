/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast, where duration 1
 * equals Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906307_2a9192d975$18 implements Runnable {
    final Podcast_1604906307_2a9192d975 this$0;

    Podcast_1604906307_2a9192d975$18(Podcast_1604906307_2a9192d975 activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
