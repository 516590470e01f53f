/*
 * Fills the activity's track-info fields from loaded metadata for one track, then swaps dialog 3
 * for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409646$17 implements TrackInfoCallback{

    final Audio409646 owner;

    final AudioItem track;

    Audio409646$17(Audio409646 activity, AudioItem audiotrack)
    {
        owner = activity;
        track = audiotrack;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audio409646.clearTrackInfoDialog(owner);
        owner.trackInfoTitle = track.title;
        // Null metadata leaves artist, album and year empty, so the dialog still opens with the
        // title and description.
        if(trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is cleared on both paths because it is not taken from this metadata.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = track.description;
        Audio409646.updateTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        Audio409646.updatePlaylistView(owner);
        // The views are updated before showDialog, so the dialog opens with the new values.
        owner.showDialog(2);
    }
}
