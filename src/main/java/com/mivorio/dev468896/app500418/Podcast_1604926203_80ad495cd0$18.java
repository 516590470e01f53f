/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the podcast
 * as the Context. Toast needs a thread with a Looper.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926203_80ad495cd0$18

    implements Runnable
{
	
    final Podcast_1604926203_80ad495cd0 podcast;    

    
    Podcast_1604926203_80ad495cd0$18(final Podcast_1604926203_80ad495cd0 podcast)
    {
        this.podcast = podcast;
    }

    
    @Override
    public final void run() 
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
