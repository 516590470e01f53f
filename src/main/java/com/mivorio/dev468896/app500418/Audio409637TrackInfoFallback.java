/*
 * Fills the owner's track-info fields from the AudioItem alone, leaving artist, album, year and
 * Shoutcast blank. It also clears any pending info task and item, then swaps one of the owner's
 * dialogs for another.
 */
package com.mivorio.dev468896.app500418;

/**
 * Shows the track info using only the values in the AudioItem.
 */
final class Audio409637TrackInfoFallback implements Runnable
{
	final Audio409637 owner;

	final AudioItem track;

	Audio409637TrackInfoFallback(final Audio409637 owner, final AudioItem track)
	{
		this.owner = owner;
		this.track = track;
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
		// Resets the scroll offset so the new info starts at the top.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// Shown only after every track-info field has been reset.
		owner.showDialog(2);
	}
}
