/*
 * Runnable that fills the activity's track-info fields from the item alone and then replaces
 * dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409630ShowTrackInfoTask implements Runnable {
    final Audio409630 activity;
    final AudioItem item;

    Audio409630ShowTrackInfoTask(Audio409630 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio409630.access$4900(activity);
        Audio409630.access$5100(activity);
        // Only the item's title and description are known here; the other fields are set to empty
        // strings so values from an earlier track do not remain.
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audio409630.access$4700(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
