/*
 * The class runs on the IntentService worker thread, one intent at a time. onHandleIntent opens
 * the track's bytes and hands them to save, which creates the media store entry. save uses copy to
 * write the bytes and close the output. The uri that save returns becomes the system default for
 * the requested type. The reply action starts as ERROR and changes only after that default is set.
 * So a thrown exception or a null uri both end in an ERROR broadcast, and exactly one broadcast is
 * sent per handled intent.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (asset, local file or remote file) into the public Ringtones, Notifications or
 * Alarms folder, registers it with the media store and makes it the default sound of that type.
 * Replies with the local broadcast RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing item makes the first call on it throw a NullPointerException. The catch below
        // turns that into an ERROR broadcast.
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type falls back to TYPE_RINGTONE. The same value also picks the folder and the
        // media flags in save.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = BROADCAST_ERROR;
        try {
            InputStream in;
            // With folder "tones" and uri "a.ogg", the asset path is "tones/a.ogg". A null or
            // empty folder reads the uri from the root of the assets.
            if (item.isAsset()) {
                in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
            } else if (item.isLocalFile()) {
                in = new FileInputStream(item.uri);
            } else {
                in = new URL(item.uri).openStream();
            }
            Uri sound;
            try {
                // The input is closed in finally whether save returns a uri, returns null or
                // throws. save only closes the output streams it opens itself.
                sound = save(in, item, type);
            } finally {
                in.close();
            }
            // A null uri means the media store gave no row. The system default is left untouched
            // and the reply stays ERROR.
            if (sound != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                action = BROADCAST_RINGTONE_SET;
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers a SecurityException when the app may not write settings.
            e.printStackTrace();
        }
        // This line is reached after success and after every caught failure, so a listener gets
        // one reply for each intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /** Copies the track into the sounds folder of the type; the media store uri, or null. */
    private Uri save(InputStream in, AudioItem item, int type) throws IOException {
        String name = Uri.parse(item.uri).getLastPathSegment();
        // Alarm and notification types get their own folders. Every other value, TYPE_RINGTONE
        // included, goes to the ringtones folder.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS :
                type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS :
                        Environment.DIRECTORY_RINGTONES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        // The MIME type comes from the name's extension, so "song.mp3" gives audio/mpeg. An
        // extension the map does not know gives null.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        // When type is one of the three constants, exactly one flag is true. Any other type sets
        // all three false, while the file still goes to the ringtones folder.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        Uri sound;
        // From API level Q, the row is created first with RELATIVE_PATH and the bytes are written
        // through the resolver. Below Q, the file is written straight to the public folder and its
        // path is registered in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            // The row exists before any bytes arrive. A failed copy then throws to the caller with
            // the row already inserted.
            sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri skips the copy and is returned as is.
            if (sound != null) {
                copy(in, getContentResolver().openOutputStream(sound));
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // If the folder cannot be made, the FileOutputStream below throws and the caller sends
            // ERROR.
            dir.mkdirs();
            File file = new File(dir, name);
            // An existing file of the same name in that folder is overwritten.
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // A row left from an earlier copy to the same path would make the insert fail.
            Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?",
                    new String[] {file.getAbsolutePath()});
            // The insert uses the same table the stale row was deleted from. getContentUriForPath
            // picks that table from the file's path.
            sound = getContentResolver().insert(table, values);
        }
        return sound;
    }

    /**
     * Reads until the end of the stream, then closes out even when a read or write throws. Closing
     * in is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // count is how much read actually filled, so a short last chunk is written exactly,
            // with no stale bytes from the previous round.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
