/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info message on the owning
 * screen.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906267_a884ace02f$18 implements Runnable {
    final Podcast_1604906267_a884ace02f outer;

    Podcast_1604906267_a884ace02f$18(Podcast_1604906267_a884ace02f outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
