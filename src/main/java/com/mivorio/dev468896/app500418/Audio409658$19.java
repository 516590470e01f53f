/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast on the outer
 * Audio409658.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409658$19 implements Runnable {

	final/* synthetic */ Audio409658 this$0;

	Audio409658$19(Audio409658 outer) {
		this$0 = outer;

	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
