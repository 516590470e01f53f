/*
 * Download listener tied to one AudioItem and the screen that owns it: a completed download's
 * result goes, with the item, to that screen's handleDownloadResult, and only some status updates
 * are kept.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905611_4cad6761c9$15 implements Downloader.DownloadListener2 {
    final Podcast_1604905611_4cad6761c9 outer;
    final AudioItem item;
    

    Podcast_1604905611_4cad6761c9$15(final Podcast_1604905611_4cad6761c9 this0, final AudioItem item) {
        this.outer = this0;
        this.item = item;
    }
    
    @Override
    public final void onDownloadComplete(final DownloadResult downloadResult) {
        this.outer.handleDownloadResult(this.item, downloadResult);
    }
    
    @Override
	public final void onDownloadStatus(final String ticker, final int reason) {
        // Only reason codes -3 and -1 store the ticker as lastDownloadMessage; any other code is
        // ignored.
        if (reason == -3 || reason == -1) {
        	this.outer.lastDownloadMessage = ticker;
        }
    }
}
