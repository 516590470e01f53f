/*
 * Download listener tied to one activity and audio item. On completion it hands both the item and
 * the result back to the activity's static helper. On error it keeps the returned html in
 * lastBadHtml only for error codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925295_f7dcf02ef9$15 implements Downloader.DownloadListener2 {
    
    final Podcast_1604925295_f7dcf02ef9 outer;
    final AudioItem item;
    
    Podcast_1604925295_f7dcf02ef9$15(Podcast_1604925295_f7dcf02ef9 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }
    
    @Override
    public final void onError(String html, int errorCode) {
    	// Any other error code is ignored here.
    	if (errorCode == -3 || errorCode == -1) {
    		outer.lastBadHtml = html;
    	}
    }
    
    @Override
    public final void onDownloadComplete(DownloadResult result) {
        Podcast_1604925295_f7dcf02ef9.access$2500(outer, item, result);
    }
}
