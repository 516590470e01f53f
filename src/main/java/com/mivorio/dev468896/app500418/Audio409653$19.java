/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409653$19 implements Runnable {
final Audio409653 this$0;

Audio409653$19(Audio409653 paramAudio409653) {
this$0 = paramAudio409653;
}

@Override
public final void run() {
this$0.removeDialog(3);
Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
