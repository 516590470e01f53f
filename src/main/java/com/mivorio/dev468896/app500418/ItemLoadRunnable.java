/*
 * Runnable that removes dialog 3, resets and refreshes the outer object, fills its info fields
 * from the item's title and path with the rest left blank, then marks the info ready and shows
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ItemLoadRunnable
		implements Runnable {
	final Audio409614 outer;
	final AudioItem item;
	
	ItemLoadRunnable(final Audio409614 outer, final AudioItem item) {
		this.outer  = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audio409614.resetTrackState(this.outer);
		Audio409614.refreshPanels(this.outer);
		this.outer.infoTitle = item.title;
		// Only the title and path come from the item here; no metadata is read.
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoDetails = "";
		this.outer.infoPath = item.path;
		Audio409614.updateDisplay(this.outer);										                
		this.outer.trackInfoReady = true;											                
		this.outer.showDialog(2);																						                
	}
}
