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

/**
 * IntentService that handles LOAD, EXPAND and SAVE intents one at a time on its worker thread.
 * Each step's status is also written to shared preferences, so the static readers work from other
 * components without a service instance. CANCEL is handled in onStartCommand instead.
 */
public class Podcast_1604918492_1ee17111ab_PlaylistManager extends IntentService {

    private static final String PACKAGE_NAME = "com.mivorio.dev468896.app500418";

    // Static Action Constants ---------------------------------------------------------------------

    private static final String ACTION_LOAD = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.action.CANCEL";

    public static final String ACTION_PLAYLIST_LOADED = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.ERROR";

    // Intent Extra Constants ----------------------------------------------------------------------

    private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default max age of a loaded playlist
    private static final long ONE_DAY_IN_MILLISECS = 86400000L;

    // Intent Builder Methods ----------------------------------------------------------------------

    static Intent createLoadIntent(Context context, String filename) {
        // Build load intent, a max age of 0 disables the age check
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604918492_1ee17111ab_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An explicit 0 overrides the one-day default that onHandleIntent applies when this extra
        // is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    // Constructor ---------------------------------------------------------------------------------

    public Podcast_1604918492_1ee17111ab_PlaylistManager() {
        // The name is used for the worker thread.
        super("Podcast_1604918492_1ee17111ab_PlaylistManager");
    }

    // Fields and Helper Methods -------------------------------------------------------------------

    // Local broadcaster to inform listeners of status changes
    private LocalBroadcastManager broadcaster;

    // Currently loaded playlist
    private static Playlist sCurrentPlaylist;

    // Preferences
    private static final String PREFERENCES_FILE_NAME = "com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager";
    /**
     * Preference key holding PlaylistStatus.name(). readStatus parses it with valueOf, so renaming
     * an enum constant makes an older stored value throw IllegalArgumentException.
     */
    private static final String STATUS = "STATUS";

    // Playlist status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Sets the playlist status and stores it in preferences
     *
     * @param status Playlist status
     */
    private void setStatus(PlaylistStatus status) {
        // Store status internally
        this.status = status;

        // Store status in preferences
        saveStatus(STATUS, status);
    }


    /**
     * Stores the playlist status in preferences
     *
     * @param key    Preference key
     * @param status Playlist status
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the stored status matches
                // the field before the next step runs.
                editor.commit();
            }
        }
    }


    /**
     * Used for both loading and saving. It is volatile because onStartCommand and onDestroy read
     * it on the main thread while the worker assigns it.
     */
    private volatile Playlist.PlaylistLoader loadTask;

    /**
     * Loads the playlist of tracks and returns the loaded playlist or null
     *
     * @param filename  Playlist filename
     * @param maxAgeMillis  Max age to refresh the playlist if it is older than this amount, 0s for an unlimited age
     * @return  Playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Load the playlist from device storage
        loadTask = new Playlist.PlaylistLoader();

        // Playlist to be returned
        Playlist playlist = null;

        if (loadTask != null) {
            // Playlist status
            final PlaylistStatus status;

            // Load the playlist from device storage
            try {
                // The time is taken before loading, so the age is measured from when the load
                // started.
                long timestamp = System.currentTimeMillis();

                loadTask.load(this, filename);

                // A cancelled or failed load returns null and leaves the status as the caller set
                // it.
                if (!loadTask.isCancelled()
                        && !loadTask.isFailed()) {
                    // Check playlist age
                    long playlistAge = timestamp - loadTask.timestamp;

                    // loadTask.timestamp is treated as a millisecond timestamp. A negative age counts
                    // as stale too. Example: with a max age of 86400000, an age of 90000000 is
                    // stale and an age of 1000 is fresh.
                    if (maxAgeMillis > 0
                            && (playlistAge < 0
                            || playlistAge > maxAgeMillis)) {
                        // Playlist is stale
                        setStatus(PlaylistStatus.STALE);
                        // Returning null makes onHandleIntent broadcast PLAYLIST_NOT_LOADED with
                        // status STALE.
                        return playlist;
                    }

                    // Playlist is fresh
                    playlist = loadTask.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is only told about fresh loads.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException e) {
                // The try block always returns, so the setStatus after the catches is reached only
                // on an exception.
                status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();

                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return playlist;
    }


    /**
     * Reads the playlist status from preferences
     *
     * @param contextWrapper Context wrapper
     * @return Playlist status
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Default playlist status
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Read status from preferences
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        if (sharedPrefs != null && sharedPrefs.contains(STATUS)) {
            // The contains check keeps UNKNOWN when nothing has been stored yet.
            status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Every ACTION_ constant above starts with this prefix; the EXTRA_ constants do not.
     */
    public static String getActionPrefix() {
       return PACKAGE_NAME + ".Podcast_1604918492_1ee17111ab.PlaylistManager.";
    }


    /**
     * Sets the current playlist
     *
     * @param playlist Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Set current playlist
        sCurrentPlaylist = playlist;
    }


    /**
     * Returns the current playlist
     *
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        // Static, so it outlives a service instance. It is replaced by a successful load or
        // expansion.
        return sCurrentPlaylist;
    }


    /**
     * These checks read the persisted status, not the volatile field, so they work without a
     * running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Saves the playlist to disk
     *
     * @param playlist Playlist
     * @param filename Playlist file name
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename skips the write and falls through to ERROR_SAVING with an error
        // broadcast.
        if (playlist != null && filename != null && !("").equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Task used to write the playlist to disk
            loadTask = new Playlist.PlaylistLoader(playlist);

            if (loadTask == null) {
                return;
            }

            // Save the playlist to disk
            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // The error broadcast carries ERROR_SAVING, because broadcastError reads the status field.
        broadcastError(filename, null);
    }


    /**
     * Broadcasts that the playlist was saved
     *
     * @param filename Playlist file name
     */
    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(ACTION_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(savedIntent);
    }


    /**
     * Broadcasts an error together with the current status
     *
     * @param filename   Playlist file name, may be null
     * @param playlistId Playlist ID, may be null
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read at broadcast time, so receivers get the status that caused the error.
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Volatile for the same cross-thread cancel access as loadTask.
     */
    private volatile Playlist.PlaylistExpander expandTask;

    // Flag set when a cancel action has been received
    private volatile boolean cancelled;


    @Override
    public void onCreate() {
        super.onCreate();

        // Set the broadcaster instance
        broadcaster = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // Cancel the load task if a save operation is not running
        if (status != PlaylistStatus.SAVING
                && loadTask != null
                && (loadTask.isPending()
                || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expandTask != null
                && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }

        super.onDestroy();
    }




    @Override
    protected void onHandleIntent(Intent intent) {
        // Check service intent extras
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is set before the filename is checked, so even an invalid request passes
            // through LOADING.
            if (ACTION_LOAD.equals(action)) {
                // PlaylistManager load action
                setStatus(PlaylistStatus.LOADING);

                // Load the playlist
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // One day is applied only when the extra is missing. createLoadIntent always sends
                // 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);

                if (filename != null && !("").equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after loading and wins over the result: a loaded
                    // playlist is discarded and sCurrentPlaylist stays unchanged.
                    if (cancelled
                            || (loadTask != null && loadTask.isCancelled())
                            || (expandTask != null && expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // Cancelled broadcast
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                             if (playlist != null) {
                                // Initiate playlist manager broadcast
                               Intent loadedIntent = new Intent();
                                loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set the current playlist
                                sCurrentPlaylist = playlist;

                                // Broadcast playlist loaded
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(loadedIntent);
                            }
                        }
                        else {
                            // Playlist broadcast
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
                            // LOADING when the loader reported failure.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                            broadcaster.sendBroadcast(notLoadedIntent);
                        }
                    }
               }
                else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // Error broadcast
                    broadcastError(filename, null);
                }

            }
            else if (ACTION_EXPAND.equals(action)) {
                // PlaylistManager expansion action
                setStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist
                Playlist expandedPlaylist = sCurrentPlaylist;
                Playlist playlist = null;
                String playlistId = null;

                if (expandedPlaylist != null) {
                    // Get the required playlist data from the intent extras
                    playlistId = expandedPlaylist.id;
                    // 0 is never a valid resource ID, so a missing extra makes getStringArray
                    // throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!("").equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before expansion skips the work entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Error broadcast
                        broadcastError(null, expandedPlaylist.id);
                        return;
                    }
                    else if (expandedPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Reference to expansion task in order to access the cancelled flag
                            expandTask = new Playlist.PlaylistExpander(expandedPlaylist.id, expandedPlaylist.title);

                            // Playlist expansion task should be created at this point
                            if (expandTask != null) {
                                // Get local file names, track titles, descriptions and track types as string arrays from resources
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(typesResId);

                                // Pass on the playlist data to the expansion task
                                Playlist.PlaylistExpander expander = expandTask;
                                // These fields are copied so that the expanded playlist keeps the
                                // source playlist's metadata.
                                expander.description = expandedPlaylist.description;
                                expander.imageUrl = expandedPlaylist.imageUrl;
                                expander.link = expandedPlaylist.link;
                                expander.activityClassName = expandedPlaylist.activityClassName;

                                // Expand the playlist, returns the expanded playlist or null in case of an error
                                playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation during expansion wins over any result the expander returned.
                    if (expandTask != null // Expansion task exists
                            && expandTask.isCancelled()) { // Check if cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Error broadcast
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {

                         setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (playlist != null) {
                            // Initiate playlist manager broadcast
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set the current playlist
                            sCurrentPlaylist = playlist;

                            // Broadcast playlist expanded
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(expandedIntent);
                        }

                        // The save sets SAVING, then SAVED or ERROR_SAVING, and sends its own
                        // broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                            return;
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Error broadcast
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // Reached when no playlist has been loaded, so playlistId is null in the
                    // broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Error broadcast
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // PlaylistManager save action
                setStatus(PlaylistStatus.SAVING);

                // Save the current playlist
                savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // PlaylistManager cancel action, handled in onStartCommand
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. This lets a
            // cancel reach the running work instead of waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                // PlaylistManager cancel action

                // Signal all tasks to cancel
                cancelled = true;

                // Move the load task into the cancelled state
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                // Cancel the expansion task
                if (expandTask != null) {
                    expandTask.cancel();
                }

                // Stop the service
                stopSelf();
            }
        }

        // The cancel intent is still queued and later reaches the empty branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
