/*
 * Runnable that removes dialog 3 on audio and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
   
    final Audio409696 audio;
    
    TrackInfoErrorTask(Audio409696 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
