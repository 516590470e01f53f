/*
 * Removes the owner's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

// handler when we can't get track info.
final class TrackInfoErrorRunnable implements Runnable {
    TrackInfoErrorRunnable(Podcast_1604926405_7ac87c934f _owner) {
        owner = _owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Podcast_1604926405_7ac87c934f owner;
}
