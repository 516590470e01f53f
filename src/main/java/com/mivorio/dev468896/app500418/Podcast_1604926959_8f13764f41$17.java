/*
 * Fallback that shows dialog 2 with only the track's own title and description, blanking the
 * metadata fields, after removing dialog 3 and cancelling its timer.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926959_8f13764f41$17 implements Runnable {
	final Podcast_1604926959_8f13764f41 this$0;
	final AudioItem val$track;
	
	Podcast_1604926959_8f13764f41$17(Podcast_1604926959_8f13764f41 this$0, AudioItem val$track) {
		this.this$0 = this$0;
		this.val$track = val$track;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.cancelCancelMetadataDialogTimer();
		this$0.setTrackInfoTitle();
		this$0.infoTitle = val$track.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoShoutcast = "";
		this$0.infoDescription = val$track.description;
		this$0.setupInfoValues();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
