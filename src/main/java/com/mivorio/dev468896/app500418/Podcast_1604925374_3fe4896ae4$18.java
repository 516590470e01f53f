/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604925374_3fe4896ae4$18 implements Runnable {
    private final Podcast_1604925374_3fe4896ae4 this$0;

     Podcast_1604925374_3fe4896ae4$18(final Podcast_1604925374_3fe4896ae4 outer) {
        this.this$0 = outer;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The outer screen serves as the toast's context.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
};
