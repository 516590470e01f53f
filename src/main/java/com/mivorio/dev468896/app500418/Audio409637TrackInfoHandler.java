/*
 * Once a track's metadata arrives, copies its artist, album and year into the owner's track-info
 * fields, next to the AudioItem's own title and description. It clears the finished info task and
 * the pending item, then swaps the owner's dialogs so the info is shown. A null TrackInfo is
 * allowed and gives blank fields.
 */
package com.mivorio.dev468896.app500418;

/**
 * Shows the track info once its metadata has been read.
 */
final class Audio409637TrackInfoHandler implements MetadataListener
{
	final Audio409637 owner;

	final AudioItem track;

	Audio409637TrackInfoHandler(final Audio409637 owner, final AudioItem track)
	{
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.trackInfoTitle = track.title;
		// Without metadata the fields are blanked, so the dialog never shows values left over from
		// an earlier track.
		if (trackinfo != null)
		{
			owner.trackInfoArtist = trackinfo.artist;
			owner.trackInfoAlbum = trackinfo.album;
			owner.trackInfoYear = trackinfo.year;
		} else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// Metadata never fills the Shoutcast field, so it is blanked on every call.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = track.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.pendingInfoItem = null;
		// All track-info fields are set before the dialog is shown, so it reads the new values.
		owner.showDialog(2);
	}
}
