/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying track info could
 * not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905570_180ddb8f3d$18 implements Runnable {
    final Podcast_1604905570_180ddb8f3d this$0;

    Podcast_1604905570_180ddb8f3d$18(Podcast_1604905570_180ddb8f3d podcast_1604905570_180ddb8f3d) {
        this$0 = podcast_1604905570_180ddb8f3d;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
