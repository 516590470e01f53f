/*
 * When metadata for one audio item arrives, removes dialog 3, fills the outer object's info fields
 * from the item and the track info, sets showingTrackInfo and shows dialog 2. The access$ calls on
 * the outer object run between these steps in the order shown.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924479_855705db24$16
  implements MetadataListener
{
  final Podcast_1604924479_855705db24 outer;
  final AudioItem item;

  Podcast_1604924479_855705db24$16(Podcast_1604924479_855705db24 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Podcast_1604924479_855705db24.access$4200(this.outer);
    this.outer.infoTitle = this.item.title;
    // A null trackInfo blanks artist, album and year, so values left from an earlier item are not
    // shown.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    this.outer.infoShoutcast = "";
    this.outer.infoDescription = this.item.description;
    Podcast_1604924479_855705db24.access$4000(this.outer);
    this.outer.showingTrackInfo = true;
    Podcast_1604924479_855705db24.access$4400(this.outer);
    this.outer.showDialog(2);
  }
}
