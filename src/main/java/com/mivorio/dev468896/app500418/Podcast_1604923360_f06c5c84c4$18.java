/*
 * Removes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923360_f06c5c84c4$18 implements Runnable {
    
    final Podcast_1604923360_f06c5c84c4 this$0;
    
    Podcast_1604923360_f06c5c84c4$18(Podcast_1604923360_f06c5c84c4 podcast_1604923360_f06c5c84c4) {
        this.this$0 = podcast_1604923360_f06c5c84c4;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The duration argument 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
