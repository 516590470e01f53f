/*
 * Runnable that shows dialog 2 with only the item's title and description, blanking the other
 * fields; unlike the metadata callback, it calls access$5100 before filling the fields rather than
 * after.
 */
package com.mivorio.dev468896.app500418;

final class Audio409642$18 implements Runnable {
    final Audio409642 owner;

    final AudioItem item;

    Audio409642$18(Audio409642 paramOwner, AudioItem paramItem)
    {
        owner = paramOwner;
        item = paramItem;
    }

	@Override
	public final void run()
	{
      owner.removeDialog(3);
		Audio409642.access$4900(owner);
      Audio409642.access$5100(owner);
      owner.trackInfoTitle = item.title;
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      Audio409642.access$4700(owner);
      owner.showingTrackInfo = true;
      owner.showDialog(2);
   }
}
