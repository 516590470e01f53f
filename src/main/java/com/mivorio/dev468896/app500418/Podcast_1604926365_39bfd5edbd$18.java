/*
 * Failure path that closes dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926365_39bfd5edbd$18 implements Runnable {
    final  Podcast_1604926365_39bfd5edbd podcast;

    Podcast_1604926365_39bfd5edbd$18(
             Podcast_1604926365_39bfd5edbd podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
         podcast.removeDialog(3);
        // The activity serves as the toast's context.
        Toast.makeText( podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
