/*
 * Passes a finished track download to its Audio409637 owner, which shows that track's info. On the
 * ERROR_BAD_HTML and ERROR_NOT_FETCHED codes it stores the failed stream's URI in the owner's
 * lastHtml field.
 */
package com.mivorio.dev468896.app500418;

/**
 * Receives the outcome of a track download.
 */
final class Audio409637StreamInfoHandler implements Downloader.DownloadListener2
{
	final Audio409637 owner;

	final AudioItem track;

	Audio409637StreamInfoHandler(final Audio409637 owner, final AudioItem track)
	{
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result)
	{
		owner.showTrackInfo(track, result);
	}

	@Override
	public final void onDownloadError(String streamUri, int errorCode)
	{
		// Only codes -3 and -1 keep the stream's URI on the owner; every other code is ignored.
		if ((errorCode == Downloader.ERROR_BAD_HTML) || (errorCode == Downloader.ERROR_NOT_FETCHED))
		{
			owner.lastHtml = streamUri;
		}
	}
}
