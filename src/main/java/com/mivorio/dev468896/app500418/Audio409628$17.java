/*
 * When metadata for the item arrives, fills Audio409628's track fields from it, or blanks them
 * when it is null, then refreshes the display, resets playback and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409628$17 implements MetadataListener {
	final Audio409628 this$0;
	final AudioItem val$item;
	
	Audio409628$17(Audio409628 audio409628, AudioItem audioitem)
	{
		super();
		this$0 = audio409628;
		val$item = audioitem;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo info)
	{
		this$0.removeDialog(3);
		Audio409628.clearTrackInfo(this$0);
		this$0.trackTitle = val$item.title;
		if (info != null) {
			this$0.artist = info.artist;
			this$0.album = info.album;
			this$0.year = info.year;
		} else {
			this$0.artist = "";
			this$0.album = "";
			this$0.year = "";
		}
		// Genre is blanked even when metadata is present.
		this$0.genre = "";
		this$0.path = val$item.path;
		Audio409628.updateTrackDisplay(this$0);
		this$0.hasMetadata = true;
		Audio409628.resetPlayback(this$0);
		this$0.showDialog(2);
	}
}
