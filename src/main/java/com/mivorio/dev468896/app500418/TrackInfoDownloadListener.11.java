package com.mivorio.dev468896.app500418;

    // Listener for holding the item for track info download callbacks
    final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
        final Podcast_1604926608_314b5efb78 outer;
        final AudioItem item;

        TrackInfoDownloadListener(Podcast_1604926608_314b5efb78 _outer, AudioItem item) {
            outer = _outer;
            this.item = item;
        }

        @Override
        public final void onDownloadComplete(DownloadResult result) {
            Podcast_1604926608_314b5efb78.showTrackInfo(outer, this.item, result);
        }

        @Override
        public final void onStatusChanged(String html, int status) {
            // Keep the HTML only for these status codes
            switch (status) {
            // Only status codes -3 and -1 keep the HTML in outer.lastBadHtml. Any other code
            // leaves the earlier value in place.
            case -3:
            case -1:
                outer.lastBadHtml = html;
            }
        }
    }
