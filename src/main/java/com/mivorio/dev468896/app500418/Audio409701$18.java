/*
 * Shows dialog 2 for the item with only its title and description, after removing dialog 3 and
 * blanking the other track-info fields.
 */
package com.mivorio.dev468896.app500418;

final class Audio409701$18
implements Runnable
{

		Audio409701$18(Audio409701 audio409701, AudioItem audioitem)
		{
			owner = audio409701;
			item = audioitem;
		}

		@Override
		public final void run()
		{
			owner.removeDialog(3);
			owner.clearTrackInfo();
			// Here the dialog is prepared before the fields are set, while the metadata listener
			// prepares it after refreshing the views.
			owner.prepareTrackInfoDialog();
			owner.trackInfoTitle = item.title;
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			owner.refreshTrackInfoViews();
			owner.showingTrackInfo = true;
			owner.showDialog(2);
		}

		final Audio409701 owner;
		final AudioItem item;
}
