/*
 * Runs playlist work on a background queue. An ACTION_LOAD intent reads a named playlist file
 * through Playlist.PlaylistLoader. ACTION_EXPAND adds tracks from four string-array resources to
 * the current playlist through Playlist.PlaylistExpander, and ACTION_SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus in the volatile status field and in
 * private SharedPreferences, so other components can poll it through readStatus and its helpers
 * without holding the service, and results reach listeners only as local broadcasts. ACTION_CANCEL
 * is acted on in onStartCommand, on the calling thread, so it can flag the loader and expander
 * while onHandleIntent is still busy with an earlier intent.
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

public class Audio409644_PlaylistManager extends IntentService {

    /**
     * Actions and broadcasts are built on PACKAGE_PREFIX, but extras use the shorter EXTRA_PREFIX,
     * so senders and receivers must take keys from these constants rather than retyping the
     * strings.
     */
    private static final String PACKAGE_PREFIX = "com.mivorio.dev468896.app500418.Audio409644.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager";

    // Actions:
    public static final String ACTION_LOAD     	  = PACKAGE_PREFIX + ".action.LOAD";
    public static final String ACTION_EXPAND      = PACKAGE_PREFIX + ".action.EXPAND";
    public static final String ACTION_SAVE     	  = PACKAGE_PREFIX + ".action.SAVE";
    public static final String ACTION_CANCEL      = PACKAGE_PREFIX + ".action.CANCEL";

    // Broadcasts:
    public static final String BROADCAST_PLAYLIST_LOADED       = PACKAGE_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED   = PACKAGE_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED     = PACKAGE_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED        = PACKAGE_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR                 = PACKAGE_PREFIX + ".broadcast.ERROR";

    // Extras:
    private static final String EXTRA_FILENAME                    = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS           = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                      = EXTRA_PREFIX + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID                 = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID                = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID               = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID         = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID          = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING        = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    /**
     * The status is stored under PREF_STATUS in a preferences file named after PACKAGE_PREFIX;
     * readStatus and writeStatus must use this same pair.
     */
    public static final String PREFERENCES_NAME         = PACKAGE_PREFIX;
    public static final String PREF_STATUS              = "STATUS";

    /**
     * Builds the intent for ACTION_LOAD with a max age of 0, which turns off the staleness check
     * in loadPlaylist, so a file of any age is accepted; an intent without this extra gets
     * 86400000 ms instead in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {

        Intent result = new Intent(ACTION_LOAD, null, context, Audio409644_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, playlistFileName);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Returns PACKAGE_PREFIX with a trailing dot, the common start of every action and broadcast
     * name, so a caller can match them by prefix.
     */
    public static String getActionPrefix() {
        return PACKAGE_PREFIX + ".";
    }

    /**
     * Static, so it outlives any one service instance. It is set after a successful load or expand
     * and read by ACTION_EXPAND and ACTION_SAVE, which both end in an error status while it is
     * still null.
     */
    private static Playlist currentPlaylist;

    public Audio409644_PlaylistManager() {
        super("Audio409644_PlaylistManager");
    }

    /**
     * These fields are written on the worker thread by onHandleIntent and read or changed on the
     * main thread by onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * Returns the loaded playlist, or null when the load was cancelled, failed, too old or threw;
     * every null path except cancel or failure records why in status. The clock is read before
     * loading, and the age is now minus the loader's timestamp: with maxAge 1000 and a timestamp
     * 1500 ms old the age is 1500, so status becomes STALE and null is returned. A timestamp in
     * the future gives a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String name, long maxAge) {

        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return result;
        PlaylistStatus errorStatus;
        try {
            long now = System.currentTimeMillis();
            loader.load(this, name);
            if (!loader.isCancelled() && !loader.isFailed()) {

                long playlistAge = now - loader.timestamp;
                if (maxAge > 0 &&
                    (playlistAge < 0 || playlistAge > maxAge)) {

                    setStatus(PlaylistStatus.STALE);
                    return result;
                }
                result = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(result);
            }
            return result;
        } catch (FileNotFoundException e) {

            // FileNotFoundException is a subclass of IOException, so this catch must stay before
            // the general one to report NOT_FOUND rather than ERROR_LOADING.
            errorStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {

            e.printStackTrace();
            errorStatus = PlaylistStatus.ERROR_LOADING;
        }
        setStatus(errorStatus);

        return result;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // The broadcaster is created here, before any intent reaches onHandleIntent, so every
        // later send can rely on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // While saving, the loader holds the playlist being written, so it is left running; in any
        // other status a running or pending loader is marked CANCELLED directly. The expander is
        // cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {

            if (loader != null &&
                (loader.isRunning() || loader.isPending())) {

                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null &&
            (expander.isRunning() || expander.isPending())) {

            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored string that names no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {

            if (prefs.contains(PREF_STATUS)) {

                String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusStr);
            }
        }
        return result;
    }

    static Playlist getCurrentPlaylist() {
        return  currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted value rather than the instance field, so any component with
     * a context can query progress, even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper ctx) {

        return  readStatus(ctx) == PlaylistStatus.EXPANDING ? true : false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING ? true : false;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING ? true : false;
    }

    /**
     * Set in onCreate; every result goes through this LocalBroadcastManager and so stays inside
     * the app's own process.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Runs on the IntentService worker thread, one intent at a time, so a load, expand and save
     * queued together run in that order. Each branch sets its starting status first so pollers see
     * the work in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86400000 ms, so a playlist saved 90000000 ms ago
                // comes back STALE; createLoadIntent always supplies 0, which disables the check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist result = null;
                if (fileName == null || "".equals(fileName)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    result = loadPlaylist(fileName, maxAge);
                    // Cancellation is checked after the load returns, so a cancel that arrived
                    // during loading overrides any result. When loadPlaylist returned null without
                    // a cancel, the NOT_LOADED broadcast carries whatever status it left: STALE,
                    // NOT_FOUND, ERROR_LOADING, or still LOADING if the loader reported failure.
                    if (cancelled ||
                        (loader != null &&
                         loader.isCancelled()) ||
                        (expander != null &&
                         expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (result != null) {

                        if (result != null) {

                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The playlist is stored before the broadcast goes out, so a receiver
                            // that calls getCurrentPlaylist already sees the new one.
                            currentPlaylist = result;
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            // Broadcast the info.
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {

                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcast.putExtra(EXTRA_STATUS, status.name());    // First extra.
                        broadcast.putExtra(EXTRA_FILENAME, fileName);       // Second extra.
                        broadcaster.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                Playlist result = null;
                if (playlist != null) {

                    String playlistId = playlist.id;
                    // Each extra is the id of a string-array resource; a missing one defaults to
                    // 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a file name other than the empty string. A
                    // null name still passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that has already arrived stops the expand before any resource is
                    // read.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {

                        Resources resources = getResources();
                        if (resources != null) {

                            // The expander starts from the current playlist's id, title,
                            // description and activity class. The four arrays are then passed to
                            // addTracks, and build returns the new playlist.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {

                                expander.description = playlist.description;
                                expander.title = playlist.title;
                                expander.activityClassName = playlist.activityClassName;

                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during addTracks or build is reported as CANCELLED_EXPANDING even
                    // when a result was produced.
                    if (expander != null &&
                        expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else  if (result != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (result != null) {

                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = result;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            // Broadcast the info.
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // The save runs on this worker thread right after the EXPANDED broadcast.
                        // It moves status on to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {

                            savePlaylist(result, fileName);
                        }
                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                // Writes currentPlaylist, which is whatever the last load or expand left there; a
                // null playlist or a missing file name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {

                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for each start request before the intent is queued, so a
        // cancel takes effect without waiting for the worker. It sets the flag, marks the loader
        // and expander cancelled, and stops the service, which leads on to onDestroy.
        if (intent != null &&
            ACTION_CANCEL.equals(intent.getAction())) {

            cancelled = true;
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Wraps the playlist in a new loader and writes it to fileName. Success sets SAVED and sends
     * PLAYLIST_SAVED. A null playlist, a null or empty name, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast with the file name. Because status is SAVING while this
     * loader runs, onDestroy leaves this save alone.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        if (playlist != null &&
            fileName != null &&
            !"".equals(fileName)) {

            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastPlaylistSaved(String fileName) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, fileName);

        // Broadcast the info.
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * The status extra is read from the field at send time, so every caller sets the new status
     * first. The file name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, status.name());    // First extra.
        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);       // Second extra.
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * Updates the in-memory field and the persisted copy together, so onHandleIntent, the
     * broadcasts and readStatus agree.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;
        writeStatus(PREF_STATUS, status);
    }


    /**
     * commit writes synchronously on this worker thread, so the stored status is in place before
     * any broadcast that follows.
     */
    private void writeStatus(String name, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }
}
