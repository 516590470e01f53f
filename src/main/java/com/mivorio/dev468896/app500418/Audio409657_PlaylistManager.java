/*
 * Runs playlist work on the IntentService's single worker thread, one intent at a time: LOAD reads
 * a playlist file and checks its age, EXPAND builds a fuller playlist from string-array resources
 * on top of the current one, and SAVE writes the current playlist to a file. The static
 * sharedPlaylist links the three, since LOAD and EXPAND replace it and EXPAND and SAVE read it.
 * Each step goes through setStatus, which also persists the status to SharedPreferences so the
 * static queries can read it without a service instance, and outcomes go out as local broadcasts.
 * CANCEL is handled on the main thread in onStartCommand so it can reach a job that is already
 * running.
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
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409657_PlaylistManager extends IntentService {
	
	/**
	 * Prefix of every action and broadcast name below; getActionPrefix exposes it so receivers can
	 * match these broadcasts.
	 */
	private static final String BASE = "com.mivorio.dev468896.app500418." + "Audio409657" + ".PlaylistManager.";
	public static final String ACTION_LOAD = BASE + "action.LOAD";
	public static final String ACTION_SAVE = BASE + "action.SAVE";
	public static final String ACTION_EXPAND = BASE + "action.EXPAND";
	public static final String ACTION_CANCEL = BASE + "action.CANCEL";
	public static final String LOADED_ACTION = BASE + "broadcast.PLAYLIST_LOADED";
	public static final String NOT_LOADED_ACTION = BASE + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String EXPANDED_ACTION = BASE + "broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR_ACTION = BASE + "broadcast.ERROR";
	public static final String SAVED_ACTION = BASE + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * Extra keys use a prefix without the class tag, so they differ from the action prefix.
	 */
	static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418." + "PlaylistManager.extra.STATUS";
	
	/**
	 * Name of the SharedPreferences file that holds the status; under PREF_STATUS it stores the
	 * name of a PlaylistStatus constant.
	 */
	static final String PREF_KEY = "com.mivorio.dev468896.app500418." + "Audio409657" + ".PlaylistManager";
	public static final String PREF_STATUS = "STATUS";
	

	/**
	 * Static, so it outlives service instances. EXPAND and SAVE work on whatever the last load,
	 * expand or setCurrentPlaylist left here.
	 */
	private static Playlist sharedPlaylist = null;
	
	/**
	 * Assigned in onCreate; broadcasts sent through it stay within this app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
	 * writes it on the worker thread; it mirrors the last value setStatus persisted, and
	 * broadcastError reports it.
	 */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Replaced by each load and each save; the main thread reads these two fields to cancel work
	 * in progress.
	 */
	volatile private PlaylistLoader loader;
	volatile private PlaylistExpander expander;
	/**
	 * Set only by CANCEL and cleared nowhere in this class, so once set it holds for the rest of
	 * this service instance's life.
	 */
	volatile private boolean cancelled;

	
	public Audio409657_PlaylistManager() {
		// Name given to the worker thread.
		super("Audio409657_PlaylistManager");
	}

	/**
	 * Builds an explicit LOAD intent addressed to this service.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409657_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
				
		return intent;
	}

	/**
	 * Returns the playlist only when it loaded and is fresh enough, otherwise null. A cancelled or
	 * failed load returns null without touching the status, so it stays at the LOADING set by the
	 * caller.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		
		Playlist result = null;
		
		loader = new PlaylistLoader();
		
		if (loader != null) {
			try {
				
				// Taken before load(), so time spent loading does not count toward the file's age.
				final long nowAsLong = System.currentTimeMillis();
				loader.load(this, filename);
				
				if (loader.isCancelled() || loader.isFailed()) {
					return result;
				}
				
				final long lastUpdateAsLong = loader.timestamp;
				// Example: with the default max age of 86,400,000 ms and a file stamped 5,000 ms
				// ago, elapsed is 5,000 and the playlist is FRESH; a timestamp ahead of the clock
				// gives a negative elapsed and STALE, unless max age is 0 or less.
				final long elapsedAsLong = nowAsLong - lastUpdateAsLong;
				
				if ((maxAgeMilliseconds <= 0L) || ((elapsedAsLong >= 0L) && (elapsedAsLong <= maxAgeMilliseconds))) {
					result = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					
					// The audio service hears of the playlist here, before onHandleIntent makes it
					// the shared playlist and broadcasts it.
					AudioService.onPlaylistLoaded(result);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
				
				
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught ahead of IOException, of which it is a subclass,
				// so a missing file yields NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Reads the persisted status, so any component can call it without a running service; returns
	 * UNKNOWN when nothing has been written. valueOf throws IllegalArgumentException if the stored
	 * string names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Read status from preferences
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		if ((preferences != null) && preferences.contains(PREF_STATUS)) {
			result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	public static String getActionPrefix() {
		return BASE;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	
	/**
	 * Saves only with a non-null playlist and a non-empty filename. Any other input, or an
	 * IOException from save, ends in ERROR_SAVING and an error broadcast carrying the filename.
	 * Success sets SAVED before SAVED_ACTION is broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
        
        boolean saved = false;
        
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            
        	// While the status is SAVING, onDestroy leaves the loader alone, so destroying the
        	// service does not mark a save in progress as cancelled.
        	setStatus(PlaylistStatus.SAVING);

            // Save playlist to file
            loader = new PlaylistLoader(playlist);
            
            if (loader != null) {
                try {
                    
                	loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Playlist was saved, mark save as successful
                    saved = true;
                    // Broadcast that playlist was saved
                    broadcastSaved(filename);
                    
                } catch (IOException e) {
                    
                    // Playlist was not saved
                    e.printStackTrace();
                }
            }
        }
        
        if (!saved) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
                
            // Broadcast that playlist was not saved
            broadcastError(filename, null);
            
        }

	}

	/**
	 * Keeps the field and the preferences in step; every status change in this class goes through
	 * here.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		this.status = playlistStatus;
		writeStatus(PREF_STATUS, playlistStatus);
	}
	
	private void broadcastSaved(String filename) {
        
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(SAVED_ACTION);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(
        		EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedIntent);
	}
	
	private void writeStatus(String key, PlaylistStatus playlistStatus) {
		// Write status to preferences
		SharedPreferences preferences = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				// commit writes synchronously on the calling thread, so a readStatus right after
				// this sees the new value.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String id) {
        
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction(ERROR_ACTION);
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status tells receivers which step failed, for example ERROR_SAVING or
        // CANCELLED_EXPANDING; filename and id are added only when non-null.
        playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            playlistErrorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(playlistErrorIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return sharedPlaylist;
	}
	
	/**
	 * These queries read the preferences rather than the field, so they report the last status
	 * written by any instance of the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		result = readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		result = (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		result = (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		
		// A running save is left to finish, while a pending or running load is marked cancelled;
		// the expander is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			// Time-consuming background operation may be running
			// Cancel it before exiting current thread
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time,
	 * but the processing happens on a worker thread that runs independently from other application logic. So, if this
	 * code takes a long time, it will hold up other requests to the same IntentService, but it will not hold up
	 * anything else.
	 * 
	 * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// LOADING is persisted first so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
                
                // Load playlist from file
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the max age is 24 hours, 86,400,000 ms; createLoadIntent
				// passes 0 instead.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				
				// Filename must be specified
                if ((filename == null) || "".equals(filename)) {
                	
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	
                	broadcastError(filename, null);
                	return;
                }
				
				
                Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                
                // Checked after the load returns, so a cancel that arrives mid-load discards even
                // a loaded playlist and reports CANCELLED_LOADING as an error.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	
                	broadcastError(filename, null);
                	return;
                }
				
                if (playlist != null) {
                    
                    if (playlist != null) {
                        // Broadcast notification that playlist was loaded
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(LOADED_ACTION);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Published before the broadcast so that receivers calling
                        // getCurrentPlaylist get this playlist.
                        sharedPlaylist = playlist;
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(playlistLoadedIntent);
                        

                    }
                    
                } else {
                    
                    // Playlist was not loaded
                	Intent playlistNotLoadedIntent = new Intent();
                	playlistNotLoadedIntent.setAction(NOT_LOADED_ACTION);
                	playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	// Tells receivers why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                	// LOADING when load() failed.
                	playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                	playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                	broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                }
                


			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
                
                // Use shared playlist as root to generate expanded playlist

                Playlist result = null;
                Playlist rootPlaylist = null;
                String id = null;

                rootPlaylist = sharedPlaylist;
                // Without a prior load or setCurrentPlaylist there is no root to expand.
                if (rootPlaylist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);

                	// No root playlist to expand
                	broadcastError(null, null);
                	return;
                }
                id = rootPlaylist.id;
                // All four resource ids are needed: a missing extra gives 0, and getStringArray(0)
                // throws Resources.NotFoundException, which is not caught here.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveResult = false;
                // Only an empty filename turns saving off; a null one keeps the flag from the
                // extra, and savePlaylist then rejects it with ERROR_SAVING.
                if (!"".equals(filename)) {
                	saveResult = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                
                if (cancelled) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                	broadcastError(null, rootPlaylist.id);
                	return;
                } else
                if (rootPlaylist != null) {
                    
                    final Resources resources = getResources();
                    // Generate a playlist from resources
                    if (resources != null) {
                        
                        // The expander starts from the root's id and title; the other descriptive
                        // fields are copied below so the expanded playlist carries them too.
                        expander = new PlaylistExpander(
                        		rootPlaylist.id, rootPlaylist.title);
                        if (expander != null) {
                            
                            final String[] fileArray = resources.getStringArray(filesResId);
                            final String[] titleArray = resources.getStringArray(titlesResId);
                            final String[] descArray = resources.getStringArray(descriptionsResId);
                            final String[] typeArray = resources.getStringArray(trackTypesResId);
                            
                            // Copy the root playlist's properties to the expander
                            expander.author = rootPlaylist.author;
                            expander.imageUrl = rootPlaylist.imageUrl;
                            expander.description = rootPlaylist.description;
                            expander.link = rootPlaylist.link;
                            expander.activityClassName = rootPlaylist.activityClassName;

                            Playlist expandedPlaylist = expander.addTracks(
                                    fileArray,
                                    titleArray,
                                    descArray,
                                    typeArray).build();
                            
                            // Use the expanded playlist
                            result = expandedPlaylist;
                        }
                        
                    }
                }
                
                // CANCEL can arrive while tracks are being added, so the built result is dropped
                // if the expander was cancelled in the meantime.
                if (expander != null && expander.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                	broadcastError(null, id);
                	return;
                }
                
                if (result != null) {
                    
                	setStatus(PlaylistStatus.EXPANDED);

                	// The audio service receives the root playlist here, not the expanded one.
                	AudioService.onPlaylistExpanded(rootPlaylist);
                	
                    if (result != null) {
                        
                        // Broadcast notification that playlist was expanded
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(EXPANDED_ACTION);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set the expanded playlist to be used
                        sharedPlaylist = result;
                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                        broadcastManager.sendBroadcast(playlistExpandedIntent);

                        // Save result if requested
                        if (saveResult) {
                        	// Runs after the expanded broadcast and moves the status from EXPANDED
                        	// to SAVING, then to SAVED or ERROR_SAVING.
                        	savePlaylist(result, filename);
                        }


                    }
                } else {

                	setStatus(PlaylistStatus.ERROR_EXPANDING);

                	// Expanding did not succeed
                	broadcastError(null, id);
                }
                
			} else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				
                // Saves whatever playlist is shared now; if there is none, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = sharedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
				
                savePlaylist(playlist, filename);

			}
			
		}

	}
	
	/**
	 * Runs on the main thread, so CANCEL takes effect while onHandleIntent is busy; queued behind
	 * the running job, it would come too late. The cancel intent is still passed to super and so
	 * reaches onHandleIntent, which has no branch for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				
				cancelled = true;
				
				if (loader != null)
				{
					loader.state = LoaderState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				
				// Exit even if worker thread is running
				stopSelf();
				
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
