/*
 * Reads tags of one media file off the UI thread with MediaMetadataRetriever and delivers a
 * TrackInfo to a listener on the UI thread. doInBackground passes the execute arguments to
 * loadMetadata, which uses only the first path and returns TrackInfo.empty() when the path is
 * blank or the retriever fails. onPostExecute hands the result on only while the task is not
 * cancelled, and onCancelled drops the listener so a cancelled task never calls back.
 */
package com.mivorio.dev468896.app500418;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

/**
 * Background task for loading metadata of a single media file, without any custom progress info.
 */
public final class MetadataLoadTask extends AsyncTask<String, Void, TrackInfo>
        implements TrackInfoTask {
    private MetadataListener listener;

    public MetadataLoadTask(MetadataListener listener) {
        this.listener = listener;
    }

    private static TrackInfo loadMetadata(String... paths) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // A null or empty path skips reading entirely and ends in the empty TrackInfo.
        if (paths[0] != null && paths[0].length() > 0) {
            try {
                // The overload with a headers map exists from API 14, so newer devices pass an
                // empty map and older ones use the path-only call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mediaMetadataRetriever.setDataSource(paths[0], new HashMap<String, String>());
                } else {
                    mediaMetadataRetriever.setDataSource(paths[0]);
                }
                return new TrackInfo.Builder()
                        .setTitle(mediaMetadataRetriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(
                                mediaMetadataRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                        mediaMetadataRetriever.extractMetadata(
                                                MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                        mediaMetadataRetriever.extractMetadata(
                                                MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(
                                mediaMetadataRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(
                                mediaMetadataRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(
                                mediaMetadataRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(
                                mediaMetadataRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // Bad paths or unreadable sources are logged and fall through to the empty
                // TrackInfo below.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs after the successful return value is built as well as after failures,
                    // so the retriever is released on both paths.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    // release() declares IOException since API 29.
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        return loadMetadata(params);
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        // Checks both conditions because the task may finish after being cancelled.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(trackInfo);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
