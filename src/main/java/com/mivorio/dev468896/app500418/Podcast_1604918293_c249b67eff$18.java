/*
 * Handles a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604918293_c249b67eff$18 implements Runnable
{

    Podcast_1604918293_c249b67eff$18(Podcast_1604918293_c249b67eff player)
    {
        this$0 = player;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Podcast_1604918293_c249b67eff this$0;
}
