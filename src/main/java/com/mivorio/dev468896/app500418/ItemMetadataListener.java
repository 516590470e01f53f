/*
 * MetadataListener that, once metadata for one item arrives, removes dialog 3, fills the outer
 * Audio409614's info fields from the item and the metadata, marks the info ready, refreshes the
 * panels and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ItemMetadataListener
		implements MetadataListener {
	final Audio409614 outer;
	final AudioItem item;
	
	ItemMetadataListener(final Audio409614 outer, final AudioItem item) {
		this.outer  = outer;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo metadataInfo) {
		this.outer.removeDialog(3);
		Audio409614.resetTrackState(this.outer);
		this.outer.infoTitle = item.title;
		if (metadataInfo != null) {
			this.outer.infoArtist = metadataInfo.artist;
			this.outer.infoAlbum = metadataInfo.album;
			this.outer.infoGenre = metadataInfo.genre;
		}
		else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		this.outer.infoDetails = "";
		this.outer.infoPath = item.path;
		Audio409614.updateDisplay(this.outer);
		this.outer.trackInfoReady = true;
		Audio409614.refreshPanels(this.outer);											                
		this.outer.showDialog(2);																						                
	}
}
