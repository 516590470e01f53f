/*
 * Runs once per task on an AsyncTask worker thread. It derives the status-page URL from a stream
 * URL, fetches it with a browser user agent, strips the tags and parses the remaining line. A
 * failure stores a code in a field that onPostExecute reads on the main thread. That method
 * reports the error before the completion, which it always sends unless the task was cancelled or
 * has no listener.
 */
package com.mivorio.dev468896.app500418;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the SHOUTcast v1 status page (7.html) of a live stream's server and parses it into a
 * DownloadResult. On failure the listener gets onDownloadError with the stream uri and a code,
 * then onDownloadComplete with DownloadResult.empty().
 */
public class Downloader extends AsyncTask<String, Void, DownloadResult> implements TrackInfoTask {
    /** The page could not be fetched: an I/O error or a status other than 200. */
    static final int ERROR_NOT_FETCHED = -1;
    /** The page's text is not a 7-field status line. */
    static final int ERROR_BAD_HTML = -3;

    /**
     * Only onDownloadComplete must be implemented; by default errors are ignored and only the
     * empty result arrives.
     */
    public interface DownloadListener2 {
        void onDownloadComplete(DownloadResult result);

        default void onDownloadError(String streamUri, int code) {
        }
    }

    private DownloadListener2 listener;
    private String streamUri;
    /**
     * Zero means no error; doInBackground sets it and onPostExecute reads it.
     */
    private int errorCode;

    public Downloader(DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadResult doInBackground(String... params) {
        streamUri = params[0];
        String html;
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(streamUri);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // SHOUTcast v1 serves the status page to browsers and the stream to anything else.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
            // 15 s for connecting and 15 s for each read, so an unresponsive server ends the task
            // with ERROR_NOT_FETCHED instead of blocking the worker.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_NOT_FETCHED;
                return DownloadResult.empty();
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Collects the whole body before decoding it as UTF-8, so a multi-byte character
                // split across two reads is still decoded correctly.
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                html = bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            errorCode = ERROR_NOT_FETCHED;
            return DownloadResult.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Removing every tag leaves only the text of the status line, for example
        // "<body>3,1,10,100,5,128,Title</body>" becomes "3,1,10,100,5,128,Title".
        DownloadResult result = DownloadResult.parse(html.replaceAll("<[^>]*>", "").trim());
        if (result == null) {
            errorCode = ERROR_BAD_HTML;
            return DownloadResult.empty();
        }
        return result;
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        // A cancelled task, or one whose listener was cleared in onCancelled, reports nothing at
        // all.
        if (isCancelled() || listener == null) {
            return;
        }
        if (errorCode != 0) {
            listener.onDownloadError(streamUri, errorCode);
        }
        // Sent on success and after every error, so a listener can rely on exactly one completion
        // per finished task.
        listener.onDownloadComplete(result);
    }

    @Override
    protected void onCancelled() {
        // Releases the listener so the cancelled task keeps no reference to it.
        listener = null;
    }
}
