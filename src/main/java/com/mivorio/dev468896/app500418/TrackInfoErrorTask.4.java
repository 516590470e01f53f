/*
 * Closes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audio409697 owner;

    TrackInfoErrorTask(Audio409697 audio) {
        owner = audio;
    }

    @Override
    public final void run()
    {
    	owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
