/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906186_809591c783$18
implements java.lang.Runnable
{
    final Podcast_1604906186_809591c783 this$0;

    Podcast_1604906186_809591c783$18(Podcast_1604906186_809591c783 paramPodcast_1604906186_809591c783)
    {
        this$0 = paramPodcast_1604906186_809591c783;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG, and the outer object serves as the Context.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
