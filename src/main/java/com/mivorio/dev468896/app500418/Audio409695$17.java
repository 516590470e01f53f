/*
 * Metadata callback that closes dialog 3, clears and refills Audio409695's track-info fields, and
 * shows dialog 2. Title and description come from the captured AudioItem; artist, album and year
 * come from the TrackInfo, or are empty strings when it is null. The shoutcast field is always
 * cleared.
 */
package com.mivorio.dev468896.app500418;

final class Audio409695$17
	implements MetadataListener
{
	final Audio409695 this$0;
	final AudioItem val$item;

	Audio409695$17(Audio409695 audio, AudioItem item)
	{
		this$0 = audio;
		val$item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Audio409695.clearTrackInfo(this$0);
		this$0.trackInfoTitle = val$item.title;
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audio409695.refreshTrackInfoViews(this$0);
		// Set after the views are refreshed and before the dialog state is reset and dialog 2 is
		// shown.
		this$0.showingTrackInfo = true;
		Audio409695.resetDialogState(this$0);
		this$0.showDialog(2);
	}
}
