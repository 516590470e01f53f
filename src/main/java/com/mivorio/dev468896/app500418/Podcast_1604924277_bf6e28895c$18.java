/*
 * Closes dialog 3 and shows the unable_to_get_track_info message. The duration value 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924277_bf6e28895c$18
    implements Runnable
{

    final Podcast_1604924277_bf6e28895c this$0;

    Podcast_1604924277_bf6e28895c$18(Podcast_1604924277_bf6e28895c podcast)
    {
        this$0 = podcast;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
