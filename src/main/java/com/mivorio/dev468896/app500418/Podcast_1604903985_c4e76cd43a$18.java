/*
 * Runnable that closes dialog 3 and tells the user that track information could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604903985_c4e76cd43a$18 implements Runnable {

    final Podcast_1604903985_c4e76cd43a this$0;

    Podcast_1604903985_c4e76cd43a$18(Podcast_1604903985_c4e76cd43a podcast_1604903985_c4e76cd43a) {
        this.this$0 = podcast_1604903985_c4e76cd43a;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
