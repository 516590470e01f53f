/*
 * Metadata callback that replaces dialog 3 with dialog 2 after filling the activity's track-info
 * fields. Title and description always come from the audio item, and the shoutcast field is always
 * blank.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918253_d348c131a3$16 implements MetadataListener
{
    final Podcast_1604918253_d348c131a3 activity;
    final AudioItem audioItem;

    Podcast_1604918253_d348c131a3$16(Podcast_1604918253_d348c131a3 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = audioItem.title;
        // With metadata, artist, album and year come from it; a null TrackInfo blanks all three
        // instead of leaving old values.
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.hideLoadingDialog();
        activity.showDialog(2);
    }
}
