/*
 * Runnable that removes dialog 3 and shows a toast, duration 1 being Toast.LENGTH_LONG, saying
 * track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409690$19 implements Runnable {
	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	Audio409690$19(Audio409690 player) {
		super();
		this.this$0 = player;
	}

	final Audio409690 this$0;
}
