/*
 * Runnable that closes dialog 3 and shows a long toast, using unable_to_get_track_info, with the
 * owner as its Context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923732_774982b201$18 implements Runnable {
    final Podcast_1604923732_774982b201 owner;

    Podcast_1604923732_774982b201$18(Podcast_1604923732_774982b201 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
