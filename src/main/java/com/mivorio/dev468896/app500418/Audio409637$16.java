package com.mivorio.dev468896.app500418;

/**
 * Receives the outcome of a track download.
 */
final class Audio409637$16 implements Downloader.DownloadListener2
{
	final Audio409637 owner;

	final AudioItem track;

	Audio409637$16(final Audio409637 param1, final AudioItem param2)
	{
		owner = param1;
		track = param2;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result)
	{
		owner.showTrackInfo(track, result);
	}

	@Override
	public final void onDownloadError(String html, int errorattemp)
	{
		// Only codes -3 and -1 keep the HTML on the owner; every other code is ignored.
		if ((errorattemp == -3) || (errorattemp == -1))
		{
			owner.lastHtml = html;
		}
	}
}
