/*
 * Removes dialog 3 on the outer screen and shows a toast with the unable_to_get_track_info string.
 * The duration value 1 is Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604903742_3e43aa5ba3$18 implements Runnable {
    final Podcast_1604903742_3e43aa5ba3 this$0;
    
    Podcast_1604903742_3e43aa5ba3$18(final Podcast_1604903742_3e43aa5ba3 this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
