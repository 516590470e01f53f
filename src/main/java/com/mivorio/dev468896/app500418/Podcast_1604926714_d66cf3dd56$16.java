/*
 * Fills the owner's track-info fields when metadata lookup completes for one audio item, then
 * shows the track-info dialog. Title and description always come from the item; artist, album and
 * year come from the metadata, or are blanked when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926714_d66cf3dd56$16 implements TrackInfoCallback {
    final /* synthetic */ Podcast_1604926714_d66cf3dd56 owner;

    final /* synthetic */ AudioItem item;

    Podcast_1604926714_d66cf3dd56$16(Podcast_1604926714_d66cf3dd56 outer, AudioItem audioItem) {
        this.owner = outer;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        // Dialog 3 is removed and the pending lookup cleared before the fields are filled.
        owner.removeDialog(3);
        Podcast_1604926714_d66cf3dd56.clearPendingTrackInfo(owner);
        Podcast_1604926714_d66cf3dd56 outer = owner;
        String str = item.title;
        outer.trackInfoTitle = str;
        if(info != null)
        {
        owner.trackInfoArtist = info.artist;
        owner.trackInfoAlbum = info.album;
        owner.trackInfoYear = info.year;
        }
        else
        {
                // A null result still opens the dialog, with empty strings instead of metadata
                // values.
                owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        
        }
        // The shoutcast field is cleared in both cases so no earlier stream value is shown.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Podcast_1604926714_d66cf3dd56.refreshTrackInfo(owner);
        owner.showingTrackInfo = true;
        owner.resetTrackInfoState();
        owner.showDialog(2);
        return;
       
    }
}
