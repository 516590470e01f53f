/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved, leaving the
 * activity's track-info fields as they were.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409650$19 implements Runnable {
    final Audio409650 activity;

    Audio409650$19(Audio409650 activity) {
        this.activity = activity;
    }

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
