/*
 * Runnable that shows track info without metadata. It closes dialog 3, clears state, sets the
 * title and description from the captured AudioItem, blanks the other fields and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409695$18
	implements Runnable
{
	final Audio409695 this$0;
	final AudioItem val$item;

	Audio409695$18(Audio409695 audio, AudioItem item)
	{
		this$0 = audio;
		val$item = item;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audio409695.clearTrackInfo(this$0);
		Audio409695.resetDialogState(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audio409695.refreshTrackInfoViews(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
