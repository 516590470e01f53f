package com.mivorio.dev468896.app500418;

/**
 * Metadata callback for one item; it fills the track info fields and then shows dialog 2.
 */
final class Podcast_1604924399_0acdfa29af$16 implements MetadataListener
{

	/* synthetic field */
	final AudioItem val$item;

	/* synthetic field */
	final Podcast_1604924399_0acdfa29af this$0;

	@Override
	public final void onMetadataLoaded( TrackInfo trackInfo )
	{
		this$0.removeDialog( 3 );
		Podcast_1604924399_0acdfa29af.access$4200( this$0 );
		this$0.trackInfoTitle = val$item.title;
		// Without metadata the fields are blanked, so values from an earlier track do not remain.
		if ( trackInfo != null )
		{
			this$0.trackInfoArtist = trackInfo.artist;
			this$0.trackInfoAlbum = trackInfo.album;
			this$0.trackInfoYear = trackInfo.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1604924399_0acdfa29af.access$4000( this$0 );
		this$0.showingTrackInfo = true;
		Podcast_1604924399_0acdfa29af.access$4400( this$0 );
		this$0.showDialog( 2 );
	}

	Podcast_1604924399_0acdfa29af$16( Podcast_1604924399_0acdfa29af this$0, AudioItem audioitem )
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}
}
