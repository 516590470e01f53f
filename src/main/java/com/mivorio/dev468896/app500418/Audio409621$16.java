/*
 * Passes a playlist download's outcome back to the owning Audio409621, along with the AudioItem
 * that started it.
 */
package com.mivorio.dev468896.app500418;

final class Audio409621$16 implements PlaylistDownloader.DownloadListener2 {

    final Audio409621 owner;
    final AudioItem item;

    Audio409621$16(final Audio409621 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onPlaylistResult(DownloadResult result)
    {
        this.owner.handlePlaylistResult(this.item, result);
    }

    @Override
    public final void onPlaylistError(String s, int i)
    {
        // Only codes -3 and -1 keep the message; other codes are ignored.
        if(i == -3 || i == -1)
            this.owner.playlistErrorMessage = s;
    }
}
