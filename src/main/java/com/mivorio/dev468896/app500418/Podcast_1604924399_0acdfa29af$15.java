package com.mivorio.dev468896.app500418;

/**
 * Download callbacks bound to one AudioItem.
 */
final class Podcast_1604924399_0acdfa29af$15 implements Downloader.DownloadListener2
{

	/* synthetic field */
	final AudioItem val$item;

	/* synthetic field */
	final Podcast_1604924399_0acdfa29af this$0;

	@Override
	public final void onDownloadComplete( DownloadResult downloadResults )
	{
		Podcast_1604924399_0acdfa29af.access$2500( this$0, val$item, downloadResults );
	}

	@Override
	public final void onDownloadError( String errorResponse, int responseCode )
	{
		// Only these two codes keep the error text in lastBadHtml; any other error is ignored.
		if ( responseCode == -3 || responseCode == -1 )
		{
			this$0.lastBadHtml = errorResponse;
		}
	}

	Podcast_1604924399_0acdfa29af$15( Podcast_1604924399_0acdfa29af this$0, AudioItem audioitem )
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}
}
