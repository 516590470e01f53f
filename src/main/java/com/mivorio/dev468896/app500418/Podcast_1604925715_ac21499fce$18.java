/*
 * Closes the loading dialog and shows a toast saying track info could not be retrieved.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604925715_ac21499fce$18 implements Runnable {
    final Podcast_1604925715_ac21499fce owner;

	Podcast_1604925715_ac21499fce$18(Podcast_1604925715_ac21499fce owner) {
this.owner = owner;
}

	@Override
	public final void run() {
		// dialog 3: loading progress
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
