/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604925334_9132738659$18 implements Runnable {
	final Podcast_1604925334_9132738659 outer;
	
    Podcast_1604925334_9132738659$18(Podcast_1604925334_9132738659 podcast)
    {
    	outer=podcast;
    }

    @Override public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
