/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onStartCommand acts on cancel intents at once on
 * the main thread: it sets the cancelled flag and marks the running loader or expander cancelled,
 * while every intent, cancel included, is still queued to onHandleIntent. Each step records a
 * PlaylistStatus both in a volatile field and in SharedPreferences, and the static readStatus and
 * is… helpers read that stored copy back. The static loadedPlaylist holds the last loaded or
 * expanded playlist. Expand and save both act on it, so a load or setCurrentPlaylist must come
 * before them.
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

public class Podcast_1604903742_3e43aa5ba3_PlaylistManager extends IntentService {
	
	/**
	 * Actions handled by onHandleIntent; CANCEL takes effect in onStartCommand before it is
	 * queued.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.action.EXPAND";
		
	/**
	 * Local broadcast actions sent through broadcaster, each with CATEGORY_DEFAULT and, depending
	 * on the case, the filename, playlist id or status name extras.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.broadcast.ERROR";
	
	/**
	 * MAX_AGE_MILLISECS is read as a long and the four RES_ID extras as int string-array resource
	 * ids. These keys use a shorter prefix than the action and broadcast strings, so
	 * getActionPrefix does not match them.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
    /**
     * Static, so it outlives one service instance. It is written by broadcastPlaylist,
     * broadcastExpandedPlaylist and setCurrentPlaylist, and read by ACTION_EXPAND, ACTION_SAVE and
     * getCurrentPlaylist.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy mark these tasks cancelled from the main
     * thread while onHandleIntent uses them on the worker thread. savePlaylist also stores its
     * saving loader here.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * In-memory copy of the status, kept equal to the stored copy by setStatus; broadcastError and
     * the not-loaded broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared, so every later load or expand handled by this
     * instance takes its cancelled branch.
     */
    private volatile boolean cancelled;
    
	public Podcast_1604903742_3e43aa5ba3_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Podcast_1604903742_3e43aa5ba3_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604903742_3e43aa5ba3_PlaylistManager.class);
		
		// A max age of zero skips the staleness check
		long maxAge = 0;
		
		intent.putExtra(EXTRA_FILENAME, filename);
		// Stored as a long to match the getLongExtra read in onHandleIntent; if the extra were
		// missing, that read would fall back to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		return intent;
	}
	
	/**
	 * Returns null when the file is missing, too old or unreadable, or when the loader failed
	 * or was cancelled after start. In that last case the status is left unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxMilliSecs) {
		Playlist playlist = null;
		
		// Get the task for loading the given playlist
		loadTask = new Playlist.PlaylistLoader();
    	
		if (loadTask != null) {
			// FileNotFoundException is caught before its parent IOException, so a missing file
			// maps to NOT_FOUND rather than ERROR_LOADING; in both cases playlist stays null.
			try {
				
				// Taken before load runs, so the age is measured from the start of this call.
				long currentTime = System.currentTimeMillis();
				
				loadTask.load(this, filename);
				
				if (loadTask.isFailed() || loadTask.isCancelled()) {
					// Not going to run
					return playlist;
				} else {
					// Not finished or cancelled so must be loadable from disk
					long timestamp = loadTask.timestamp;
					// Example: with maxMilliSecs 86,400,000 (one day), a file stamped 90,000,000
					// ms before now is stale. A timestamp in the future gives a negative age,
					// which is also treated as stale.
					long age =  currentTime - timestamp;
					
					if (maxMilliSecs > 0) {
						if (age < 0 || age> maxMilliSecs) {
							// Playlist is too old
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
				}
				
				// Load the playlist synchronously
				playlist = loadTask.getPlaylist(this);
				// FRESH is set only after getPlaylist returns; whether the result is broadcast is
				// still decided by onHandleIntent.
				setStatus(PlaylistStatus.FRESH);

				// AudioService is told before onHandleIntent updates loadedPlaylist or broadcasts,
				// and even when the caller then treats the load as cancelled.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException fe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Static, so any ContextWrapper can query the status. It reads the same preference file and
	 * "STATUS" key that setStatus writes, and returns UNKNOWN when nothing is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper service) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
		final String preferenceName = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager";
		SharedPreferences prefs = service.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// A stored string that names no PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}	

    
    /**
     * Common prefix of every ACTION_ and BROADCAST_ string; the EXTRA_ keys do not share it.
     */
    public static String getActionPrefix()
    {
    	return "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager.";
    }
    
    /**
     * Replaces the shared playlist without sending a broadcast; later EXPAND and SAVE intents act
     * on it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

    private void savePlaylist(Playlist playlist, String filename) {
		
		// Null or empty input never reaches the loader. Because setStatus runs first, the error
		// broadcast carries ERROR_SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
	    	setStatus(PlaylistStatus.SAVING);
	    	
	    	// Get the task for saving the given playlist
			loadTask = new Playlist.PlaylistLoader(playlist);
	    	
			if (loadTask != null) {
				
				try {
					// Save synchronously
					loadTask.save(this, filename);
					// SAVED is set and broadcast only if save returns without an IOException.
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
	 * Every status change passes through here, so the volatile field and the stored copy read by
	 * the static helpers agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void broadcastSaved(String filename)
    {
    	Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
    }

	/**
	 * commit writes synchronously on the calling thread, so readStatus sees the new value as soon
	 * as setStatus returns.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		final String preferenceName = "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3.PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	 /**
	  * Sends the current status name. The filename and playlist id are added only when non-null,
	  * so receivers must allow either to be absent.
	  */
	 private void broadcastError(String filename, String playlistId)
    {
    	Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
    }

	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * This helper and the two below read the stored status rather than the field, so they report
	 * the last status written even when no instance is running.
	 */
	static boolean isExpanding(ContextWrapper service) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(service);
		
		if (status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(context);
		
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(context);
		
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		
		return result;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Stop anything being loaded
    	if (!(status == PlaylistStatus.SAVING)) {
    		if (loadTask != null) {
	    		if (loadTask.isRunning() || loadTask.isPending()) {
	    			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}
    		}
    	}
    	
    	if (expandTask != null) {
    		if (expandTask.isRunning() || expandTask.isPending()) {
    			expandTask.cancel();
    		}
    	}

        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
	
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
	        	    
				// Stored before any work, so isLoadingOrExpanding returns true while the load
				// runs.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An intent without the extra gets 1000*60*60*24 = 86,400,000 ms, one day;
				// createLoadIntent always sends 0 instead.
				final long maxMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
	            
				// A missing or empty filename ends the request with ERROR_LOADING before any
				// loader is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}							
				
				Playlist playlist = loadPlaylist(filename, maxMilliSecs);
				
				// The result is broadcast only if no cancel arrived, the loader is not cancelled,
				// and no expansion was cancelled. Otherwise CANCELLED_LOADING overwrites whatever
				// status loadPlaylist set.
				if (!cancelled && (loadTask == null || !loadTask.isCancelled()) &&
				   (expandTask == null || !expandTask.isCancelled())) {
					if (playlist != null){
				    	broadcastPlaylist(filename, playlist);
				    } else {
						// A null playlist still reaches this branch when nothing was cancelled.
						// EXTRA_STATUS then tells receivers whether it was NOT_FOUND, STALE,
						// ERROR_LOADING, or LOADING when the loader reported failure.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
			            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
			            broadcaster.sendBroadcast(notLoadedIntent);
				    }
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
			        broadcastError(filename, null);
				}
           } else if (ACTION_EXPAND.equals(action))
            {
               setStatus(PlaylistStatus.EXPANDING);
               // Works on the shared loadedPlaylist. If nothing has set it, the request ends with
               // ERROR_EXPANDING and an error broadcast with no ids.
               Playlist playlist = loadedPlaylist;
               
               if (playlist != null) {
	                String playlistId = playlist.id;
	                // Each id names a string-array resource. Missing extras default to 0, and
	                // getStringArray throws Resources.NotFoundException for an id that names no
	                // array.
	                int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    			int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	// Only the empty string is excluded, so a null filename passes this test;
	            	// savePlaylist then rejects it with ERROR_SAVING.
	            	boolean saveAfterExpanding = (!"".equals(filename)) && 
	            			                     intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                Playlist expandedPlaylist = null;

	            	// A cancel already received skips the expansion entirely and reports the
	            	// current playlist's id.
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
	            	} else {

	            		if (playlist != null) {
	                		Resources resources = getResources();
	                		
	                		if (resources != null) {
	                			// The expander gets the id and title in its constructor and the
	                			// remaining metadata as fields, all taken from the current
	                			// playlist.
	                			expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
	                			
	                			if (expandTask != null) {
		                			String[] files = resources.getStringArray(filesId);
	                				String[] titles = resources.getStringArray(titlesId);
	                				String[] descriptions = resources.getStringArray(descriptionsId);
	                				String[] trackTypes = resources.getStringArray(trackTypesId);
	                				expandTask.author = playlist.author;
	                				expandTask.description = playlist.description;
	                				expandTask.imageUrl = playlist.imageUrl;
	    	            			expandTask.link  = playlist.link;
	    	            			expandTask.activityClassName = playlist.activityClassName;
	    	            			
	    	            			// Build the expanded playlist from the resource arrays
	                				expandedPlaylist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
	                			}
	                		}
	            		}
	            	}
	            	
		            // Checked after building because onStartCommand or onDestroy can cancel the
		            // expander from the main thread while addTracks or build runs. A cancel wins
		            // over a built playlist.
		            if (expandTask != null && expandTask.isCancelled()) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						// broadcastExpandedPlaylist replaces loadedPlaylist before the optional
						// save, which receives the expanded playlist directly.
						broadcastExpandedPlaylist(expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
		            } else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
		            }
	            } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
	            }
            } else if (ACTION_SAVE.equals(action))
            {
            	// savePlaylist sets SAVING again on valid input, or ERROR_SAVING if the shared
            	// playlist or the filename is missing.
            	setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	Playlist playlist = loadedPlaylist;
            	savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action))
            {
            	// IntentService manages it's own stopping and termination, but we can
            	// cancel the current tasks so they stop as soon as possible
            }
        }
	}

	private void broadcastExpandedPlaylist(Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(Podcast_1604903742_3e43aa5ba3_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
	    	// Set before sending so receivers calling getCurrentPlaylist see the expanded playlist.
	    	loadedPlaylist = expandedPlaylist;
			intent.putExtra(Podcast_1604903742_3e43aa5ba3_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylist(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Podcast_1604903742_3e43aa5ba3_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
	    	// Set before sending so receivers calling getCurrentPlaylist see this playlist.
	    	loadedPlaylist = playlist;
			intent.putExtra(Podcast_1604903742_3e43aa5ba3_PlaylistManager.EXTRA_FILENAME, filename);
			intent.putExtra(Podcast_1604903742_3e43aa5ba3_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// This runs on the main thread before the intent is queued, so a cancel reaches running
		// tasks at once instead of waiting behind them. The intent is still passed to super and
		// queued, where onHandleIntent does nothing with it.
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
				
				// Asks the system to stop this service; its onDestroy also cancels a pending or
				// running loader or expander.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}	
    
}
