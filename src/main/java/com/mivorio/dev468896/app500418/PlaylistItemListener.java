/*
 * Forwards a finished download for one item to the owner's onPlaylistParsed, and stores the URL in
 * the owner's lastBadHtml when a status callback reports code -3 or -1.
 */
package com.mivorio.dev468896.app500418;

final class PlaylistItemListener implements DownloadListener2 {

	final Podcast_1604925959_d9ae370a0c owner;
	final AudioItem item;

	PlaylistItemListener(Podcast_1604925959_d9ae370a0c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		owner.onPlaylistParsed(item, result);				
	}

	@Override
	public final void onDownloadStatus(String url, int resultCode) {
		// only result codes -3 and -1 record the URL
		if (resultCode == -3 || resultCode == -1) {
			owner.lastBadHtml = url;
		}
	}
}
