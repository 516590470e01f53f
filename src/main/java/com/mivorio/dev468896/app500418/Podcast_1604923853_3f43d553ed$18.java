/*
 * Runnable that removes dialog 3 and shows a long toast that track info is unavailable, leaving
 * every track-info field of the outer instance unchanged.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923853_3f43d553ed$18 implements Runnable {
    final Podcast_1604923853_3f43d553ed this$0;

    Podcast_1604923853_3f43d553ed$18(Podcast_1604923853_3f43d553ed outer) {
        this.this$0 = outer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
