/*
 * Metadata callback that fills the activity's track-info fields for one item, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903614_0260ba0b6e$16 implements MetadataListener
{
    Podcast_1604903614_0260ba0b6e$16(final Podcast_1604903614_0260ba0b6e activity, final AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void onMetadataLoaded(final TrackInfo id3Tag)
    {
        //get the track info
        activity.removeDialog(3);
		activity.setFinishOrientation();
        
        activity.trackInfoTitle=item.title;
        // A null tag still shows the dialog, with artist, album and year set to empty strings.
        // Title and description always come from the item itself.
        if (id3Tag!=null)
        {
	        activity.trackInfoArtist=id3Tag.artist;
	        activity.trackInfoAlbum=id3Tag.album;
	        activity.trackInfoYear=id3Tag.year;
        } else
        {
	        activity.trackInfoArtist="";
	        activity.trackInfoAlbum="";
	        activity.trackInfoYear="";
        }
        activity.trackInfoShoutcast="";
        activity.trackInfoDescription=item.description;
		
		// All the fields are set before updateTrackInfo and showDialog(2) run, so both see the
		// complete set.
		activity.updateTrackInfo();
        activity.showingTrackInfo=true;
        activity.setNoAutoDownloadInfo();
        
		activity.showDialog(2);
    }

    final Podcast_1604903614_0260ba0b6e activity;
    final AudioItem item;
}
