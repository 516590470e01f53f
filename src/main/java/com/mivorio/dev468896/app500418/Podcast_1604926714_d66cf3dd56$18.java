/*
 * Closes dialog 3 and shows a long toast telling the user the track info could not be obtained; no
 * track-info fields are changed.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926714_d66cf3dd56$18 implements Runnable {
    final /* synthetic */ Podcast_1604926714_d66cf3dd56 owner;

    Podcast_1604926714_d66cf3dd56$18(Podcast_1604926714_d66cf3dd56 outer) {
        this.owner = outer;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
