/*
 * Metadata callback for one audio item that fills the activity's track-info fields and opens
 * dialog 2. Title and description come from the item. Artist, album and year come from the loaded
 * TrackInfo, or are blank when it is null, and the shoutcast field is always cleared.
 */
package com.mivorio.dev468896.app500418;

final
class Podcast_1604925838_3be7fb71d5$16
    implements MetadataListener
{






        Podcast_1604925838_3be7fb71d5$16(Podcast_1604925838_3be7fb71d5 podcast_1604925838_3be7fb71d5, AudioItem audioitem)
        {
            super();
            activity = podcast_1604925838_3be7fb71d5;
            item = audioitem;
        }

        @Override
        public final void onMetadataLoaded(com.mivorio.dev468896.app500418.TrackInfo trackinfo)
        {
            // Dialog 3 is removed and the track info dismissed before any field changes.
            activity.removeDialog(3);
            activity.dismissTrackInfo();
            activity.trackInfoTitle = item.title;
            if(trackinfo != null)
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
            activity.trackInfoDescription = item.description;
            // All fields and images are set before showDialog, so the dialog opens on this item's
            // values.
            activity.setupImages();
            activity.showingTrackInfo = true;
            activity.removeTrackInfoDialog();
            activity.showDialog(2);
        }

        final Podcast_1604925838_3be7fb71d5 activity;
        final AudioItem item;
}
