package com.mivorio.dev468896.app500418;

/**
 * Fallback used without metadata: only the title and description come from the item, and the other
 * fields are cleared before dialog 2 is shown.
 */
final class Podcast_1604924399_0acdfa29af$17 implements Runnable
{

	/* synthetic field */
	final AudioItem val$item;

	/* synthetic field */
	final Podcast_1604924399_0acdfa29af this$0;

	@Override
	public final void run()
	{
		this$0.removeDialog( 3 );
		Podcast_1604924399_0acdfa29af.access$4200( this$0 );
		Podcast_1604924399_0acdfa29af.access$4400( this$0 );
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1604924399_0acdfa29af.access$4000( this$0 );
		this$0.showingTrackInfo = true;
		this$0.showDialog( 2 );
	}

	Podcast_1604924399_0acdfa29af$17( Podcast_1604924399_0acdfa29af this$0, AudioItem audioitem )
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}
}
