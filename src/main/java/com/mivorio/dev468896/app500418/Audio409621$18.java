/*
 * Starts playback of an AudioItem without metadata: title and description come from the item and
 * the other track fields are blanked.
 */
package com.mivorio.dev468896.app500418;

final class Audio409621$18 implements Runnable {

    final Audio409621 owner;
    final AudioItem item;

    Audio409621$18(final Audio409621 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.loadBannerAd();
        // Here the ad check runs before the track fields are set and before play().
        owner.showAdIfTime();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        owner.play();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
