/*
 * Runnable that closes dialog 3 and tells the user the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604903905_a91217ab73$18 implements Runnable
{
    final Podcast_1604903905_a91217ab73 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    Podcast_1604903905_a91217ab73$18(Podcast_1604903905_a91217ab73 activity)
    {
        this.activity = activity;
    }
}
