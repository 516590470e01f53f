package com.mivorio.dev468896.app500418;

import android.annotation.SuppressLint;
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604918531_c29de0a39f_PlaylistManager extends IntentService {

    /**
     * Also the SharedPreferences file name used by readStatus and putStatusPref, so both must keep
     * using this constant. BCAST_PREFIX holds the same string.
     */
    public final static String LOAD_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager";
    private final static String ACTION_LOAD = LOAD_PREFIX + ".action.LOAD";
    private final static String ACTION_EXPAND = LOAD_PREFIX + ".action.EXPAND";
    private final static String ACTION_SAVE = LOAD_PREFIX + ".action.SAVE";
    private final static String ACTION_CANCEL = LOAD_PREFIX + ".action.CANCEL";
    /**
     * Extra keys use a different prefix from the action names, so senders and receivers must use
     * these constants rather than building the strings themselves.
     */
    private final static String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    private final static String BCAST_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager";
    public final static String BCAST_PLAYLIST_LOADED = BCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public final static String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public final static String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public final static String BCAST_PLAYLIST_SAVED = BCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public final static String BCAST_ERROR = BCAST_PREFIX + ".broadcast.ERROR";

    // The current Playlist, shared with other classes
    private static Playlist sCurrentPlaylist = null;


    // Various objects that interact with the state of this object.
    private LocalBroadcastManager broadcaster;
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing in this class resets this flag. Once a CANCEL arrives, every later LOAD or EXPAND
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelRequested;

    /**
     * Convenience method to read the last known Audio Playlist status.
     *
     * @param ctx  the Context wrapper
     * @return the last PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // Returns UNKNOWN when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(LOAD_PREFIX, Context.MODE_PRIVATE);
        if (null != sharedPrefs && sharedPrefs.contains("STATUS")) {
            // The key "STATUS" must match the one setStatus writes. A stored string that is not a
            // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
            result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Convenience method to know whether the Playlist is EXPANDING.
     *
     * @param ctx  the Context wrapper
     * @return true if EXPANDING, false otherwise
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Convenience method to know whether the Playlist is either LOADING or EXPANDING.
     *
     * @param ctx  the Context wrapper
     * @return true if either LOADING or EXPANDING, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Convenience method to know whether the Playlist is either SAVING or EXPANDING.
     *
     * @param ctx  the Context wrapper
     * @return true if either SAVING or EXPANDING, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Generates a LOAD Intent for the specified Playlist filename.
     *
     * @param ctx  the Context wrapper
     * @param filename  the string filename
     * @return Intent
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any
        // age is accepted. The 24-hour default in onHandleIntent applies only when this extra is
        // absent.
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Podcast_1604918531_c29de0a39f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the prefix of the names used by this service.
     */
    public static String getActionPrefix() {
        // Includes the trailing dot, for example LOAD_PREFIX + "." + "KEY".
        return LOAD_PREFIX + ".";
    }

    /**
     * Returns the current Playlist.
     * @return Playlist or null
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }


    /**
     * Explicitly sets the static Playlist.
     */
    static void setCurrentPlaylist(Playlist loadTask) {
        // This static is shared without locking. The worker thread also replaces it in
        // broadcastLoaded and after an expansion.
        Podcast_1604918531_c29de0a39f_PlaylistManager.sCurrentPlaylist = loadTask;
    }

    /**
     * Default constructor needs to provide a specific name for this
     * IntentService instance.
     */
    public Podcast_1604918531_c29de0a39f_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Podcast_1604918531_c29de0a39f_PlaylistManager");
    }

    /**
     * Sets up the local broadcaster.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * If a task is in progress (not SAVING, cancels LOADING or cancels EXPANDING),
     * this kills the task.
     */
    @Override
    public void onDestroy() {
        // A running save is left alone so the write can finish. Only loads and expansions are
        // cancelled here.
        if (status != PlaylistStatus.SAVING) {
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle an Intent asking for this Playlist to load, expand, or save itself. Retrieves any
     * Extras for the request, and makes the request.
     * <p>
     * The LOAD Intent action can be made with Extras: <ul>
     *     <li>EXTRA_FILENAME</li>
     * </ul>
     * The EXPAND Intent action can be made with Extras (there are MANY, this is just the KEY ones): <ul>
     *     <li>EXTRA_FILES_RES_ID</li>
     *     <li>EXTRA_TITLES_RES_ID</li>
     *     <li>EXTRA_DESCRIPTIONS_RES_ID</li>
     *     <li>EXTRA_TRACK_TYPES_RES_ID</li>
     *     <li>EXTRA_FILENAME</li>
     * </ul>
     * The SAVE Intent action can be made with Extras:<ul>
     *     <li>EXTRA_FILENAME</li>
     * </ul>
     * </p>
     *
     * @param intent  the intent describing the task to perform
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored.
        if (intent != null) {

            final String action = intent.getAction();

            // LOAD an Playlist from the filesystem.
            if (ACTION_LOAD.equals(action)) {

                // Display a "LOADING..." status
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours, used when the caller supplies no max age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                // A null or empty filename gives ERROR_LOADING. broadcastError leaves out a null
                // filename.
                if (null != filename && !"".equals(filename)) {

                    final Playlist result = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns. A cancelled request then
                    // gets CANCELLED_LOADING and an ERROR broadcast even if a playlist was read.
                    if (!cancelRequested && (loadTask == null || !loadTask.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        // On null, the NOT_LOADED broadcast carries whatever status loadPlaylist
                        // left behind, such as STALE or NOT_FOUND.
                        if (result != null) {
                            // Playlist was successfully loaded.
                            // broadcast.
                            broadcastLoaded(filename, result);
                        } else {
                            // Playlist could not be loaded
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        // Playlist loading cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Tried to load a null or empty Playlist filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

                // EXPAND an Playlist in memory.
            } else if (ACTION_EXPAND.equals(action)) {

                // Display an "EXPANDING..." status
                setStatus(PlaylistStatus.EXPANDING);

                // A local snapshot keeps the playlist fixed for this request if the static is
                // replaced meanwhile.
                final Playlist currentPlaylist = sCurrentPlaylist;

                if (currentPlaylist != null) {
                    // All four resource ids default to 0, which is not a valid resource, so
                    // getStringArray would throw. Callers must supply every one.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean tempBool = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A null filename passes this check. savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = tempBool && !"".equals(filename);

                    Playlist result = null;
                    if (cancelRequested) {
                        // Cancelled before we got started
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {

                            // The expander is stored in the field before expand runs, so a CANCEL
                            // from onStartCommand can reach it.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {

                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copy the properties from the currentPlaylist
                                expander.title = currentPlaylist.title;
                                expander.author = currentPlaylist.author;
                                expander.description = currentPlaylist.description;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                expander.activityClassName = currentPlaylist.activityClassName;

                                // Title, author, description and image are copied first so the
                                // resulting playlist carries them.
                                result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is tested before the result, so a cancelled expansion is
                    // reported as cancelled even if expand returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // The playlist expansion was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    } else if (result != null) {
                        // AudioService is handed the snapshot taken before expansion. The static
                        // switches to result only after that call.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Hand the playlist over to the AudioService
                        AudioService.onPlaylistExpanded(currentPlaylist);

                        if (result != null) {
                            // Broadcast the EXPANDED playlist
                            Intent broadIntent = new Intent();
                            broadIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                            broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static is set before the broadcast, so receivers calling
                            // getCurrentPlaylist see the expanded playlist.
                            sCurrentPlaylist = result;

                            broadIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcaster.sendBroadcast(broadIntent);
                        }

                        // If desired, save the newly expanded playlist to disk!
                        if (saveAfterExpanding) {
                            // Saving moves the status on to SAVING and then SAVED or ERROR_SAVING,
                            // so EXPANDED does not remain the stored status.
                            savePlaylist(result, filename);
                        }
                    } else {
                        // The playlist expansion was an ERROR
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    }
                } else {
                    // There is no Playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

                // SAVE an Playlist to the filesystem
            } else if (ACTION_SAVE.equals(action)) {
                // Display an "SAVING..." status
                setStatus(PlaylistStatus.SAVING);

                final Playlist currentPlaylist = sCurrentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // savePlaylist itself turns a null playlist or a null or empty filename into
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so CANCEL takes effect at once
     * instead of waiting behind work already queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag covers work that has not yet created its loader or expander.
                cancelRequested = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service even while other requests are
                // queued.
                this.stopSelf();
            }

        }
        // The intent is still queued. CANCEL then reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Executes the PlaylistLoader code for opening the specified Playlist file, and returning the
     * saved Playlist. This method sets several status within the Audio PlaylistManager along the way.
     * @param filename the full path and filename
     * @param maxAge the maximum age allowable for a stale Playlist
     * @return the Playlist or null if not found, etc.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stored in the field so cancellation from onStartCommand and onDestroy can reach it.
        loadTask = new Playlist.PlaylistLoader();

        Playlist result = null;
        try {
            if (loadTask != null) {
                // The time is taken before load, so time spent loading does not count toward the
                // age.
                final long nowMillis = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (loadTask.isCancelled() || loadTask.isFailed()) {
                    // Nothing is loaded.
                } else {
                    final long ageMillis = nowMillis - loadTask.timestamp;
                    // A negative age, meaning a save time in the future, is also stale. Example:
                    // maxAge 86400000 with a save 25 h old gives ageMillis 90000000, so STALE. A
                    // maxAge of 0 or less skips the check.
                    if (maxAge > 0 && (ageMillis < 0 || ageMillis > maxAge)) {
                        // Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent checks for
                        // cancellation.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            // Couldn't find the Playlist file
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            // Couldn't load the Playlist for some other reason
            ioe.printStackTrace();
            // After this, result stays null and the caller broadcasts NOT_LOADED with
            // ERROR_LOADING.
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * Broadcast the LOADED Playlist to interested listeners using the Filename EXTRA
     * @param filename the filename that was loaded
     * @param result the loaded Playlist intended to be broadcast
     */
    private void broadcastLoaded(String filename, Playlist result) {
        if (result != null) {
            Intent broadIntent = new Intent();
            broadIntent.setAction(BCAST_PLAYLIST_LOADED);
            broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static is set before the broadcast so receivers can fetch the playlist by
            // reading it.
            sCurrentPlaylist = result;
            broadIntent.putExtra(EXTRA_FILENAME, filename);
            broadIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
            broadcaster.sendBroadcast(broadIntent);
        }
    }

    /**
     * Broadcast the NOT LOADED status to interested listeners using the Filename EXTRA
     * @param filename the filename that was attempted to be loaded
     */
    private void broadcastNotLoaded(String filename) {
        Intent broadIntent = new Intent();
        broadIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
        broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status names the most recent setStatus, which explains why the load failed.
        broadIntent.putExtra(EXTRA_STATUS, status.name());
        broadIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadIntent);
    }

    /**
     * Convenience method to broadcast an ERROR
     * @param filename the filename being processed
     * @param playlistId the id of the Playlist being processed
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadIntent = new Intent();
        broadIntent.setAction(BCAST_ERROR);
        broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // As with NOT_LOADED, the status tells receivers which operation failed.
        broadIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadIntent);
    }

    /**
     * Saves the specified Playlist to the specified File path.
     * @param playlist the Playlist to persist
     * @param filename the save path
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = false;
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // loadTask now holds the writer. onDestroy leaves it alone while the status is SAVING.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask != null) {
                try {
                    loadTask.save(this, filename);
                    ok = true;

                    // SAVED is set only after save returns without an exception.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        // Every rejected input and every IOException ends here with a single ERROR broadcast.
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Records the status in this class state and in Preferences for quick access later.
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first because the broadcasts read this.status, not the stored
        // preference.
        this.status = status;
        putStatusPref("STATUS", status);
    }

    /**
     * Broadcasts the SAVED state along with the FILENAME Extra for the persisted Playlist.
     * @param filename the name of the file where the Playlist was persisted
     */
    private void broadcastSaved(String filename) {
        Intent broadIntent = new Intent();

        broadIntent.setAction(BCAST_PLAYLIST_SAVED);
        broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadIntent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(broadIntent);
    }

    /**
     * General SharedPreferences method used to save status for any arbitrary key.
     * @param key the preference key
     * @param status the status to store
     */
    @SuppressLint("CommitPrefEdits")
    private void putStatusPref(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(LOAD_PREFIX, Context.MODE_PRIVATE);
        if (null != sharedPrefs) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                // commit writes synchronously, which happens on the worker thread because only
                // onHandleIntent paths call setStatus.
                editor.commit();
            }
        }
    }

}
