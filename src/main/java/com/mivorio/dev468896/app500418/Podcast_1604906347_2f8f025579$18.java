/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer instance as the context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906347_2f8f025579$18
    implements Runnable
{

    final Podcast_1604906347_2f8f025579 outer;

    Podcast_1604906347_2f8f025579$18(Podcast_1604906347_2f8f025579 thisref)
    {
        outer = thisref;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
