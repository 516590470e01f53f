/*
 * Runs as an IntentService that loads a saved playlist from a file, expands the current playlist
 * with tracks from string-array resources, and saves a playlist to a file. Requests are queued
 * intents handled one at a time on a worker thread in onHandleIntent. Every status change goes
 * through setStatus, which also writes it to SharedPreferences so the static is* checks can read
 * it with just a context. Outcomes go out as local broadcasts, and the loaded or expanded result
 * becomes the static currentPlaylist. A cancel intent is acted on in onStartCommand on the main
 * thread, where it sets volatile flags that the worker checks between steps.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409655_PlaylistManager extends IntentService {
    /**
     * The trailing dot matters: PREF_FILE_NAME below is this prefix with its last character cut
     * off.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409655.PlaylistManager.";
    private static final String PLAYLIST_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.ERROR";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String STATUS_PREF_KEY = "STATUS";
    /**
     * Example: "...Audio409655.PlaylistManager." loses its final '.', giving
     * "...Audio409655.PlaylistManager" as the preferences file name.
     */
    private static final String PREF_FILE_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * These three are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcaster;
    /**
     * Static, so it outlives any one service instance. It is set by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, and it is read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status set, which is also what the error and not-loaded
     * broadcasts report.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio409655_PlaylistManager() {
        super("Audio409655_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept a saved file of any age. An intent built without
     * this extra falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String savedPlaylistName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409655_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, savedPlaylistName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null whenever no fresh playlist was read, and sets STALE, NOT_FOUND or ERROR_LOADING
     * to say why. If the loader ends cancelled or failed without throwing, the status is left as
     * it was (LOADING when called from onHandleIntent).
     */
    private Playlist loadPlaylist(String savedPlaylistName, long maxAgeMillisecs) {
        Playlist list = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before the load so the age is measured from the start of the
                // attempt. Example: with a max of 86,400,000 ms and a file stamped 90,000,000 ms
                // earlier, the age exceeds the max and the status becomes STALE. A stamp in the
                // future gives a negative age, which is also STALE unless the max is non-positive.
                long loadAttemptTimeMillis = System.currentTimeMillis();
                loadTask.load(this, savedPlaylistName);
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    long savedPlaylistAge = loadAttemptTimeMillis - loadTask.timestamp;
                    // A non-positive max age accepts a saved playlist of any age.
                    if ((maxAgeMillisecs <= 0) || ((savedPlaylistAge >= 0) && (savedPlaylistAge <= maxAgeMillisecs))) {
                        list = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist only when it is accepted as
                        // FRESH.
                        AudioService.onPlaylistLoaded(list);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return list;
    }

    /**
     * Reads the persisted status, so callers without the service instance can still see it. A
     * missing key gives UNKNOWN. A stored string that is not a PlaylistStatus constant name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS_PREF_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name skips the save and reports ERROR_SAVING. Otherwise
     * the status goes from SAVING to SAVED, or to ERROR_SAVING on IOException. The save runs
     * through a PlaylistLoader that wraps the playlist and replaces loadTask; onDestroy leaves
     * that task alone while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String saveFileName) {
        if ((playlist == null) || saveFileName == null || "".equals(saveFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask == null) {
            return;
        }
        try {
            loadTask.save(this, saveFileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(saveFileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFileName, null);
        }
    }

    /**
     * Every transition should go through here so the field and the stored preference stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_PREF_KEY, status);
    }

    private void broadcastPlaylistSaved(String savedPlaylistName) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, savedPlaylistName);
        localBroadcaster.sendBroadcast(intent);
    }

    private void putStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows is sent.
                editor.commit();
            }
        }
    }


    /**
     * The current status name tells receivers which step failed. The filename and playlist id are
     * added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the two checks below, this uses the persisted status, not the field, so it works from
     * any context.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster must exist before any broadcast. onCreate runs before onHandleIntent, so
        // every send method can use it.
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // An in-progress save is not cancelled. A pending or running load is stopped by setting
        // its state directly.
        if ((status != PlaylistStatus.SAVING) && (loadTask != null) && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expandTask != null) && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. LOAD and EXPAND each end with exactly one
     * broadcast, either success or error.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Resources res = null;
        Playlist playlist = null;
        String savedPlaylistName = null;
        String playlistId = null;
        int namesId = 0;
        int filenamesId = 0;
        int descriptionsId = 0;
        int trackTypesId = 0;
        long maxPlaylistAgeMillisecs = 0;
        int saveAfterExpanding = 0;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the name is checked, so readers see loading even when the
                // name is about to be rejected.
                setStatus(PlaylistStatus.LOADING);
                savedPlaylistName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (DateUtils.DAY_IN_MILLIS) when the extra is absent.
                maxPlaylistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if ((savedPlaylistName == null) || "".equals(savedPlaylistName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(savedPlaylistName, null);
                    return;
                }
                playlist = loadPlaylist(savedPlaylistName, maxPlaylistAgeMillisecs);
                // A cancel can arrive while the load runs, so this is checked after it returns.
                // Even a playlist that was read is dropped, with CANCELLED_LOADING.
                if (cancelled || ((loadTask != null) && loadTask.isCancelled()) || ((expandTask != null) && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(savedPlaylistName, null);
                    return;
                }
                if (playlist != null) {
                    broadcastPlaylistLoaded(savedPlaylistName, playlist);
                } else {
                    // The status in this broadcast, for example STALE or NOT_FOUND, says why
                    // nothing was loaded.
                    broadcastPlaylistNotLoaded(savedPlaylistName);
                }
                return;
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist already made current by an earlier load, expansion or
                // setCurrentPlaylist.
                final Playlist sourcePlaylist = getCurrentPlaylist();
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlist = sourcePlaylist;
                playlistId = playlist.id;
                // Each of these four ids must name a string-array resource; the default of 0 is
                // passed straight to getStringArray.
                namesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                filenamesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                savedPlaylistName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a non-empty name. A null name still passes this test
                // ("".equals(null) is false), and savePlaylist then reports ERROR_SAVING.
                if (!"".equals(savedPlaylistName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = 1;
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    playlist = null;
                    return;
                } else if ((res = getResources()) != null) {
                    // The expander copies the source's metadata, then builds a new playlist. Note
                    // that addTracks takes filenames first and names second, unlike the order the
                    // ids are read.
                    expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expandTask != null) {
                        expandTask.description = playlist.description;
                        expandTask.link = playlist.link;
                        expandTask.author = playlist.author;
                        expandTask.imageUrl = playlist.imageUrl;
                        expandTask.activityClassName = playlist.activityClassName;
                        final String[] names = res.getStringArray(namesId);
                        final String[] filenames = res.getStringArray(filenamesId);
                        final String[] descriptions = res.getStringArray(descriptionsId);
                        final String[] trackTypes = res.getStringArray(trackTypesId);
                        playlist = expandTask.addTracks(filenames, names, descriptions, trackTypes).build();
                    }
                } else {
                    playlist = null;
                }
                // A cancel from onStartCommand can stop the expander while it builds, so the
                // result is discarded here.
                if ((expandTask != null) && expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the source playlist, while the broadcast below carries
                    // the expanded one and makes it current.
                    AudioService.onPlaylistExpanded(sourcePlaylist);
                    broadcastPlaylistExpanded(playlist);
                    if (saveAfterExpanding != 0) {
                        // The expanded playlist is saved, not the source.
                        savePlaylist(playlist, savedPlaylistName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current, under the given name.
                setStatus(PlaylistStatus.SAVING);
                playlist = getCurrentPlaylist();
                savedPlaylistName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, savedPlaylistName);
            } else if (ACTION_CANCEL.equals(action)) {
                ;
            }
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Broadcasting also makes this the current playlist, which later EXPAND and SAVE
            // requests use.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistLoaded(String savedPlaylistName, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, savedPlaylistName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String savedPlaylistName) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, savedPlaylistName);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Runs on the main thread, so a cancel takes effect on the task now running instead of waiting
     * in the queue. The intent is still passed to super, which queues it for onHandleIntent, and
     * stopSelf leads to onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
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
        return super.onStartCommand(intent, flags, startId);
    }
}
