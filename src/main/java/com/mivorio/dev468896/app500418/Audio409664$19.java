/*
 * Runnable that closes dialog 3 on the owning Audio409664 and shows a toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409664$19 implements Runnable {
    final com.mivorio.dev468896.app500418.Audio409664 this$0;

    Audio409664$19(final com.mivorio.dev468896.app500418.Audio409664 audio) {
        this.this$0 = audio;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
