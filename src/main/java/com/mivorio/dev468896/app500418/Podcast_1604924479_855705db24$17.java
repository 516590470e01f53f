/*
 * Shows the same track info dialog as the metadata listener when no metadata is available. Title
 * and description come from the item, and every other info field is blanked. Unlike the listener,
 * this calls access$4400 before the fields are filled.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924479_855705db24$17
  implements Runnable
{
  final Podcast_1604924479_855705db24 outer;
  final AudioItem item;

  Podcast_1604924479_855705db24$17(Podcast_1604924479_855705db24 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Podcast_1604924479_855705db24.access$4200(this.outer);
    Podcast_1604924479_855705db24.access$4400(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoShoutcast = "";
    this.outer.infoDescription = this.item.description;
    Podcast_1604924479_855705db24.access$4000(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
