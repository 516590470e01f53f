/*
 * Runnable that removes dialog 3 on the outer activity and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class ItemErrorRunnable
		implements Runnable {
	final Audio409614 outer;
	
	ItemErrorRunnable(final Audio409614 outer) {
		this.outer  = outer;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
