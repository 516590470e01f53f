/*
 * Runnable that shows dialog 2 using only the audio item's title and description, with artist,
 * album, year and shoutcast left empty.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926877_1870806578$17
  implements Runnable
{
    final Podcast_1604926877_1870806578 this$0;
    final AudioItem val$audioItem;

    Podcast_1604926877_1870806578$17(Podcast_1604926877_1870806578 activity, AudioItem audioItem)
    {
        super();
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        this.this$0.unlockOrientation();
        // Unlike the metadata callback, this calls setDialogScreenLayout before the fields are
        // filled and updateTrackInfo runs.
        this.this$0.setDialogScreenLayout();
        this.this$0.trackTitle = this.val$audioItem.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.val$audioItem.description;
        this.this$0.updateTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
