/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the resulting playlist in a static field that other code reads and replaces through
 * getCurrentPlaylist and setCurrentPlaylist. Each step records a PlaylistStatus both in a volatile
 * field and in private SharedPreferences, so readStatus and the is... helpers can check progress
 * from any ContextWrapper. Results go out as local broadcasts carrying the filename, the playlist
 * id or the status name. A cancel intent is acted on in onStartCommand before it is queued: it
 * sets a flag and cancels the active loader or expander, and onHandleIntent checks that flag after
 * loading and before expanding.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604924561_14d731bb0c_PlaylistManager extends IntentService {
	/**
	 * onHandleIntent and onStartCommand route on these action strings; createLoadIntent is the
	 * only builder shown, and it builds ACTION_LOAD.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.action.CANCEL";
    
    /**
     * Keys for request extras; EXTRA_FILENAME is also reused in outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * EXTRA_STATUS carries status.name() on error and not-loaded broadcasts.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Sent only through LocalBroadcastManager, so only receivers in this process get them; each
     * carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager.broadcast.ERROR";
    
    /**
     * Used both as the SharedPreferences file name and, with a trailing dot, as getActionPrefix,
     * which every action and broadcast name above begins with.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604924561_14d731bb0c.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before widening to long. It applies
     * only when a load intent lacks EXTRA_MAX_AGE_MILLISECS, and createLoadIntent always sets that
     * extra.
     */
    private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000; //  1 day (milliseconds)
    
    // Shared in-memory copy of current playlist
 	private static Playlist sCurrentPlaylist;
 	/**
 	 * Volatile because onStartCommand and onDestroy read these on the main thread while the worker
 	 * thread assigns them.
 	 */
 	private volatile PlaylistLoader loadTask;
 	private volatile PlaylistExpander expanderTask;
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Set on the main thread by a cancel intent and read on the worker thread.
	 */
	private volatile boolean cancelRequested;
	
	/**
	 * Mirrors the last value written to preferences; onDestroy reads it so that a save in progress
	 * is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Podcast_1604924561_14d731bb0c_PlaylistManager() {
		super(Podcast_1604924561_14d731bb0c_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Returns PREFS_NAME plus ".", the prefix of every action and broadcast string here.
	 */
	public static String getActionPrefix() {
		return PREFS_NAME + ".";
	}
	
	/**
	 * With a max age of 0, loadFromFile accepts the file whatever its timestamp, so a successful
	 * load always ends FRESH, never STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924561_14d731bb0c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
        return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every result path sends through broadcaster, so it must exist before the first intent is
		// handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Loading a playlist from local file
            	// The resulting status (FRESH, STALE, NOT_FOUND, ...) is set while loading
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// DEFAULT_MAX_AGE applies only when the extra is absent.
            	final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
            	// A null filename gives an error broadcast with no filename extra, since
            	// broadcastError skips nulls; an empty filename is sent back as "".
            	if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
                // Returns null on cancel, failure, stale data, a missing file or an IO error;
                // status is set inside loadFromFile.
                Playlist playlist = loadFromFile(filename, maxAgeMillis);
                // A cancel during loading discards even a loaded playlist, so sCurrentPlaylist
                // keeps its previous value.
                if (cancelRequested || (loadTask != null && loadTask.isCancelled()) || (expanderTask != null && expanderTask.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(filename, null);
                    return;
                }
                // Publish the loaded playlist to listeners
                if (playlist != null) {
        			Intent successIntent = new Intent();
                    successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast, so a receiver calling getCurrentPlaylist sees
                    // the new playlist.
                    sCurrentPlaylist = playlist;
                    successIntent.putExtra(EXTRA_FILENAME, filename);
                    successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        			broadcaster.sendBroadcast(successIntent);
                } else {
                	Intent errorIntent = new Intent();
        			errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        			errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			// Here status is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the
        			// loader reported failure, because loadFromFile returns without setting a
        			// status in that case.
        			errorIntent.putExtra(EXTRA_STATUS, status.name());
        			errorIntent.putExtra(EXTRA_FILENAME, filename);
        			broadcaster.sendBroadcast(errorIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	// Expanding the current playlist with tracks from array resources
            	// Just state expanding status here as will be set to EXPANDED when successful
            	setStatus(PlaylistStatus.EXPANDING);
            	// A local copy, so a concurrent setCurrentPlaylist cannot swap the playlist
            	// partway through.
            	Playlist currentPlaylist = sCurrentPlaylist;
            	if (currentPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	String playlistId = currentPlaylist.id;
            	// An absent extra yields 0, which is not a valid resource id, so getStringArray in
            	// expandPlaylist would throw Resources.NotFoundException.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saving runs only when the extra is true and the filename is not ""; a null
            	// filename gets past this check and then ends in ERROR_SAVING inside savePlaylist.
            	boolean savePlaylist = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist playlist;
                // A cancel that arrived before this intent's turn skips the expansion entirely.
                if (cancelRequested) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, currentPlaylist.id);
                	playlist = null;
                	return;
                } else {
                	playlist = expandPlaylist(currentPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                }
                // onStartCommand or onDestroy may cancel the expander while it builds; the result
                // is then dropped and sCurrentPlaylist is left unchanged.
                if (expanderTask != null && expanderTask.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                	setStatus(PlaylistStatus.EXPANDED);
                	// AudioService receives currentPlaylist, the playlist from before expansion;
                	// the expanded one is published just below.
                	AudioService.onPlaylistExpanded(currentPlaylist);
                    if (playlist != null) {
            			Intent successIntent = new Intent();
                        successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        sCurrentPlaylist = playlist;
                        successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            			broadcaster.sendBroadcast(successIntent);
                    }
                    if (savePlaylist) {
                    	// The save runs after the broadcast, so listeners get EXPANDED first and
                    	// the SAVED or error broadcast later.
                    	savePlaylist(playlist, filename);
                    }
                } else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// Writes sCurrentPlaylist as it stands; a null playlist or an empty filename ends
            	// in ERROR_SAVING inside savePlaylist.
            	setStatus(PlaylistStatus.SAVING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(sCurrentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancel of loading or expanding is handled in onStartCommand
            }
        }
    }
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while an
		// earlier intent is still being handled.
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	cancelRequested = true;
            	if (loadTask != null) {
                	// The loader is cancelled by setting its state directly; the expander is
                	// cancelled through cancel().
                	loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expanderTask != null) {
                	expanderTask.cancel();
                }
                // stopSelf() without a start id asks the service to stop regardless of queued
                // intents, and onDestroy then cancels a pending or running expander.
                stopSelf();
            }
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Don't cancel the load/save task if we are in process of saving
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled on destroy whatever the status.
		if (expanderTask != null && (expanderTask.isPending() || expanderTask.isRunning())) {
			expanderTask.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Age is the start time minus the file timestamp. For example, with a max age of 86,400,000
	 * and a timestamp 90,000,000 ms old, the load ends STALE and returns null. A future timestamp
	 * gives a negative age, which is also STALE unless maxAgeMillis <= 0.
	 */
	private Playlist loadFromFile(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	// Replacing loadTask makes cancel and onDestroy target this load.
    	loadTask = new PlaylistLoader();
		if (loadTask != null) {
			try {
				// Taken before loading, so the time the load itself takes does not count toward
				// the age.
				long currentTimeMillis = System.currentTimeMillis();
				loadTask.load(this, filename);
				// If load task was cancelled or failed, return
				if (loadTask.isCancelled() || loadTask.isFailed()) {
					// Returns without setting a status; onHandleIntent then reports a cancel, or a
					// failure with status still LOADING.
					return null;
                }
				long ageMillis = currentTimeMillis - loadTask.timestamp;
				// If local file is not expired, use it (if maxAge provided)
				if (maxAgeMillis <= 0 || ageMillis >= 0 && ageMillis <= maxAgeMillis) {
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told here, before onHandleIntent's cancel check can still
					// discard the result.
					AudioService.onPlaylistLoaded(playlist);
				} else {
					// Current playlist in file is stale/expired
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// Local file does not exist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reuses the loadTask field with a loader that wraps the playlist, so a cancel intent marks it
	 * cancelled; onDestroy leaves it alone while status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		} else {
			// Also reached from the expand path, which had set EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			loadTask = new PlaylistLoader(playlist);
	    	if (loadTask != null) {
				try {
					loadTask.save(this, filename);
					// SAVED and its broadcast follow only when save returns without an exception.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Builds a new playlist with the current id, title, author, image, link and description plus the
	 * tracks from the four arrays. A null input returns null.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		if (playlist != null) {
			Resources res = getResources();
			if (res != null) {
		 		// Assigned before the arrays are read, so a cancel during the build reaches this
		 		// expander.
		 		expanderTask = new PlaylistExpander(playlist.id, playlist.title);
		 		if (expanderTask != null) {
					expanderTask.author = playlist.author;
			 		// Read track data from the given array resources
		 			String[] filenames = res.getStringArray(filesResId);
		 			String[] titles = res.getStringArray(titlesResId);
		 			String[] descriptions = res.getStringArray(descriptionsResId);
		 			String[] trackTypes = res.getStringArray(trackTypesResId);
		 			expanderTask.imageUrl = playlist.imageUrl;
		 			expanderTask.link = playlist.link;
		 			expanderTask.description = playlist.description;
		 			// activityClassName is carried over too.
		 			expanderTask.activityClassName = playlist.activityClassName;
					// The argument is only read from, never changed; the new object replaces the
					// local reference.
					playlist = expanderTask.addTracks(filenames, titles, descriptions, trackTypes).build();
		 		} else {
		 			playlist = null;
		 		}
			} else {
	 			playlist = null;
	 		}
		}
		return playlist;
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Reads the status field, so callers set the failure status first; the filename and id extras
	 * are added only when non-null, and receivers must allow for their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * commit() writes synchronously, so once setStatus returns, readStatus in another component
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(PREF_STATUS, status);
	}
	
	private void writeStatus(String pref, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);	
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * An absent key gives UNKNOWN; valueOf throws IllegalArgumentException for a stored name that
	 * matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN; 
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);	
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
 	
 	/**
 	 * Reads the persisted status, so the answer comes from the last setStatus call, which is kept
 	 * in preferences.
 	 */
 	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
 		PlaylistStatus status = readStatus(contextWrapper);
 		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
 	}
 	
 	static boolean isExpanding(ContextWrapper contextWrapper) {
 		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
 	}
 	
 	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
 		PlaylistStatus status = readStatus(contextWrapper);
 		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
 	}
 	
 	/**
 	 * Swaps the shared playlist with no status change and no broadcast.
 	 */
 	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

}
