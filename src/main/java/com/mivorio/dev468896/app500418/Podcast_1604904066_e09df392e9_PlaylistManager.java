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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that loads, expands and saves playlists and broadcasts the results.
 */
public class Podcast_1604904066_e09df392e9_PlaylistManager
  extends IntentService {
  private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistLoader loader;
  private volatile PlaylistExpander expander;
  private static Playlist currentPlaylist;

  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private volatile boolean cancelled;

  /**
   * Reads the playlist manager status from the shared preferences.
   * 
   * @param context
   *          The context wrapper
   * @return the status of the playlist manager
   *         (UNKNOWN if the status cannot be read)
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // The preferences file is named after the action prefix without its trailing dot. It must
    // match the name in putStatus, or readers never see the stored status.
    SharedPreferences pref = context.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
    if (pref != null && pref.contains("STATUS")) {
      String name = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      // The stored value is an enum constant name. Renaming a constant makes valueOf throw for a
      // value already stored under the old name.
      status = PlaylistStatus.valueOf(name);
    }
    return status;
  }

  /**
   * Checks if the manager is currently expanding a playlist.
   * @param context the wrapper
   * @return true if the status is EXPANDING
   */
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Checks if the manager is currently loading a playlist.
   * @param context the wrapper
   * @return true if the status is LOADING or EXPANDING
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus s = readStatus(context);
    // EXPANDING counts as loading because an expand can be followed by a save in the same request.
    return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
  }

  /**
   * Checks if the manager is currently saving a playlist.
   * @param context the wrapper
   * @return true if the status is SAVING or EXPANDING
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus s = readStatus(context);
    return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
  }

  /**
   * Gets the action prefix.
   * @return the action prefix String
   */
	static public String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Creates the Intent to load a playlist.
	 * @param context the context
	 * @param filename the File path
	 * @return the created intent
	 */
  static Intent createLoadIntent(Context context, String filename) {
    Intent result = new Intent(getActionPrefix() + "action.LOAD", null,
        context, Podcast_1604904066_e09df392e9_PlaylistManager.class);
    result.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
    // A max age of 0 accepts a saved playlist of any age. Without this extra the handler would
    // default to 86400000 ms, which is 24 hours.
    result.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
    return result;
  }

  /**
   * Saves the playlist to the file
   * @param playlist the playlist to write
   * @param filename the file to save to
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist, or a null or empty filename, skips the save and falls through to
    // ERROR_SAVING.
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new PlaylistLoader(playlist);
      if(loader != null) {
      	try {
					loader.save(this, filename);
		        // The status is stored before the broadcast, so receivers that call readStatus see
		        // SAVED.
		        setStatus(PlaylistStatus.SAVED);
		        broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
      }
      else {
      	return;
      }
    }
    // An IOException from save also ends up here.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
	/**
	 * Sets the status and stores it in the shared preferences.
	 * @param status2 the new status
	 */
	private void setStatus(PlaylistStatus status2) {
	  this.status = status2;
			// commit writes synchronously, so the static status readers see the new value once
			// this returns.
			putStatus("STATUS",status2);
	}
  
	/**
	 * Broadcasts successful save.
	 * @param filename the file that was saved 
	 */
  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
    
    broadcastManager.sendBroadcast(intent);
  }

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences pref = getSharedPreferences(getActionPrefix().substring(0,
				             getActionPrefix().length()-1), Context.MODE_PRIVATE);
		if(pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast error
	 */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    // The broadcast reports the status field, so callers must set the error status before calling
    // this.
    intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
    if(filename != null)
    	intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
    if(playlistId != null)
    	intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
    
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  public Podcast_1604904066_e09df392e9_PlaylistManager() {
    super("Podcast_1604904066_e09df392e9_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
  	// While SAVING, the loader is left alone, so destroying the service does not mark a running
  	// save as cancelled.
  	if(status != PlaylistStatus.SAVING) {
	    if(loader != null && (loader.isPending() || loader.isRunning())) {
	      loader.state = PlaylistLoader.LoaderState.CANCELLED;
	    }
  		
  	}
    if(expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
  	
    super.onDestroy();
  }

  /**
   * This method is invoked on the worker thread with a request to process.
   * 
   * Only one Intent is processed at a time, but the processing happens on a
   * worker thread that runs independently from other application logic. So, if
   * this code takes a long time, it will hold up other requests to the same
   * IntentService, but it will not hold up anything else. When all requests
   * have been handled, the IntentService stops itself, so you should not call
   * {@link #stopSelf}.
   * 
   * {@inheritDoc}
   * 
   * @param intent
   *          the Intent
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
        // If the extra is absent, the default is 86400000 ms (24 hours). createLoadIntent always
        // sends 0 instead.
        long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 86400000L);
        Playlist result = null;
        if (filename != null && !"".equals(filename)) {
          result = loadPlaylist(filename, maxAgeMillis);
        }
        else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        // Cancellation is checked after loading, so even a successfully loaded playlist is
        // discarded and reported as CANCELLED_LOADING.
        if(cancelled || (loader != null && loader.isCancelled()) || 
        	(expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        
        // A null result broadcasts the status that explains why: NOT_FOUND, STALE, ERROR_LOADING,
        // or LOADING if the open was cancelled or failed.
        if(result != null)
        	broadcastPlaylistLoaded(filename, result);
        else
        	broadcastPlaylistNotLoaded(filename);
        
        return;
      }
      else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // The static is copied to a local so that a concurrent setCurrentPlaylist cannot swap the
        // playlist partway through the expand.
        Playlist current = currentPlaylist;
        if(current == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        Playlist result = null;
        String playlistId = current.id;
        
        // All four resource ids must be supplied; 0 is not a valid resource id for getStringArray.
        int filesResId = intent.getIntExtra(
            EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra(EXTRA_PREFIX
            + "extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX
            + "extra.DESCRIPTIONS_RES_ID", 0);
        int typesResId = intent.getIntExtra(EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
        // A null filename passes this check. savePlaylist then rejects it with ERROR_SAVING.
        boolean escape = !"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);
        
        if(cancelled) {
	        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        broadcastError(null,playlistId);
	        return;
        }
        else {
          
	      	/* Fill the classes for expanding the playlist: */
	        Resources resources = getResources();
	        if (resources != null) {
	          expander = new PlaylistExpander(current.id,
	              current.title);
	          if (expander != null) {
	            final String[] typedFiles = resources.getStringArray(filesResId);

	            final String[] titlePatterns = resources.getStringArray(titlesResId);

	            final String[] descriptionPatterns = resources.getStringArray(descriptionsResId);

	            final String[] trackTypes = resources.getStringArray(typesResId);

	            expander.author = current.author;

	            expander.imageUrl = current.imageUrl;

	            expander.description = current.description;

	            expander.link = current.link;
	            expander.activityClassName = current.activityClassName;

	            result = expander.addTracks(typedFiles, titlePatterns, descriptionPatterns,
	                trackTypes).build();
	          }
	        }
        }
        // A cancel that arrives during addTracks discards the expanded result.
        if(expander != null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        
        if(result != null) {
          setStatus(PlaylistStatus.EXPANDED);
   			AudioService.onPlaylistExpanded(current);
        
        	/* Send a broadcast: */
        	broadcastPlaylistExpanded(result, playlistId);

	    		// The save runs after the expanded broadcast, so the status moves EXPANDED, then
	    		// SAVING, then SAVED or ERROR_SAVING.
	    		if(escape)
        		savePlaylist(result, filename);
        }
        else {
	        setStatus(PlaylistStatus.ERROR_EXPANDING);
	        broadcastError(null, playlistId);
        	return;
        }

        return;
      }
      else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
        setStatus(PlaylistStatus.SAVING);
    		Playlist tracks = currentPlaylist;
    		String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
    		
    		savePlaylist(tracks, filename);
        return;
      }
      else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
        // The real cancel work happens in onStartCommand. This only drains the queued CANCEL
        // intent.
        return;
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
  	if(intent != null) {
      final String action = intent.getAction();
      // onStartCommand runs on the main thread, so it can flag cancellation while the worker
      // thread is still busy with an earlier intent.
      if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
      	this.cancelled = true;
      	if(loader != null)
	        loader.state = PlaylistLoader.LoaderState.CANCELLED;
      	if(expander != null)
	        expander.cancel();
      	// The request currently running finishes or stops at its next cancellation check. After
      	// that, onDestroy runs.
      	stopSelf();
      }
  	}
  	// CANCEL is still passed to super, so it is queued and later reaches onHandleIntent.
  	return super.onStartCommand(intent, flags, startId);
  }

	/**
	 * Sends a message indicating the playlist was loaded
	 * @param filename the full path of the file the playlist was loaded from
	 * @param result the loaded playlist
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist result) {
		if(result != null) {
		    Intent intent = new Intent();
		    intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
		    intent.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    // currentPlaylist is set before sending, so receivers calling getCurrentPlaylist get
		    // this result.
		    currentPlaylist = result;
		    intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		    intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", result.id);
		    broadcastManager.sendBroadcast(intent);
		}
	}
  
	/**
	 * Sends a message indicating the playlist was expanded
	 * @param result the expanded playlist
	 */
	private void broadcastPlaylistExpanded(Playlist result, String playlistId) {
		if(result != null) {
		    Intent intent = new Intent();
		    intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
		    intent.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    currentPlaylist = result;
		    intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", result.id);
		    broadcastManager.sendBroadcast(intent);
		}
	}
  
	/**
	 * Sends a message indicating the playlist was not loaded
	 * @param filename the full path of the file the playlist was to be loaded from
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
	    Intent intent = new Intent();
	    intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    
	    intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
	    intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
	    broadcastManager.sendBroadcast(intent);
	}
  
  /**
   * Loads the playlist 
   * @param filename the file to load
   * @param maxAgeMillis the maximum age of the saved playlist (0 or less for any age)
   * @return the loaded playlist, or null if it was not loaded
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
  	Playlist result = null;
  	
    loader = new PlaylistLoader();
    if (loader != null) {
      try {
        // The time is taken before opening, so time spent opening the file is not counted in the
        // playlist's age.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        // A cancelled or failed open leaves the status at LOADING and returns null.
        if(!loader.isCancelled() && !loader.isFailed()) {
        	long ageMilliSecs = now - loader.timestamp;
	        // A negative age (a timestamp in the future) counts as stale unless maxAgeMillis is 0
	        // or less. For example, with a max age of 86400000 and an age of 90000000, the
	        // playlist is STALE.
	        if(maxAgeMillis <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMillis)) {
		        result = loader.getPlaylist(this);
		        // FRESH is stored only after readPlaylist has returned.
		        setStatus(PlaylistStatus.FRESH);
		        AudioService.onPlaylistLoaded(result);
	        }
	        else {
	          setStatus(PlaylistStatus.STALE);
	        }
        }
      }
      catch (FileNotFoundException e) {
          setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

}
