/*
 * Listens for a download tied to one AudioItem: each result goes to the outer object's access$2500
 * along with that item, and some errors keep their message text in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918412_be5afd9ec5$15 implements Downloader.DownloadListener2 {
	final Podcast_1604918412_be5afd9ec5 outer;
	final AudioItem val$item;

	Podcast_1604918412_be5afd9ec5$15(Podcast_1604918412_be5afd9ec5 podcast_1604918412_be5afd9ec5, AudioItem audioitem) {
		outer = podcast_1604918412_be5afd9ec5;
		val$item = audioitem;
	}

	@Override
	public final void onResult(DownloadResult downloadresult) {
		Podcast_1604918412_be5afd9ec5.access$2500(outer, val$item, downloadresult);
	}

	@Override
	public final void onError(String s, int i) {
		// Only codes -3 and -1 store the message; any other code is ignored and lastBadHtml keeps
		// its earlier value.
		if (i == -3 || i == -1)
			outer.lastBadHtml = s;
	}
}
