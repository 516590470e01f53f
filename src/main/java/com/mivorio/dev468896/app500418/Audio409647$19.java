/*
 * Removes the owner's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409647$19 implements Runnable {

	final Audio409647 owner;

	Audio409647$19(Audio409647 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
