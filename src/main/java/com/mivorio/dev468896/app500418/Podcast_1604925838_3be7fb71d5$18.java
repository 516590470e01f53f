/*
 * Runnable that removes the activity's dialog 3 and shows a toast saying track info could not be
 * fetched, using the activity as the toast's context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final
class Podcast_1604925838_3be7fb71d5$18
    implements Runnable
{




        Podcast_1604925838_3be7fb71d5$18(Podcast_1604925838_3be7fb71d5 podcast_1604925838_3be7fb71d5)
        {
            super();
            activity = podcast_1604925838_3be7fb71d5;
        }

        @Override
        public final void run()
        {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
        }

        final Podcast_1604925838_3be7fb71d5 activity;
}
