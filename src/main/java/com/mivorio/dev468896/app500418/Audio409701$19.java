/*
 * Removes dialog 3 and tells the user that track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409701$19
implements Runnable
{

		Audio409701$19(Audio409701 audio409701)
		{
			owner = audio409701;
		}

		@Override
		public final void run()
		{
			owner.removeDialog(3);
			// Duration 1 equals Toast.LENGTH_LONG.
			Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
		}

		final Audio409701 owner;
}
