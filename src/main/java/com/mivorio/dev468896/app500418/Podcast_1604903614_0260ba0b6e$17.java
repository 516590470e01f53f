/*
 * Runnable that shows dialog 2 for an item using only its title and description, with every other
 * track-info field empty. It calls setNoAutoDownloadInfo before filling the fields, whereas the
 * metadata callback calls it afterwards.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903614_0260ba0b6e$17 implements Runnable
{
    Podcast_1604903614_0260ba0b6e$17(final Podcast_1604903614_0260ba0b6e activity, final AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public final void run()
	{
        activity.removeDialog(3);
        activity.setFinishOrientation();
        activity.setNoAutoDownloadInfo();

        activity.trackInfoTitle=item.title;
        activity.trackInfoArtist="";
        activity.trackInfoAlbum="";
        activity.trackInfoYear="";
        activity.trackInfoShoutcast="";
        activity.trackInfoDescription=item.description;
		
        activity.updateTrackInfo();

        activity.showingTrackInfo=true;
        activity.showDialog(2);
	}

	final Podcast_1604903614_0260ba0b6e activity;
	final AudioItem item;
}
