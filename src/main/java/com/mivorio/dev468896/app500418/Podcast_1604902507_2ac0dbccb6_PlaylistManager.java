/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * reports each outcome as a local broadcast and records progress as a PlaylistStatus.
 * onHandleIntent dispatches on the action: LOAD calls loadPlaylist, EXPAND builds a larger
 * playlist from four string-array resources and may chain into savePlaylist, and SAVE writes the
 * static lastPlaylist. setStatus keeps the volatile status field and a private SharedPreferences
 * entry in step, so activities can poll progress through readStatus and its helpers without
 * binding. CANCEL is caught in onStartCommand on the main thread and flags the running loader or
 * expander.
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

public class Podcast_1604902507_2ac0dbccb6_PlaylistManager extends IntentService {
    /**
     * Action and extra names start from this prefix; with its trailing dot removed it also names
     * the SharedPreferences file shared by putStatusPref and readStatus.
     */
    private static final String ACTION_PREFIX =
        "com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * These go out through LocalBroadcastManager, so only receivers registered in this process get
     * them, and each carries CATEGORY_DEFAULT.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX
        + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX
        + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX
        + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX
        + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTION_PREFIX
        + "broadcast.ERROR";

    /**
     * Extra keys use a different prefix from the actions, with no Podcast_1604902507_2ac0dbccb6
     * segment, so they must be referenced through these constants and not rebuilt from
     * ACTION_PREFIX.
     */
    public static final String EXTRA_FILENAME =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    /**
     * Static, so the playlist outlives this service instance for as long as the process lives;
     * EXPAND and SAVE read it, and a successful LOAD or EXPAND or a setCurrentPlaylist call
     * replaces it.
     */
    private static Playlist lastPlaylist;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL intent and never cleared in this class, so later LOAD and EXPAND
     * requests on this same instance that pass their input checks end in a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Holds the current worker job so the main thread can cancel it; each load or save replaces
     * loader, and each expansion replaces expander.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms; used only when a LOAD intent carries no max-age extra.
     */
    private static final int DEFAULT_MAX_AGE_MILLISECS = 86400000; // 24 hrs

    /**
     * The max age of 0 makes loadPlaylist skip the age check, so a playlist loaded through this
     * intent is never reported STALE.
     */
    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604902507_2ac0dbccb6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFile);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Returns the parsed playlist, or null when the file is stale, missing or unreadable, or when
     * the loader was cancelled or failed; in the last two cases no status is set here, so status
     * stays LOADING as onHandleIntent left it. now is read before load, so the time spent loading
     * does not count toward the age.
     */
    private Playlist loadPlaylist(String playlistFile, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.load(this, playlistFile);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // loader.timestamp is taken as a millisecond time. For example, a stamp 90000000
                    // ms before now gives an age above the 24 h default.
                    long age = now - loader.timestamp;
                    if (maxAgeMillisecs > 0) {
                        // A negative age, meaning a stamp later than now, is stale too. Example:
                        // maxAgeMillisecs 3600000 and a stamp 7200000 ms old gives age 7200000 >
                        // 3600000, so STALE is set and null returned.
                        if ((age < 0)
                            || (age > maxAgeMillisecs)) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    // AudioService is told about the playlist here, before onHandleIntent checks
                    // whether a cancel discards the result.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Gives the status the service last committed, or UNKNOWN if none was ever written. valueOf
     * throws IllegalArgumentException for a string that is not a PlaylistStatus name;
     * putStatusPref only stores status.name().
     */
    static PlaylistStatus readStatus(ContextWrapper activity) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = activity.getSharedPreferences(
            ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);

        if (prefs != null) {
            String statusStr = "STATUS";
            if (prefs.contains(statusStr)) {
                status = PlaylistStatus.valueOf(prefs.getString(statusStr, PlaylistStatus.UNKNOWN.name()));
                return status;
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty file name. If either is missing or save throws, it
     * sets ERROR_SAVING and sends ACTION_ERROR with the file name. SAVING is set before the write
     * so that onDestroy leaves this loader running.
     */
    private void savePlaylist(Playlist playlist, String playlistFile) {
        if ((playlist != null) && (playlistFile != null) && !"".equals(playlistFile)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, playlistFile);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistFile);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFile, null);
    }

    /**
     * Must run before broadcastError, which reads this field into EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref("STATUS", status);
    }

    private void broadcastPlaylistSaved(String playlistFile) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously, so a readStatus call made after setStatus returns sees the new
     * value.
     */
    private void putStatusPref(String pref, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
            ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(pref, status.name());
                editor.commit();
            }
        }
    }

    /**
     * File name and playlist id are added only when non-null, so receivers must allow for either
     * one being absent.
     */
    private void broadcastError(String playlistFile, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFile != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper activity) {
        return (readStatus(activity) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper activity) {
        PlaylistStatus status = readStatus(activity);
        // EXPANDING counts as loading here and as saving in isSavingOrExpanding.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper activity) {
        PlaylistStatus status = readStatus(activity);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Podcast_1604902507_2ac0dbccb6_PlaylistManager() {
        super("Podcast_1604902507_2ac0dbccb6_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent reaches onStartCommand or onHandleIntent, so every
        // broadcast method can rely on this field.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader busy with a save (status SAVING) is left alone so the write can finish;
        // otherwise a running or pending loader or expander is marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect while an earlier intent is still being handled; the queued CANCEL intent then
        // does nothing in onHandleIntent.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is written first so pollers see work in progress; loadPlaylist then
            // overwrites it with the outcome.
            setStatus(PlaylistStatus.LOADING);
            final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if ((playlistFile == null) || "".equals(playlistFile)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFile, null);
            } else {
                Playlist playlist = loadPlaylist(playlistFile, maxAgeMillisecs);
                // The cancel test comes before the result test, so a cancel that arrives after
                // loading has finished still discards the playlist and reports CANCELLED_LOADING.
                if (cancelled
                    || ((loader != null) && loader.isCancelled())
                    || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFile, null);
                }
                else if (playlist != null){
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast so receivers can fetch it with getCurrentPlaylist.
                        lastPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Reached when the playlist is null without a cancel. EXTRA_STATUS tells
                    // receivers why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader
                    // failed without throwing.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding works on the last loaded or set playlist. A load or setCurrentPlaylist must
            // come first.
            Playlist playlist = lastPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            // Each array id falls back to 0 when absent, and 0 is passed to getStringArray
            // unchanged, so callers are expected to supply all four.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
            // A null file name passes this test; savePlaylist then rejects it with ERROR_SAVING.
            boolean savePlaylist = !"".equals(playlistFile) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;
            // This flag catches a CANCEL that arrived before expansion started; the expander's own
            // flag, checked after build, catches one that arrives during it.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander starts from the base playlist's id and title and copies its
                    // description, link, author and activity class name, then appends tracks from
                    // the four parallel arrays.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String files[] = res.getStringArray(filesResId);
                        String titles[] = res.getStringArray(titlesResId);
                        String descriptions[] = res.getStringArray(descriptionsResId);
                        String trackTypes[] = res.getStringArray(trackTypesResId);
                        expander.description = playlist.description;
                        expander.link = playlist.link;
                        expander.author = playlist.author;
                        expander.activityClassName = playlist.activityClassName;
                        expandedPlaylist = expander.addTracks(files, titles,
                            descriptions, trackTypes).build();
                    }
                }
            }
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the playlist as it was before expansion, while lastPlaylist is
                // switched to the expanded one before the broadcast so receivers can fetch it.
                AudioService.onPlaylistExpanded(playlist);
                if (expandedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    lastPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
                // Saving runs after the EXPANDED broadcast, so status then moves on to SAVING and
                // then SAVED or ERROR_SAVING.
                if (savePlaylist) {
                    savePlaylist(expandedPlaylist, playlistFile);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVE writes lastPlaylist, so a load, expansion or setCurrentPlaylist call must come
            // first; with none, savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
            Playlist playlist = lastPlaylist;
            savePlaylist(playlist, playlistFile);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }
}
