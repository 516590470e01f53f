/*
 * Runnable that removes dialog 3 from Audio409707 and shows the unable_to_get_track_info message
 * as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoFailure implements Runnable {
	final Audio409707 outer;
	
	TrackInfoFailure(Audio409707 outer) {
		this.outer = outer;
	}

	public void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
