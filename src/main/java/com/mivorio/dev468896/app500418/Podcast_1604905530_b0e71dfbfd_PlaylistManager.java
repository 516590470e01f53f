/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. onHandleIntent looks at the intent action and calls
 * loadPlaylist, expandPlaylist or savePlaylist. Each step records a PlaylistStatus through
 * setStatus, which writes both a volatile field and a shared-preferences entry that the static
 * readStatus helpers read from other components. The current playlist lives in a static field that
 * the loaded and expanded broadcast methods set just before sending, so receivers fetch it with
 * getCurrentPlaylist. A CANCEL intent is handled in onStartCommand on the main thread, flagging
 * the in-flight loader or expander, and the worker checks those flags after each step.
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

/* Loads, expands and saves playlists.
 * The play-list manager is implemented as an IntentService, so the work runs on a separate
 * thread to the main UI thread.
 * The current status is kept in shared preferences and sent along with the broadcasts.
 */

public class Podcast_1604905530_b0e71dfbfd_PlaylistManager extends IntentService {
    /**
     * Shared by the static accessors and the service instance, so it outlives one service instance
     * within the process; replaced on each loaded or expanded broadcast.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;
    // Flag indicating whether a cancel request has been received
    private volatile boolean cancelled;
    // The current status of the play-list manager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the loader for both loading and saving; volatile because onStartCommand and onDestroy
     * touch it from the main thread while the worker thread uses it.
     */
    private volatile Playlist.PlaylistLoader loadTask;

    /**
     * Set by expandPlaylist on the worker thread and cancelled from the main thread, hence
     * volatile.
     */
    private volatile Playlist.PlaylistExpander expandTask;

    public Podcast_1604905530_b0e71dfbfd_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Podcast_1604905530_b0e71dfbfd_PlaylistManager.class.getSimpleName());
    }

    /*====================
     * Static helpers
     *====================*/

    /**
     * Creates an intent that loads the given playlist file with no age limit.
     *
     * @see android.app.IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent aimed at this service; a max age of 0 makes loadPlaylist accept any
        // timestamp, because it skips the age test when maxAge <= 0.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604905530_b0e71dfbfd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_PLAYLIST_AGE, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Reads the status persisted by setStatus under the same key as STATUS_KEY, and returns
     * UNKNOWN when nothing has been stored yet. A stored name that is no PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * These checks read the persisted status rather than the volatile field, so any component can
     * call them without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /*====================
     * Service lifecycle
     *====================*/

    @Override
    public void onCreate() {
        super.onCreate();
        // Instantiate the local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Process an incoming intent
        if (intent != null) {
            // Runs on the main thread as soon as the intent arrives, whereas onHandleIntent would
            // only see CANCEL after the current request finished, since IntentService handles its
            // queue one intent at a time.
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loadTask != null) {
                    // The loader is cancelled by writing its state directly and the expander
                    // through cancel(); the worker notices either through isCancelled once the
                    // running call returns.
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent later ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancel tasks still in progress
        if (status != PlaylistStatus.SAVING) {
            // A pending or running loader is left alone while SAVING, because savePlaylist reuses
            // loadTask and cancelling it would cut a save short.
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status.
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Ignore null intents.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOAD the play-list from local storage
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra falls back to one day; createLoadIntent always passes 0,
                // meaning no limit.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE, DEFAULT_MAX_PLAYLIST_AGE);
                // An absent or empty filename fails at once with ERROR_LOADING; a null filename is
                // left out of the error broadcast.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A non-null result only comes with status FRESH; null comes with STALE,
                // NOT_FOUND, ERROR_LOADING, or LOADING when the loader reports cancelled or
                // failed.
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Handle possible cancel of the service or of a sub-task
                if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                    // A cancel during loading is reported as an error even if a playlist was read,
                    // so loadedPlaylist is not replaced.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Broadcast loaded playlist
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    // The not-loaded broadcast carries the status loadPlaylist left, for example
                    // STALE when the file is older than maxAge.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND a grouped playlist
                setStatus(PlaylistStatus.EXPANDING);
                // A local snapshot of the static field, so the whole expansion works on one
                // playlist even if setCurrentPlaylist is called meanwhile.
                Playlist current = loadedPlaylist;
                if (current != null) {
                    final String currentPlaylistId = current.id;
                    // Resource ids default to 0 when absent, and Resources.getStringArray then
                    // throws Resources.NotFoundException inside expandPlaylist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so saving is attempted and savePlaylist
                    // reports ERROR_SAVING; an empty filename skips saving without an error.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist expanded;
                    // The service-wide cancel flag is checked before expanding, and the expander's
                    // own flag after it returns.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        expanded = null;
                        return;
                    } else {
                        expanded = expandPlaylist(current, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
                    }
                    if (expanded != null) {
                        // Broadcast expanded playlist and save to local storage if "save after expanding" specified
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion; the
                        // broadcast that follows replaces loadedPlaylist with the expanded one.
                        AudioService.onPlaylistExpanded(current);
                        broadcastPlaylistExpanded(expanded);
                        // Saving runs after the EXPANDED broadcast, so receivers see the expansion
                        // first, then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // An expand request made before any playlist is current ends here, with
                    // neither filename nor id in the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE the currently loaded play-list to local storage
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; with none, or with no filename, savePlaylist
                // sets ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /*====================
     * Class constants
     *====================*/

    private static final long DEFAULT_MAX_PLAYLIST_AGE = 1000 * 60 * 60 * 24; // 1 day in millisecs
    /**
     * Static fields initialise in textual order; getActionPrefix returns a literal, so the prefix
     * is ready for the concatenations below.
     */
    private static final String ACTION_PREFIX = getActionPrefix();
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd.PlaylistManager";
    /**
     * The same key that readStatus reads as a literal.
     */
    private static final String STATUS_KEY = "STATUS";
    // Actions of the broadcasts sent by this service
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Each broadcast action is ACTION_PREFIX + "broadcast." + a name, for example the prefix
     * followed by broadcast.PLAYLIST_LOADED.
     */
    private static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Request actions share ACTION_PREFIX but use "action.", so they never equal a broadcast
     * action.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * Extras use their own package-plus-PlaylistManager namespace, separate from ACTION_PREFIX.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_PLAYLIST_AGE = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.STATUS";

    /*====================
     * Utility methods
     *====================*/

    /**
     * Save a playlist to local storage
     */
    private void savePlaylist(final Playlist playlist, final String saveAs) {
        // With no playlist or no target name the status becomes ERROR_SAVING and an error is
        // broadcast; a null name leaves the filename extra out.
        if (playlist == null || saveAs == null || "".equals(saveAs)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveAs, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The save goes through a loader built from the playlist and stored in loadTask, which is
        // why onDestroy spares loadTask while the status is SAVING.
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask == null) {
            return;
        }
        try {
            // Status becomes SAVED only if save returns without an IOException.
            loadTask.save(this, saveAs);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(saveAs);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveAs, null);
        }
    }

    /**
     * Load a playlist from local storage
     */
    private Playlist loadPlaylist(final String loadFrom, final long maxAge) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask == null) {
            return playlist;
        }
        try {
            // The time is taken before load, so time spent loading does not count toward the age.
            final long now = System.currentTimeMillis();
            loadTask.load(this, loadFrom);
            // A cancelled or failed loader returns null without touching the status, which stays
            // LOADING.
            if (loadTask.isCancelled() || loadTask.isFailed()) {
                return playlist;
            }
            // Example: with maxAge 86,400,000 (one day) and a file stamped two hours before now,
            // age is 7,200,000 and the result is FRESH; stamped two days before, it is STALE. A
            // timestamp later than now gives a negative age and counts as STALE unless maxAge <=
            // 0.
            final long age = now - loadTask.timestamp;
            if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                // getPlaylist continues on the same loader after load. FRESH is set only if
                // it returns without an IOException.
                playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } else {
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Expand a grouped playlist into individual tracks.
     * The files, titles, descriptions and track types of the tracks are loaded from
     * string array resources.
     */
    private Playlist expandPlaylist(final Playlist playlist, final int filesResId, final int titlesResId,
                                    final int descriptionsResId, final int trackTypesResId) {
        // Returns null when there is no playlist or no Resources.
        Playlist expanded = null;
        if (playlist == null) {
            return expanded;
        }
        final Resources resources = getResources();
        if (resources == null) {
            return expanded;
        }
        // The expander is stored in expandTask before any resources are read, so a CANCEL arriving
        // from here on can reach it.
        expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
        if (expandTask == null) {
            return expanded;
        }
        final String[] files = resources.getStringArray(filesResId);
        final String[] titles = resources.getStringArray(titlesResId);
        final String[] descriptions = resources.getStringArray(descriptionsResId);
        final String[] trackTypes = resources.getStringArray(trackTypesResId);
        // Copy the playlist details to the expanded playlist
        expandTask.author = playlist.author;
        expandTask.description = playlist.description;
        expandTask.imageUrl = playlist.imageUrl;
        expandTask.link = playlist.link;
        expandTask.activityClassName = playlist.activityClassName;
        // File and information about each track are loaded from string arrays specified when the service is started
        expanded = expandTask
                .addTracks(files, titles, descriptions, trackTypes)
                .build();
        return expanded;
    }

    /**
     * Sets the volatile field for this instance's own reads (onDestroy, broadcast extras) and
     * persists the name for the static readStatus helpers.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows, and a receiver calling readStatus sees it.
                editor.commit();
            }
        }
    }

    /*====================
     * Broadcast methods
     *====================*/

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Published before sending, so a receiver calling getCurrentPlaylist() on this broadcast
        // gets this playlist.
        Podcast_1604905530_b0e71dfbfd_PlaylistManager.loadedPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        // Only the id travels in the intent. Receivers reach the playlist itself through
        // getCurrentPlaylist().
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As with the loaded broadcast, the expanded playlist becomes current before sending, so
        // receivers get it from getCurrentPlaylist.
        Podcast_1604905530_b0e71dfbfd_PlaylistManager.loadedPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name, which tells receivers which operation ended and how, for
     * example CANCELLED_EXPANDING; filename and id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
