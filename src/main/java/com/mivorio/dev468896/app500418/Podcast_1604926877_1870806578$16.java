/*
 * Metadata callback tied to one activity and audio item. It removes dialog 3, unlocks orientation,
 * fills the activity's track fields and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926877_1870806578$16 implements MetadataListener
{
    final Podcast_1604926877_1870806578 this$0;
    final AudioItem val$audioItem;

    Podcast_1604926877_1870806578$16(Podcast_1604926877_1870806578 activity, AudioItem audioItem)
    {
        super();
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);
        this.this$0.unlockOrientation();
        this.this$0.trackTitle = this.val$audioItem.title;
        // A null trackInfo still shows the dialog, with artist, album and year set to empty
        // strings.
        if (trackInfo != null)
        {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        }
        else
        {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        // The shoutcast field is always cleared; title and description come from the audio item,
        // not from the metadata.
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.val$audioItem.description;
        // All fields are set before updateTrackInfo and showDialog run.
        this.this$0.updateTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.setDialogScreenLayout();
        this.this$0.showDialog(2);
    }
}
