/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905852_721b8ab411$18
    implements Runnable
{

    final Podcast_1604905852_721b8ab411 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Podcast_1604905852_721b8ab411$18(Podcast_1604905852_721b8ab411 podcast_1604905852_721b8ab411)
    {
        outer = podcast_1604905852_721b8ab411;
    }
}
