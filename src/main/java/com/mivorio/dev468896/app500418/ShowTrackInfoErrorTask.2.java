package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable
{
    final Podcast podcast;
    
    ShowTrackInfoErrorTask(final Podcast podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
