/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924479_855705db24$18
  implements Runnable
{
  final Podcast_1604924479_855705db24 outer;

  Podcast_1604924479_855705db24$18(Podcast_1604924479_855705db24 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // 1 is the value of Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
