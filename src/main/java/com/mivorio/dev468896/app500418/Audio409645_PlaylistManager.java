/*
 * Runs playlist loading, expanding and saving as queued requests on the single worker thread of an
 * IntentService, and keeps the result in a static playlist that callers and later requests share.
 * Each step writes a PlaylistStatus both to a volatile field and to private SharedPreferences, so
 * the static query helpers can read progress without binding to the service. LOAD reads a file and
 * accepts it only if it is young enough. EXPAND builds a new playlist from the current one plus
 * four string-array resources and can chain into a save. Outcomes go out as local broadcasts
 * carrying the filename, playlist id or status name, while CANCEL is intercepted in onStartCommand
 * before it is queued.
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

public class Audio409645_PlaylistManager extends IntentService {
    /*
     * Manages the loading, expanding and saving of playlists
     */
	private static Playlist currentPlaylist;
	// "Current playlist" is the playlist currently being managed by the manager
	// (for example, it can be saved or expanded)
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader for a load or for a save, so onDestroy and a CANCEL can mark whichever one
	 * is in flight as cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared here; it is checked after a load
	 * and before an expand.
	 */
	private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;


    public Audio409645_PlaylistManager() {
		// The name passed to super becomes the name of the worker thread.
		super("Audio409645_PlaylistManager");
	}
	
    static Intent createLoadIntent(Context context, String filename){
    	Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.action.LOAD", null, context, Audio409645_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 accepts the saved playlist regardless of its age
    	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
    	return intent;
    }
    
    /**
     * Returns the playlist only when the loader finished without being cancelled or failing and
     * the saved timestamp is inside the window. For example, with a window of 86400000 and a file
     * saved two days earlier, age is 172800000, so the status is STALE and null comes back. A
     * timestamp later than now gives a negative age and is also STALE unless the window is 0 or
     * less. A silent cancel or failure leaves the status at LOADING and returns null.
     */
    private Playlist loadPlaylist(String filename, long cahceDuration){
    	Playlist playlist = null;
    	loader = new Playlist.PlaylistLoader();
    	if(loader == null) return playlist;
		try{
			// The time is taken before the load starts, so age is measured from the request rather
			// than from when reading ended.
			long tim = System.currentTimeMillis();
			loader.load(this, filename);
			if(!loader.isCancelled() && !loader.isFailed()){
			    long age =  tim - loader.timestamp;
			    if((cahceDuration <= 0) || ((age >= 0) && (age <= cahceDuration))){
			    	playlist = loader.getPlaylist(this);
			      	setStatus(PlaylistStatus.FRESH);
			    	AudioService.onPlaylistLoaded(playlist);
			    }else{
			    	setStatus(PlaylistStatus.STALE);
			    }
			}
		}catch(FileNotFoundException fe){
			setStatus(PlaylistStatus.NOT_FOUND);
		}catch(IOException ioe){
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
    	return playlist;
    }
    
    /**
     * Reads the same preferences file and key that saveStatus writes; a missing key gives UNKNOWN.
     * The value is the last one persisted, not proof that the service is running now.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper){
    	/*
    	 * Returns the PlaylistStatus stored in SharedPreferences.
    	 */
    	
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager", Context.MODE_PRIVATE);
    	if(preferences != null){
    		if(preferences.contains("STATUS")){
    			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	return status;
    }
    
    /**
     * Each action and broadcast string in this class starts with this prefix; the extra keys use a
     * different one.
     */
    public static String getActionPrefix(){
    	return "com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.";
    }
    
    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }
    
    /**
     * Writes through a loader that wraps the playlist. On success it sets SAVED and sends
     * PLAYLIST_SAVED. A null playlist, a null or empty filename, or an IOException sets
     * ERROR_SAVING and sends an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename){
    	if(playlist == null || filename == null || "".equals(filename)){
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
		setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if(loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            // Returning here skips the error handling that follows the catch block.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Updating the field and the preferences together keeps in-process reads and readStatus in
     * agreement.
     */
    private void setStatus(PlaylistStatus l_status){
    	/*
    	 * Updates status and stores it in SharedPreferences
    	 */
    	status = l_status;
    	saveStatus("STATUS", l_status);
    }
    
    private void broadcastPlaylistSaved(String filename){
    	// Send a broadcast that playlist saved, with filename
		Intent i = new Intent();
		i.setAction("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.broadcast.PLAYLIST_SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        // broadcastManager is only assigned in onCreate, so every sender needs the service to have
        // been created; local broadcasts reach only receivers in this process.
        broadcastManager.sendBroadcast(i);
    }
    
    private void saveStatus(String key, PlaylistStatus l_status){
    	/*
    	 * Stores the PlaylistStatus in SharedPreferences
    	 */
    	SharedPreferences preferences = Audio409645_PlaylistManager.this.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager", Context.MODE_PRIVATE);
		if(preferences != null){
        	SharedPreferences.Editor editor = preferences.edit();
        	if(editor == null) return;
        	editor.putString(key, l_status.name());
        	// commit writes synchronously, so the status is stored before the worker moves to its
        	// next step; it blocks only the worker thread.
        	editor.commit();
		}
    }
    
    private void broadcastError(String filename, String playlistId){
    	// Send a broadcast that error with playlist, with status and optionally filename or playlistId
		Intent i = new Intent();
		i.setAction("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever status is current, so each caller sets the failure status before
		// calling here.
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null) i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(i);
    }
    
    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper){
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
    	/*
    	 * Returns true if a playlist is currently being loaded or is being expanded.
    	 */
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
    	/*
    	 * Returns true if a playlist is currently being saved or is being expanded.
    	 */
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	/**
	 * Creates the broadcast manager that every broadcast in this class depends on.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * While SAVING, the loader is left to finish writing the file, but an expander is cancelled in
	 * every status.
	 */
	@Override
	public void onDestroy() {
		// Cancel the loader/expander if the service is killed
		if(status != PlaylistStatus.SAVING){
			// If status is saving cannot cancel
			if(loader != null && (loader.isRunning() || loader.isPending())){
				loader.state = com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null && (expander.isRunning() || expander.isPending())){
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers queued intents here one at a time, in order, on its worker
		// thread.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before the filename is checked, so status readers see progress
				// right away.
				setStatus(PlaylistStatus.LOADING);
		    	String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
		    	// With no extra, the window is 86400000 ms, which is 24 hours; createLoadIntent
		    	// always sends 0, meaning any age is accepted.
		    	long cacheDuration = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
		    	if(filename == null || "".equals(filename)){
		    		setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(filename, null);
		    		return;
		    	}
		    	Playlist playlist = loadPlaylist(filename, cacheDuration);
		    	// A CANCEL can arrive on the main thread while loading, so the flags are checked
		    	// only after the load returns.
		    	if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())){
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		broadcastError(filename, null);
		    		return;
		    	}
		    	// The status extra tells receivers why: NOT_FOUND, STALE, ERROR_LOADING, or
		    	// LOADING after a silent loader failure.
		    	if(playlist == null){
		    		// Not loaded - just send broadcast that playlist not loaded
					Intent i = new Intent();
					i.setAction("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
					i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        			broadcastManager.sendBroadcast(i);
    	    		return;
		    	}
    			// playlist is loaded - broadcast it
		    	if(playlist != null){
					// Broadcast that playlist loaded
					Intent i = new Intent();
					i.setAction("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.broadcast.PLAYLIST_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
		    		// The shared playlist is replaced before the broadcast, so receivers calling
		    		// getCurrentPlaylist see the new one.
		    		currentPlaylist = playlist;
		    		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		    		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        			broadcastManager.sendBroadcast(i);
		    	}
		    	
			}else if ("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.action.EXPAND".equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);
		    	Playlist playlist = currentPlaylist;
		    	if(playlist != null){
		    		String playlistId = playlist.id;
		    		// All four array ids must be supplied; a missing extra gives 0, which is not a
		    		// valid resource id.
		    		int filesArrayResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
		    		int titlesArrayResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
		    		int descriptionsArrayResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		    		int trackTypesArrayResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		    		String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
		    		boolean savePlaylistAfterExpanding = intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		    		// Only an empty filename turns off the chained save; a null filename still
		    		// reaches savePlaylist, which then reports ERROR_SAVING.
		    		if("".equals(filename)) savePlaylistAfterExpanding = false;
		    		
	    			Playlist newPlaylist = null;
	    			if(cancelled){
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlist.id);
	    				return;
	    			}else if(playlist != null){
	    				Resources resources = getResources();
	    				if(resources != null){
			    			// The expander copies id, title and metadata from the current
			    			// playlist, and the tracks come from four parallel resource arrays.
			    			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			    			if(expander != null){
				    			String[] files = resources.getStringArray(filesArrayResId);
				    			String[] titles = resources.getStringArray(titlesArrayResId);
				    			String[] descriptions = resources.getStringArray(descriptionsArrayResId);
				    			String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
				    			expander.description = playlist.description;
				    			expander.imageUrl = playlist.imageUrl;
				    			expander.author = playlist.author;
				    			expander.link = playlist.link;
				    			expander.activityClassName = playlist.activityClassName;
				    			newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
			    			}
	    				}
	    			}
	    			// A CANCEL can arrive during addTracks or build, so the expander is checked
	    			// again after building.
	    			if(expander != null && expander.isCancelled()){
	    				// Cancelled expanding
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlistId);
	    				return;
	    			}
	    			if(newPlaylist != null){
	    				setStatus(PlaylistStatus.EXPANDED);
    					AudioService.onPlaylistExpanded(playlist);
        			    if(newPlaylist != null){
        					Intent i = new Intent();
        					i.setAction("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        					i.addCategory(Intent.CATEGORY_DEFAULT);
        		    		currentPlaylist = newPlaylist;
        		    		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
            			    broadcastManager.sendBroadcast(i);
        			    }
        			    if(savePlaylistAfterExpanding){
        			    	// The chained save runs on the same worker thread and moves the status
        			    	// from EXPANDED through SAVING to SAVED or ERROR_SAVING.
        			    	savePlaylist(newPlaylist, filename);
        			    }
	    			}else{
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, playlistId);
	    			}
		    	}else{
		    		// With no current playlist there is no id to report, so the error broadcast
		    		// carries neither filename nor id.
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
			}else if ("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.action.SAVE".equals(action)) {
		    	setStatus(PlaylistStatus.SAVING);
	    		// Saves the shared playlist; if it is null, savePlaylist reports ERROR_SAVING.
	    		savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
	    	}else if ("com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}	    	
		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so a CANCEL reaches the running
	 * load or expand at once. The CANCEL intent is still passed to super and, if delivered, does
	 * nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && "com.mivorio.dev468896.app500418.Audio409645.PlaylistManager.action.CANCEL".equals(intent.getAction())){
			cancelled = true;
			if(loader != null){
				loader.state = com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null) expander.cancel();
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
