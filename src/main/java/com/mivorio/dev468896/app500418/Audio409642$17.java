/*
 * Fills the owner's trackInfo fields when metadata for one AudioItem arrives, then shows dialog 2.
 * The title and description always come from the item; artist, album and year come from trackInfo
 * when it is non-null and are blanked otherwise. Both paths clear the shoutcast field and call
 * access$4700, set showingTrackInfo and call access$5100 before showDialog(2).
 */
package com.mivorio.dev468896.app500418;

final class Audio409642$17 implements TrackInfoCallback {
    final Audio409642 owner;

    final AudioItem item;

    Audio409642$17(Audio409642 paramOwner, AudioItem paramItem)
    {
      owner = paramOwner;
      item = paramItem;
   }
   @Override
   public final void onMetadataLoaded(TrackInfo trackInfo)
   {
      // Dialog 3 is removed before any fields change.
      owner.removeDialog(3);
      Audio409642.access$4900(owner);
      owner.trackInfoTitle = item.title;
      if(trackInfo != null)
      {
         owner.trackInfoArtist = trackInfo.artist;
         owner.trackInfoAlbum = trackInfo.album;
         owner.trackInfoYear = trackInfo.year;
         owner.trackInfoShoutcast = "";
         owner.trackInfoDescription = item.description;
         Audio409642.access$4700(owner);
         owner.showingTrackInfo = true;
         Audio409642.access$5100(owner);
         owner.showDialog(2);
         return;
      } //not null trackInfo block
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      Audio409642.access$4700(owner);
      owner.showingTrackInfo = true;
      Audio409642.access$5100(owner);
      owner.showDialog(2);
      return;
   }
}
