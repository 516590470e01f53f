/*
 * Runnable that removes dialog 3 on the owning Audio409648 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409648$19
	implements Runnable {
	Audio409648$19(final Audio409648 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, com.mivorio.dev468896.app500418.R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
	
	final Audio409648 this$0;

}
