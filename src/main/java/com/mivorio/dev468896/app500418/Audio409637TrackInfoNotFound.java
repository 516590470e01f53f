/*
 * Removes one of the owner's dialogs and shows a long toast saying the track info could not be
 * obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Reports that the track info could not be obtained.
 */
final class Audio409637TrackInfoNotFound implements Runnable
{
	final Audio409637 owner;

	Audio409637TrackInfoNotFound(final Audio409637 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// The dialog is removed first so it does not stay up once the toast appears.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
