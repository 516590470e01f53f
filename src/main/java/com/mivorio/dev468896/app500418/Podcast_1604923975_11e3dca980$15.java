/*
 * Receives the result of a track-info fetch for one audio item. A result is passed with that item
 * to showTrackInfo; for error codes -3 and -1 the returned html is kept in lastBadHtml, and other
 * errors are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923975_11e3dca980$15 implements TrackInfoFetcher.Listener {
	final Podcast_1604923975_11e3dca980 owner;
	final AudioItem item;

	Podcast_1604923975_11e3dca980$15(final Podcast_1604923975_11e3dca980 podcastActivity, final AudioItem audioItem) {
		owner = podcastActivity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo tracks) {
		owner.showTrackInfo(item, tracks);
	}

	@Override
	public final void onError(final String html, final int errorCode) {
		if ((errorCode == -3) ||
				(errorCode == -1)) {
			owner.lastBadHtml = html;
		}
	}
}
