/*
 * Closes the progress dialog and reports in a long toast that track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923442_d89b57e798$18 implements
        Runnable {

    Podcast_1604923442_d89b57e798$18(Podcast_1604923442_d89b57e798 activity) {
        this.activity = activity;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Dialog 3 shows the loading progress.
        activity.removeDialog(3);
        // The track-info fields and dialog 2 are left untouched.
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    private final Podcast_1604923442_d89b57e798 activity;

}
