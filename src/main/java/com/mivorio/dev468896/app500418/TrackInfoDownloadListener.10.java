/*
 * Passes download events for one AudioItem back to its owner: a finished result goes to
 * onDownloadFinished with that item, and status text is kept only for codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements Downloader.DownloadListener2
{
	final Podcast_1604925920_267ec05709 outer;
	final AudioItem item;

	TrackInfoDownloadListener(Podcast_1604925920_267ec05709 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onDownloaded(final DownloadResult downloadResult)
	{
		outer.onDownloadFinished(this.item, downloadResult);
	}

	@Override
	public final void onStatusChanged(final String status,
			final int statusCode)
	{
		//Keep the status message for these status codes
		if (statusCode == -3 || statusCode == -1)
		{
			// Any other status code leaves downloadStatusMessage as it was.
			outer.downloadStatusMessage = status;
		}
	}
}
