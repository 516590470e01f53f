/*
 * Passes a finished download's result to the owner's track-info display and records error text for
 * some error codes.
 */
package com.mivorio.dev468896.app500418;

final class Audio409701$16
implements Downloader.DownloadListener2
{

		Audio409701$16(Audio409701 audio409701, AudioItem audioitem)
		{
			owner = audio409701;
			item = audioitem;
		}

		@Override
		public final void onDownloaded(DownloadResult downloadresult)
		{
			owner.showTrackInfo(item, downloadresult);
		}

		@Override
		public final void onDownloadError(String s, int i)
		{
			// Only codes -3 and -1 keep the error text on the owner; other codes are ignored.
			if (i == -3 || i == -1)
				owner.lastBadHtml = s;
		}

		final Audio409701 owner;
		final AudioItem item;
}
