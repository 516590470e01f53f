/*
 * Fills the owner's track-info fields from loaded metadata, falling back to blanks when there is
 * none, then refreshes the views and shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Audio409701$17
implements MetadataListener
{

		Audio409701$17(Audio409701 audio409701, AudioItem audioitem)
		{
			owner = audio409701;
			item = audioitem;
		}

		@Override
		public final void onMetadataLoaded(TrackInfo trackinfo)
		{
			owner.removeDialog(3);
			owner.clearTrackInfo();
			owner.trackInfoTitle = item.title;
			// With null metadata, artist, album and year become empty strings, and the title and
			// description still come from the item.
			if (trackinfo != null)
			{
				owner.trackInfoArtist = trackinfo.artist;
				owner.trackInfoAlbum = trackinfo.album;
				owner.trackInfoYear = trackinfo.year;
			} else
			{
				owner.trackInfoArtist = "";
				owner.trackInfoAlbum = "";
				owner.trackInfoYear = "";
			}
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			owner.refreshTrackInfoViews();
			owner.showingTrackInfo = true;
			owner.prepareTrackInfoDialog();
			owner.showDialog(2);
		}

		final Audio409701 owner;
		final AudioItem item;
}
