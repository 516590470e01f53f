/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * reporting each outcome through in-process local broadcasts. onHandleIntent dispatches on the
 * intent action: loading goes through loadPlaylist, expanding builds a PlaylistExpander from
 * string-array resources over the static currentPlaylist, and saving goes through savePlaylist.
 * Each step records a PlaylistStatus both in a field and in shared preferences, so the static
 * helpers can query progress from other components. A CANCEL intent is intercepted on the main
 * thread in onStartCommand, which marks the live loader and expander cancelled so the worker sees
 * it when their work returns.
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

public class Audio409628_PlaylistManager extends IntentService {

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * the worker thread replaces and uses them; loadPlaylist and savePlaylist each store a new
     * loader here.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so it stays set for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives service instances; it is replaced by the loaded and expanded
	 * broadcasts and by setCurrentPlaylist, and it is the input to EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

    public Audio409628_PlaylistManager() {

        // The name is passed to IntentService, which uses it for its worker thread.
        super("Audio409628_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();

        // Every broadcast method uses this, and onCreate runs before any intent reaches
        // onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
	}

    @Override
    public void onDestroy() {
        // While a save is running, the loader field holds the saving loader, so it is left alone
        // here; loaders and expanders are only marked cancelled when pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
            // This runs on the main thread, so it can reach a loader or expander that the worker
            // is busy with; the CANCEL intent is still queued below, but onHandleIntent does
            // nothing with it.
            if ("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stop immediately rather than waiting for the queued work
                stopSelf();
            }
		}
		
		// The superclass queues the intent for onHandleIntent and supplies the return value.
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file with any saved
     * timestamp is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.action.LOAD", null, context,
			Audio409628_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return loadIntent;
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method is called, the
     * service automatically stops when it returns.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.action.LOAD".equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // The default only applies to intents that lack the extra, which then get the age
                // check; for example, intents from createLoadIntent carry 0 and skip it.
                long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
                // A null or empty filename ends with ERROR_LOADING and an error broadcast; a null
                // filename is left out of that broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading returns, so it overrides a successful
                    // load: loadPlaylist may already have set FRESH and notified AudioService, yet
                    // only an error broadcast with CANCELLED_LOADING goes out.
                    if (cancelled || (loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // The broadcast carries the status loadPlaylist left: NOT_FOUND,
                        // ERROR_LOADING or STALE, or still LOADING when the loader reported
                        // failure without throwing.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
			} else if ("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.action.EXPAND".equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			// Expansion works on whatever a previous load, expansion or setCurrentPlaylist
    			// stored; null ends with ERROR_EXPANDING.
    			Playlist playlist = currentPlaylist;
    			if (playlist == null) {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, null);
    				return;
    			}
    			String playlistId = playlist.id;
    	        // get the resource ids
    			int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
    			int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
    			int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    			// An absent id extra yields 0, and getStringArray throws
    			// Resources.NotFoundException for an id of 0.
    			int typesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // A null filename passes this check because "".equals(null) is false, so a
                // requested save still runs and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpand = !"".equals(filename) &&
	                intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
    			Playlist expandedPlaylist = null;
    			// This catches a CANCEL that arrived before this intent started building.
    			if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                	final Resources resources = getResources();
                    if (resources != null) {
                		// The expander is stored in the field before the build so that a CANCEL
                		// arriving during addTracks or build can mark it.
                		expander = new PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            // get the string arrays for the tracks
            				final String[] files = resources.getStringArray(filesResId);
            				final String[] titles = resources.getStringArray(titlesResId);
            				final String[] descriptions = resources.getStringArray(descriptionsResId);
            				final String[] types = resources.getStringArray(typesResId);
                            // These fields are not taken by the constructor, so they are copied
                            // over from the source playlist before the build.
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.author = playlist.author;
                            expander.link = playlist.link;
                            expander.activityClassName = playlist.activityClassName;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                        }
                    }
				}
                // A cancel during the build overrides any result it produced.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                	return;
				}
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    // The broadcast replaces currentPlaylist with the expanded one, and the
                    // optional save runs afterwards, so listeners receive EXPANDED before SAVING
                    // and then SAVED or an error.
                    broadcastPlaylistExpanded(expandedPlaylist);
                    if (saveAfterExpand) {
                        savePlaylist(expandedPlaylist, filename);
                    }
    			} else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
	            }               
			} else if ("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.action.SAVE".equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
    			// This saves currentPlaylist as it stands; a null playlist or filename ends in
    			// ERROR_SAVING.
    			Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
    			savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.action.CANCEL".equals(action)) {
				// nothing to do here; cancelling is handled in onStartCommand()
			}
    	}
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
		// Each load gets a new loader, stored in the field so onStartCommand and onDestroy can
		// cancel it.
		loader = new PlaylistLoader();
		if (loader == null) {
		    return null;
		}
        try {
			long loadTime = System.currentTimeMillis();
			loader.load(this, filename);
            if (loader.isCancelled() || loader.isFailed()) {
                return null;
            }
			// Age is measured from the moment the load began. For example, with maxAge 1000 and a
			// timestamp 1500 ms before loadTime, age 1500 exceeds 1000 and gives STALE. A
			// timestamp later than loadTime makes age negative, which also counts as stale.
			long age = loadTime - loader.timestamp;
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return null; // don't return a stale playlist
            } else {
            	// FRESH is set and AudioService notified here, before onHandleIntent checks for
            	// cancellation and broadcasts.
            	Playlist playlist = loader.getPlaylist(this); 
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
        } catch (FileNotFoundException e) {
            // A missing file gives NOT_FOUND and any other IOException gives ERROR_LOADING; both
            // fall through to return null.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;        
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
            // The saving loader replaces the field, and onDestroy leaves it uncancelled while the
            // status is SAVING.
            loader = new PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
	        try {
	    		loader.save(this, filename);
	            setStatus(PlaylistStatus.SAVED);
	            broadcastPlaylistSaved(filename);
	            return;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }       
	    } 
        // Reached when the playlist or filename is missing or when save throws.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}

	/**
	 * Every change is persisted, so the static status checks work from any context. The error
	 * and not-loaded broadcasts send the current status, so set it before calling them.
	 */
	private void setStatus(PlaylistStatus status) {
   		this.status = status;
   		saveStatusPreference("STATUS", status);
   	}
   	
   	private void saveStatusPreference(String key, PlaylistStatus status) {
       	// The preferences name must match the one readStatus uses. commit writes synchronously, so
       	// a reader sees the new value as soon as setStatus returns.
       	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager", Context.MODE_PRIVATE);
       	if (prefs != null) {
       		SharedPreferences.Editor editor = prefs.edit();
       		if (editor != null) {
           		editor.putString(key, status.name());
           		editor.commit();
       		}
       	}
	}

   	//  used to load status from the preferences
   	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
   		// UNKNOWN is returned when no status was ever saved; a stored name that is not a
   		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
   		PlaylistStatus result = PlaylistStatus.UNKNOWN;
   		// read from shared preferences
   		SharedPreferences prefs = 
   			contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager", Context.MODE_PRIVATE);
   		if (prefs != null && prefs.contains("STATUS")) {
   			String statusName = prefs.getString("STATUS", 
   				PlaylistStatus.UNKNOWN.name());
   			result = PlaylistStatus.valueOf(statusName);
   		}
   		return result;
   	}

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
	}

    static void setCurrentPlaylist(Playlist currentPlaylist) {
    	Audio409628_PlaylistManager.currentPlaylist = currentPlaylist;
	}

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	// These checks read the persisted value, so they report the last status any service
    	// instance wrote, not the live field.
    	PlaylistStatus status = readStatus(contextWrapper); 
    	return status == PlaylistStatus.LOADING || 
    		status == PlaylistStatus.EXPANDING;
	}
   	
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper); 
    	return status == PlaylistStatus.EXPANDING;
	}
   	
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper); 
    	return status == PlaylistStatus.SAVING ||
    		status == PlaylistStatus.EXPANDING;
	}

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.broadcast.PLAYLIST_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist is set before sending, so receivers calling getCurrentPlaylist get the
        // loaded playlist.
        currentPlaylist = playlist;
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(intent);
	}

    private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(intent);
	}

    private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
	}

    private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends the status the caller set beforehand.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
	    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
	}

    private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction("com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
        	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
        if (playlistId != null) {
        	intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
        broadcaster.sendBroadcast(intent);
    }   

	public static String getActionPrefix() {
    	// The action and broadcast strings start with this prefix, but the extra keys use a
    	// different one.
    	return "com.mivorio.dev468896.app500418.Audio409628.PlaylistManager.";
    }

}
