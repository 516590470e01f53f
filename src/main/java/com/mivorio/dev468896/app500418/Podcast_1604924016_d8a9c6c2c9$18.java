/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924016_d8a9c6c2c9$18 implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    Podcast_1604924016_d8a9c6c2c9$18(Podcast_1604924016_d8a9c6c2c9 podcastActivity)
    {
        activity = podcastActivity;
    }

    final Podcast_1604924016_d8a9c6c2c9 activity;
}
