/*
 * Shows the track-info dialog with only the title and description, clearing every other field. The
 * steps match the null-metadata path of the metadata callback, except that the playlist view is
 * refreshed before the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class Audio409646$18 implements Runnable{

    final Audio409646 owner;

    final AudioItem track;

    Audio409646$18(Audio409646 activity, AudioItem audiotrack)
    {
        owner = activity;
        track = audiotrack;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audio409646.clearTrackInfoDialog(owner);
        Audio409646.updatePlaylistView(owner);
        owner.trackInfoTitle = track.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = track.description;
        Audio409646.updateTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
