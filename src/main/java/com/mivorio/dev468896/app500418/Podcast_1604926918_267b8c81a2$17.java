/*
 * Runnable that removes dialog 3 and shows dialog 2 for one AudioItem, using only its title and
 * path and clearing the other info fields.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926918_267b8c81a2$17 implements Runnable
{
    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        Podcast_1604926918_267b8c81a2.access$4200(this.this$0);
        // Unlike the metadata callback, access$4400 runs here before the info fields are filled,
        // not after showTrackInfo is set.
        Podcast_1604926918_267b8c81a2.access$4400(this.this$0);
        this.this$0.infoTitle = val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = val$item.path;
        Podcast_1604926918_267b8c81a2.access$4000(this.this$0);
        this.this$0.showTrackInfo = true;
        this.this$0.showDialog(2);
    }

    final AudioItem val$item;
    final Podcast_1604926918_267b8c81a2 this$0;

    Podcast_1604926918_267b8c81a2$17(final Podcast_1604926918_267b8c81a2 activity, final AudioItem item)
    {
        this.this$0 = activity;
        this.val$item = item;
    }
}
