/*
 * Passes a finished download for one audio item to the outer object's showTrackInfo, and on an
 * error may record the content type in its lastBadHtml field.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906105_e6769634fc$15 implements Downloader.DownloadListener2 {
	final Podcast_1604906105_e6769634fc outer;
	final AudioItem item;

	Podcast_1604906105_e6769634fc$15(Podcast_1604906105_e6769634fc outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onDownloaded(DownloadResult dl) {
		outer.showTrackInfo(item, dl);
	}

	@Override
	public final void onError(String contentType, int responseCode) {
		// Only response codes -3 and -1 record the content type; any other error code is ignored.
		if (responseCode == -3 || responseCode == -1)
			outer.lastBadHtml = contentType;
	}
}
