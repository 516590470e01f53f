/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches each request by
 * action. Each handler records a PlaylistStatus both in a field and in shared preferences, so the
 * static is... queries can poll it from other components. The static currentPlaylist is the shared
 * hand-off: a successful load or expand stores its result there, and expand and save read it, so a
 * load must succeed first. Cancellation arrives through onStartCommand on the main thread and
 * marks the running loader or expander.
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

public class Podcast_1604927329_147fc183b2_PlaylistManager extends IntentService {
	
	/**
	 * Request actions: ACTION_CANCEL is acted on in onStartCommand, and the other three are
	 * handled in onHandleIntent.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.action.SAVE";
	
	/**
	 * Outgoing broadcast actions; ERROR carries the current status name plus the filename or
	 * playlist id when known.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a shorter prefix than the actions, so they do not start with
	 * getActionPrefix().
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
	
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager";
	
	/**
	 * Key inside PREFS_NAME that holds the PlaylistStatus enum name.
	 */
	private static final String STATUS = "STATUS";
	
	/**
	 * Process-wide playlist shared by every service instance and caller; written by
	 * setCurrentPlaylist or a successful load or expand, and read by expand and save.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while the handlers run
	 * on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request and stays true for the rest of this service instance's life.
	 */
	private volatile boolean cancelled;
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcaster;
	
	public Podcast_1604927329_147fc183b2_PlaylistManager() {
		super("Podcast_1604927329_147fc183b2_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
	 * would get the one-day default from onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604927329_147fc183b2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Returns the loaded playlist, or null when loading was cancelled, failed, stale or threw; the
	 * reason is left in status rather than returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return null;
		
		Playlist playlist = null;
		try {
			// Taken before load, so the time spent loading does not count toward the age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.isFailed()) {
				if (maxAgeMillisecs > 0) {
					long lastSaved = loader.timestamp;
					// Example: with maxAge 86400000 and a save 90000000 ms ago, age exceeds the
					// limit and the method returns null with STALE.
					long age = now - lastSaved;
					// a future-dated save time counts as stale as well
					if (age < 0 || age > maxAgeMillisecs) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// The audio service hears about the playlist before handleActionLoad sends the
				// loaded broadcast.
				AudioService.onPlaylistLoaded(playlist);
			}
		}
		catch (FileNotFoundException ex) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status last committed by any instance; returns UNKNOWN when nothing has been
	 * stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Prefix shared by all action and broadcast constants, so receivers can match this service's
	 * actions by prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Keeps the field, used in broadcast extras, and the stored copy, read by the static queries,
	 * in step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(STATUS, newStatus);
	}
	
	private void writeStatus(String key, PlaylistStatus value) {
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus right afterwards sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        
    	// Created here so it exists before any handler sends a broadcast.
    	broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {

    	// A save in progress is left to finish, and only a loading loader is cancelled; the
    	// expander is cancelled whatever the status.
    	if (status != PlaylistStatus.SAVING) {
	    	if (loader != null && (loader.isPending() || loader.isRunning())) {
		    	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
    	}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
	    	expander.cancel();
		}
    	
    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	// A null intent is ignored without any status change or broadcast.
    	if (intent == null) return;
    	
        String action = intent.getAction();
        
        if (ACTION_LOAD.equals(action)) {
        	// LOADING is stored before the filename is checked, so isLoadingOrExpanding reports
        	// true for the whole request.
        	setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
        	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        	// A null or empty filename gives ERROR_LOADING and an error broadcast, which omits the
        	// filename when it is null.
        	if (filename != null && !"".equals(filename)) {
        		this.handleActionLoad(filename, maxAgeMillisecs);
        	}
        	else {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		this.broadcastError(filename, null);
        	}
        }
        else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	// Expansion works on the static playlist, so without a prior load it ends in
        	// ERROR_EXPANDING.
        	Playlist playlist = currentPlaylist;
        	if (playlist != null) {
	        	String playlistId = playlist.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename disables saving; a null one still enables it and then ends in
				// ERROR_SAVING inside savePlaylist.
				boolean saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	        	this.handleActionExpand(playlist, filesResId, titlesResId, descriptionsResId,
	        			trackTypesResId, saveAfterExpanding, filename, playlistId);
        	}
        	else {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		this.broadcastError(null, null);
        	}
        }
        else if (ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
        	this.handleActionSave(currentPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
        	// ACTION_CANCEL delivered via onStartCommand
        }

    }
    
    /**
     * Cancellation is checked after loading and overrides any result, giving CANCELLED_LOADING and
     * an error broadcast. Otherwise a null playlist produces a not-loaded broadcast that carries
     * whatever status loadPlaylist left, such as STALE or NOT_FOUND.
     */
    private void handleActionLoad(String filename, long maxAgeMillisecs) {
    	
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        
        if (cancelled || (loader != null && loader.isCancelled())
        		|| (expander != null && expander.isCancelled())) {
        	setStatus(PlaylistStatus.CANCELLED_LOADING);
        	this.broadcastError(filename, null);
        }
        else {
        	if (playlist != null) {
        		this.broadcastPlaylistLoaded(filename, playlist);
        	}
        	else {
        		this.broadcastPlaylistNotLoaded(filename);
    		}
        }
    }
    
    /**
     * Builds a new playlist from the current one's metadata plus tracks read from four
     * string-array resources, then reports EXPANDED, CANCELLED_EXPANDING or ERROR_EXPANDING.
     */
    private void handleActionExpand(Playlist playlist, int filesResId, int titlesResId,
    		int descriptionsResId, int trackTypesResId, boolean saveAfterExpanding,
    		String filename, String playlistId) {
    	
 	    Playlist expandedPlaylist = null;
 	   
        if (cancelled) {
        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        	this.broadcastError(null, playlist.id);
        	return;
        }
        else if (playlist != null) {
        	Resources resources = getResources();
        	if (resources != null) {
	        	// Stored in the field so a cancel arriving from onStartCommand during addTracks or
	        	// build can reach it.
	        	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
	        	if (expander != null) {
	        		String[] files = resources.getStringArray(filesResId);
	        		String[] titles = resources.getStringArray(titlesResId);
	        		String[] descriptions = resources.getStringArray(descriptionsResId);
	        		String[] trackTypes = resources.getStringArray(trackTypesResId);
	        		expander.link = playlist.link;
	        		expander.author = playlist.author;
	        		expander.description = playlist.description;
	        		expander.imageUrl = playlist.imageUrl;
	        		expander.activityClassName = playlist.activityClassName;
	        		expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
	        	}
        	}
        }
        
        // Cancellation is checked before the result, so a build that finished is still discarded
        // as cancelled.
        if (expander != null && expander.isCancelled()) {
        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        	this.broadcastError(null, playlistId);
        }
        else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
        	AudioService.onPlaylistExpanded(playlist);
        	this.broadcastPlaylistExpanded(expandedPlaylist);
	    	// The save runs after the expanded broadcast, so receivers get EXPANDED first and then
	    	// a saved or error broadcast.
	    	if (saveAfterExpanding) {
	    		savePlaylist(expandedPlaylist, filename);
	    	}
        }
        else {
        	setStatus(PlaylistStatus.ERROR_EXPANDING);
        	this.broadcastError(null, playlistId);
        }
    }
    
    private void handleActionSave(Playlist playlist, String filename) {
    	savePlaylist(playlist, filename);
    }

	/**
	 * Writes the playlist through a loader wrapping it. The loader goes into the field so
	 * onStartCommand can mark it cancelled, while onDestroy leaves it alone under SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// Each invalid input ends with ERROR_SAVING and an error broadcast, and nothing is
		// written.
		if (playlist == null || filename == null || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	this.broadcastError(filename, null);
			return;
		}
    	
		setStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;
		
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException ex) {
			ex.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	this.broadcastError(filename, null);
		}
	}
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();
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
    	// Cancel intents are still passed on, so they are queued and reach onHandleIntent as a
    	// no-op.
    	return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {

    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	if (playlist != null) {
    		// Stored before sending, so receivers can fetch the playlist through
    		// getCurrentPlaylist.
    		currentPlaylist = playlist;
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    	}
    	
        broadcaster.sendBroadcast(broadcastIntent);
	}
    
	private void broadcastPlaylistNotLoaded(String filename) {

    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	// The status tells receivers why nothing was loaded, for example STALE or NOT_FOUND.
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	
        broadcaster.sendBroadcast(broadcastIntent);
	}
    
    private void broadcastPlaylistExpanded(Playlist playlist) {

    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	if (playlist != null) {
    		// Stored before sending, so receivers see the expanded playlist through
    		// getCurrentPlaylist.
    		currentPlaylist = playlist;
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    	}
    	
        broadcaster.sendBroadcast(broadcastIntent);
	}
    
    private void broadcastPlaylistSaved(String filename) {
    	
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	
        broadcaster.sendBroadcast(broadcastIntent);
	}
    
    /**
     * Sent for every failure and cancellation; receivers tell the cases apart by the status extra.
     */
    private void broadcastError(String filename, String playlistId) {

    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ACTION_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	
    	if (filename != null) {
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId != null) {
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	
        broadcaster.sendBroadcast(broadcastIntent);
	}
    
}
