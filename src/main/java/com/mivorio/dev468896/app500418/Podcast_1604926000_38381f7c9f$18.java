/*
 * Task that closes dialog 3 and reports that track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926000_38381f7c9f$18
    implements Runnable
{
    final Podcast_1604926000_38381f7c9f this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Podcast_1604926000_38381f7c9f$18(Podcast_1604926000_38381f7c9f activity)
    {
        this$0 = activity;
    }
}
