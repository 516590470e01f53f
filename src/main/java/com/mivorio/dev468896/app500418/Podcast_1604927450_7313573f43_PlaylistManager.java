/*
 * Runs playlist work on the IntentService worker thread: loading a playlist from a file, expanding
 * the current playlist from string-array resources, and saving a playlist to a file.
 * onHandleIntent sends each request to loadPlaylist, expandPlaylist or savePlaylist. It records
 * progress through setStatus, which writes both the field and SharedPreferences so the static is*
 * helpers can read it, and it reports each outcome with a local broadcast. The static
 * sCurrentPlaylist is shared state: the loaded and expanded broadcasts store their playlist there,
 * and EXPAND and SAVE read it back. A CANCEL intent is handled in onStartCommand, before it is
 * queued, so it can flag the loader or expander that is already running and stop the service.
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

public class Podcast_1604927450_7313573f43_PlaylistManager extends IntentService {

    /**
     * Set in onCreate. Every broadcast method sends through it, so none of them may run before
     * onCreate.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * The worker thread assigns these, while onStartCommand and onDestroy read and cancel them on
     * the main thread. Hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives this service instance. It is written by the two success broadcasts
     * and by setCurrentPlaylist.
     */
    private static Playlist sCurrentPlaylist;
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Set only by CANCEL and never cleared, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
    
    public Podcast_1604927450_7313573f43_PlaylistManager () {
    	super("Podcast_1604927450_7313573f43_PlaylistManager");
    }

    /**
     * Mirrored to preferences by setStatus. The error and not-loaded broadcasts send its name, so
     * callers set it before they broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    @Override
    public void onCreate() {
    	super.onCreate();
    	this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued. A CANCEL can therefore reach a
    	// load or expand that onHandleIntent is still processing. The intent is still queued
    	// afterwards, and its branch there does nothing.
    	if(intent != null) {
    		String action = intent.getAction();
    		if("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.CANCEL".equals(action)) {
    			cancelled = true;
    			if(loader!=null) {
    				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
	        	if(expander != null) {
		        	expander.cancel();
	        	} 
    			stopSelf();
    		}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

		// A loader that is running while status is SAVING is left alone, so a save in progress is
		// not abandoned. Loads are marked cancelled.
		if(this.status != PlaylistStatus.SAVING && this.loader!=null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(this.expander!=null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent == null) {
        	return;
        }
        final String action = intent.getAction();
        if("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.LOAD".equals(action)) {
        	this.setStatus(PlaylistStatus.LOADING);
        	final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        	// Defaults to 86400000 ms (24 hours) when the extra is absent. A value of 0, which
        	// createLoadIntent passes, turns off the age check in loadPlaylist.
        	final long maxAgeMillis = intent.getLongExtra(
        			"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
    	    // With a null filename, broadcastError leaves out the FILENAME extra.
    	    if(filename==null || "".equals(filename)) {
    	       	this.setStatus(PlaylistStatus.ERROR_LOADING);
            	this.broadcastError(filename, null);
    	    }
    	    else {
				final Playlist result = this.loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked after the load returns. A non-null result is still
				// discarded and reported as CANCELLED_LOADING if any of the three flags is set.
				if(this.cancelled || (loader != null && loader.isCancelled()) || expander != null && expander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		this.broadcastError(filename, null);
				}
				else {
			    	// On a null result, the STATUS extra carries whatever loadPlaylist set: STALE,
			    	// NOT_FOUND or ERROR_LOADING. If the loader was cancelled or failed, it
			    	// carries LOADING.
			    	if(result != null) {
				    	this.broadcastPlaylistLoaded(filename, result);
				    }
				    else {
		            	this.broadcastPlaylistNotLoaded(filename);
				    }
				}
    	    }
        }
        else if("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.EXPAND".equals(action)) {
        
		    this.setStatus(PlaylistStatus.EXPANDING);
	    	
		    // Expands whichever playlist the last load or expand stored. There is no playlist
		    // argument in the intent.
		    final Playlist playlist = Podcast_1604927450_7313573f43_PlaylistManager.sCurrentPlaylist;
		    
		    if(playlist != null) {
    		
		    	final String playlistId = playlist.id;
		    	// Missing ids default to 0, which is never a valid resource, so getStringArray
		    	// would throw in expandPlaylist.
		    	final int filesResId = intent.getIntExtra(
			    	    "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
			    final int titlesResId = intent.getIntExtra(
			        	"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
			    final int descriptionsResId = intent.getIntExtra(
					"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra(
				       "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra(
				    	"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				// A null filename still passes this test. savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			    		
				final Playlist expandedPlaylist;
				// A cancel that arrived before expansion skips building altogether and returns
				// early.
				if(cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlist.id);
					expandedPlaylist = null;
					return;
				}
				else {
					expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
				}
				if(expander != null && expander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		this.broadcastError(null, playlistId);
				}
				else {
					if(expandedPlaylist != null) {
				    	this.setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the playlist as it was before expansion, not
                        // expandedPlaylist.
                        AudioService.onPlaylistExpanded(playlist);
				    	
				    	// This also makes the expanded playlist current, so a later SAVE writes
				    	// the expanded version.
				    	this.broadcastPlaylistExpanded(expandedPlaylist);

                        // Saving starts only after the EXPANDED broadcast, so receivers see
                        // EXPANDED before SAVING and SAVED.
                        if(savePlaylist) {
							this.savePlaylist(expandedPlaylist, filename);
				        }
				    }
				    else {
		            	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	this.broadcastError(null, playlistId);
				    }
				}
			}
			else {
				// There is no current playlist, so the error carries neither a filename nor an id.
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		    	this.broadcastError(null, null);
		    }
			
        } else if("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.SAVE".equals(action)) {
        	// A null current playlist or a null or empty filename ends in ERROR_SAVING inside
        	// savePlaylist.
        	this.setStatus(PlaylistStatus.SAVING);
        	final Playlist currentPlaylist = Podcast_1604927450_7313573f43_PlaylistManager.sCurrentPlaylist;
        	final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        	this.savePlaylist(currentPlaylist, filename);
        } else if("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.CANCEL".equals(action)) {
        	
        }
    }

	/**
	 * Keeps the field and the persisted value in step. commit() writes synchronously, so readStatus
	 * sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * Stores the enum name as a string. readStatus turns it back into the enum with valueOf.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
    	final SharedPreferences preferences = this.getSharedPreferences(
    			"com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager", Context.MODE_PRIVATE);
	 	if(preferences != null) {
	    	final SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
    
    /**
     * Every action and broadcast string in this class begins with this prefix, followed by
     * "action." or "broadcast.", so receivers can build their filters from it.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.";
    }

	/**
	 * Returns UNKNOWN when nothing has been stored yet. The value survives the service, so it
	 * reflects the last status set. A stored name that is not a PlaylistStatus constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	final SharedPreferences preferences = context.getSharedPreferences(
    			"com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager", Context.MODE_PRIVATE);
	 	if(preferences != null && preferences.contains("STATUS")) {
		   	status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	   	}
	   	return status;
	}
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Max age 0 disables the staleness check, so any file that reads successfully is accepted,
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	final Intent result = new Intent("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.LOAD", null, context,
				 Podcast_1604927450_7313573f43_PlaylistManager.class);
		result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return result;
    }

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast. Only a completed save returns early with SAVED. The new
	 * loader replaces the field, so a cancel or onDestroy during the save sees this loader.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
	    	this.loader = new Playlist.PlaylistLoader(playlist);
	    	try {
	    		if(loader == null) return;
	    		loader.save(this, filename);
		    	
		    	this.setStatus(PlaylistStatus.SAVED);
		    	this.broadcastPlaylistSaved(filename);
		    	return;
	    		
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
    	this.broadcastError(filename, null);

	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
	    // Stored in the field so that a CANCEL arriving on the main thread can mark this load
	    // cancelled.
	    loader = new Playlist.PlaylistLoader();
	    try {
	    	if(loader != null) {    
	        	// current time, compared against the loaded file's timestamp
	        	long time = System.currentTimeMillis();
	        	loader.load(this, filename);
	        	// The status is left at LOADING here. onHandleIntent then reports either
	        	// CANCELLED_LOADING or a not-loaded broadcast.
	        	if(loader.isCancelled() || loader.isFailed()) {
	        		return null;
	        	}
	        	// how old is the file we were asked to load?
	        	long age = time - loader.timestamp; 
	        	// The time is taken before load, so age is measured from the start of the load.
	        	// For example, with a max age of 86400000 and a timestamp 90000000 ms before that
	        	// time, age is 90000000 and the file is STALE. A timestamp in the future gives a
	        	// negative age, which also counts as STALE.
	        	if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
	            	this.setStatus(PlaylistStatus.STALE);
	        		return null;
	        	}
	            
	        	final Playlist result = loader.getPlaylist(this);
	        	this.setStatus(PlaylistStatus.FRESH);
                // AudioService hears about the playlist before the caller sends the loaded
                // broadcast.
                AudioService.onPlaylistLoaded(result);
	        
	        	return result;
	        }
	    } catch (FileNotFoundException e) {
	    	this.setStatus(PlaylistStatus.NOT_FOUND);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	this.setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	    return null;
	}
	
	private Playlist expandPlaylist(Playlist playlist, int filesResId,
                                    int titlesResId, int descriptionsResId, int trackTypesResId) {
	    if(playlist != null) {
			final Resources resources = getResources();
	    	if(resources != null) {
		    	// Kept in the field so that onStartCommand or onDestroy can cancel it while tracks
		    	// are being added.
		    	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		    	if(expander != null) {
			        final String[] files = resources.getStringArray(filesResId);
			        final String[] titles = resources.getStringArray(titlesResId);
			        final String[] descriptions = resources.getStringArray(descriptionsResId);
		        	final String[] trackTypes = resources.getStringArray(trackTypesResId);
		        	
					// Copies the playlist's metadata onto the new expander. Only the tracks come
					// from the four resource arrays.
					expander.author = playlist.author;
					expander.imageUrl = playlist.imageUrl;
					expander.description = playlist.description;
					expander.link = playlist.link;
					expander.activityClassName = playlist.activityClassName;
		        	final Playlist result = expander.addTracks(files, titles, descriptions, trackTypes).build();
	
		        	return result;
		    	}
	    	}
	    }
	    return null;
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
		   "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status sent is whatever the field holds at call time, so each caller sets it first.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
		   "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			intent.putExtra(
		    	"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			intent.putExtra(
					"com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String filename,
			Playlist playlist) {
		if(playlist != null) {
			final Intent intent = new Intent();
			intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// This is the only place where a loaded playlist becomes current. EXPAND and SAVE
			// depend on it.
			Podcast_1604927450_7313573f43_PlaylistManager.sCurrentPlaylist = playlist;
			intent.putExtra(
			   "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra(
			   "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if(playlist != null) {
			final Intent intent = new Intent();
			intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Podcast_1604927450_7313573f43_PlaylistManager.sCurrentPlaylist = playlist;
			intent.putExtra(
			   "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
		   "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra(
		   "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

}
