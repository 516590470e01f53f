/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926877_1870806578$18 implements Runnable
{
    final Podcast_1604926877_1870806578 this$0;

    Podcast_1604926877_1870806578$18(Podcast_1604926877_1870806578 activity)
    {
      super();
      this.this$0 = activity;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
