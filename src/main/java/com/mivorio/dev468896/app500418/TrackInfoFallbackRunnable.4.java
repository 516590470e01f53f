/*
 * Fills the owner's track-info fields from the AudioItem alone, with no fetched metadata, after
 * removing dialog 3, clearing the job id and refreshing the UI, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallbackRunnable implements Runnable
{
	final AudioItem item;
	final Podcast_1604925920_267ec05709 outer;

	TrackInfoFallbackRunnable(Podcast_1604925920_267ec05709 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.clearJobId();
		outer.notifyActivityUI();
		
		//Set all values to empty
		outer.infoTitle = item.title;
		// Artist, album, genre and comment become empty strings, not null.
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;

		outer.onPlaylistChanged();

		outer.trackInfoLoaded = true;

		outer.showDialog(2);
	}
}
