/*
 * Fallback that fills the activity's track fields from the AudioItem alone, with blank artist,
 * album, genre and comment, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409632$18 implements Runnable {
	final Audio409632 activity;
	final AudioItem audioItem;
	
	Audio409632$18(Audio409632 activity, AudioItem audioItem)
	{
		super();
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	public final void run()
    {
        activity.removeDialog(3);
        Audio409632.access$4900(activity);
        // Unlike the metadata listener, access$5100 runs here before the track fields are
        // assigned.
        Audio409632.access$5100(activity);
        activity.trackTitle = audioItem.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = audioItem.description;
        Audio409632.access$4700(activity);
        activity.trackInfoChanged = true;
        activity.showDialog(2);
    }
}
