/*
 * Takes stream metadata for one AudioItem and passes it to the owning
 * Podcast_1604912593_db2177b769's loadTrackInfo; an error message is kept in lastErrorMessage only
 * when the int argument is -3 or -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604912593_db2177b769$15 implements StreamMetadataFetcher.Listener {
	final AudioItem item;
	final Podcast_1604912593_db2177b769 this$0;

	Podcast_1604912593_db2177b769$15(Podcast_1604912593_db2177b769 this$0, AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		this.item = audioitem;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		this$0.loadTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String s, int i) {
		if (i == -3 || i == -1)
		{
			this$0.lastErrorMessage = s;
		}
	}
}
