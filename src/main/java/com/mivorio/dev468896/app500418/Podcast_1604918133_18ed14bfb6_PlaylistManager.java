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
 * IntentService that runs LOAD, EXPAND and SAVE on one worker thread, one intent at a time.
 * Progress is written to shared preferences so other classes can query it through the static
 * getters. Results go out as local broadcasts.
 */
public class Podcast_1604918133_18ed14bfb6_PlaylistManager extends IntentService {

    /**
     * The status saved under this name is the only state the static queries can see. The status
     * field belongs to the running instance.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.action.CANCEL";

    // Used to specify the playlist file (path + name) to load.
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

    // Used to specify how old a cached version of the playlist may be before we consider it too
    // old to use. This value is only needed for the PlaylistManager.ACTION_LOAD command.
    // Values:
    //      0                       No age limit
    //      > 0                     Max age in milliseconds
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Used to specify the resource ID of the array of audio files for the
    // PlaylistManager.ACTION_EXPAND command.
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";

    // Used to specify the resource ID of the array of audio file titles for the
    // PlaylistManager.ACTION_EXPAND command.
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";

    // Used to specify the resource ID of the array of audio file descriptions for the
    // PlaylistManager.ACTION_EXPAND command.
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    // Used to specify the resource ID of the array of audio file track types for the
    // PlaylistManager.ACTION_EXPAND command.
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Used to specify whether the playlist should be saved after being expanded.
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // A playlist status passed with the ERROR and PLAYLIST_NOT_LOADED broadcasts.
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    // A playlist ID that can be passed with the ERROR broadcast.
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    // Playlist LOADED broadcast action.
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_LOADED";

    // Playlist NOT LOADED broadcast action.
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    // Playlist EXPANDED broadcast action.
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // Playlist SAVED broadcast action.
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // Playlist error action. Broadcast after an error, including one where the
    // user manually cancels the action by stopping the service.
    private static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.ERROR";
    
    /**
     * Static, so it outlives each service instance. EXPAND and SAVE work on it, so a LOAD or
     * setCurrentPlaylist() must come first.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand() and onDestroy() cancel these on the main thread while
     * onHandleIntent() runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent. Nothing in this class clears it, so it holds for the rest of
     * this instance's work.
     */
    private volatile boolean cancelled;

    // Local broadcast channel. Using this instead of Context.sendBroadcast(), which all components
    // can receive, improves security because apps other than ours can't listen for these messages.
    private LocalBroadcastManager broadcaster;

    // Used to set the status so the playlist manager can be queried.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast_1604918133_18ed14bfb6_PlaylistManager() {
        super("Podcast_1604918133_18ed14bfb6_PlaylistManager");
    }


    /**
     * Gets a reference to the shared preferences for this class. If preferences do not exist,
     * they're created.
     *
     * @param context Context
     * @return SharedPreferences
     */
    private static SharedPreferences getPreferences(ContextWrapper context) {
        // Get the app's shared preferences
        return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    } // getPreferences()

    /**
     * Creates an intent that loads the given playlist file without an age limit.
     *
     * @param context Context
     * @param filename String
     * @return Intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit component, so only this service receives the intent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604918133_18ed14bfb6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 means no age limit. Without this extra, onHandleIntent() falls back to 24 hours.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    } // createLoadIntent()

    /**
     * Returns status for the specified context; that is current status of the playlist manager
     * service. This is a static function that allows view code to query the status of the playlist
     * manager anytime. For example, whether it is idle, loading a playlist, expanding a playlist,
     * etc.
     *
     * @param context ContextWrapper
     * @return PlaylistStatus
     * @see PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN until some instance has saved a status.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            String temp = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            // The stored string is always written from name() in saveStatus(), so valueOf() maps
            // it back to the same constant.
            status = PlaylistStatus.valueOf(temp);
        }
        return status;
    } // readStatus()

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    } // isLoadingOrExpanding()

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    } // isExpanding()

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    } // isSavingOrExpanding()

    /**
     * Loads the playlist from the given file. Returns null if it can't be loaded or if it is
     * older than the given maximum age.
     * @param playlistFile String
     * @param maxAgeMillisecs long
     * @return Playlist
     */
    private Playlist loadPlaylist(String playlistFile, long maxAgeMillisecs) {
        // Assigned to the field before loading starts, so a cancel on the main thread can reach it
        // mid-load.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            Playlist playlist = null;
            PlaylistStatus errorStatus;
            try {
                // Taken before load() runs, so the time spent loading does not count towards the
                // age.
                long currentSystemTimeMillis = System.currentTimeMillis();
                loader.load(this, playlistFile);

                // No status is set here. onHandleIntent() reports the cancellation from
                // loader.isCancelled().
                if (loader.isCancelled() || loader.isFailed()) {
                    // Loader was cancelled or an internal error occured. Just return null.
                    return playlist;
                }

                // Example: now 1,000,000 and timestamp 400,000 gives an age of 600,000 ms, well
                // inside a 24-hour limit of 86,400,000.
                long ageMillisecs = currentSystemTimeMillis - loader.timestamp;

                // A negative age (timestamp later than now) also counts as stale, but only when a
                // limit is set. With a limit of 0, any age is accepted.
                if ( maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) ) {
                    // The playlist data is too old.
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                // Create the playlist from the loaded data and return it.
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before onHandleIntent() sends the LOADED broadcast.
                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            }
            catch (FileNotFoundException e) {
                // A missing file gets its own status so NOT_LOADED receivers can tell it apart
                // from a read error.
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            // The status field set here becomes EXTRA_STATUS in the NOT_LOADED broadcast.
            setStatus(errorStatus);
        }
        return null;
    } // loadPlaylist()

    /**
     * Shared start of the action strings. The extra keys use a different prefix and do not begin
     * with this one.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.";
    }

    /**
     * Sets the currently active playlist. Useful to pass the playlist to the
     * playlist manager without actually requiring it to be loaded by the loader.
     *
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Changes neither the status nor sends any broadcast.
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to local storage. Sets status to PlaylistStatus.ERROR_SAVING
     * if the save can't be completed.
     *
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename or a null playlist ends as ERROR_SAVING. A null filename is
        // left out of the broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {

            setStatus(PlaylistStatus.SAVING);
            
            // The loader wraps the playlist for writing. While the status is SAVING, onDestroy()
            // does not cancel it.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    } // savePlaylist()

    /**
     * commit() writes synchronously, so the status is stored before the next step or broadcast
     * runs.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getPreferences(this);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    } // saveStatus()

    /**
     * Always call this before a broadcast that carries EXTRA_STATUS, since that extra reads this
     * field.
     */
    private void setStatus(PlaylistStatus status) {
        // Set the status. Used by the service to determine it's current status.
        this.status = status;
        
        // Save the status so it is accessible by other classes.
        saveStatus(STATUS_KEY, status);
    } // setStatus()

    private void broadcastPlaylistSaved(String playlistFile) {
        // Send a broadcast message
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);

        // Category must be DEFAULT or the broadcast receiver won't receive the broadcast
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, playlistFile);

        broadcaster.sendBroadcast(intent);
    } // broadcastPlaylistSaved()

    private void broadcastError(String playlistFile, String playlistId) {
        // Send a broadcast message
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);

        // Category must be DEFAULT or the broadcast receiver won't receive the broadcast
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reads the status field, so setStatus() must come before this call.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (playlistFile != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFile);
        }
        
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    } // broadcastError()

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    } // getCurrentPlaylist()

    @Override
    public void onCreate() {
        // Every broadcast helper uses the broadcaster, so it must be set here before any intent is
        // handled.
        super.onCreate();
        // Use the local broadcaster, it is more efficient and more secure
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Cancel the loading/expanding process, if possible
        if (status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    } // onDestroy()

    /**
     * Runs on the worker thread. A null intent or an unknown action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Resources resources;
        String action;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        String playlistFile;
        Playlist playlist;

        if (intent != null) {
            action = intent.getAction();
            
            if ( ACTION_LOAD.equals(action) ) {
                // Set status so the playlist manager can be queried while loading
                setStatus(PlaylistStatus.LOADING);

                playlistFile = intent.getStringExtra(EXTRA_FILENAME);
                // Default of 24 * 60 * 60 * 1000 = 86,400,000 ms applies only when the extra is
                // absent.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (playlistFile == null || "".equals(playlistFile)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFile, null);
                } else {

                    playlist = loadPlaylist(playlistFile, maxAgeMillisecs);

                    // Check whether the loading was cancelled
                    if (cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFile, null);
                    } else if (playlist != null) {
                        // Send a broadcast message
                        if (playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);

                            // Category must be DEFAULT or the broadcast receiver won't receive the broadcast
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // currentPlaylist is replaced only on a successful load, so EXPAND
                            // uses the last one loaded.
                            currentPlaylist = playlist;
                            String playlistId = playlist.id;

                            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Sent for STALE, NOT_FOUND or ERROR_LOADING. If the loader itself
                        // reported failure, the status is still LOADING.
                        intent = new Intent();
                        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(EXTRA_STATUS, status.name());
                        intent.putExtra(EXTRA_FILENAME, playlistFile);
                        broadcaster.sendBroadcast(intent);
                    }
                }
            }
            
            else if ( ACTION_EXPAND.equals(action) ) {
                // Set status so the playlist manager can be queried while expanding
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot of the static playlist. Without one, EXPAND ends as ERROR_EXPANDING
                // with no playlist ID.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;

                    // Get the resource IDs of the arrays the playlist is expanded with
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    playlistFile = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, and savePlaylist() then reports
                    // ERROR_SAVING.
                    boolean savePlaylist = !"".equals(playlistFile) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The expanded playlist; stays null if the expansion can't be done
                    playlist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        if (sourcePlaylist != null) {
                            resources = this.getResources();
                            if (resources != null) {
                                // Expand the playlist

                                this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                                if (this.expander != null) {

                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Copy the playlist settings to the expander
                                    expander.imageUrl = sourcePlaylist.imageUrl;
                                    expander.link = sourcePlaylist.link;
                                    expander.description = sourcePlaylist.description;
                                    expander.author = sourcePlaylist.author;
                                    expander.activityClassName = sourcePlaylist.activityClassName;

                                    playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Checked before success, so a cancel during addTracks() reports
                    // CANCELLED_EXPANDING even if a playlist came back.
                    if (this.expander != null && this.expander.isCancelled()) {
                        // The expansion was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the source playlist, not the expanded one.
                        AudioService.onPlaylistExpanded(sourcePlaylist);

                        if (playlist != null) {
                            // Send a broadcast message
                            intent = new Intent();
                            intent.setAction(ACTION_PLAYLIST_EXPANDED);

                            // Category must be DEFAULT or the broadcast receiver won't receive the broadcast
                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Later SAVE intents write the expanded playlist.
                            currentPlaylist = playlist;

                            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(intent);
                        }

                        // The status moves EXPANDED, then SAVING, then SAVED or ERROR_SAVING, and
                        // the EXPANDED broadcast goes out before the save.
                        if (savePlaylist) {
                            savePlaylist(playlist, playlistFile);
                        }
                    } else {
                        // The playlist couldn't be expanded
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            
            else if ( ACTION_SAVE.equals(action) ) {
                // With no current playlist, savePlaylist() replaces this with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            
            else if ( ACTION_CANCEL.equals(action) ) {
                // Do nothing, the cancelled flag should have already been set.
            }
        }
    } // onHandleIntent()

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        
        if (intent != null) {
            action = intent.getAction();
            // Handled here on the main thread because a queued CANCEL would reach onHandleIntent()
            // only after the running job ends.
            if (ACTION_CANCEL.equals(action)) {

                // Cancel the operation
                cancelled = true;
                
                // Cancel the loader/expander
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // Stop this service
                stopSelf();
            }
        }

        // The intent is still queued, so CANCEL also reaches onHandleIntent() as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

} // PlaylistManager
