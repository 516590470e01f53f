/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409630UnableToGetTrackInfoTask implements Runnable {
    final Audio409630 activity;

    Audio409630UnableToGetTrackInfoTask(Audio409630 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
