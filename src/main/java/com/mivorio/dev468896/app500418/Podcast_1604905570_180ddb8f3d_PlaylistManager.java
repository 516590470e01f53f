/*
 * Runs playlist load, expand and save requests one at a time on a background worker, choosing the
 * work by intent action. Each step records a PlaylistStatus both in a volatile field and in
 * private SharedPreferences, so static helpers such as readStatus and isLoadingOrExpanding can
 * report progress from any ContextWrapper without holding the service. Results go out as local
 * broadcasts whose actions start with getActionPrefix(). A successful load or expand replaces the
 * static currentPlaylist, which EXPAND and SAVE then work on. A CANCEL intent is caught in
 * onStartCommand on the main thread, where it flags the service and cancels the active loader or
 * expander.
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

public class Podcast_1604905570_180ddb8f3d_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader for both loading and saving; onStartCommand and onDestroy set its state to
	 * CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set only by a CANCEL intent in onStartCommand; LOAD and EXPAND check it after their work and
	 * report a CANCELLED status instead of a result.
	 */
	private volatile boolean cancelled;
	
	// Keep one playlist accessible at all times, but don't persist it anywhere.
	private static Playlist currentPlaylist; 
	
    public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.";
	}

	
	public Podcast_1604905570_180ddb8f3d_PlaylistManager() {
    	super("Podcast_1604905570_180ddb8f3d_PlaylistManager");
    }
    
    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, so any file that loads
     * without failure or cancellation is accepted however old it is.
     */
    static Intent createLoadIntent(Context ctxt, String filename) {
    	Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.LOAD", null, ctxt, Podcast_1604905570_180ddb8f3d_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
    	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
    	return intent;
    }
    
    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the saved
     * timestamp is within the age limit; otherwise it returns null. A failed or cancelled loader
     * that throws nothing leaves the status at LOADING for the caller to see.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
    	Playlist result = null;
	    
    	this.loadTask = new Playlist.PlaylistLoader();
		if (this.loadTask == null) {
			return null;
		}
		
	    try {
		    long thisMillisecs = System.currentTimeMillis();
	    	this.loadTask.load(this, filename);
	    	if (this.loadTask.isCancelled() == false && this.loadTask.isFailed() == false) {
	    		// Example: with a timestamp two days old and maxAge 86400000, age is 172800000,
	    		// which is over the limit, so the status becomes STALE and null is returned; a
	    		// timestamp in the future gives a negative age and is also stale.
	    		long age = thisMillisecs - this.loadTask.timestamp;
	    		if (maxAgeMilliseconds > 0L && (age < 0L || age > maxAgeMilliseconds)) {
	    			this.setStatus(PlaylistStatus.STALE);	    		
	    		} else {
		    	    result = this.loadTask.getPlaylist(this);
		    		this.setStatus(PlaylistStatus.FRESH);	    		
		    		AudioService.onPlaylistLoaded(result);
	    		}
	    	}	    	
		}
	    catch (FileNotFoundException e) {
	    	this.setStatus(PlaylistStatus.NOT_FOUND);
	    }
		catch (IOException e) {
	    	e.printStackTrace();
	    	this.setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return result;
    }

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf needs the stored string to match a
	 * constant name exactly, which setStatus guarantees by writing name().
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxt) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		String statusStr = null;
		SharedPreferences prefs = ctxt.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusStr);
			}
		}
		
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * Save a playlist file.
	 * The calling activity is notified through a broadcast receiver.
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the save and falls through to the
		// ERROR_SAVING report at the bottom.
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			
			// The loader is built around the given playlist so that save writes that playlist and
			// not one read from disk.
			this.loadTask = new Playlist.PlaylistLoader(playlist);
			if (this.loadTask == null) {
				return;
			}

			try {
				this.loadTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				this.broadcastPlaylistSaved(filename);
				// Returning here skips the error report below, which is reached only on invalid
				// input or an IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}
	
	private void saveStatusPref(String key, PlaylistStatus playlistStatus) {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}
		editor.putString(key, playlistStatus.name());
		// commit writes synchronously, so a readStatus call made right after setStatus already
		// sees the new value.
		editor.commit();		
	}
	
	/**
	 * Every status change goes through here so that the field and the stored preference stay in
	 * step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		this.saveStatusPref("STATUS", newStatus);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell a cancellation apart from a loading, expanding or
		// saving failure.
		broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = readStatus(ctxt);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = readStatus(ctxt);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = readStatus(ctxt);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left running so that destroying the service does not abort a
		// write in progress; the expander is cancelled in any state.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loadTask != null && (this.loadTask.isPending() || this.loadTask.isRunning())) {
				this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (this.expandTask != null && (this.expandTask.isPending() || this.expandTask.isRunning())) {
			this.expandTask.cancel();
		}
	
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
	        if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.LOAD".equals(action)) {
	        	// LOADING is set before the filename is checked so that isLoadingOrExpanding
	        	// reports true as soon as the request starts.
	        	this.setStatus(PlaylistStatus.LOADING);	

	        	final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
	    		// The default is one day when the extra is absent; createLoadIntent always sends 0.
	    		long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

	    		if (filename == null || "".equals(filename)) {
	    			this.setStatus(PlaylistStatus.ERROR_LOADING);
	    			this.broadcastError(filename, null);
	    			return;
	    		}

	    		// After the load, three cancellation sources are checked before any success is
	    		// reported: the service flag, the loader state and the expander.
	    		Playlist result = this.loadPlaylist(filename, maxAge);
	    		
	    		if (this.cancelled) {
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		this.broadcastError(filename, null);
		    		return;	    			
	    		} else if (this.loadTask != null && this.loadTask.isCancelled()) {
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		this.broadcastError(filename, null);
		    		return;
	    		} else if (this.expandTask != null && this.expandTask.isCancelled()) {
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		this.broadcastError(filename, null);
		    		return;
	    		}
	    		
				if (result != null) {
					if (result != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is stored before the broadcast is sent so that receivers
						// calling getCurrentPlaylist get the new one.
						setCurrentPlaylist(result);
						broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
						broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", result.id);
						this.broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					Intent broadcast = new Intent();
					broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or still
					// LOADING when the loader failed or was cancelled without an exception.
					broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
					broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
					this.broadcastManager.sendBroadcast(broadcast);
				}
	        } else if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.EXPAND".equals(action)) {
	        	Playlist result = null;
	        	this.setStatus(PlaylistStatus.EXPANDING);	        	
	        	
	        	// EXPAND needs a playlist left by an earlier load or expand; without one it
	        	// reports ERROR_EXPANDING with neither a filename nor an id.
	        	Playlist playlist = getCurrentPlaylist();
	        	if (playlist == null) {
	        		this.setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		this.broadcastError(null, null);
	        		return;
	        	}
	        	String playlistId = playlist.id;

	        	// These extras are string-array resource ids, and the four arrays are passed to
	        	// addTracks in this order.
	        	final int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
		        final int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
		        final int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        final int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		        final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
		        // A null filename passes this test; savePlaylist then rejects it and reports
		        // ERROR_SAVING.
		        final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		        
	    		if (this.cancelled) {
		    		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		this.broadcastError(null, playlist.id);
		    		return;
	    		} else if (playlist != null) {
	    	        Resources res = getResources();
	    	        if (res != null) {
			        	this.expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (this.expandTask != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							
							// Copying these fields keeps the author, image, description, link and
							// activity class in the expanded playlist.
							this.expandTask.author = playlist.author;
							this.expandTask.imageUrl = playlist.imageUrl;
							this.expandTask.description = playlist.description;
							this.expandTask.link = playlist.link;
							this.expandTask.activityClassName = playlist.activityClassName;
							
							result = this.expandTask.addTracks(files, titles, descriptions, trackTypes).build();
						}
	    	        }
				}
	    		
	    		if (this.expandTask != null && this.expandTask.isCancelled()) {
		    		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		this.broadcastError(null, playlistId);
		    		return;
	    		}
				
				if (result != null) {
					this.setStatus(PlaylistStatus.EXPANDED);	    		
					AudioService.onPlaylistExpanded(playlist);

					if (result != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(result);
						broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", result.id);
						this.broadcastManager.sendBroadcast(broadcast);
					}
					
					// Saving comes after the PLAYLIST_EXPANDED broadcast, so receivers get that
					// first and then PLAYLIST_SAVED or an error.
					if (saveAfterExpanding) {
						savePlaylist(result, filename);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
		    	}
	        } else if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.SAVE".equals(action)) {
	        	// SAVE writes whatever currentPlaylist holds; if it is null, savePlaylist reports
	        	// ERROR_SAVING.
	        	this.setStatus(PlaylistStatus.SAVING);	        	
		        final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
	        	savePlaylist(getCurrentPlaylist(), filename);
	        } else if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.CANCEL".equals(action)) {
	        	// Cancellation is handled in onStartCommand.
	        } 
		}
	}
	
	

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
			final String action = intent.getAction();
	        // CANCEL is handled here because onStartCommand runs on the main thread right away,
	        // while onHandleIntent would reach it only after the current request finished. The
	        // intent is still passed to super and queued, where it does nothing.
	        if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.CANCEL".equals(action)) {
	        	this.cancelled = true;	        	

	        	if (this.loadTask != null) {
	        		this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}

	        	if (this.expandTask != null) {
	        		this.expandTask.cancel();
	        	}
	        	
	        	// Stopping the service also leads to onDestroy, which cancels any loader or
	        	// expander still pending or running.
	        	this.stopSelf();
	        }
    	}
        return super.onStartCommand(intent, flags, startId);
    }

}
