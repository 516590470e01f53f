/*
 * Fills the owner's track fields for one AudioItem with only its title and path, leaving the rest
 * empty, then marks the info as ready and shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Audio409638$18
    implements Runnable
{
	final AudioItem val$item;

	final Audio409638 this$0;

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audio409638.access$4900(this$0);
		// Here access$5100 runs before the track fields are set, whereas the metadata callback
		// calls it after setting trackInfoReady.
		Audio409638.access$5100(this$0);
		this$0.trackTitle = val$item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackDescription = "";
        this$0.trackPath = val$item.path;
        Audio409638.access$4700(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	Audio409638$18(Audio409638 audio, AudioItem item)
	{
		this$0 = audio;
		val$item = item;
	}
}
