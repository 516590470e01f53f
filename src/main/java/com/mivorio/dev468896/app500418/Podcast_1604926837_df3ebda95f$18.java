/*
 * A Runnable that closes dialog 3 and shows a toast with the unable_to_get_track_info string over
 * the owner.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926837_df3ebda95f$18
    implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Podcast_1604926837_df3ebda95f owner;

    Podcast_1604926837_df3ebda95f$18(Podcast_1604926837_df3ebda95f podcast_1604926837_df3ebda95f)
    {
        owner = podcast_1604926837_df3ebda95f;
    }
}
