/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step goes through setStatus, which keeps
 * the status both in a field and in SharedPreferences, so the static helpers can check progress
 * from any Context without a service instance. The loaded or expanded playlist is kept in the
 * static sCurrentPlaylist. EXPAND and SAVE act on that playlist, so a LOAD has to have stored one
 * first. CANCEL is caught in onStartCommand on the main thread; it sets flags that the worker
 * checks between steps.
 */
package com.mivorio.dev468896.app500418;

import static com.mivorio.dev468896.app500418.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409707_PlaylistManager extends IntentService {

    /**
     * Returned by getActionPrefix. The action and broadcast names below are written out in full
     * and start with this value; the extra keys do not.
     */
    private static final String PREFIX = "com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.";

    /**
     * Static, so it outlives a single service instance. LOAD and EXPAND replace it, and EXPAND and
     * SAVE read it.
     */
    private static Playlist sCurrentPlaylist;

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader used by the current load or save. onStartCommand and onDestroy mark it
     * cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set by a CANCEL intent. Nothing in this class resets it, so it stays true for the rest of
     * this instance's life.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    public Audio409707_PlaylistManager() {
        super(Audio409707_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == LOADING || status == EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when the key has never been written. A stored string that names no constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences storage =
                context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (storage != null && storage.contains("STATUS")) {
            status =
                    PlaylistStatus.valueOf(
                            storage.getString("STATUS", UNKNOWN.name())
                    );
        }
        return status;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == SAVING || status == EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == EXPANDING;
    }

    /**
     * The intent names this class explicitly, so startService delivers it to onHandleIntent here.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent intent =
                new Intent("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.action.LOAD", null, context,
                        Audio409707_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", playlistFileName);
        // A max age of 0 turns off the staleness check.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns a playlist only when it is loaded and not stale; every other path returns null. A
     * cancelled or failed load that throws nothing leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before the load, so the age is measured from the moment the
                // request began.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    long interval =
                            now - loadTask.timestamp;
                    // A negative interval means the saved timestamp is in the future, and that
                    // also counts as stale. For example, with a one-day limit of 86400000 and a
                    // timestamp 25 hours old, the interval is 90000000, so the status is STALE and
                    // null is returned.
                    if (maxAgeMillis > 0 && (interval < 0 || interval > maxAgeMillis)) {
                        setStatus(STALE);
                    }
                    else {
                        playlist =
                                loadTask.getPlaylist(this);
                        setStatus(FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent checks
                        // for cancellation or broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING. Success returns
     * early, so the code after the if block runs only for bad input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && (filename != null && !"".equals(filename))) {
            setStatus(SAVING);
            // The saver is put in loadTask, so onDestroy's SAVING check can spare it.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) {
                return;
            }
            try {
                loadTask.save(this, filename);
                setStatus(SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(filename, (String) null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the file is read, so isLoadingOrExpanding reports true
                // for the whole load.
                setStatus(LOADING);
                final String filename =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is one day; createLoadIntent always passes 0, which skips
                // the check.
                final long maxAge = intent.getLongExtra(
                        "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation takes precedence over a result. A playlist already passed to
                    // AudioService is then neither stored nor broadcast as loaded.
                    if (cancelled || (loadTask != null && loadTask.isCancelled()) ||
                            (expandTask != null && expandTask.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, (String) null);
                    }
                    else if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so receivers that call
                        // getCurrentPlaylist get the new playlist.
                        sCurrentPlaylist = playlist;
                        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.id);
                        broadcaster.sendBroadcast(i);
                    }
                    else {
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS carries whatever loadPlaylist left behind: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING if the load failed without an exception.
                        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                        broadcaster.sendBroadcast(i);
                    }
                }
                else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, (String) null);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(EXPANDING);
                // Read once into a local, so the whole expansion works on one playlist even if the
                // static field changes.
                final Playlist playlist = sCurrentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    final int filesResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename =
                            intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test. If the extra is true,
                    // savePlaylist then rejects the null and reports ERROR_SAVING.
                    final boolean saveAfterExpand =
                            !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // This check runs before any resources are read, so a cancel that arrived
                    // earlier costs no work.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.id);
                        return;
                    }
                    else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is built from the current playlist's id and folder and
                            // copies its title, description, link, image URL and activity class.
                            // Its tracks come from four parallel string arrays looked up by the
                            // resource ids in the extras.
                            expandTask =
                                    new Playlist.PlaylistExpander(playlist.id,
                                            playlist.folder);
                            if (expandTask != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = expandTask;
                                expander.title = playlist.title;
                                expander.description = playlist.description;
                                expander.link = playlist.link;
                                expander.imageUrl = playlist.imageUrl;
                                expander.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // This catches a cancel that onStartCommand or onDestroy made while the tracks
                    // were being built.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast and
                        // is also the one that gets saved.
                        sCurrentPlaylist = expandedPlaylist;
                        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID",
                                expandedPlaylist.id);
                        broadcaster.sendBroadcast(i);
                        // The save runs after the EXPANDED broadcast, so receivers see that
                        // broadcast first and then SAVED or ERROR.
                        if (saveAfterExpand) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(SAVING);
                final Playlist playlist = sCurrentPlaylist;
                final String filename =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Keeps the field and the stored copy in step. Broadcasts read the field, so each error path
     * calls this method before broadcastError.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus s) {
        SharedPreferences storage =
            getSharedPreferences("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager", Context.MODE_PRIVATE);
        if (storage != null) {
            SharedPreferences.Editor editor = storage.edit();
            if (editor != null) {
                editor.putString(key, s.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(i);
    }

    /**
     * STATUS is taken from the current field, and FILENAME and PLAYLIST_ID are added only when
     * they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only inside this process. The manager must exist before
        // any intent is handled, and Android calls onCreate first.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish.
        if (status != SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning()) ) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Unlike the loader, the expander is cancelled whatever the status is.
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning()) ) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here because onHandleIntent would reach it only after every intent
            // queued before it. The flags set here are read by the intent now running.
            if ("com.mivorio.dev468896.app500418.Audio409707.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still handed to super and queued. The empty CANCEL
        // branch in onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
