/*
 * Shows track info built only from the item itself: it removes dialog 3, clears the loading state,
 * fills the outer activity's title and description from the item, blanks the other fields,
 * refreshes the views and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

         // Runnable to show the track info fallback on the UI thread
        final class TrackInfoFallbackRunnable implements Runnable {
            final Podcast_1604926608_314b5efb78 outer;
            final AudioItem item;

            TrackInfoFallbackRunnable(Podcast_1604926608_314b5efb78 _outer, AudioItem _item) {
                outer = _outer;
                item = _item;
            }

            @Override
            public final void run() {
                outer.removeDialog(3);
                Podcast_1604926608_314b5efb78.dismissLoadingState(outer);

                Podcast_1604926608_314b5efb78.prepareTrackInfoDialog(outer);

                // Empty strings, not null, fill the fields this item has no source for.
                outer.trackInfoTitle = item.name;
                outer.trackInfoArtist = "";
                outer.trackInfoAlbum = "";
                outer.trackInfoYear = "";
                outer.trackInfoShoutcast = "";
                outer.trackInfoDescription = item.description;

                Podcast_1604926608_314b5efb78.updateTrackInfoViews(outer);
                // The flag is raised before showDialog(2) so it is already set when the dialog
                // opens.
                outer.showingTrackInfo = true;
                outer.showDialog(2);
            }
        }
