/*
 * Handles loaded metadata for one AudioItem by removing dialog 3, filling the activity's track
 * fields and then showing dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409632$17 implements MetadataListener {

	final Audio409632 activity;
	final AudioItem audioItem;
	
	Audio409632$17(Audio409632 audio409632, AudioItem audioitem)
	{
		activity = audio409632;
		audioItem = audioitem;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		Audio409632.access$4900(activity);
		activity.trackTitle = audioItem.title;
		// With no trackInfo, artist, album and genre are set to empty strings rather than left
		// unchanged.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackDescription = audioItem.description;
		Audio409632.access$4700(activity);
		// Set before access$5100 and showDialog(2) so both run with the new fields already flagged
		// as changed.
		activity.trackInfoChanged = true;
		Audio409632.access$5100(activity);
		activity.showDialog(2);
	}
	
}
