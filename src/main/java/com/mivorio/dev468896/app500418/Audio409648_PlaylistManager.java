/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and keeps the result in a static current playlist that other classes read and replace through
 * the static accessors. Each step sets a status that is stored both in a volatile field and in
 * private SharedPreferences, so the static helpers can report progress from any context. Outcomes
 * go out as local broadcasts carrying the filename, playlist id or status name. A CANCEL intent
 * flags the worker from the main thread, and onDestroy cancels unfinished work. Expanding needs a
 * current playlist from an earlier load or setCurrentPlaylist.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409648_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist; besides setCurrentPlaylist, it is replaced only
	 * after a successful load or expand.
	 */
	private static Playlist currentPlaylist;
 	
	// Action strings for intents
    static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.action.CANCEL";
    static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.action.EXPAND";
    static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.action.SAVE";
    
    // Broadcast strings for local intents
    static final String BROADCAST_ERROR             = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_LOADED   = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED   = "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    // Extra values for intents
    static final String EXTRA_DESCRIPTIONS_RES_ID      = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_FILENAME                 = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID             = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS        = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID              = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING     = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS                   = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    static final String EXTRA_TITLES_RES_ID            = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID       = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private LocalBroadcastManager localBroadcaster;
    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing clears it, so every later load or expand handled by this instance reports
     * cancellation.
     */
    private volatile boolean cancelled;
    
    // Objects needed for expanding and loading playlists.
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Both are replaced on each load, expand or save and are read on the main thread by
     * onStartCommand and onDestroy, so cancellation reaches whichever loader or expander is
     * current.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    // The current status of operations.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio409648_PlaylistManager() {
        super("Audio409648_PlaylistManager");
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Obtained here because every broadcast sent from onHandleIntent and its helpers goes
    	// through it; these broadcasts stay inside the app's process.
    	localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    // Handle onStartCommand intents.
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it can interrupt work already
        // running on the worker; super.onStartCommand still queues the CANCEL intent, which
        // onHandleIntent ignores because it matches no action there.
        if ((i != null) && ACTION_CANCEL.equals(i.getAction())) {
        	cancelled = true;
            if (playlistLoader != null) {
            	playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
            	playlistExpander.cancel();
            }
    		stopSelf();
        }
        return super.onStartCommand(i, flags, startId);
    }
    
    // Called onDestroy()
    @Override
    public void onDestroy() {
    	// Force cancellation of loading if not already cancelled.
        if (status != PlaylistStatus.SAVING) {
	        // Skipped while saving: during a save playlistLoader holds the save loader, so a save
	        // in progress is never marked cancelled here.
	        if ((playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning())) {
	          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        }
        }

        // Force cancellation of expanding if not already cancelled.
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
          playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    // This method is invoked on the worker thread with a request to process.
    // Only one Intent is processed at a time, but the processing happens on a
    // worker thread that runs independently from other application logic.
    // So, if this code takes a long time, it will hold up other requests to
    // the same IntentService, but it will not hold up anything else.
    @Override
    protected void onHandleIntent(Intent i) {
        if (i != null) {
        	String action = i.getAction();
        	if (ACTION_LOAD.equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
        		final String filename = i.getStringExtra(EXTRA_FILENAME);
        		// Defaults to one day when the extra is absent; createLoadIntent passes 0, which
        		// loadPlaylist treats as accepting any age.
        		final long maxAgeMillisecs = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        		// A missing or empty filename fails at once with status ERROR_LOADING; when it is
        		// null the error broadcast carries no filename extra.
        		if ((filename == null) || "".equals(filename)) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			sendErrorBroadcast(filename, null);
        		} else {
            		final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                	// Checked after loading returns, so a cancel that arrived mid-load wins over
                	// any playlist that was read; that playlist is discarded and currentPlaylist
                	// stays unchanged.
                	if (cancelled || 
                			((playlistLoader != null) && playlistLoader.isCancelled()) || 
                			((playlistExpander != null) && playlistExpander.isCancelled())) {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			sendErrorBroadcast(filename, null);
                	} else {
                		// No playlist was loaded; send a not-loaded broadcast.
            			if (playlist == null) {
	    	          		// A null result covers outcomes such as STALE, NOT_FOUND and
	    	          		// ERROR_LOADING; the status name is sent so receivers can tell them
	    	          		// apart.
	    	          		Intent intent = new Intent();
	    	        		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    	        		intent.addCategory(Intent.CATEGORY_DEFAULT);
	    	        		intent.putExtra(EXTRA_STATUS, status.name());
	    	        		intent.putExtra(EXTRA_FILENAME, filename);
	    	        		localBroadcaster.sendBroadcast(intent);
            			} else {
	    	            	// Set the current playlist and send local broadcast.
            				if (playlist != null) {
		    	          		Intent intent = new Intent();
		    	        		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		    	        		intent.addCategory(Intent.CATEGORY_DEFAULT);
		    	            	// Published before the broadcast, so a receiver calling
		    	            	// getCurrentPlaylist sees the new playlist.
		    	            	currentPlaylist = playlist;
		    	        		intent.putExtra(EXTRA_FILENAME, filename);
		        				intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		    	        		localBroadcaster.sendBroadcast(intent);
            				}
                		}
                	}
        		}
        	} else if (ACTION_EXPAND.equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
        		boolean saveAfterExpanding = false;
            	String playlistId = null;
        		final String filename;

            	// Check the playlist.
        		final Playlist oldPlaylist = currentPlaylist;
        		Playlist newPlaylist = null;
        		if (oldPlaylist != null) {
        			playlistId = oldPlaylist.id;
        			
        			// Get the resource IDs from the intent.
            		final int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		final int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		final int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		final int trackTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		
                	// Get the filename for the expanded playlist.
                	filename = i.getStringExtra(EXTRA_FILENAME);
                	
                	// Get flag for saving the expanded playlist.
            		if (!"".equals(filename)) {
	                	// The flag is read only when filename is not the empty string; a null
	                	// filename still reads it, and savePlaylist then rejects the null with
	                	// ERROR_SAVING.
	                	boolean z = i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                	if (z) {
	                		saveAfterExpanding = true;
	                	}
            		}
	
        			// Cancellation before building reports the old playlist's id and returns
        			// without creating an expander.
        			if (cancelled) {
	        			// Cancelled expanding.
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			sendErrorBroadcast(null, oldPlaylist.id);
	        			return;
        			} else {
	                	Resources res = null;
        				if ((oldPlaylist != null) && ((res = getResources()) != null)) {
        					// Assigned to the field before use, so a CANCEL arriving during
        					// addTracks or build reaches it through onStartCommand.
        					playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
        					if (playlistExpander != null) {
        						String[] crwFiles = res.getStringArray(filesResId);
        						String[] crwTitles = res.getStringArray(titlesResId);
        						String[] crwDescriptions = res.getStringArray(descriptionsResId);
        						String[] trackTypes = res.getStringArray(trackTypesResId);
        						
        						// The expanded playlist keeps the old one's id, title, author,
        						// link, description, image URL and activity class name; the added
        						// tracks come from the resource arrays.
        						playlistExpander.author = oldPlaylist.author;
        						playlistExpander.link = oldPlaylist.link;
        						playlistExpander.description = oldPlaylist.description;
        						playlistExpander.imageUrl = oldPlaylist.imageUrl;
        						playlistExpander.activityClassName = oldPlaylist.activityClassName;
        						
        						newPlaylist = playlistExpander.addTracks(crwFiles, crwTitles, crwDescriptions,
        								trackTypes).build();
        					}
        				}
        			}
        		} else {
        			// No current playlist.
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			sendErrorBroadcast(null, null);
        			return;
        		}
        		// Cancellation is checked first, so a cancelled expander reports
        		// CANCELLED_EXPANDING even when build returned a playlist.
        		if ((playlistExpander != null) && playlistExpander.isCancelled()) {
        			// Cancelled expanding.
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			sendErrorBroadcast(null, playlistId);
        		} else if (newPlaylist != null) {
        			// Successfully expanded.
        			setStatus(PlaylistStatus.EXPANDED);
        			
        			// Pass the playlist that was expanded to the audio service.
        			AudioService.onPlaylistExpanded(oldPlaylist);
        			
        			// Send local broadcast.
        			if (newPlaylist != null) {
	              		Intent intent = new Intent();
	                	intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                	intent.addCategory(Intent.CATEGORY_DEFAULT);
	              		// Replaces the current playlist before broadcasting, so a later save
	              		// request or getCurrentPlaylist call sees the expanded version.
	              		currentPlaylist = newPlaylist;
	    				intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
	                	localBroadcaster.sendBroadcast(intent);
        			}
        			
    				// Save the expanded playlist if requested.
    				if (saveAfterExpanding) {
            			// Runs after the expanded broadcast; the save sends its own SAVED or ERROR
            			// broadcast.
            			savePlaylist(newPlaylist, filename);
            		}
        		} else {
        			// Error expanding
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			sendErrorBroadcast(null, playlistId);
        		}
        	} else if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
            	final String filename = i.getStringExtra(EXTRA_FILENAME);
    			// Saves whatever playlist is current when this request is processed, which may
    			// come from a load or expand queued before it; with none, savePlaylist reports
    			// ERROR_SAVING.
    			savePlaylist(currentPlaylist, filename);
        	}
        }
    }
    
    // Returns the current playlist.
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Reads the status stored in preferences rather than the instance field, so callers need no
     * running service; after the service stops, the last stored status remains.
     */
    static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
    
    // Loads the playlist from the given file unless it is older than
    // maxAgeMillisecs (a value of 0 or less accepts any age).
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // A fresh loader per load, so onStartCommand and onDestroy act only on the current one.
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistLoader != null) {
	        try {
	        	long startTime = System.currentTimeMillis();
        		playlistLoader.load(this, filename);
	        	boolean cancelledOrFailed = playlistLoader.isCancelled() || playlistLoader.isFailed();
	        	long elapsedTime = 0L;
	        	if (!cancelledOrFailed) {
	        		// Age is the load start time minus the loader's timestamp; with the one-day
	        		// default of 86,400,000 ms, a timestamp 25 hours before startTime gives
	        		// 90,000,000 ms and is STALE, so null is returned.
	        		elapsedTime = (startTime - playlistLoader.timestamp);
	        	}
	        	// A negative age, from a timestamp later than the clock, also counts as stale.
	        	if (!cancelledOrFailed && (maxAgeMillisecs > 0L) && ((elapsedTime < 0L) || (elapsedTime > maxAgeMillisecs))) {
	        		// Stale playlist.
	        		setStatus(PlaylistStatus.STALE);
	        	} else if (!cancelledOrFailed) {
	        		playlist = playlistLoader.getPlaylist(this);
	        		setStatus(PlaylistStatus.FRESH);
	        		// Pass the loaded playlist to the audio service.
		        	AudioService.onPlaylistLoaded(playlist);
	        	}
	        } catch (FileNotFoundException e) {
	        	// Caught before IOException, its superclass, so a missing file reports NOT_FOUND
	        	// rather than ERROR_LOADING.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        return playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // Validates before touching playlistLoader, so a rejected save leaves the current loader
        // in place.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	sendErrorBroadcast(filename, null);
        	return;
        }
    	setStatus(PlaylistStatus.SAVING);
        // The loader wraps the playlist to save and replaces the field that CANCEL and onDestroy
        // act on.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
        	return;
        }
        try {
    		playlistLoader.save(this, filename);
    		setStatus(PlaylistStatus.SAVED);
    		sendPlaylistSavedBroadcast(filename);
        } catch (IOException e) {
        	e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	sendErrorBroadcast(filename, null);
            return;
        }
    }

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// The preferences file is named after the action prefix minus its trailing dot; saveStatus
		// uses the same name, so writer and readers share one file.
		SharedPreferences prefs = context.getSharedPreferences(
				getActionPrefix().substring(0, getActionPrefix().length()-1), 
				Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			// The stored string is the enum name written by saveStatus, so valueOf maps it back to
			// the constant.
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
    
	// Set the status in a field and also in a private storage preference.
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	// Also persisted, so readStatus works from activities and after the service is gone.
    	saveStatus("STATUS", status);
    }
    
    // Save a key/value pair  to private preferences.
    private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				getActionPrefix().substring(0, getActionPrefix().length()-1), 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key,  value.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// any broadcast that follows.
				editor.commit();
			}
		}
    }

    // Sends an error message on local broadcast channel.
    private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so callers set the status before calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcaster.sendBroadcast(intent);
    }
	
    public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.";
    }
    
    // Sends a broadcast indicating playlist has been saved.
    private void sendPlaylistSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audio409648_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audio409648_PlaylistManager.EXTRA_FILENAME, filename);
		localBroadcaster.sendBroadcast(intent);
    }

    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, 
    			Audio409648_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// A value of 0 turns off the age check in loadPlaylist, so a playlist of any age is
    	// loaded.
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
}
