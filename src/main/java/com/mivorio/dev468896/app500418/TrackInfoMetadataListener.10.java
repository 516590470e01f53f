/*
 * Callback that shows dialog 2 once metadata for the item is available: it removes dialog 3,
 * clears the loading state, takes title and description from the item and artist, album and year
 * from the metadata, then refreshes the views, raises the showing flag and prepares the dialog
 * before opening it.
 */
package com.mivorio.dev468896.app500418;

        // Shows the track info dialog once the metadata has been loaded
        final class TrackInfoMetadataListener implements MetadataListener {
            final Podcast_1604926608_314b5efb78 outer;
            final AudioItem item;

            TrackInfoMetadataListener(Podcast_1604926608_314b5efb78 _outer, AudioItem _item) {
                outer = _outer;
                item = _item;
            }

            @Override
            public final void onMetadataLoaded(TrackInfo info) {
                outer.removeDialog(3);
                Podcast_1604926608_314b5efb78.dismissLoadingState(outer);

                outer.trackInfoTitle = item.name;
                // A null result gives empty artist, album and year, so no value from an earlier
                // track stays in those fields.
                if (info != null) {
                    outer.trackInfoArtist = info.artist;
                    outer.trackInfoAlbum = info.album;
                    outer.trackInfoYear = info.year;
                }
                else {
                    outer.trackInfoArtist = "";
                    outer.trackInfoAlbum = "";
                    outer.trackInfoYear = "";
                }
                // This field is cleared on both paths.
                outer.trackInfoShoutcast = "";
                outer.trackInfoDescription = item.description;

                Podcast_1604926608_314b5efb78.updateTrackInfoViews(outer);
                outer.showingTrackInfo = true;

                // Here the dialog is prepared after the views are refreshed, the reverse of the
                // fallback runnable's order.
                Podcast_1604926608_314b5efb78.prepareTrackInfoDialog(outer);
                outer.showDialog(2);
            }
        }
