/*
 * Dismisses dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409710$19 implements Runnable
{
	final Audio409710 outer;
	
	Audio409710$19(Audio409710 pOuter) {
		outer = pOuter;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
