/*
 * Runnable that shows dialog 2 with only the audio item's title and description, blanking artist,
 * album, year and shoutcast. It matches the null-metadata path of the metadata listener, but hides
 * the loading dialog before filling the fields rather than after.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918253_d348c131a3$17
    implements Runnable
{
    final Podcast_1604918253_d348c131a3 activity;
    final AudioItem audioItem;

    Podcast_1604918253_d348c131a3$17(Podcast_1604918253_d348c131a3 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.hideLoadingDialog();
        activity.trackInfoTitle = audioItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
