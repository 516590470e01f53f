/*
 * Runs playlist jobs one at a time on an IntentService worker thread: load a playlist file, expand
 * the current playlist with tracks taken from string-array resources, or save it to a file. The
 * load, expand and save jobs record their progress as a PlaylistStatus, both in a volatile field
 * and in shared preferences. They report the outcome through LocalBroadcastManager, with the
 * filename, playlist id or status name as extras. The loaded or expanded playlist is kept in a
 * static field, so later intents and other components can reach it. A cancel intent is caught in
 * onStartCommand on the main thread, where it sets flags and cancels the live loader or expander;
 * the worker checks these after its blocking calls return.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604906267_a884ace02f_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.ERROR";

	/**
	 * Extras use a shorter prefix than the actions and broadcasts, so only the latter start with
	 * the string getActionPrefix returns.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";

	/**
	 * The preferences file holds the last status under PREF_STATUS, so the static readStatus
	 * helpers can see it without a service instance.
	 */
	private static final String SHARED_PREFERENCES = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Assigned only through setStatus, which keeps this field and the stored preference in step;
	 * its name travels in the NOT_LOADED and ERROR broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel the loader and expander on the
	 * main thread while onHandleIntent replaces them on the worker. Both the load and the save
	 * paths assign loader, so it holds whichever of those jobs ran last.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	
	private volatile boolean cancelled = false;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so the playlist outlives this service instance, which the IntentService stops once
	 * its queue is empty; setCurrentPlaylist and getCurrentPlaylist share it with the rest of the
	 * package.
	 */
	private static Playlist currentPlaylist = null;

	public Podcast_1604906267_a884ace02f_PlaylistManager() {
		super("Podcast_1604906267_a884ace02f_PlaylistManager");
	}
	
	/**
	 * Builds an explicit load intent whose max age of 0 turns off the staleness check in
	 * loadPlaylist, so a file of any age loads; the one-day default applies only when the extra is
	 * absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent newActivityIntent = new Intent(ACTION_LOAD, null, context, Podcast_1604906267_a884ace02f_PlaylistManager.class);
		newActivityIntent.putExtra(EXTRA_FILENAME, filename);
		newActivityIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return newActivityIntent;		
	}

    @Override 
    public void onCreate() { 
        super.onCreate();
        
        // Every result goes through this local manager, so only receivers inside the app process
        // see the broadcasts.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    } 	
	
	@Override
    public void onDestroy() {
        // A save also runs through loader, so while the status is SAVING the loader is left alone
        // and the write is not marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
        	if (loader != null && (loader.isPending() || loader.isRunning())) {
        		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
        }
	
        // The expander is cancelled whatever the status; the expand path then sees isCancelled and
        // reports CANCELLED_EXPANDING instead of the new playlist.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
        	expander.cancel();
        }
        super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename goes straight to ERROR_LOADING with the error
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                	Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                	// Cancellation is checked only after loadPlaylist returns, because the flags
                	// are set from the main thread while the load runs. Any one of the three
                	// signals turns the outcome into CANCELLED_LOADING, even when a playlist was
                	// read.
                	if (!cancelled 
                			&& (loader == null || !loader.isCancelled()) 
                			&& (expander == null || !expander.isCancelled())) {
                		if (loadedPlaylist != null) {
                			if (loadedPlaylist != null) {
                				Intent broadcast = new Intent();
                				broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                				broadcast.addCategory(CATEGORY_DEFAULT);
                				// Only a fresh, successful load replaces the shared current
                				// playlist; a stale, missing or failed load leaves the previous
                				// one in place.
                				currentPlaylist = loadedPlaylist;
                				broadcast.putExtra(EXTRA_FILENAME, filename);
                				broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                				broadcastManager.sendBroadcast(broadcast);  
                			}
                			return;
                		} else {
                			Intent loadErrorBroadcast = new Intent();
                			loadErrorBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                			loadErrorBroadcast.addCategory(CATEGORY_DEFAULT);
                			// The status name tells receivers why nothing was loaded, such as
                			// STALE, NOT_FOUND or ERROR_LOADING, as loadPlaylist set it.
                			loadErrorBroadcast.putExtra(EXTRA_STATUS, status.name());
                			loadErrorBroadcast.putExtra(EXTRA_FILENAME, filename);
                			broadcastManager.sendBroadcast(loadErrorBroadcast);
                			return;
                		}                		
                	} else {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		sendErrorBroadcast(filename, null);
                		return;
                	}
                } else {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	sendErrorBroadcast(filename, null);
                	return;
                }
             } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// Expansion builds on whatever the last load, expansion or setCurrentPlaylist
            	// left; with nothing there, it ends in ERROR_EXPANDING with neither a filename nor
            	// an id in the broadcast.
            	Playlist basePlaylist = currentPlaylist;
            	if (basePlaylist != null) {
                    String basePlaylistId = basePlaylist.id;
                    // All four ids must name string-array resources, since getStringArray throws
                    // Resources.NotFoundException for an unknown id, including the default 0.
                    final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only when the caller asked for it and the filename is not
                    // empty; savePlaylist itself turns a null filename into ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)
                    		&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		sendErrorBroadcast(null, basePlaylist.id);
                		return;
                    } else if (basePlaylist != null) {
	                	Resources res = getResources();
	                    if (res != null) {
	                    	expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
		                    if (expander != null) {
		                    	String[] audioFiles = res.getStringArray(filesArrayId);
		                    	String[] trackTitles = res.getStringArray(titlesArrayId);
		                    	String[] trackDescriptions = res.getStringArray(descriptionsArrayId);
		                    	String[] trackTypes = res.getStringArray(trackTypesArrayId);
		                    	// The expander starts from the base playlist's id and title and
		                    	// copies its remaining metadata, so the result describes the same
		                    	// playlist with the resource arrays passed to addTracks.
		                    	Playlist.PlaylistExpander playlistExpander = expander;
		                    	playlistExpander.author = basePlaylist.author;
		                    	playlistExpander.description = basePlaylist.description;
		                    	playlistExpander.imageUrl = basePlaylist.imageUrl;
		                    	playlistExpander.link = basePlaylist.link;
		                    	playlistExpander.activityClassName = basePlaylist.activityClassName;
		                    	expandedPlaylist = playlistExpander.addTracks(audioFiles, trackTitles, trackDescriptions, trackTypes).build();
		                    }
	                    }
                    }
                    // Cancellation is checked after addTracks returns, so a cancel that arrives
                    // during expansion discards the expanded playlist.
                    if (expander != null && expander.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	sendErrorBroadcast(null, basePlaylistId);
                    } else if (expandedPlaylist != null) {
                    	setStatus(PlaylistStatus.EXPANDED);
                    	
            			AudioService.onPlaylistExpanded(basePlaylist);

                		if (expandedPlaylist != null) {
	    					Intent broadcast = new Intent();
	    					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    					broadcast.addCategory(CATEGORY_DEFAULT);
	    					// The expanded playlist replaces the base as the shared current
	    					// playlist before the broadcast goes out, so a receiver calling
	    					// getCurrentPlaylist sees the new one.
	    					currentPlaylist = expandedPlaylist;
	    					broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	    					broadcastManager.sendBroadcast(broadcast);
                    	}
                    	
                    	// The save runs on this same worker thread, so its SAVED or ERROR_SAVING
                    	// broadcast always follows the EXPANDED one.
                    	if (saveAfterExpanding) {
                    		savePlaylist(expandedPlaylist, filename);
                    	}
                    } else {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	sendErrorBroadcast(null, basePlaylistId);
                    }
            	} else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
            		sendErrorBroadcast(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
		        // Saves whatever playlist is current when this intent is handled, which includes
		        // the result of any load or expand queued before it.
		        Playlist playlistToSave = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// This is handled in onStartCommand(Intent)				
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here on the main thread because onHandleIntent runs jobs one at a
            // time and would reach this intent only after the job it is meant to stop.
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
        // The cancel intent is still queued by the superclass, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist loadedPlaylist = null;
    	loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
            	// The clock is read before loading, so the time spent loading does not count
            	// toward the file's age.
            	final long now = System.currentTimeMillis();
            	loader.load(this, filename);
            	// A cancelled or failed load returns null without changing the status.
            	if (!loader.isCancelled() && !loader.isFailed()) {
                	final long ageMilliseconds = now - loader.timestamp;
                	// Example: a maxAge of 86400000 and a timestamp two days old give an age of
                	// 172800000, which is over the limit, so the status becomes STALE and null is
                	// returned. A timestamp in the future gives a negative age and is also STALE.
                	if (maxAgeMilliseconds > 0 && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
                		setStatus(PlaylistStatus.STALE);
                	} else {
	            		loadedPlaylist = loader.getPlaylist(this);
	            		setStatus(PlaylistStatus.FRESH);
	    				AudioService.onPlaylistLoaded(loadedPlaylist);
                	}
            	}
	        } catch (FileNotFoundException e) {
        		setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        return loadedPlaylist;
    }
    
    /**
     * Reads the stored preference rather than a field, so callers without the service instance can
     * poll it; valueOf sees only the names written by saveStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = contextWrapper.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	if (preferences != null && preferences.contains(PREF_STATUS)) {
    		status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
    }
    
    public static String getActionPrefix() {
    	return "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.";    	
    }    
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
    	boolean success;
        // A null playlist, a null filename and an empty filename all end in ERROR_SAVING with an
        // error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
    		// The save goes through a loader built around the playlist and stored in the shared
    		// field, where onDestroy's SAVING check keeps it from being cancelled.
    		loader = new Playlist.PlaylistLoader(playlist);    		
    		if (loader != null) {
	    		try {
	            	loader.save(this, filename);
	    			success = true;
	            	setStatus(PlaylistStatus.SAVED);
	            	sendSavedBroadcast(filename);
	    		} catch (IOException e) {
	    			success = false;
	    			e.printStackTrace();
	    		}
    		} else {
    			success = false;
    		}
        } else {
        	success = false;
        }
        if (!success) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	sendErrorBroadcast(filename, null);
        }
    }

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
    
    private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
    			// commit writes synchronously, so a readStatus call made after setStatus returns
    			// sees the new value.
    			editor.commit();
    		}
    	}    	
    }
	
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent errorBroadcast = new Intent();
		errorBroadcast.setAction(BROADCAST_ERROR);
		errorBroadcast.addCategory(CATEGORY_DEFAULT);
		// Carries the current status field, so callers must call setStatus first for the broadcast
		// to name the right cause.
		errorBroadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorBroadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorBroadcast);
	}
	
	private void sendSavedBroadcast(String filename) {
		Intent savedBroadcast = new Intent();
		savedBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		savedBroadcast.addCategory(CATEGORY_DEFAULT);
		savedBroadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedBroadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status, so they report the last recorded job state even when
	 * no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	

}
