/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the outer
 * object as the context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409619$19 implements Runnable {
    final Audio409619 outer;

    Audio409619$19(Audio409619 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
