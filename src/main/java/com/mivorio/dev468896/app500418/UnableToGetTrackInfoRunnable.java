/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer screen as the toast's context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Podcast_1604918213_a2c4450f1c this$0;

    UnableToGetTrackInfoRunnable(Podcast_1604918213_a2c4450f1c podcast_1604918213_a2c4450f1c) {
        this.this$0 = podcast_1604918213_a2c4450f1c;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, com.mivorio.dev468896.app500418.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
