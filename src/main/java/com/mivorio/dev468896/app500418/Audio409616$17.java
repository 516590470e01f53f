/*
 * Metadata callback that removes dialog 3, fills the activity's info fields from the item and the
 * loaded TrackInfo, marks the info as showing and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409616$17
    implements MetadataListener
{

    final Audio409616 activity;
    final AudioItem item;

    Audio409616$17( Audio409616 audio409616, AudioItem audioitem )
    {
        activity = audio409616;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded( TrackInfo trackinfo )
    {
        activity.removeDialog( 3 );
        Audio409616.access$4900( activity );
        activity.infoTitle = item.title;
        String s;
        // A null TrackInfo leaves artist, album and year as empty strings. The comment is always
        // cleared, and the location always comes from the item rather than the metadata.
        if ( trackinfo != null )
        {
            s = trackinfo.artist;
        } else
        {
            s = "";
        }
        activity.infoArtist = s;
        if ( trackinfo != null )
        {
            s = trackinfo.album;
        } else
        {
            s = "";
        }
        activity.infoAlbum = s;
        if ( trackinfo != null )
        {
            s = trackinfo.year;
        } else
        {
            s = "";
        }
        activity.infoYear = s;
        activity.infoComment = "";
        activity.infoLocation = item.location;
        Audio409616.access$4700( activity );
        activity.showingInfo = true;
        Audio409616.access$5100( activity );
        activity.showDialog( 2 );
    }
}
