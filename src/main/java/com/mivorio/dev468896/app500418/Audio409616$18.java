/*
 * Shows the info dialog for an item with no metadata: it removes dialog 3, fills only the title
 * and location from the item, and clears the artist, album, year and comment before opening dialog
 * 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409616$18
    implements Runnable
{

    final Audio409616 activity;
    final AudioItem item;

    Audio409616$18( Audio409616 audio409616, AudioItem audioitem )
    {
        activity = audio409616;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog( 3 );
        Audio409616.access$4900( activity );
        Audio409616.access$5100( activity );
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        Audio409616.access$4700( activity );
        activity.showingInfo = true;
        activity.showDialog( 2 );
    }
}
