package com.mivorio.dev468896.app500418;

/**
 * Shows the track info using only the values in the AudioItem.
 */
final class Audio409637$18 implements Runnable
{
	final Audio409637 owner;

	final AudioItem track;

	Audio409637$18(final Audio409637 param1, final AudioItem param2)
	{
		owner = param1;
		track = param2;
	}

	@Override
	public final void run()
	{
		// Same display as the metadata path, but only the AudioItem's own title and description
		// are shown.
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.pendingInfoItem = null;
		owner.trackInfoTitle = track.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = track.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// Shown only after every track-info field has been reset.
		owner.showDialog(2);
	}
}
