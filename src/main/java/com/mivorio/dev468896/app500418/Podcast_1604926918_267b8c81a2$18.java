/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * leaving the activity's info fields untouched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926918_267b8c81a2$18 implements Runnable
{
    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Podcast_1604926918_267b8c81a2 this$0;

    Podcast_1604926918_267b8c81a2$18(final Podcast_1604926918_267b8c81a2 this$0)
    {
        this.this$0 = this$0;
    }
}
