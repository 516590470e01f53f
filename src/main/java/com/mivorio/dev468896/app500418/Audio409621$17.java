/*
 * When track metadata arrives, fills the owner's track fields from the AudioItem and TrackInfo,
 * starts playback and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409621$17 implements TrackInfoCallback {

    final Audio409621 owner;
    final AudioItem item;

    Audio409621$17(final Audio409621 owner, final AudioItem pItem)
    {
        this.owner = owner;
        this.item = pItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.loadBannerAd();
        owner.trackTitle = item.title;
        // A null TrackInfo still lets the track play; artist, album and year become empty strings
        // rather than null.
        if(trackinfo != null)
        {
            owner.trackArtist = trackinfo.artist;
            owner.trackAlbum = trackinfo.album;
            owner.trackYear = trackinfo.year;
        } else
        {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        // Shoutcast text is cleared whether or not metadata came back.
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        owner.play();
        owner.showingTrackInfo = true;
        owner.showAdIfTime();
        owner.showDialog(2);
    }
}
