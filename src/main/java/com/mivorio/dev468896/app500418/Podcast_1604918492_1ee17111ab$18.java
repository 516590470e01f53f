/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * owner as the Context for the toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604918492_1ee17111ab$18 implements Runnable {

	Podcast_1604918492_1ee17111ab$18(Podcast_1604918492_1ee17111ab podcast_1604918492_1ee17111ab) {
		owner = podcast_1604918492_1ee17111ab;
	}

    @Override
    public void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

	final Podcast_1604918492_1ee17111ab owner;

	}
