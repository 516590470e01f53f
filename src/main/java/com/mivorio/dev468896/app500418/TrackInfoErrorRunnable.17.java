/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; because it
 * touches the activity's dialogs and a toast, it must run on the UI thread.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

        // Runnable to show error on UI thread when requested
        final class TrackInfoErrorRunnable implements Runnable {
            final Podcast_1604926608_314b5efb78 outer;

            TrackInfoErrorRunnable(Podcast_1604926608_314b5efb78 _outer) {
                outer = _outer;
            }

            @Override
            public final void run() {
                outer.removeDialog(3);
                Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            }
        }
