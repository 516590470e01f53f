/*
 * Finishes the same way as the metadata callback but with no track info: it blanks the title,
 * artist, album and genre, copies the path and extra data, marks the item ready and shows dialog
 * 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409673$18 implements Runnable {
    
    final Audio409673 audio;
    final AudioItem item;

    @Override
	public final void run() {
    	audio.removeDialog(3);
		Audio409673.access$4900(audio);
		// Unlike the callback, this calls access$5100 before the fields are set.
		Audio409673.access$5100(audio);
        audio.filePath = item.filePath;
        audio.title = "";
        audio.artist = "";
        audio.album = "";
        audio.genre = "";
        audio.extra = item.extra;
  		Audio409673.access$4700(audio);
        audio.ready = true;
        audio.showDialog(2);
	}
    
    Audio409673$18(final Audio409673 audio, final AudioItem item) {
	  this.audio = audio;
      this.item = item;
    }
}
