/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through in-process LocalBroadcastManager broadcasts. Each step
 * records a PlaylistStatus in a volatile field and under the key STATUS in private
 * SharedPreferences, which the static readStatus helpers read from any component. The current
 * playlist lives in a static field that the load and expand broadcasts set and that expand and
 * save read, so those two need an earlier load or setCurrentPlaylist. Cancel intents are acted on
 * in onStartCommand on the main thread, ahead of queued work.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604905407_f228f3e13a_PlaylistManager extends IntentService {
/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

    private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24; // 24 hours

    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager.broadcast.ERROR";

    /**
     * Also the prefix of every BROADCAST_ action above, so getActionPrefix lets receivers match
     * this service's broadcasts by prefix.
     */
    private static final String PREFS_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager."; 
    
    private static final String EXTRA_PARAM_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PARAM_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PARAM_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PARAM_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PARAM_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_PARAM_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile; the
     * copy in preferences is what other components read.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent in onStartCommand; it belongs to this service instance only, so a
     * later instance starts with false.
     */
    private volatile boolean cancelled = false;
    /**
     * Static so it outlives a service instance; set by broadcastPlaylist,
     * broadcastPlaylistExpanded and setCurrentPlaylist.
     */
    private static Playlist playlist = null;
    /**
     * Also reused by savePlaylist for writing, which is why onDestroy leaves it alone while
     * SAVING.
     */
    private volatile Playlist.PlaylistLoader loadTask = null;
    private volatile Playlist.PlaylistExpander expandTask = null;
    
    private LocalBroadcastManager broadcastManager;
    
    private static String getPrefsName() {
    	return "com.mivorio.dev468896.app500418.Podcast_1604905407_f228f3e13a.PlaylistManager";
    }
    
    public static String getActionPrefix() {
    	return PREFS_PREFIX;
    }

    /**
     * Creates intent to start this service to perform action Load with the given parameters.
     * @param context
     * @param filename
     * @return Intent object
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age
        // loads.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604905407_f228f3e13a_PlaylistManager.class);
        intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        intent.putExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
	}

    static PlaylistStatus readStatus(android.content.ContextWrapper context)
    {
    	PlaylistStatus pStatus = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), MODE_PRIVATE);
    	// A stored string that is not a PlaylistStatus name makes valueOf throw
    	// IllegalArgumentException; a missing key yields UNKNOWN.
    	if(prefs != null && prefs.contains("STATUS"))
    			pStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return pStatus;		
    }

    static boolean isLoadingOrExpanding(android.content.ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
    	// EXPANDING counts as loading here, as well as in isSavingOrExpanding, because an expand may end in a
    	// save.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(android.content.ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(android.content.ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getCurrentPlaylist() {
    	return playlist;
    }
    
    static void setCurrentPlaylist(Playlist value) {
    	playlist = value;
    }
    
    
    
	public Podcast_1604905407_f228f3e13a_PlaylistManager() {
		super("Podcast_1604905407_f228f3e13a_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
    	// A save also runs through loadTask, so while SAVING the loader is not marked cancelled
    	// and the write can finish; an expand is cancelled in any state.
    	if(status != PlaylistStatus.SAVING) {
        	if(loadTask != null) {
        		if(loadTask.isPending() || loadTask.isRunning()) {
        			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        		}
        	}
    	}
    	
    	if(expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
    		expandTask.cancel();
    	}
    	
    	super.onDestroy();    	
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
	    		setStatus(PlaylistStatus.LOADING);
				// Load a playlist from the file with the given name.
				final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);

				long maxAge = intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
				if(filename == null || "".equals(filename)) {
		    		setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
			    	return;
				}
	    		// Blocks this worker thread for the whole read; cancel intents can still arrive
	    		// meanwhile because onStartCommand runs on the main thread.
	    		final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
				// Cancellation from any source wins over a finished load: the result is dropped
				// and an error broadcast carries CANCELLED_LOADING.
				if(cancelled
						||
						(loadTask != null && loadTask.isCancelled())
						||
						(expandTask != null && expandTask.isCancelled())
					) {
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null result comes with the status loadPlaylist left: STALE, NOT_FOUND,
				// ERROR_LOADING, or still LOADING when the loader reports failure;
				// broadcastNoPlaylist puts that status name in the intent.
				if(loadedPlaylist != null) {
					broadcastPlaylist(filename, loadedPlaylist);
				} else {
					broadcastNoPlaylist(filename);
				}
		    	
			} else if (ACTION_EXPAND.equals(action)) {
	    		setStatus(PlaylistStatus.EXPANDING);
	    		String playlistId = null;
	    		
	    		// Expand a playlist by appending items specified by the arguments to the given extras.
	    		Playlist pl = null;
	    		// Expansion works on the static current playlist; with none set, control falls to
	    		// ERROR_EXPANDING with a null playlist id.
	    		final Playlist playlist = getCurrentPlaylist();
	    		if(playlist != null) {
	    			playlistId = playlist.id;
	    			// Each id defaults to 0 and must name a string-array resource; getStringArray
	    			// throws Resources.NotFoundException for 0 or any unknown id.
	    			int filesResId = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
	    			int titlesResId = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
	    			int descriptionsResId = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
	    			int trackTypesResId = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
	    			String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
	    			// True only when the flag is set and the filename is not empty; a null
	    			// filename still passes here and later ends in ERROR_SAVING inside
	    			// savePlaylist.
	    			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false);
	    			if (cancelled) {
	    	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlist.id);
	    				return;
	    			} else if (playlist != null) {
	    				Resources res = getResources();
	    				if (res != null) {
	    					// A fresh expander copies the id, title and metadata of the current
	    					// playlist, then builds a new playlist with the resource tracks
	    					// appended.
	    					expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
	    					if (expandTask != null) {
	    						String[] files = res.getStringArray(filesResId);
	    						String[] titles = res.getStringArray(titlesResId);
	    						String[] descriptions = res.getStringArray(descriptionsResId);
	    						String[] trackTypes = res.getStringArray(trackTypesResId);
	    						expandTask.description = playlist.description;
	    						expandTask.imageUrl = playlist.imageUrl;
	    						expandTask.author = playlist.author;
	    						expandTask.link = playlist.link;
	    						expandTask.activityClassName = playlist.activityClassName;
	    						pl = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
	    					}
	    				}
	    			}
	    			// Checked after build so a cancel that landed during addTracks discards the
	    			// result with CANCELLED_EXPANDING.
	    			if(expandTask != null && (expandTask.isCancelled())) {
	    	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlistId);
	    				return;
	    			}
	    			// EXPANDED is stored before the broadcast, and the broadcast replaces the
	    			// static playlist with pl, so the optional save that follows writes the
	    			// expanded playlist and moves the status on to SAVING, then SAVED or
	    			// ERROR_SAVING.
	    			if(pl != null) {
	    	    		setStatus(PlaylistStatus.EXPANDED);
	    				AudioService.onPlaylistExpanded(playlist);
	    				broadcastPlaylistExpanded(pl);
	    				if(saveAfterExpanding) {
	    					savePlaylist(pl, filename);
	    				}
	    				return;
	    			}
	    		}
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
	    		
			} else if (ACTION_SAVE.equals(action)) {
	    		// Saves whatever static playlist is current; with none, savePlaylist reports
	    		// ERROR_SAVING.
	    		setStatus(PlaylistStatus.SAVING);
				// Save a playlist to a file.
				final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
				savePlaylist(playlist, filename);
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// nothing to do here
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread as the intent is queued, so the flag and task states change
			// while the worker may still be inside a load or expand; the worker notices them at
			// its next check.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loadTask != null) {
		    		loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expandTask != null) {
					expandTask.cancel();
				}
				// Stopping the service ends in onDestroy; the intent still goes to
				// super.onStartCommand below and, if handled, does nothing in onHandleIntent.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		// Stored in the field before loading so a cancel from the main thread can mark this loader
		// CANCELLED mid-read.
		loadTask = new Playlist.PlaylistLoader();
		
		if(loadTask != null)
		{
			try {
				long timeNow = System.currentTimeMillis();
				loadTask.load(this, filename);
				if(loadTask.isCancelled() || loadTask.isFailed()) {					
				} else {
					long age = timeNow - loadTask.timestamp;
					// Only a positive maxAge enables the check, and timeNow is taken before the
					// read. Example: maxAge 86,400,000 and a timestamp 90,000,000 ms before
					// timeNow give age 90,000,000, over the limit, so STALE and null; a timestamp
					// after timeNow gives a negative age and is also STALE.
					if(maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					// FRESH is set only after getPlaylist returns; AudioService is told before the
					// loaded broadcast goes out in onHandleIntent.
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
	    		setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void broadcastPlaylist(String filename, Playlist playlist) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        	// Setting the static field before sending lets receivers call getCurrentPlaylist when
        	// the broadcast arrives.
        	Podcast_1604905407_f228f3e13a_PlaylistManager.playlist = playlist;
            intent.putExtra(EXTRA_PARAM_FILENAME, filename);
            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        	Podcast_1604905407_f228f3e13a_PlaylistManager.playlist = playlist;
            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
	}

	private void broadcastNoPlaylist(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status left by the failed load so receivers can tell STALE from NOT_FOUND or
        // ERROR_LOADING.
        intent.putExtra(EXTRA_PARAM_STATUS, status.name());
        intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PARAM_STATUS, status.name());
        if(filename != null)
            intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        if(playlistId != null)
            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips to the ERROR_SAVING path below.
		if(playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
			// Wrapping the playlist in a loader reuses its save routine; assigning loadTask means
			// onDestroy sees a SAVING status and leaves this loader alone.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if(loadTask != null)
			{
				try {
					loadTask.save(this, filename);
		    		setStatus(PlaylistStatus.SAVED);
		    		broadcastSaved(filename);
		    		return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		// Persisting every change lets readStatus callers outside this service see it; commit
		// writes synchronously, so the value is stored before the next step runs.
		storePreference("STATUS", newStatus);
	}
	
	private void storePreference(String key, PlaylistStatus newStatus)
	{
		SharedPreferences prefs = getSharedPreferences(getPrefsName(), MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}
}
