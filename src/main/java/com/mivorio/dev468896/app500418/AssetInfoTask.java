/*
 * Reads the title, artist, album, year, duration and genre tags of one asset track on a background
 * thread and hands them as a TrackInfo to a MetadataListener on the main thread. doInBackground
 * points a MediaMetadataRetriever at the first descriptor's slice of the asset file, builds the
 * result, and releases the retriever and closes the descriptor in a finally block. A
 * RuntimeException from the retriever gives TrackInfo.empty() instead of null. Cancelling the task
 * drops the listener, so nothing is reported.
 */
package com.mivorio.dev468896.app500418;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of an asset track through its AssetFileDescriptor, which it closes when done.
 */
public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo>
        implements TrackInfoTask {
    /**
     * Cleared by onCancelled; onPostExecute reports nothing while it is null.
     */
    private MetadataListener listener;

    public AssetInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        // Only the first descriptor is read, and the caller must pass at least one; the task owns
        // it and closes it when done.
        AssetFileDescriptor fd = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The start offset and length limit the retriever to this asset's part of the shared
            // descriptor.
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // Artist falls back to album artist, as in MetadataLoadTask.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackInfo.Builder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist :
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // Any runtime failure, such as a source the retriever cannot open, still produces a
            // non-null result.
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // release() declares IOException since API 29.
                retriever.release();
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        // Reports only while the task is not cancelled and a listener remains.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(trackInfo);
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a cancelled task never calls it.
        listener = null;
    }
}
