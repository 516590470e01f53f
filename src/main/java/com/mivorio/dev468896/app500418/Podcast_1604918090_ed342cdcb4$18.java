package com.mivorio.dev468896.app500418;

import android.widget.Toast;

	final class Podcast_1604918090_ed342cdcb4$18 implements Runnable {

	    final Podcast_1604918090_ed342cdcb4 podcast;
	        
	    Podcast_1604918090_ed342cdcb4$18(Podcast_1604918090_ed342cdcb4 podcast) {
	        this.podcast = podcast;
	    }
	    
	    @Override
	    public void run() {
	        // Removes dialog 3 and shows a toast in place of the track info dialog.
	        podcast.removeDialog(3);
	        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	    }

	}
