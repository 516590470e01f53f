/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string resource.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409624$19 implements Runnable {
    final Audio409624 activity;

	Audio409624$19(Audio409624 audio409624) {
		activity = audio409624;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
