/*
 * Download listener tied to one AudioItem. When the status code is -3 or -1, it stores the
 * reported file path in the outer instance's downloadFilePath and ignores other codes. It hands
 * the final DownloadResult, with the item, to the outer class's access$2500.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604902507_2ac0dbccb6$15 implements Downloader.DownloadListener2
{
    final Podcast_1604902507_2ac0dbccb6 this$0;
    final AudioItem val$item;

    Podcast_1604902507_2ac0dbccb6$15(final Podcast_1604902507_2ac0dbccb6 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onDownloadStatus(final String filePath, final int statusCode) {

		if(statusCode == -3 || statusCode == -1) {
			this.this$0.downloadFilePath = filePath;
		}
	
    }

    @Override
    public final void onDownloadFinished(final DownloadResult downloadResult) {
    	Podcast_1604902507_2ac0dbccb6.access$2500(this.this$0, this.val$item, downloadResult);
    }
    
}
