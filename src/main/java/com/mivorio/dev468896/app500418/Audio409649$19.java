/*
 * Runnable that removes the owner's dialog 3 and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409649$19 implements Runnable {

	Audio409649$19(Audio409649 owner2) {
		super();
		owner = owner2;
	}
	final Audio409649 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
