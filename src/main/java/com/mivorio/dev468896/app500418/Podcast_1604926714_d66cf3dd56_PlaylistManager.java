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
 * IntentService runs each queued intent in turn on one worker thread. The status of each step is
 * written to shared preferences so other components can read it with readStatus without binding to
 * the service.
 */
public class Podcast_1604926714_d66cf3dd56_PlaylistManager extends IntentService {
	/**
	 * Default maximum age (in milliseconds) a playlist can go without loading
	 * before it's considered too stale.
	 */
	private static long INITIAL_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
	
	static final String BROADCAST_TAG =
		"com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.";
	
	public static final String PREF_TAG =
		"com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager";
	
	private static final String ACTION_TAG =
		"com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.action.";
	
	/**
	 * Extra keys are built from this prefix, so senders and readers must use these constants
	 * rather than literal strings.
	 */
	private static final String EXTRA_TAG =
		"com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	
	/**
	 * Preference key under which the status of the last operation is stored.
	 */
	private static final String PREF_STATUS = "STATUS";
	
    /**
     * Action to load a playlist
     */
    private static final String ACTION_LOAD = 
        ACTION_TAG + "LOAD";
    
    /**
     * Action to expand a playlist
     */
    private static final String ACTION_EXPAND = 
        ACTION_TAG + "EXPAND";
    
    /**
     * Action to save a playlist
     */
    private static final String ACTION_SAVE = 
        ACTION_TAG + "SAVE";
    
    /**
     * Action to cancel load or expand
     */
    private static final String ACTION_CANCEL = 
        ACTION_TAG + "CANCEL";

    /**
     * Broadcast action to indicate errors.
     */
    private static final String BROADCAST_ERROR =
     
        BROADCAST_TAG + "ERROR";
    
    /**
     * Broadcast action to indicate playlist was successfully loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
       
        BROADCAST_TAG + "PLAYLIST_LOADED";
    
    /**
     * Broadcast action to indicate that a playlist was not loaded.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
     
        BROADCAST_TAG + "PLAYLIST_NOT_LOADED";
    
    /**
     * Broadcast action to indicate playlist was successfully expanded.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED =
       
        BROADCAST_TAG + "PLAYLIST_EXPANDED";
    
    /**
     * Broadcast action to indicate playlist save success.
     */
    private static final String BROADCAST_PLAYLIST_SAVED =
      
        BROADCAST_TAG + "PLAYLIST_SAVED";
    
    /**
     * Extra holding the filename of the playlist.
     * String.
     */
    private static final String EXTRA_FILENAME =
    
        EXTRA_TAG + "FILENAME";
    
    /**
     * Extra holding the id of the playlist.
     * String.
     */
    private static final String EXTRA_PLAYLIST_ID =
   
        EXTRA_TAG + "PLAYLIST_ID";
    
    /**
     * Extra describing the maximum age (as a long representing milliseconds)
     * a playlist can go without loading before it's too old.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
      
        EXTRA_TAG + "MAX_AGE_MILLISECS";
    
    /**
     * Resource ID of the files string array.  Used when expanding.
     */
    private static final String EXTRA_FILES_RES_ID =
     
        EXTRA_TAG + "FILES_RES_ID";
    
    /**
     * Resource ID of the titles string array.  Used when expanding.
     */
    private static final String EXTRA_TITLES_RES_ID =
      
        EXTRA_TAG + "TITLES_RES_ID";
    
    /**
     * Resource ID of the descriptions string array.  Used when expanding.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
      
        EXTRA_TAG + "DESCRIPTIONS_RES_ID";
    
    /**
     * Resource ID of the track types string array.  Used when expanding.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
      
        EXTRA_TAG + "TRACK_TYPES_RES_ID";
    
    
    /**
     * Status of last operation.  This should be a valid {@link PlaylistStatus}.
     * String.
     */
    private static final String EXTRA_STATUS =
       
        EXTRA_TAG + "STATUS";
    
    /**
     * Boolean indicating if the playlist should be saved after expanding.
     */
    private static final String EXTRA_SAVE =
        
    	EXTRA_TAG + "SAVE_AFTER_EXPANDING";
    
    /**
     * Currently loaded playlist.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread. Only ever set to true here, so it stays set for the rest of this
     * instance.
     */
    private volatile boolean cancelled;
    
    /**
     * Replaced for each load or save, so a cancel reaches only the most recently created loader.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    private LocalBroadcastManager broadcaster;
    
    /**
     * Also copied into error and not-loaded broadcasts, so set it before sending them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static helper method to create an intent for loading a playlist with this service.
     * @param context 
     * @param filename 
     * @return
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD,
                null,
                context,
                Podcast_1604926714_d66cf3dd56_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, because only positive ages are
        // compared. Playlists loaded with this intent are accepted however old they are.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    public Podcast_1604926714_d66cf3dd56_PlaylistManager() {
        super("Podcast_1604926714_d66cf3dd56_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    
    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed, and records
     * which case in status. Only a fresh load notifies AudioService.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillis) {
        
        Playlist playlist = null;
        
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Age is measured from the moment the load starts.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // If the loader ends cancelled or failed without throwing, status is left as the
                // caller set it (LOADING).
                if (!playlistLoader.isCancelled()
                        && !playlistLoader.isFailed()) {
                    long diff = now - playlistLoader.timestamp;
                    // Example: max age 86400000 and a file modified 90000000 ms ago gives diff >
                    // max, so STALE. A negative diff means a modification time in the future,
                    // which is treated as stale too.
                    if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
                        status = PlaylistStatus.STALE;
                        persistStatus(PREF_STATUS, status);
                        return playlist;
                    }
                    playlist = playlistLoader.getPlaylist(this);
                    status = PlaylistStatus.FRESH;
                    persistStatus(PREF_STATUS, status);
                    
                    // Notify audio service about a playlist that was just loaded.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // No broadcast here; the caller sends NOT_LOADED carrying this status.
                status = PlaylistStatus.NOT_FOUND;
                persistStatus(PREF_STATUS, status);
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                persistStatus(PREF_STATUS, status);
            }
        }
        return playlist;
    }
    
    /**
     * Gets the most recently used playlist.
     * 
     * @return
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Sets the playlist that's currently being used.
     * 
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Gets the most recently used playlist status out of the preferences, or
     * {@link PlaylistStatus#UNKNOWN} if no status has been recorded.
     * @param context Used to access the preferences.
     * @return
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing has been stored. The value is whatever was committed
        // last; nothing here clears it when the service stops.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        if (sharedPreferences != null
                && sharedPreferences.contains(PREF_STATUS)) {
            // valueOf throws if the stored text is not an enum name. persistStatus only ever
            // stores value.name(), so the two round-trip.
            result = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    
    /**
     * Gets the most recently used playlist status and lets caller know if
     * it's currently expanding a playlist or not.
     * 
     * @param context 
     * @return
     */
    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Gets the most recently used playlist status and lets caller know if
     * it's currently loading or expanding a playlist or not.
     * 
     * @param context 
     * @return
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus s = readStatus(context);
    	return s == PlaylistStatus.LOADING
    			|| s == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Gets the most recently used playlist status and lets caller know if
     * it's currently saving or expanding a playlist or not.
     * 
     * @param context
     * @return
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus s = readStatus(context);
    	return s == PlaylistStatus.SAVING
    			|| s == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Gets the prefix used for this manager's preference keys.
     * 
     * @return
     */
    public static String getActionPrefix() {
        // The trailing dot lets callers append a key name directly.
        return PREF_TAG + ".";
    }
    
    /**
     * Stores a status in the preferences under the given key.
     * 
     * @param key
     * @param value
     */
    private void persistStatus(String key, PlaylistStatus value) {
        // commit() writes synchronously, so the new status is stored before any broadcast that
        // follows it.
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_TAG,
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null
                && filename != null
                && !"".equals(filename)) {
            // SAVING must be persisted before writing, because onDestroy leaves the loader running
            // only while status is SAVING.
            status = PlaylistStatus.SAVING;
            persistStatus(PREF_STATUS, status);
            
            // Save updated playlist.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    status = PlaylistStatus.SAVED;
                    persistStatus(PREF_STATUS, status);
                    broadcastPlaylistSaved(filename);
                    // Return early so a successful save skips the error path below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            }
        }
        // Reached when the playlist is null, the filename is null or empty, or the write throws
        // IOException.
        status = PlaylistStatus.ERROR_SAVING;
        persistStatus(PREF_STATUS, status);
        broadcastError(filename, null);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Report that something went wrong.
     * 
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field, so callers must set it before calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Runs on the main thread while onHandleIntent may be busy. Cancel is handled here because a
     * queued cancel would only run after the work it is meant to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stop service from running.
            stopSelf();
        }
        // Cancel intents are still queued, but onHandleIntent has no branch for them, so they do
        // nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // A loader that is saving is not cancelled, so the file write can finish.
        if (status != PlaylistStatus.SAVING
                && playlistLoader != null) {
            if (playlistLoader.isRunning()
                    || playlistLoader.isPending()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
        	if (playlistExpander.isRunning()
        			|| playlistExpander.isPending()) {
        		playlistExpander.cancel();
        	}
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                status = PlaylistStatus.LOADING;
                persistStatus(PREF_STATUS, status);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the default of 86400000 ms (24 hours) applies.
                // createLoadIntent always sets 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                        INITIAL_MAX_PLAYLIST_AGE_MILLISECS);
                if (filename == null
                        || "".equals(filename)) {
                    status = PlaylistStatus.ERROR_LOADING;
                    persistStatus(PREF_STATUS, status);
                    broadcastError(filename, null);
                } else {
                    
                    // Attempt to load playlist from local storage as long as it isn't
                    // too old.
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    
                    // Cancellation is checked after the load and takes precedence, so any playlist
                    // it returned is not broadcast.
                    if (cancelled
                            || (playlistLoader != null
                                    && playlistLoader.isCancelled())
                            || (playlistExpander != null
                                    && playlistExpander.isCancelled())) {
                        status = PlaylistStatus.CANCELLED_LOADING;
                        persistStatus(PREF_STATUS, status);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoadedOrExpanded(playlist,
                                filename,
                                BROADCAST_PLAYLIST_LOADED);
                    } else {
                        // Carries the status so receivers can tell STALE, NOT_FOUND and
                        // ERROR_LOADING apart.
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        result.putExtra(EXTRA_STATUS, status.name());
                        result.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(result);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                status = PlaylistStatus.EXPANDING;
                persistStatus(PREF_STATUS, status);
                playlist = null;
                
                // Get root from current station.
                String root = null;
                // Expansion works on the current playlist. Without one, the expand ends with
                // ERROR_EXPANDING and the error broadcast has no id.
                Playlist current = getCurrentPlaylist();
                if (current != null) {
                    root = current.id;
                    Resources resources = getResources();
                    
                    // Get resource IDs from the intent.
                    boolean save = false;
                    // A missing resource extra gives 0, and getStringArray(0) throws
                    // Resources.NotFoundException.
                    int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. If save is then true, savePlaylist
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE, false);
                    }
                    
                    // Error broadcasts for expansion carry the playlist id instead of a filename.
                    if (cancelled) {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        persistStatus(PREF_STATUS, status);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null && resources != null) {
                        playlistExpander = new Playlist.PlaylistExpander(
                                current.id,
                                current.title);
                        if (playlistExpander != null) {
                            String[] files = resources
                                .getStringArray(filesResId);
                            String[] titles = resources
                                .getStringArray(titlesResId);
                            String[] descriptions = resources
                                .getStringArray(descriptionsResId);
                            String[] trackTypes = resources
                                .getStringArray(trackTypesResId);
                            // Copies the source playlist's metadata and owner screen so the
                            // expanded playlist keeps them.
                            playlistExpander.description = current.description;
                            playlistExpander.link = current.link;
                            playlistExpander.author = current.author;
                            playlistExpander.imageUrl = current.imageUrl;
                            playlistExpander.activityClassName = current.activityClassName;
                            playlist = playlistExpander.addTracks(files,
                                                                  titles,
                                                                  descriptions,
                                                                  trackTypes).build();
                        }
                    }
                    
                    // A cancel during expansion wins over any built playlist and skips the save.
                    if (playlistExpander != null
                            && playlistExpander.isCancelled()) {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        persistStatus(PREF_STATUS, status);
                        broadcastError(null, root);
                        return;
                    }
                    // AudioService receives the source playlist, while the broadcast carries the
                    // expanded one.
                    if (playlist != null) {
                        status = PlaylistStatus.EXPANDED;
                        persistStatus(PREF_STATUS, status);
                        
                        // Notify audio service about a playlist that was expanded.
                        AudioService.onPlaylistExpanded(current);
                        
                        broadcastLoadedOrExpanded(playlist,
                                                  root,
                                                  BROADCAST_PLAYLIST_EXPANDED);
                        // The save runs after the EXPANDED broadcast, so receivers see EXPANDED
                        // before SAVED or the error, and status then moves on.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        status = PlaylistStatus.ERROR_EXPANDING;
                        persistStatus(PREF_STATUS, status);
                        broadcastError(null, root);
                    }
                } else {
                    status = PlaylistStatus.ERROR_EXPANDING;
                    persistStatus(PREF_STATUS, status);
                    broadcastError(null, root);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever getCurrentPlaylist returns. If that is null, the result is
                // ERROR_SAVING.
                status = PlaylistStatus.SAVING;
                persistStatus(PREF_STATUS, status);
                
                // Save updated playlist.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            }
        }
    }
    
    /**
     * For the expand case, filename holds the root id and is not added to the intent.
     */
    private void broadcastLoadedOrExpanded(Playlist playlist,
                                           String filename,
                                           String broadcast) {
        if (playlist != null) {
            Intent result = new Intent();
            result.setAction(broadcast);
            result.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get this playlist.
            currentPlaylist = playlist;
            if (BROADCAST_PLAYLIST_LOADED.equals(broadcast)) {
                result.putExtra(EXTRA_FILENAME, filename);
                result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            } else {
                result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            }
            broadcaster.sendBroadcast(result);
        }
    }
}
