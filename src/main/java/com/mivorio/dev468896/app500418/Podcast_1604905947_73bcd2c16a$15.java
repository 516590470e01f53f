package com.mivorio.dev468896.app500418;

// Download listener for the details dialog; remembers the URL of a failed request
final class Podcast_1604905947_73bcd2c16a$15 implements Downloader.DownloadListener2 {
        final /* synthetic */ Podcast_1604905947_73bcd2c16a this$0;
final /* synthetic */ AudioItem val$item;

            Podcast_1604905947_73bcd2c16a$15(final Podcast_1604905947_73bcd2c16a outer, final AudioItem item) {
super();
this.this$0 = outer;
this.val$item = item;
}

        @Override
        public final void onDownloadComplete(DownloadResult result) {
            // Successful and failed results are both passed on unchanged.
            Podcast_1604905947_73bcd2c16a.access$2500(this.this$0, this.val$item, result);
        }

        @Override
        public final void onHttpError(String url, int httpStatusCode) {
            // Only -3 and -1 record the URL. Other error codes are ignored here.
            if (httpStatusCode == -3 ||
                    httpStatusCode == -1) {
                this.this$0.lastBadHtml = url;
            }
        }
    }
