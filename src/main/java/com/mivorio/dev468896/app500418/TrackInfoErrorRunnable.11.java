/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{
    final Podcast_1604903824_52c04571cf podcast;

    TrackInfoErrorRunnable(Podcast_1604903824_52c04571cf podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
