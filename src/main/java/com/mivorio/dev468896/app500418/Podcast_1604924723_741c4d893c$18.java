package com.mivorio.dev468896.app500418;

import android.widget.Toast;

// Closes the progress dialog and reports that the track info could not be fetched
final class Podcast_1604924723_741c4d893c$18 implements Runnable {
	final Podcast_1604924723_741c4d893c this$0;

	Podcast_1604924723_741c4d893c$18(Podcast_1604924723_741c4d893c activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// The failure is reported only after the dialog is removed.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
