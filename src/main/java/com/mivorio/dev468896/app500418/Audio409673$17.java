/*
 * Completes metadata loading for one AudioItem: it closes dialog 3 and copies the file path, extra
 * data and TrackInfo title, artist and album into Audio409673, then marks it ready and shows
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409673$17 implements TrackInfoCallback {
    
    final Audio409673 audio;
    final AudioItem item;

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo
    		) {
      audio.removeDialog(3);
      Audio409673.access$4900(audio);
      audio.filePath = item.filePath;
      // A null TrackInfo does not stop the flow; the three text fields become empty strings
      // instead.
      if (trackInfo != null) {
    	audio.title = trackInfo.title;
        audio.artist = trackInfo.artist;
        audio.album = trackInfo.album;
      } else {
    	audio.title = "";
        audio.artist = "";
        audio.album = "";
      }
      // Genre is cleared in both cases, because nothing from TrackInfo is copied into it.
      audio.genre = "";
      audio.extra = item.extra;
	  Audio409673.access$4700(audio);
      audio.ready = true;
      Audio409673.access$5100(audio);
      audio.showDialog(2);
	}

    Audio409673$17(final Audio409673 audio, final AudioItem item) {
    	this.audio = audio;
      this.item = item;
    }
}
