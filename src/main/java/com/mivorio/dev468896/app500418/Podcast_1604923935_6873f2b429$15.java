/*
 * Download listener tied to one outer Podcast_1604923935_6873f2b429 instance and one AudioItem. A
 * finished download is passed with that item to access$2500, and some error codes keep the
 * returned text on the outer object.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923935_6873f2b429$15 implements Downloader.DownloadListener2 {
    final Podcast_1604923935_6873f2b429 outer;
    final AudioItem item;
    
    Podcast_1604923935_6873f2b429$15(Podcast_1604923935_6873f2b429 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadResult) {
        Podcast_1604923935_6873f2b429.access$2500(this.outer, this.item, downloadResult);
    }

    @Override
    public final void onDownloadError(String httpResult, int errorCode) {
        // Only codes -3 and -1 store httpResult in lastErrorHtml; every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                outer.lastErrorHtml = httpResult;
                break;
            
            default:
                break;
        }        
    }
}
