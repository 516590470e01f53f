package com.mivorio.dev468896.app500418;

import android.widget.Toast;

// Removes dialog 3 and reports that the track info could not be obtained
final class Podcast_1604905947_73bcd2c16a$18 implements Runnable {
	final /* synthetic */ Podcast_1604905947_73bcd2c16a this$0;
            Podcast_1604905947_73bcd2c16a$18(final Podcast_1604905947_73bcd2c16a outer) {
super();
this.this$0 = outer;
}

        @Override
        public final void run() {
            // Must run on the main thread, because removeDialog and Toast both need the UI thread.
            this.this$0.removeDialog(3);
            Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
