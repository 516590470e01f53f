/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the owner
 * as context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409663$19 implements Runnable {
	final Audio409663 this$0;

	Audio409663$19(Audio409663 audio409663) {
		this.this$0 = audio409663;
	}
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
