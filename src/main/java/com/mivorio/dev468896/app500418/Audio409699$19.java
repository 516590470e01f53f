package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class Audio409699$19 implements Runnable {

	final Audio409699 this$0;

	Audio409699$19(Audio409699 audio409699) {
		this.this$0 = audio409699;
	}

	@Override
	public void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}

}
