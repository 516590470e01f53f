package com.mivorio.dev468896.app500418;

	final class Podcast_1604918090_ed342cdcb4$15 implements Downloader.DownloadListener2 {

		final AudioItem item;
	    final Podcast_1604918090_ed342cdcb4 podcast; 
			
	    Podcast_1604918090_ed342cdcb4$15(Podcast_1604918090_ed342cdcb4 podcast, AudioItem item) {
	        this.podcast = podcast; 
	        this.item = item;
	    }
	    
		@Override
		public void onError(String url, int errorResource) {
			// Only codes -3 and -1 record the url in lastBadHtml; other codes are ignored.
			if (errorResource == -3 || errorResource == -1)
				podcast.lastBadHtml = url;
		}

		@Override
		public void onDownloaded(DownloadResult result) {
			podcast.showTrackInfo(item, result);
		}

	}
