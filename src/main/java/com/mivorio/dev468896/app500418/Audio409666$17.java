/*
 * Metadata callback that fills the activity's track-info fields for one item and then shows the
 * info dialog. Title and description always come from the item. Artist, album and year come from
 * the loaded TrackInfo, or are set to empty strings when it is null. The shoutcast field is always
 * cleared. The view is then refreshed, showingTrackInfo is set, the main layout is applied and
 * dialog 2 is shown.
 */
package com.mivorio.dev468896.app500418;

final class Audio409666$17
implements MetadataListener {
    final Audio409666 activity;
    final AudioItem item;

    Audio409666$17(Audio409666 audio409666, AudioItem audioItem) {
        this.activity = audio409666;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.loadAds();
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.refreshPlaylistView();
        this.activity.showingTrackInfo = true;
        this.activity.setMainLayout();
        this.activity.showDialog(2);
    }
}
