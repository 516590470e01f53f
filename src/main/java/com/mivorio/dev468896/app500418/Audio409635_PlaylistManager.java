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
 * An {@link IntentService} subclass for loading, expanding and saving playlist files asynchronously.
 * See {@link #createLoadIntent(Context, String)} to create the intents needed to use this service.
 * Use {@link #setCurrentPlaylist(Playlist)} to set the current playlist.
 * Call {@link #getCurrentPlaylist()} to retrieve the current playlist in an Activity or Service.
 * Register a {@link BroadcastReceiver} for
 * {@link #getActionPrefix()} + "broadcast.PLAYLIST_LOADED",
 * {@link #getActionPrefix()} + "broadcast.PLAYLIST_NOT_LOADED", or
 * {@link #getActionPrefix()} + "broadcast.ERROR" to get notified about playlist state and errors.
 */
public class Audio409635_PlaylistManager extends IntentService {
    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered in this app's
     * process see them.
     */
    private LocalBroadcastManager broadcaster;
 
    // This is a cached reference to the object used when loading a playlist file.
    private volatile Playlist.PlaylistLoader loadTask;
    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read and
     * cancel it on the main thread.
     */
    private volatile Playlist.PlaylistExpander expandTask;
    
    // The playlist that is currently in use.
    private static Playlist sCurrentPlaylist;
    
    // The playlist manager's status.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // Set when a cancel request arrives so load or expand operations can be aborted.
    private volatile boolean cancelRequested;
    
    // Prefix of the broadcast action intents.
    private static String sBroadcastPrefix = "com.mivorio.dev468896.app500418.Audio409635.PlaylistManager.";
    
    private static final String sActionPrefix = "com.mivorio.dev468896.app500418.Audio409635.PlaylistManager.action.";
    
    private static final String sExtraPrefix = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    
    private static final String sBroadcastActionPrefix = "com.mivorio.dev468896.app500418.Audio409635.PlaylistManager.broadcast.";
    
    // SharedPreferences file holding the manager's status.
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409635.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";
    
    // Load the specified filename into the manager.
    private static final String ACTION_LOAD = sActionPrefix + "LOAD";
    // Expand the current playlist.
    private static final String ACTION_EXPAND = sActionPrefix + "EXPAND";
    // Save the current playlist.
    private static final String ACTION_SAVE = sActionPrefix + "SAVE";
    // Cancel the operation that is already in progress.
    private static final String ACTION_CANCEL = sActionPrefix + "CANCEL";

    // The playlist filename.
    private static final String EXTRA_FILENAME = sExtraPrefix + "FILENAME";
    // The maximum allowable age of the playlist file in milliseconds.
    private static final String EXTRA_MAX_AGE_MS = sExtraPrefix + "MAX_AGE_MILLISECS";
    
    // Status type.
    private static final String EXTRA_STATUS = sExtraPrefix + "STATUS";
    // The playlist's ID.
    private static final String EXTRA_PLAYLIST_ID = sExtraPrefix + "PLAYLIST_ID";
    // Playlist file expand parameters.
    private static final String EXTRA_FILES_RES_ID = sExtraPrefix + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = sExtraPrefix + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = sExtraPrefix + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = sExtraPrefix + "TRACK_TYPES_RES_ID";
    // Flag indicating whether to save the expanded playlist back to the playlist file.
    private static final String EXTRA_SAVE_AFTER_EXPANDING = sExtraPrefix + "SAVE_AFTER_EXPANDING";
    
    // Status actions.
    private static final String BROADCAST_PLAYLIST_LOADED = sBroadcastActionPrefix + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = sBroadcastActionPrefix + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = sBroadcastActionPrefix + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = sBroadcastActionPrefix + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = sBroadcastActionPrefix + "ERROR";
    
    /**
     * The prefix for broadcast action intents.
     */
    public static String getActionPrefix() {
        return sBroadcastPrefix;
    }
    
    /**
     * Returns the current playlist.
     * @return {@link Playlist}
     */
    static Playlist getCurrentPlaylist() {
        // Static, so other components can read it without a service instance. It stays null until
        // a load succeeds or setCurrentPlaylist is called.
        return sCurrentPlaylist;
    }
    
    /**
     * Sets the current playlist.
     * @param pl the current playlist.
     */
    static void setCurrentPlaylist(Playlist pl) {
        sCurrentPlaylist = pl;
    }
    
    /**
     * Sets the status to the given status code.
     * {@link PlaylistStatus} contains all possible status codes.
      * @param s the new status code.
     */
    private void setStatus(PlaylistStatus s) {
        // The field is set before the preference is written, so broadcastError and the not-loaded
        // broadcast report the same status that is persisted.
        status = s;
        putStatus(PREF_KEY_STATUS, status);
    }
    
    /**
     * Stores the manager's status in {@link SharedPreferences}.
     * @param key the preference key.
     * @param stat the status to store.
     */
    private void putStatus(String key, PlaylistStatus stat) {
        // commit() writes synchronously, so a readStatus call made after setStatus returns sees
        // the new value.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, stat.name());
                ed.commit();                
            }
        }
    }

    /**
     * Read the status from {@link SharedPreferences}.
     * @param ctx
     * @return The current status.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            String name = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name is no longer a constant,
            // for example after one is renamed.
            stat = PlaylistStatus.valueOf(name);
        }
        return stat;
    }
    
    /**
     * Creates an intent for loading a playlist file.
     * @param context The {@link android.content.Context}.
     * @param filename The filename.
     * @return {@link Intent}
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409635_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylistFile, which applies it only
        // when maxAgeMs > 0. The extra also overrides the one-day default in onHandleIntent.
        long maxAgeMillis = 0;
        
            intent.putExtra(EXTRA_MAX_AGE_MS, maxAgeMillis);
        
        
        return intent;
    }
    
    /**
     * Checks whether the playlist is currently being expanded. The playlist's tracks are not fully available to the player while playlist expansion is occurring.
     * @param ctx The {@link android.content.Context}.
     * @return <code>true</code> if the playlist is expanding, <code>false</code> otherwise.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * The playlist is being loaded or expanded.
     * @param ctx The {@link android.content.Context}.
     * @return <code>true</code> if the playlist is being loaded or expanded, <code>false</code> otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus stat = readStatus(ctx);
        return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
    }
    
    /**
     * The playlist is being saved or expanded.
     * @param ctx The {@link android.content.Context}.
     * @return <code>true</code> if the playlist is being saved or expanded, <code>false</code> otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus stat = readStatus(ctx);
        return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
    }
    
    public Audio409635_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio409635_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles intents one at a time on its worker thread, in arrival order. A
        // cancel intent that reaches here has already been acted on in onStartCommand.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // 1000 * 60 * 60 * 24 = 86,400,000 ms (one day). This is computed in int before
                // widening to long, so a multiplier of 25 or more would overflow.
                long maxAgeMs = 1000 * 60 * 60 * 24 * 1;                
                        maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MS, maxAgeMs);
                
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // Status is already LOADING and becomes STALE, FRESH, NOT_FOUND or ERROR_LOADING.
                // If the loader ends cancelled or failed and no exception, it stays LOADING.
                final Playlist pl = loadPlaylistFile(filename, maxAgeMs);
                
                // Any of these conditions reports CANCELLED_LOADING, even when pl was parsed. A
                // cancelled expander left over from an earlier expand also counts.
                if (cancelRequested || ((loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (pl != null) {
                    
                    
                    if (pl != null) {
                        Intent rspIntent = new Intent();
                        rspIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced only on a successful load. A not-loaded
                        // or cancelled result keeps the previous one.
                        sCurrentPlaylist = pl;
                        rspIntent.putExtra(EXTRA_FILENAME, filename);
                        rspIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        broadcaster.sendBroadcast(rspIntent);
                    }
                }
                else {
                    // Send status message back to the listeners.
                    Intent rspIntent = new Intent();
                    rspIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The receiver uses this status to tell a missing file from a stale one or a
                    // failed read.
                    rspIntent.putExtra(EXTRA_STATUS, status.name());
                    rspIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(rspIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {                
                setStatus(PlaylistStatus.EXPANDING);
                
                // Snapshot of the static field, so a concurrent setCurrentPlaylist cannot swap the
                // playlist partway through expanding.
                final Playlist currPlaylist = sCurrentPlaylist;
                if (currPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String plId = currPlaylist.id;
                
                // All four resource IDs are required. Resources.getStringArray throws
                // NotFoundException for the default of 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename disables saving. A null filename does not, and
                // savePlaylistFile then reports ERROR_SAVING.
                final boolean saveAfterExpand = "".equals(savePlaylistFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist pl = null;
                // cancelRequested is only ever set to true in this class, so once set it affects
                // every later request handled by this service instance.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plId);
                    return;
                }
                else if (currPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expandTask = new Playlist.PlaylistExpander(plId, currPlaylist.title);
                        
                        if (expandTask != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            expandTask.description = currPlaylist.description;
                            expandTask.author = currPlaylist.author;
                            expandTask.imageUrl = currPlaylist.imageUrl;
                            expandTask.link = currPlaylist.link;
                            expandTask.activityClassName = currPlaylist.activityClassName;
                            pl = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
                        }                    
                    }
                }
                
                if (expandTask != null && expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plId);
                }
                else if (pl != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the playlist as it was before expansion. The
                        // shared field is replaced with the expanded one just below.
                        AudioService.onPlaylistExpanded(currPlaylist);
                    
                    
                    if (pl != null) {
                        Intent rspIntent = new Intent();
                        rspIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        sCurrentPlaylist = pl;
                        rspIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        broadcaster.sendBroadcast(rspIntent);
                    }
                    
                    if (saveAfterExpand) {
                        // Saving moves the status on to SAVED or ERROR_SAVING after EXPANDED has
                        // been broadcast.
                        savePlaylistFile(pl, savePlaylistFilename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plId);
                }
                
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylistFile(sCurrentPlaylist, savePlaylistFilename);
                
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect while a load or expand is still running on the worker.
            if (ACTION_CANCEL.equals(action)) {
                
                cancelRequested = true;
                // The loader is cancelled by setting its state directly. The worker checks isCancelled
                // afterwards and reports cancellation.
                if (loadTask != null) {loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;}
                if (expandTask != null) {expandTask.cancel();}
                
                stopSelf();

            }
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left running, so that write is not interrupted.
        if (status != PlaylistStatus.SAVING && loadTask != null) {
            if (loadTask.isRunning() || loadTask.isPending())
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    private Playlist loadPlaylistFile(String filename, long maxAgeMs) {
        // Replaced on every load, so cancel and onDestroy act only on the most recent loader.
        loadTask = new Playlist.PlaylistLoader();
        Playlist pl = null;
        if (loadTask != null) {
            try {
                // The time is taken before loading, so load time does not count toward the age.
                long nowMs = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    long deltaMs = nowMs - loadTask.timestamp;
                    // Example: with maxAgeMs 86,400,000, a file 25 hours old gives deltaMs
                    // 90,000,000 and is STALE, so pl stays null. A modification time in the future
                    // (deltaMs < 0) is also treated as stale.
                    if (maxAgeMs > 0 && (deltaMs < 0 || deltaMs > maxAgeMs)) {
                        // The playlist file is too old.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        pl = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService is notified before the caller publishes pl as the current
                        // playlist.
                        AudioService.onPlaylistLoaded(pl);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }
    
    private void savePlaylistFile(Playlist playlist, String filename) {
        // This stays true for a null playlist, an empty or null filename, or an IOException. Each
        // of these ends in ERROR_SAVING plus an error broadcast.
        boolean error = true;
        
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                
                // The loader is reused as the writer and stored in loadTask, so cancel and
                // onDestroy can reach it.
                loadTask = new Playlist.PlaylistLoader(playlist);
                if (loadTask != null) {
                    try {
                        loadTask.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        error = false;
                        broadcastPlaylistSaved(filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling this method; the broadcast carries whatever status
        // is current.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }
}
