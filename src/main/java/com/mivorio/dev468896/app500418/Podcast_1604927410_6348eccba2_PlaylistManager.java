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
 * Loads, expands and saves the current playlist.
 * The related intents are:
 * 
 * com.mivorio...PlaylistManager.action.CANCEL - cancel any running operation.
 * This is handled in onStartCommand, not in onHandleIntent.
 * 
 * Sends the broadcasts:
 * 
 * Normal events
 * -------------
 * 
 * com.mivorio...PlaylistManager.broadcast.PLAYLIST_LOADED - when playlist is loaded
 * .EXTRA_FILENAME - name of the playlist file
 * .EXTRA_PLAYLIST_ID - id of the playlist
 * 
 * com.mivorio...PlaylistManager.broadcast.PLAYLIST_SAVED - when playlist is saved
 * .EXTRA_FILENAME - name of the playlist file
 * 
 * com.mivorio...PlaylistManager.broadcast.PLAYLIST_EXPANDED - when playlist is expanded
 * .EXTRA_PLAYLIST_ID - id of the playlist
 * 
 * Error messages
 * --------------
 * com.mivorio...PlaylistManager.broadcast.ERROR - Could not load, save or expand playlist
 *   .EXTRA_STATUS - status
 *   .EXTRA_FILENAME - name of the playlist file
 *   .EXTRA_PLAYLIST_ID - id of the playlist
 * 
 * com.mivorio...PlaylistManager.broadcast.PLAYLIST_NOT_LOADED - could not load playlist.
 *   .EXTRA_STATUS - status
 *   .EXTRA_FILENAME - name of the playlist file
 */
public class Podcast_1604927410_6348eccba2_PlaylistManager extends IntentService {

	/**
	 * A cached copy of the current playlist.
	 */
	private static Playlist sCurrentPlaylist;
	
	/**
	 * Whether the current operation has been cancelled or not.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The playlist loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * The playlist expander.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * For broadcasting messages out to other interested components.
	 */
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Our status.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
	public Podcast_1604927410_6348eccba2_PlaylistManager() {
		super("Podcast_1604927410_6348eccba2_PlaylistManager");
	}
	
	/**
	 * Get an intent for loading a playlist. A max age of 0 means the playlist never goes stale.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604927410_6348eccba2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Passing 0 explicitly overrides the one-day default that onHandleIntent applies when this
		// extra is missing.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader is cancelled
	 * or fails. In the last two cases the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	PlaylistStatus status;
    	
    	Playlist playlist = null;
		
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
    		try {    			
        		// Load the file and check loader status to make sure there is not a problem parsing it.
    			long startTime = System.currentTimeMillis();
    				
    			loader.load(this, filename); 

    			// Age is startTime minus loader.timestamp. With the one-day default (86400000 ms),
    			// a file stamped 90000000 ms before the load is STALE. A timestamp later than
    			// startTime gives a negative age, which is stale unless maxAgeMillis <= 0.
    			if (!loader.isCancelled() && !loader.isFailed()) {
	    			
        			// Get the age of the loaded playlist in milliseconds.
        			long age = startTime - loader.timestamp;
	    			
	    			// Check if the file is still fresh.
	                if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
	                	playlist = loader.getPlaylist(this);
	                	setStatus(PlaylistStatus.FRESH);
	                	
	            		// AudioService hears about the playlist before onHandleIntent stores it in
	            		// sCurrentPlaylist and broadcasts PLAYLIST_LOADED.
	            		AudioService.onPlaylistLoaded(playlist);                	
	                }
                    else {
        			  	// File is too old, so needs to be refreshed.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
    			
    			// A stale file returns null here with status STALE, so the caller broadcasts
    			// PLAYLIST_NOT_LOADED.
    			return playlist;
	                
    		} catch (FileNotFoundException e) {
    			// FileNotFoundException is a subclass of IOException, so it must be caught first
    			// or this clause would not compile.
    			status = PlaylistStatus.NOT_FOUND;
    		} catch (IOException e) {
        		e.printStackTrace();
        		status = PlaylistStatus.ERROR_LOADING;
    		}   		
    		
    		setStatus(status);
    	}
    	
    	return playlist;
	}
    
    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING. A null filename leaves the
     * filename extra out of the error broadcast.
     */
    private void savePlaylist(Playlist p, String filename) {
    	if (p != null && filename != null && !"".equals(filename)) {
    		
    		setStatus(PlaylistStatus.SAVING);   	
	    	
	    	// Save the file
	    	loader = new Playlist.PlaylistLoader(p);
	    	if (loader == null) {
	    		return;
	    	}
    		try {    			
                loader.save(this, filename);
                    
    			// Playlist is now saved.
    			setStatus(PlaylistStatus.SAVED);
    			// Sent only when save returned without an IOException.
    			broadcastSaved(filename);
    			return;
  	        		
    		} catch (IOException e) {
        		e.printStackTrace();
    		}    
    	}
    	
    	// Saving an empty playlist or failing to save is an error - let clients know that there's a problem.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Every broadcast goes through broadcaster, so it must be set here, before any intent is
    	// handled.
    	broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// While SAVING the loader is left alone, so stopping the service does not mark a write in
    	// progress as cancelled.
    	if (status != PlaylistStatus.SAVING && loader != null && 
    			(loader.isPending() || loader.isRunning()) ) {
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	
    	if (expander != null &&
    			(expander.isPending() || expander.isRunning()) ) {
    		expander.cancel();
    	}
    	
    	super.onDestroy();
    }
 
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);  
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);		
				
				// Check param.
				if (filename == null || "".equals(filename)) {
					// Need the path to know where to load it from!
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					// Do the loading and parse.
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// cancelled is never reset, so after a CANCEL every later load on this service
					// instance ends as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(  expander != null && expander.isCancelled() )) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Playlist has been loaded.
						String playlistId = null;
						if (playlist != null) {
							// Broadcast the good news.
							Intent broadcast = new Intent();
							// sCurrentPlaylist changes only on a successful load. A stale or
							// failed load keeps the previous playlist.
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Remember the playlist for later use.
							sCurrentPlaylist = playlist;
							
							broadcast.putExtra(EXTRA_FILENAME, filename);
							playlistId = playlist.id;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
							broadcaster.sendBroadcast(broadcast);		
						}
					}
					else {
						// Playlist could not be loaded.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Holds whatever loadPlaylist left: NOT_FOUND, ERROR_LOADING, STALE, or
						// LOADING if the loader failed or was cancelled.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				String playlistId = null;
				
				setStatus(PlaylistStatus.EXPANDING);  
				
				// Expansion works on the cached playlist, so a load or setCurrentPlaylist must
				// come first. Otherwise this ends in ERROR_EXPANDING with no playlist id.
				playlist = sCurrentPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					// All four ids must be supplied. A missing extra gives 0, which is never a
					// valid resource id, so getStringArray throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpand = false;
					// A missing filename is null and passes this test. savePlaylist then rejects
					// it with ERROR_SAVING.
					if (!"".equals(filename)) {
						// Only save if the caller gave a filename and asked for it.
						saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					// Do main work.
					Playlist expanded = null;
					// Catches a CANCEL that arrived before expansion started. One arriving during
					// expand is caught by expander.isCancelled below.
					if (cancelled) {
						// Expanding was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						// Get the file names, titles, descriptions and track types from the resources.
						Resources res = getResources();
						if (res != null) {
							// Kept in a volatile field so onStartCommand and onDestroy can cancel
							// it from the main thread.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// Copy the playlist's properties to the expander.
								expander.author = playlist.author;
								expander.link = playlist.link;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.activityClassName = playlist.activityClassName;
								
								// Do the expansion
								expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Checked before the result, so a cancelled expansion is reported as cancelled
					// even if it produced a playlist.
					if (expander != null && expander.isCancelled()) {
						// Expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService receives the playlist as it was before expansion.
						// sCurrentPlaylist is replaced by the expanded one below.
						AudioService.onPlaylistExpanded(playlist);
						
						if (expanded != null) {
							// Broadcast the good news.
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Remember the playlist for later use.
							sCurrentPlaylist = expanded;
							
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(broadcast);
						}
						
						// The save comes after the EXPANDED broadcast, so status moves EXPANDED,
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(expanded, filename);
						}
					}
					else {
						// Expanding failed.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand.
			}
		}
	}
	
	
	/**
	 * onStartCommand runs on the main thread while onHandleIntent handles one queued intent at a
	 * time. A CANCEL handled there would wait behind the work it is meant to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		// CANCEL is still queued, and onHandleIntent ignores it when it arrives.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The status extra comes from the current field, so callers call setStatus before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences sp = getSharedPreferences(MANAGER_PREF_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString(key, value.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value as soon as this returns.
				e.commit();
			}
		}
	}
	
	/**
	 * Persisted so the static readers below can report progress without a reference to the
	 * service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(MANAGER_PREF_STATUS, status);
	}
	
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(MANAGER_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(MANAGER_PREF_STATUS)) {
				// valueOf throws IllegalArgumentException for a stored name that is not a
				// PlaylistStatus constant. Renaming a constant breaks reading older stored values.
				status = PlaylistStatus.valueOf(sp.getString(MANAGER_PREF_STATUS, 
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
		
	}
		
	/**
	 * Also true while EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		// Also true while EXPANDING, since an expansion can be followed by a save.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
	}
	
	/**
	 * Static, so the playlist is shared by every service instance in the process and lost when the
	 * process ends.
	 */
	static Playlist getCurrentPlaylist() {
    	return sCurrentPlaylist;
    }
	
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private static final String ACTION_PREFIX = 
			"com.mivorio.dev468896.app500418.Podcast_1604927410_6348eccba2.PlaylistManager.";
	
	/**
	 * Load the current playlist.
	 * Attributes:
	 * .EXTRA_FILENAME - name of the file.
	 * .EXTRA_MAX_AGE_MILLISECS - defaults to one day.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	/**
	 * Expand the current playlist.
	 * Attributes:
	 * .EXTRA_FILES_RES_ID - string array.
	 * .EXTRA_TITLES_RES_ID - string array.
	 * .EXTRA_DESCRIPTIONS_RES_ID - string array.
	 * .EXTRA_TRACK_TYPES_RES_ID - string array.
	 * .EXTRA_FILENAME - name of the file to save to (optional).
	 * .EXTRA_SAVE_AFTER_EXPANDING - whether the playlist should be saved if the expansion is okay.
	 * Default is false.
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	/**
	 * Save the current playlist.
	 * Attributes:
	 * .EXTRA_FILENAME - name of the file to save to.
	 */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	/**
	 * Cancel the current action (load or expand).
	 * No additional data.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
		
	/**
	 * An error has occurred while loading, expanding or saving. 
	 * Extras: 
	 * .EXTRA_STATUS
	 * .EXTRA_FILENAME (optional)
	 * .EXTRA_PLAYLIST_ID (optional)
	 */
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Playlist could not be loaded. 
	 * Extras:
	 * .EXTRA_STATUS
	 * .EXTRA_FILENAME
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Playlist has been loaded. 
	 * Extras:
	 * .EXTRA_FILENAME
	 * .EXTRA_PLAYLIST_ID
	 */
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	/**
	 * Playlist has been saved. 
	 * Extras:
	 * .EXTRA_FILENAME
	 */
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * Playlist has been expanded. 
	 * Extras:
	 * .EXTRA_PLAYLIST_ID
	 */
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * This differs from ACTION_PREFIX, so senders and receivers must use these constants rather
	 * than building keys.
	 */
	private static final String EXTRA_PREFIX =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	
	/**
	 * The status code of some operation.
	 * Optional.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS"; 
	
	/**
	 * The name of the file that the playlist is loaded from or saved to.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	/**
	 * The age after which a loaded playlist is considered stale.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * The id of the playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	/**
	 * The string array resources used while expanding the playlist.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	/**
	 * Whether the playlist should be saved after it has been expanded.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Shared by setStatus and the static readers. Changing it orphans any stored status.
	 */
	private static final String MANAGER_PREF_NAME = "com.mivorio.dev468896.app500418.Podcast_1604927410_6348eccba2.PlaylistManager";
	private static final String MANAGER_PREF_STATUS = "STATUS";

}
