/*
 * Metadata callback for one AudioItem that fills the outer class's track info fields from the
 * item's title and url and from the loaded TrackInfo, then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906347_2f8f025579$16
    implements MetadataListener
{

    final Podcast_1604906347_2f8f025579 outer;
    final AudioItem item;

    Podcast_1604906347_2f8f025579$16(Podcast_1604906347_2f8f025579 thisref, AudioItem audioitem)
    {
        outer = thisref;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null TrackInfo leaves artist, album and year empty, so the dialog still opens with
        // just the title and url. The comment is always empty.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.stopTrackInfoLoader();
        outer.showDialog(2);
    }
}
