/*
 * Fallback runnable for one item: closes dialog 3 and opens dialog 2 showing only the item's title
 * and description, with artist, album, year and Shoutcast blanked.
 */
package com.mivorio.dev468896.app500418;

final class Audio409670$18
  implements Runnable
{
  final Audio409670 localAudio409670;
  final AudioItem item;

  Audio409670$18(Audio409670 audio409670, AudioItem paramAudioItem)
  {
    localAudio409670 = audio409670;
    item = paramAudioItem;
  }

  @Override
  public final void run() {
    localAudio409670.removeDialog(3);
    Audio409670.access$4900(localAudio409670);

    // Unlike the metadata callback, access$5100 runs here before the fields are set.
    Audio409670.access$5100(localAudio409670);
    localAudio409670.trackInfoTitle = item.title;
    localAudio409670.trackInfoArtist  = "";
    localAudio409670.trackInfoAlbum  = "";
    localAudio409670.trackInfoYear   = "";
    localAudio409670.trackInfoShoutcast =  "";
    localAudio409670.trackInfoDescription =  item.description;
    Audio409670.access$4700(localAudio409670);
    localAudio409670.showingTrackInfo = true;
    localAudio409670.showDialog(2);
  }
}
