/*
 * Forwards a finished download for one track to the owner's showTrackInfo; on an error only codes
 * -3 and -1 matter, and they store the failing URL in the owner's lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements DownloadListener2 {
	
	private final Podcast_1604924561_14d731bb0c owner;
	
	private final AudioItem track;
	
	TrackDownloadListener(final Podcast_1604924561_14d731bb0c owner, final AudioItem track) {
	
		this.owner = owner;
		
		this.track = track;
	}
	
	@Override
	public final void onDownloadComplete(final DownloadResult result) {
	
		owner.showTrackInfo(track, result);
	}
	
	@Override
	public final void onDownloadError(final String url, final int status) {
	
		if (status == -3 || status == -1) {
			owner.lastBadHtml = url;
		}
	}
}
