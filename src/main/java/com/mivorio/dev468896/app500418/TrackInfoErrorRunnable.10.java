/*
 * Removes dialog 3 from the activity and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast_1604903701_e4774edf39 outer;

TrackInfoErrorRunnable(Podcast_1604903701_e4774edf39 activity) {
    outer = activity;
}

@Override
public final void run() {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
}
}
