/*
 * Metadata callback for one AudioItem: it removes dialog 3, fills the owner's track fields from
 * the item and the loaded TrackInfo, marks the info as ready and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409638$17
    implements MetadataListener
{
	final AudioItem val$item;

	final Audio409638 this$0;

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo)
	{
		this$0.removeDialog(3);
		Audio409638.access$4900(this$0);
		this$0.trackTitle = val$item.title;
		// When TrackInfo is null, artist, album and genre are set to empty strings instead.
		if(trackInfo != null)
	        {
	            this$0.trackArtist = trackInfo.artist;
	            this$0.trackAlbum = trackInfo.album;
	            this$0.trackGenre = trackInfo.genre;
	        } else
	        {
	            this$0.trackArtist = "";
	            this$0.trackAlbum = "";
	            this$0.trackGenre = "";
	        }
		this$0.trackDescription = "";
        this$0.trackPath = val$item.path;
        Audio409638.access$4700(this$0);
		this$0.trackInfoReady = true;
		Audio409638.access$5100(this$0);
		this$0.showDialog(2);
	}

	Audio409638$17(Audio409638 audio, AudioItem item)
	{
		this$0 = audio;
		val$item = item;
	}
}
