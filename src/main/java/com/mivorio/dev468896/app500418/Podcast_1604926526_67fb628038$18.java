/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer object as the Context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926526_67fb628038$18 implements Runnable {

    final Podcast_1604926526_67fb628038 outer;

    Podcast_1604926526_67fb628038$18(Podcast_1604926526_67fb628038 outer){
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
