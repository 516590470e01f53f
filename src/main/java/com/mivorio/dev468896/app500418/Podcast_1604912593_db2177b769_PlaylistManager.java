/*
 * Runs playlist load, expand, save and cancel requests as a background service, reports each
 * outcome through app-local broadcasts, and writes a PlaylistStatus to SharedPreferences that
 * other components poll through readStatus and the is* helpers. The static sCurrentPlaylist is the
 * shared state: a successful, uncancelled load or expand replaces it, and EXPAND and SAVE both
 * work on whatever it holds, so a LOAD or setCurrentPlaylist call must come first. onStartCommand
 * runs on the main thread and acts on CANCEL at once by flagging the service and the active loader
 * or expander. onHandleIntent works through the queued intents one at a time on the worker thread,
 * and the volatile fields let the two threads see each other's writes.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604912593_db2177b769_PlaylistManager extends IntentService {

	/**
	 * Set in onCreate; every result and error goes out through it, so only receivers inside this
	 * app process hear them.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * Static, so it outlives any one service instance; it is written on a successful load or
	 * expand and read by EXPAND and SAVE.
	 */
	private static Playlist sCurrentPlaylist = null;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent; once true it stays
	 * true for the life of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value written to preferences; broadcastError and the NOT_LOADED broadcast
	 * send its name so receivers can tell which failure occurred.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the most recent loader, and the next field the most recent expander, so that CANCEL
	 * and onDestroy can reach the operation in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public Podcast_1604912593_db2177b769_PlaylistManager() {
		super("Podcast_1604912593_db2177b769_PlaylistManager");
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
    	return sCurrentPlaylist;
	}

	/**
	 * Reads preferences rather than the field, so callers with no service instance can query it; a
	 * missing key gives UNKNOWN, and values are only ever written as enum names, so valueOf can
	 * parse them back.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			retval = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return retval; 
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// Constants for broadcasts sent by this service
	static final String BCAST_PLAYLIST_LOADED          = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BCAST_PLAYLIST_NOT_LOADED      = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BCAST_PLAYLIST_EXPANDED        = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BCAST_PLAYLIST_SAVED           = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BCAST_ERROR                    = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.ERROR";
                                                      
	// Constants for actions this service responds to                                    
	static final String ACTION_LOAD    = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND  = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE    = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL  = "com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.action.CANCEL";
                                                      
	// Constants of PlaylistManager extras
	static final String EXTRA_STATUS                         = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME                       = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID                    = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID                   = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID                  = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID            = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID             = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS              = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING           = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is used however
	 * old it is; the one-day default in onHandleIntent applies only when this extra is absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604912593_db2177b769_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Null filename or id values are left out of the intent instead of being stored as null
	 * extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Updates the field and the stored copy together; commit writes synchronously, so readStatus
	 * in another component sees the new value as soon as this returns.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				final String value = status.name();
		        editor   
	            .putString(key, value)
	            .commit();
			}
		}
	}
	
    /**
     * Returns null unless the file loads, and the status says why: STALE, NOT_FOUND or
     * ERROR_LOADING. On the cancelled-or-failed early return the status is left at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

    	loader = new Playlist.PlaylistLoader();
    	if (loader == null) {
            return playlist;
        }

        try {
    		// Taken before the load, so the age is measured from the moment of the request.
    		final long now = System.currentTimeMillis();
    		
    		// Before we load the playlist we check if the file even exists, and throw FileNotFoundException if it doesn't.
    		loader.load(this, filename);
    		
    		// Don't attempt to load if cancelled or in a failed state. 
    		if (loader.isCancelled() || loader.isFailed())
    			return playlist;
    		
    		// Do nothing more if the playlist is stale.
    		final long age = now - loader.timestamp;
    	    // With maxAge 86,400,000 (one day) and a timestamp 90,000,000 ms old, age exceeds
    	    // maxAge and the result is STALE; a timestamp in the future gives a negative age and
    	    // is also treated as stale.
    	    if (maxAgeMilliSecs > 0L && (age < 0L || age > maxAgeMilliSecs)) {
	            updateStatus(PlaylistStatus.STALE);
	            return playlist;
    	    }

    	    // Load the playlist.
    	    playlist = loader.getPlaylist(this);
    	    // The status becomes FRESH before AudioService is told, so a status query made from
    	    // that callback already sees the load as finished.
    	    updateStatus(PlaylistStatus.FRESH);
    		AudioService.onPlaylistLoaded(playlist);
    	} catch (FileNotFoundException e) {
			updateStatus(PlaylistStatus.NOT_FOUND);
			playlist = null;
    	} catch (IOException e) {
    		e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_LOADING);
			playlist = null;
    	}

        return playlist;
    }
        
    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING, before the
     * status ever reaches SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
	    if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
	    }
	    
		updateStatus(PlaylistStatus.SAVING);
    	// Replaces any earlier loader with one wrapping this playlist; onDestroy leaves the loader
    	// alone while the status is SAVING, so destroying the service does not cancel the write.
    	loader = new Playlist.PlaylistLoader(playlist);
    	if (loader == null)
    		return;
        try {
    	    loader.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
	    	// Returning here means a successful save sends only the SAVED broadcast; an
	    	// IOException falls through to the single error broadcast below.
	    	broadcastPlaylistSaved(filename);
            return;
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Get a LocalBroadcastManager instance to broadcast to the app's own receivers
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	    	final String action = intent.getAction();
	    	// CANCEL must be handled here because onHandleIntent runs intents in order and would
	    	// only see it after the current job finished; marking the loader state directly lets a
	    	// running load notice it.
	    	if (ACTION_CANCEL.equals(action)) {
	    	    cancelled = true;
	    	    if (loader != null)
	    	    	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	    if (expander != null)
	    	    	expander.cancel();
	    		stopSelf();
	    	}
    	}
    	// The CANCEL intent is still queued, so onHandleIntent receives it later and simply
    	// returns.
    	return super.onStartCommand(intent, flags, startId);
    }	
    
	@Override
	public void onDestroy() {
		// Pending or running loads are cancelled, but a save is allowed to continue.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
	    final String action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
			updateStatus(PlaylistStatus.LOADING);
	    	String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
	    	// The status is set to LOADING first, so the error broadcast reports ERROR_LOADING,
	    	// not the previous request's status.
	    	if (filename == null || "".equals(filename)) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
		    	broadcastError(filename, null);
	    		return;
	    	}
	    	Playlist playlist = loadPlaylist(filename, maxAge);
	    	
	    	// If the service, the loader or the expander has been cancelled we report it instead of the result
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				updateStatus(PlaylistStatus.CANCELLED_LOADING);
		    	broadcastError(filename, null);
			}
			else {
		    	// The status extra carries whatever loadPlaylist left (STALE, NOT_FOUND,
		    	// ERROR_LOADING or LOADING), which lets receivers tell the cases apart.
		    	if (playlist == null) {
		    		Intent broadcastIntent = new Intent();
		            broadcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
		            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		    		broadcaster.sendBroadcast(broadcastIntent);
		    	}
		    	else {
		    		if (playlist != null) {
		    			Intent broadcastIntent = new Intent();
		                broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        		// The current playlist is replaced only here, after a successful and
		        		// uncancelled load.
		        		sCurrentPlaylist = playlist;
			    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		    			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		    			broadcaster.sendBroadcast(broadcastIntent);
		    		}
		    	}
			}
    	} else if (ACTION_EXPAND.equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
    		String playlistId = null;
	    	// A local copy keeps the playlist fixed for this request even if setCurrentPlaylist
	    	// runs on another thread.
	    	final Playlist currentPlaylist = sCurrentPlaylist;
	    	if (currentPlaylist == null) {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
		    	broadcastError(null, null);
	    		return;
	    	}
    		playlistId = currentPlaylist.id;
	    	// The four resource ids default to 0, which is not a valid resource, so getStringArray
	    	// would throw Resources.NotFoundException unless the caller supplies each extra.
	    	final int files_resource_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    	final int titles_resource_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	    	final int descriptions_resource_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	    	final int track_types_resource_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	    	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	// A null filename passes this test, because "".equals(null) is false; with the flag
	    	// set, savePlaylist then rejects it with ERROR_SAVING after the expansion succeeds.
	    	final boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	    	
	    	// If expanding has been cancelled we report it instead of expanding.
			if (cancelled) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    	broadcastError(null, currentPlaylist.id);
		    	return;
			}
			else if (currentPlaylist != null) {
				final Resources resources = getResources();
	    		if (resources != null) {
		        	// The expander starts from the current playlist's id, title and metadata, and
		        	// addTracks takes the four parallel arrays before build produces the new
		        	// playlist.
		        	expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
		        	if (expander != null) {
					    final String[] filesArray = resources.getStringArray(files_resource_id);
					    final String[] titlesArray = resources.getStringArray(titles_resource_id);
					    final String[] descriptionsArray = resources.getStringArray(descriptions_resource_id);
					    final String[] trackTypesArray = resources.getStringArray(track_types_resource_id);
					    expander.title = currentPlaylist.title;
					    expander.author = currentPlaylist.author;
					    expander.description = currentPlaylist.description;
					    expander.imageUrl = currentPlaylist.imageUrl;
					    expander.activityClassName = currentPlaylist.activityClassName;
		    			playlist = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
		        	}
	    		}
			}
			
	    	// If the expander was cancelled we report it instead of the result
			if (expander != null && expander.isCancelled()) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    	broadcastError(null, currentPlaylist.id);
			}
			else if (playlist != null) {
				updateStatus(PlaylistStatus.EXPANDED);
	    		// AudioService receives the pre-expansion snapshot, while sCurrentPlaylist becomes
	    		// the new playlist a few lines below.
	    		AudioService.onPlaylistExpanded(currentPlaylist);
	    		if (playlist != null) {
	    			Intent broadcastIntent = new Intent();
	                broadcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    			sCurrentPlaylist = playlist;
	    			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    			broadcaster.sendBroadcast(broadcastIntent);
	    		}
	    		// The save runs after the EXPANDED broadcast, so receivers hear about the
	    		// expansion before the SAVED or error broadcast.
	    		if (save)
	       			savePlaylist(playlist, filename);
			}
			else {
				// Reached when no playlist was built without a cancellation, for example when
				// getResources returned null.
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
		    	broadcastError(null, playlistId);
			}
    	} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever sCurrentPlaylist holds at this moment; if it is null, savePlaylist
			// reports ERROR_SAVING.
			updateStatus(PlaylistStatus.SAVING);
    		savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    	} else if (ACTION_CANCEL.equals(action)) {
			// The cancellation was already applied in onStartCommand when this intent arrived, so
			// the queued copy has nothing left to do.
			return;
    	}
	}
}
