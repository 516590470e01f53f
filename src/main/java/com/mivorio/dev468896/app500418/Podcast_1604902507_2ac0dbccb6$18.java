/*
 * Runnable that removes dialog 3 and shows a toast with the unable_to_get_track_info string,
 * leaving the info fields untouched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604902507_2ac0dbccb6$18 implements Runnable
{
    final Podcast_1604902507_2ac0dbccb6 this$0;

    Podcast_1604902507_2ac0dbccb6$18(final Podcast_1604902507_2ac0dbccb6 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
