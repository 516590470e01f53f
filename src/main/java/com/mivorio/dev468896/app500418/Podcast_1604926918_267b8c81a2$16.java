/*
 * Metadata callback for one AudioItem that removes dialog 3, fills the activity's info fields from
 * the item and any metadata found, and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926918_267b8c81a2$16 implements MetadataListener
{
    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);
        Podcast_1604926918_267b8c81a2.access$4200(this.this$0);
        // Artist, album and year come from trackInfo only here; in both branches the title and
        // path come from the item and the comment is cleared.
        if(trackInfo != null)
        {
            this.this$0.infoTitle = val$item.title;
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
            this.this$0.infoComment = "";
            this.this$0.infoPath = val$item.path;
            Podcast_1604926918_267b8c81a2.access$4000(this.this$0);
            this.this$0.showTrackInfo = true;
            Podcast_1604926918_267b8c81a2.access$4400(this.this$0);
            this.this$0.showDialog(2);
        } else
        {
            this.this$0.infoTitle = val$item.title;
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
            this.this$0.infoComment = "";
            this.this$0.infoPath = val$item.path;
            Podcast_1604926918_267b8c81a2.access$4000(this.this$0);
            this.this$0.showTrackInfo = true;
            Podcast_1604926918_267b8c81a2.access$4400(this.this$0);
            this.this$0.showDialog(2);
        }
    }
    final AudioItem val$item;
    final Podcast_1604926918_267b8c81a2 this$0;

    Podcast_1604926918_267b8c81a2$16(final Podcast_1604926918_267b8c81a2 activity, final AudioItem item)
    {
        this.this$0 = activity;
        this.val$item = item;
    }
}
