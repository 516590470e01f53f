package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info could not be obtained.
 */
final class PodcastTrackInfoErrorToast implements Runnable {
    final Podcast_1604925879_e8eac40671 owner;

    PodcastTrackInfoErrorToast(final Podcast_1604925879_e8eac40671 podcast_1604925879_e8eac40671) {
        owner = podcast_1604925879_e8eac40671;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
