/*
 * Runnable that removes dialog 3 and shows a Toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604903175_801ac1537a$18 implements Runnable {
    final Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a;

    Podcast_1604903175_801ac1537a$18(Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a_this) {
        podcast_1604903175_801ac1537a = podcast_1604903175_801ac1537a_this;
    }

    @Override
    public final void run() {
        podcast_1604903175_801ac1537a.removeDialog(3);
        Toast.makeText(podcast_1604903175_801ac1537a, R.string.unable_to_get_track_info, 1).show();
    }
}
