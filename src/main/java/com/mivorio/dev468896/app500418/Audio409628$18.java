/*
 * Does the same track setup without metadata: closes dialog 3, clears info and resets playback
 * first, sets only title and path, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409628$18 implements Runnable {
	final Audio409628 this$0;
	final AudioItem val$item;
	
	Audio409628$18(Audio409628 audio409628, AudioItem audioitem)
	{
		super();
		this$0 = audio409628;
		val$item = audioitem;
	}
	
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audio409628.clearTrackInfo(this$0);
		Audio409628.resetPlayback(this$0);
		this$0.trackTitle = val$item.title;
		this$0.artist = "";
		this$0.album = "";
		this$0.year = "";
		this$0.genre = "";
		this$0.path = val$item.path;
		Audio409628.updateTrackDisplay(this$0);
		this$0.hasMetadata = true;
		this$0.showDialog(2);
	}
}
