package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926243_7b29bcefda$18
  implements Runnable
{
  final Podcast_1604926243_7b29bcefda this$0;
  
  Podcast_1604926243_7b29bcefda$18(Podcast_1604926243_7b29bcefda activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
