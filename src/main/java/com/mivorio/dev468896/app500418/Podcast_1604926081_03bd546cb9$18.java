/*
 * A Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926081_03bd546cb9$18
    implements Runnable
{

    final Podcast_1604926081_03bd546cb9 this$0;

    Podcast_1604926081_03bd546cb9$18(Podcast_1604926081_03bd546cb9 podcast_1604926081_03bd546cb9)
    {
        this$0 = podcast_1604926081_03bd546cb9;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
