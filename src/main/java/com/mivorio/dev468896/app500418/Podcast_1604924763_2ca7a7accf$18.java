/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast with
 * duration 1, Toast's long length.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924763_2ca7a7accf$18 implements Runnable {
    final Podcast_1604924763_2ca7a7accf this$0;

    Podcast_1604924763_2ca7a7accf$18(Podcast_1604924763_2ca7a7accf podcast) {
        this.this$0 = podcast;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
