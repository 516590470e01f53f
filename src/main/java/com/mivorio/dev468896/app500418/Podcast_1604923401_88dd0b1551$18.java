package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Tells the user that the track info could not be fetched.
 */
final class Podcast_1604923401_88dd0b1551$18 implements Runnable {
    final Podcast_1604923401_88dd0b1551 owner;

    Podcast_1604923401_88dd0b1551$18(Podcast_1604923401_88dd0b1551 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only dialog 3 is removed; no track fields change and dialog 2 is not shown.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }


}
