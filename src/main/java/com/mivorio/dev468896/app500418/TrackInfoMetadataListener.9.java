/*
 * Takes the result of a metadata lookup for one AudioItem and copies it into the owner's
 * track-info fields; title and description still come from the item, then dialog 2 is shown.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener implements MetadataListener
{
	final AudioItem item;
	final Podcast_1604925920_267ec05709 outer;

	TrackInfoMetadataListener(Podcast_1604925920_267ec05709 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		outer.clearJobId();

		outer.infoTitle = item.title;
		
		// A null trackInfo is not treated as a failure: artist, album and genre simply become
		// empty strings.
		if (trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}

		outer.infoComment = "";
		outer.infoDescription = item.description;

		outer.onPlaylistChanged();

		outer.trackInfoLoaded = true;
		
		outer.notifyActivityUI();

		outer.showDialog(2);
	}
}
