/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string, using the enclosing
 * Podcast_1604925797_bf2138a16a as the Context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604925797_bf2138a16a$18
        implements Runnable {
    final Podcast_1604925797_bf2138a16a this$0;

    Podcast_1604925797_bf2138a16a$18(Podcast_1604925797_bf2138a16a podcast_1604925797_bf2138a16a) {
        this.this$0 = podcast_1604925797_bf2138a16a;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
