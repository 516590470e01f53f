/*
 * Runnable that removes dialog 3 on Audio409641 and shows the unable_to_get_track_info string as a
 * toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409641$19
implements Runnable
{
    final Audio409641 outer;

    Audio409641$19(Audio409641 audio409641)
    {
        outer = audio409641;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
