/*
 * Removes dialog 3 and shows the unable_to_get_track_info message instead of track details.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926796_639c2a8f2a$18
    implements Runnable
{

    final Podcast_1604926796_639c2a8f2a this$0;

    Podcast_1604926796_639c2a8f2a$18(Podcast_1604926796_639c2a8f2a podcast)
    {
        this$0 = podcast;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
