/*
 * Runs playlist work on the IntentService's single worker thread: load requests read a saved
 * playlist file and check its age, expand requests build a full playlist from string-array
 * resources, and save requests write the current playlist back to a file. Each step records a
 * PlaylistStatus in a field and in private shared preferences, so the static helpers can report
 * progress from other components without a service instance. Results go out as local broadcasts
 * carrying the filename and playlist id. The last loaded or expanded playlist is kept in a static
 * field shared across instances. Cancel requests skip the queue in onStartCommand, mark the active
 * loader and expander cancelled, and stop the service.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604925797_bf2138a16a_PlaylistManager extends IntentService {

    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.";
    }

    /**
     * These broadcasts go through LocalBroadcastManager, so only receivers registered in this
     * app's process get them.
     */
    public static final String PlaylistExpandedBroadcastAction =
        getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String PlaylistSavedBroadcastAction =
        getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String PlaylistLoadedBroadcastAction =
        getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String PlaylistNotLoadedBroadcastAction =
        getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ErrorBroadcastAction =
        getActionPrefix() + "broadcast.ERROR";
    /**
     * ErrorExtra_Filename and PlayListExtra_Filename use the same key string, as do the two
     * playlist id extras, so a receiver can read either constant from any of these broadcasts.
     */
    public static final String ErrorExtra_Status =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String ErrorExtra_Filename =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String ErrorExtra_PlaylistId =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String PlayListExtra_Filename =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String PlaylistExtra_PlaylistId =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    // Constant used when loading the current playlist:
    // Files less than or equal to this age are used and older files are not used.
    public static final long MAXIMUM_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * onHandleIntent dispatches on these request actions, except ACTION_CANCEL, which takes effect
     * in onStartCommand.
     */
    private static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";
    private static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";

    /**
     * The four resource id extras name string-array resources read during expansion.
     */
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * A private preferences file holds the last status under STATUS_PREF, so other components can
     * read it through readStatus.
     */
    private static final String STATUS_PREFS_NAME =
            "com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager";
    private static final String STATUS_PREF = "STATUS";

    /**
     * This field is static, so the playlist outlives the service instance, which an IntentService
     * stops once its queue is empty. It is replaced on each successful load or expansion.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled; // Set when a cancel request arrives
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    public Podcast_1604925797_bf2138a16a_PlaylistManager() {
        super("Podcast_1604925797_bf2138a16a_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the playlist from the
     * given file, regardless of the file's age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604925797_bf2138a16a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Disregard age
        return intent;
    }

    /**
     * Returns a playlist only when loading succeeds and the file is fresh enough. Otherwise it
     * returns null and leaves status STALE, NOT_FOUND or ERROR_LOADING, or leaves it unchanged
     * when the loader reports cancelled or failed. A maxAgeMillisecs of zero or less accepts any
     * age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the time spent loading does not count
                // toward the file's age.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() &&
                    !loader.isFailed()) {
                    // Example: with the 24 h default, a file stamped 25 h ago gives 90,000,000 ms,
                    // which is above 86,400,000, so status becomes STALE. A negative age, meaning
                    // a timestamp after currentTime, is also rejected unless the limit is zero or
                    // less.
                    long loadedAge = currentTime - loader.timestamp;
                    if (maxAgeMillisecs <= 0 ||
                        (loadedAge >= 0 &&
                         loadedAge <= maxAgeMillisecs)) {
                        // Create the playlist from the loaded file
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Cache a copy of the playlist in the audio service
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers
                // can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }

    /**
     * Reads the service status stored in the shared preferences.
     * @return The service's status
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        // A missing preferences file or a missing key yields UNKNOWN. A stored name that is not a
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = cw.getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);

        if (statusPrefs != null &&
            statusPrefs.contains(STATUS_PREF))
            currentStatus = PlaylistStatus.valueOf(statusPrefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));

        return(currentStatus);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED on success. A null playlist, a null or
     * empty filename, or an IOException all end as ERROR_SAVING, with an error broadcast carrying
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null &&
            filename != null &&
            !"".equals(filename)) {
            // While the status is SAVING, onDestroy leaves this loader running.
            setStatus(PlaylistStatus.SAVING);
            // The loader is built around the playlist only for writing. It is stored in the field
            // so a cancel request can reach it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the service status and stores it in the shared preferences,
     * where it can be read with the getter method above.
     * @param newStatus     The service's status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field supplies the status extra in broadcasts, while the stored preference is what
        // the static helpers read.
        status = newStatus;
        writeStatusPref(STATUS_PREF, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Broadcast saved playlist
        Intent intent = new Intent();
        intent.setAction(PlaylistSavedBroadcastAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This uses the error filename key, whose string matches PlayListExtra_Filename.
        intent.putExtra(ErrorExtra_Filename, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void writeStatusPref(String prefName, PlaylistStatus newStatus) {
        SharedPreferences statusPrefs = getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor prefsEditor = statusPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(prefName, newStatus.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the following broadcast is sent.
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        // Broadcast error status
        Intent intent = new Intent();
        intent.setAction(Podcast_1604925797_bf2138a16a_PlaylistManager.ErrorBroadcastAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status the caller set just before, such as ERROR_SAVING or
        // CANCELLED_LOADING.
        intent.putExtra(ErrorExtra_Status, status.name());
        if (filename != null)
            intent.putExtra(ErrorExtra_Filename, filename);
        if (playlistId != null)
            intent.putExtra(ErrorExtra_PlaylistId, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Gets the last (static) instance of the playlist loaded and/or expanded.
     * @return The current playlist, either in un-expanded (raw) form, or expanded.
     */
    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    /**
     * This check and the two after it read the stored preference rather than the field, so they
     * work from any component that has a ContextWrapper.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        boolean loadingOrExpanding = false;

        PlaylistStatus currentStatus = readStatus(cw);
        if (currentStatus == PlaylistStatus.LOADING ||
            currentStatus == PlaylistStatus.EXPANDING )
            loadingOrExpanding = true;

        return(loadingOrExpanding);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        boolean savingOrExpanding = false;

        PlaylistStatus currentStatus = readStatus(cw);
        if (currentStatus == PlaylistStatus.SAVING ||
            currentStatus == PlaylistStatus.EXPANDING )
            savingOrExpanding = true;

        return(savingOrExpanding);
    }

    static boolean isExpanding(ContextWrapper cw) {
        boolean expanding = false;

        PlaylistStatus currentStatus = readStatus(cw);
        if (currentStatus == PlaylistStatus.EXPANDING )
            expanding = true;

        return(expanding);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The broadcaster must be set before any intent is handled, since every broadcast goes
        // through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless saving, cancel a loader or expander that is still busy
        if (status != PlaylistStatus.SAVING &&
            loader != null &&
            (loader.isPending() ||
             loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null &&
            (expander.isPending() ||
             expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                final String in_filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 h when the extra is absent. createLoadIntent always passes 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MAXIMUM_PLAYLIST_AGE_MILLISECS);
                Playlist playlist;

                // LOADING is stored before the filename check, so isLoadingOrExpanding reports
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                if (in_filename != null &&
                    !"".equals(in_filename))
                    playlist = loadPlaylist(in_filename, maxAgeMillisecs);
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(in_filename, null);
                    return;
                }

                // A set cancelled flag, or a cancelled loader or expander from this or an earlier
                // request, ends as CANCELLED_LOADING even when a playlist was loaded.
                if ( cancelled ||
                    (loader != null &&
                    loader.isCancelled()) ||
                    (expander != null &&
                    expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError( in_filename, null);
                } else if (playlist != null) {
                    // Broadcast loaded playlist
                    if (playlist != null) {
                        intent = new Intent();
                        intent.setAction(PlaylistLoadedBroadcastAction);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is published before broadcasting, so receivers calling
                        // getCurrentPlaylist see it.
                        currentPlaylist = playlist;
                        intent.putExtra(PlayListExtra_Filename, in_filename);
                        intent.putExtra(PlaylistExtra_PlaylistId, playlist.id);
                        broadcaster.sendBroadcast(intent);
                    }
                } else {
                    // Broadcast unable to load playlist:
                    intent = new Intent();
                    intent.setAction(PlaylistNotLoadedBroadcastAction);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(ErrorExtra_Status, status.name());
                    intent.putExtra(PlayListExtra_Filename, in_filename);
                    broadcaster.sendBroadcast(intent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on currentPlaylist, so a load or setCurrentPlaylist must come
                // first. Without one, the request ends as ERROR_EXPANDING with no id.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;

                    // Each extra names a string-array resource, and the four arrays are passed to
                    // addTracks side by side.
                    final int filesRID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesRID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsRID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesRID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string check, so saving then relies on
                    // savePlaylist rejecting null and reporting ERROR_SAVING.
                    boolean savePlaylist =  !"".equals(filename) &&
                                             intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this request started stops it before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesRID);
                                final String[] titles = resources.getStringArray(titlesRID);
                                final String[] descriptions = resources.getStringArray(descriptionsRID);
                                final String[] trackTypes = resources.getStringArray(trackTypesRID);

                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                expander.link = playlist.link;
                                expander.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during addTracks or build is checked first, so a partly built
                    // result is discarded.
                    if (expander != null &&
                        expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Cache a copy of the playlist in the audio service
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            // Broadcast expanded playlist
                            intent = new Intent();
                            intent.setAction(PlaylistExpandedBroadcastAction);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the raw one, so later saves and
                            // getCurrentPlaylist use it.
                            currentPlaylist = expandedPlaylist;
                            intent.putExtra(PlaylistExtra_PlaylistId, expandedPlaylist.id);
                            broadcaster.sendBroadcast(intent);
                        }

                        // Saving runs after the broadcast on the same worker thread and sets its
                        // own status and broadcast.
                        if (savePlaylist)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current, raw or expanded. A null playlist ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Handles cancel requests at once, before they reach the worker thread.
     * @param intent    The intent to start the service
     * @param flags     Start flags
     * @param startId   Start id
     * @return The result of the superclass
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here rather than queued,
        // so that they can stop the work that is running
        if (intent != null) {
            // onStartCommand runs on the main thread, so this reaches a loader or expander the
            // worker thread is busy with.
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Stop any loading or expanding and stop the service
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf with no start id stops the service even if intents are still queued,
                // and onDestroy then cancels any work still running.
                stopSelf();
            }
        }
        // The superclass still queues the cancel intent, and it reaches onHandleIntent, where it
        // has no effect.
        return(super.onStartCommand(intent, flags, startId));
    }
}
