/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905611_4cad6761c9$18 implements Runnable {
    final Podcast_1604905611_4cad6761c9 outer;

    Podcast_1604905611_4cad6761c9$18(final Podcast_1604905611_4cad6761c9 this0) {
        this.outer = this0;
    }

    @Override
    public final void run() {
    	this.outer.removeDialog(3);
        // The duration 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
