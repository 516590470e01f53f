/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and ends each request with a local broadcast that reports the outcome. Each step records its
 * status both in a field and in private shared preferences, so the static helpers can answer
 * status queries from any component without reaching the service instance. The playlist last
 * loaded or expanded is held in a static field, and the expand and save actions both work on it,
 * so one of them, or setCurrentPlaylist, has to come first. A cancel request skips the queue
 * through onStartCommand and marks the active loader and expander as cancelled.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409691_PlaylistManager extends IntentService {
    private static final String ACTION_BASE = "com.mivorio.dev468896.app500418.Audio409691.PlaylistManager";
    /**
     * Every action and broadcast name below starts with ACTION_BASE and a dot, so receivers can
     * match all of them with this prefix.
     */
    public static String getActionPrefix() { return ACTION_BASE + "."; }
    private static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PREFIX = ACTION_BASE + ".broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Status is stored in this preferences file so readStatus can report it from any context, even
     * when no service instance is running.
     */
    private static final String PREFS_FILENAME = ACTION_BASE;
    private static final String PREF_STATUS_NAME = "STATUS";

    private LocalBroadcastManager broadcaster;

    /**
     * Static so it outlives each service instance; broadcastLoaded and broadcastExpanded replace
     * it, and the expand and save actions read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand while onHandleIntent may still be running; the load
     * and expand paths check it.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields so onStartCommand and onDestroy can cancel the loader and expander in use
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Returns UNKNOWN when nothing is stored yet; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS_NAME)) { status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_NAME, PlaylistStatus.UNKNOWN.name())); }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) { return readStatus(context) == PlaylistStatus.EXPANDING; }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading and, in isSavingOrExpanding, as saving, because an expand can
        // end in a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio409691_PlaylistManager() { super("Audio409691_PlaylistManager"); }

    @Override public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {
        // On shutdown a pending or running loader is cancelled unless status is SAVING, so a save
        // in progress is left to run; the expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) { loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; }
        if (expander != null && (expander.isPending() || expander.isRunning())) { expander.cancel(); }
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled on arrival because IntentService would otherwise queue it behind the
        // request it is meant to stop.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) { loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; }
            if (expander != null) { expander.cancel(); }
            // The intent still goes to super, so it is also queued and later reaches
            // onHandleIntent, where the cancel branch does nothing.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audio409691_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist; an intent without this
        // extra gets the one-day default in onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 * 3600 * 1000 = 86,400,000 ms; this int product stays below
                // Integer.MAX_VALUE before it is widened to long.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A result is dropped if a cancel arrived during the load through any of the
                    // three routes; otherwise a null playlist leaves in status whatever
                    // loadPlaylist set, such as STALE or NOT_FOUND, and the not-loaded broadcast
                    // carries that value.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastLoaded(filename, playlist); 
                        } else {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The expand works on the playlist that is current when this intent is handled,
                // held in a final local.
                final Playlist playlist2expand = currentPlaylist;
                String playlistId = null;
                final Playlist oldPlaylist = playlist2expand;
                if (oldPlaylist != null) { playlistId = oldPlaylist.id; }
                if (oldPlaylist == null) { setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, playlistId);
                } else {
                    // A missing id leaves 0, which is not a valid resource id, so callers must
                    // pass all four array ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String savedFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty; a null filename
                    // passes this test and then ends in ERROR_SAVING inside savePlaylist.
                    final boolean saveAfterExpanding = !"".equals(savedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    String[] filenames;
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypes;
                    Playlist expandedPlaylist = null;
                    // A cancel seen before the expander is built ends the expand here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (oldPlaylist != null) {
                        final Resources resources = getResources();
                        if(resources != null) {
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                filenames = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                // The owner screen is copied from the current playlist so the
                                // expanded one keeps it.
                                expander.activityClassName = oldPlaylist.activityClassName;
                                expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build because onStartCommand or onDestroy can cancel the
                    // expander while tracks are being added.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the playlist as it was before expanding, because
                        // broadcastExpanded replaces currentPlaylist only after this call.
                        AudioService.onPlaylistExpanded(playlist2expand);
                        broadcastExpanded(expandedPlaylist);
                        // The save comes after the expanded broadcast, so receivers get EXPANDED
                        // first and then SAVED or an error.
                        if (saveAfterExpanding) savePlaylist(expandedPlaylist, savedFilename);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current now; with none, or with a null or empty
                // filename, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Only a successful write returns early; a null playlist, a null or empty filename and an
     * IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String savedFilename) {
        if(playlist == null || savedFilename == null || "".equals(savedFilename)) { }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so a cancel from onStartCommand can reach it; onDestroy
            // leaves it alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            } else {
                try {
                    loader.save(this, savedFilename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(savedFilename);
                    return;
                } catch (IOException e) { e.printStackTrace(); }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(savedFilename, null);
    }

    /**
     * Returns a playlist only when the file loads and is fresh; otherwise the reason is left in
     * status as NOT_FOUND, ERROR_LOADING or STALE, and a cancelled or failed loader leaves it at
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // The clock is read before loading, so the time spent reading the file is not
                // counted in the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if(loader.isCancelled() || loader.isFailed()) { }
                else {
                    // Example with the one-day limit: now 100,000,000 and timestamp 10,000,000
                    // give an age of 90,000,000, above 86,400,000, so STALE; a timestamp later
                    // than now gives a negative age and is stale as well.
                    final long age = now - loader.timestamp;
                    // a stale file is only reported, not returned
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) { setStatus(PlaylistStatus.STALE); }
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist before onHandleIntent broadcasts it
                        // and broadcastLoaded makes it current.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch(FileNotFoundException fnfex) { setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) { ioex.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
        }
        return playlist;
    }

    /**
     * Field and stored copy change together, so the broadcasts and the static readers report the
     * same value.
     */
    private void setStatus(PlaylistStatus status) { this.status = status; writeStatus(PREF_STATUS_NAME, status); }

    private void broadcastSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * EXTRA_STATUS tells receivers which step failed or was cancelled; the filename and playlist
     * id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) { broadcast.putExtra(EXTRA_FILENAME, filename); }
        if (playlistId != null) { broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Updated before sending, so a receiver that calls getCurrentPlaylist already gets the
            // new playlist.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void writeStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit updates the stored value before returning, so a readStatus call made
                // after setStatus sees the new status.
                editor.commit();
            }
        }
    }

}
