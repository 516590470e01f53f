/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604918253_d348c131a3$18
    implements Runnable
{
    final Podcast_1604918253_d348c131a3 activity;

    Podcast_1604918253_d348c131a3$18(Podcast_1604918253_d348c131a3 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
