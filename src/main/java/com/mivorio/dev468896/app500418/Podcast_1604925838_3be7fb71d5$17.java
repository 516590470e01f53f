/*
 * Runnable that opens the track-info dialog for one audio item without metadata. Only the title
 * and description come from the item, and artist, album, year and shoutcast are blanked.
 */
package com.mivorio.dev468896.app500418;

final
class Podcast_1604925838_3be7fb71d5$17
    implements Runnable
{




        Podcast_1604925838_3be7fb71d5$17(Podcast_1604925838_3be7fb71d5 podcast_1604925838_3be7fb71d5, AudioItem audioitem)
        {
            super();
            activity = podcast_1604925838_3be7fb71d5;
            item = audioitem;
        }

        @Override
        public final void run()
        {
            // The order matches the metadata callback, except that the track-info dialog is
            // removed before the fields are reset.
            activity.removeDialog(3);
            activity.dismissTrackInfo();
            activity.removeTrackInfoDialog();
            activity.trackInfoTitle = item.title;
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.description;
            activity.setupImages();
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }

        final Podcast_1604925838_3be7fb71d5 activity;
        final AudioItem item;
}
