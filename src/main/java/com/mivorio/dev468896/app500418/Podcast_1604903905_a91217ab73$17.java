/*
 * Runnable that shows dialog 2 for an item without metadata: title and description come from the
 * item, and every other track info field is blanked.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903905_a91217ab73$17 implements Runnable
{
    final Podcast_1604903905_a91217ab73 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.updateActionBar();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The artwork, flag and fields are all set before showDialog(2), so the dialog reflects
        // this item.
        activity.generateArtwork();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Podcast_1604903905_a91217ab73$17(Podcast_1604903905_a91217ab73 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
