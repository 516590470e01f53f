/*
 * Runnable that removes dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) saying track info
 * could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905812_9539f946bf$18 implements Runnable
{
    final Podcast_1604905812_9539f946bf activity;
    
    Podcast_1604905812_9539f946bf$18(final Podcast_1604905812_9539f946bf activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
