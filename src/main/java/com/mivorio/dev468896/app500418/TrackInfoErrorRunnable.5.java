/*
 * Runnable that dismisses the owner's progress dialog and shows a long toast saying that track
 * info could not be retrieved.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio409639 owner;

    TrackInfoErrorRunnable(Audio409639 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Dialog 3: progress
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
