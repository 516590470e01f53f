package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409669$19
    implements Runnable
{

    final Audio409669 this$0;

    Audio409669$19(Audio409669 audio409669)
    {
        this$0 = audio409669;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
