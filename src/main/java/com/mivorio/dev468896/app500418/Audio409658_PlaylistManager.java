/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step's status is saved to private shared
 * preferences, so the static helpers can query progress from any ContextWrapper. The loaded or
 * expanded playlist is kept in a static field that outlives the service and that expansion reads
 * as its input, so a load or setCurrentPlaylist must come first. Cancel intents are caught in
 * onStartCommand on the main thread, which sets volatile flags that onHandleIntent checks after
 * its work returns.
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

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409658_PlaylistManager extends IntentService {
	/** Action, broadcast, extra and preference names */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409658.PlaylistManager.";
	/**
	 * Extras use a different prefix from actions and broadcasts, so receivers must read them with
	 * these exact keys rather than building them from getActionPrefix().
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	/**
	 * Broadcast actions sit under the action prefix, which getActionPrefix() exposes to receivers.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String PREFS_KEY = "com.mivorio.dev468896.app500418.Audio409658.PlaylistManager";
	/**
	 * The value stored under this key is a PlaylistStatus name() string, which readStatus turns
	 * back into the enum with valueOf.
	 */
	private static final String STATUS_PREF_KEY = "STATUS";

	/** Volatile state shared with onStartCommand() and onDestroy() */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never cleared in this class, so it stays true for the rest
	 * of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the running load or save so onStartCommand and onDestroy, on another thread, can mark
	 * it cancelled.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so it survives the IntentService stopping once its queue is empty; written by
	 * broadcastLoaded, broadcastExpanded and setCurrentPlaylist.
	 */
	private static Playlist loadedPlaylist; 



	public Audio409658_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audio409658_PlaylistManager.class.getSimpleName());
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409658_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist; an intent without this
		// extra defaults to one day instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns a playlist only when it is fresh, and then also sets FRESH and notifies
	 * AudioService. It returns null when stale, not found or on an IO error. If the loader reports
	 * cancelled or failed without throwing, the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
	    if (loader != null) {
	    	try {
	    		// Capture the current time before loading.
				long modified = System.currentTimeMillis();
	    		loader.load(this, filename);
			    if(!loader.isCancelled() && ! loader.isFailed()) {
			    	long filemodified = loader.timestamp;
			    	long age = modified - filemodified;
			    	// Example: max age 86,400,000 and a file two days old gives age 172,800,000,
			    	// which is over the limit, so the status is STALE and null is returned. A
			    	// negative age (a timestamp after now) is also stale, and max age 0 accepts
			    	// any age.
			    	if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
			    		setStatus(PlaylistStatus.STALE);
			    	} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
			    	}
				}
	    	} catch (FileNotFoundException fnf) {
	    		// This handler must come before the IOException one because FileNotFoundException
	    		// is a subclass; it reports NOT_FOUND rather than a loading error.
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
	    }
	    return playlist;
	}
	
	/**
	 * Reads the last persisted status, so it works even when the service is not running; returns
	 * UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF_KEY)) {
			String statusString = prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	/**
	 * A null playlist or a null or empty filename fails at once, with an error broadcast that has
	 * no id. Otherwise the playlist is wrapped in a new loader and saved. SAVING must be set first
	 * so that onDestroy will not cancel that loader.
	 */
	private void savePlaylist(Playlist playlist, String toFilename) {
        if (playlist == null || toFilename == null || "".equals(toFilename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(toFilename, null);
        	return;
        }
		setStatus(PlaylistStatus.SAVING);
        loader = new PlaylistLoader(playlist);
        if (loader != null) {
	    	try {
	    		loader.save(this, toFilename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(toFilename);
	    	} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
	    		broadcastError(toFilename, null);
			}	
		}
	}
	
	/** Updates current status and saves to preferences for read by properties. */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The field serves in-process readers such as broadcast extras and onDestroy; the
		// preference serves the static helpers.
		putStatus(STATUS_PREF_KEY, status);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}
	
	private void putStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, newStatus.name());
				// commit() writes synchronously, so the new status is stored before the caller
				// sends its broadcast and receivers calling readStatus see it.
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name so receivers can tell which failure occurred; callers set the
	 * status first. Filename and id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistid) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistid != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistid);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	/**
	 * Reads the persisted status, so it reflects the last step written, not whether the service is
	 * alive.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Create broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel loader or expander operation
		if (status != PlaylistStatus.SAVING) {
			// A save also runs through loader, so the status check keeps a save from being marked
			// cancelled; only a pending or running load is stopped. The expander is cancelled in
			// every case.
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued intent at a time, and dispatches on the action.
		if (intent == null) {
			// Nothing to do
			return;
		}
		Playlist result = null;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so isLoadingOrExpanding is true
			// while the work runs.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DateUtils.DAY_IN_MILLIS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			result = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation wins over a result: the playlist is neither broadcast nor stored as
			// current, though loadPlaylist has already passed it to AudioService.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			} 
			if (result != null) {
				broadcastLoaded(filename, result);
			} else {
				// The status in the broadcast tells receivers why, for example STALE, NOT_FOUND or
				// ERROR_LOADING.
				broadcastNotLoaded(filename);
			}
			return;
		}
		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Get the current playlist
			Playlist InPlaylist = loadedPlaylist;
			result = null;
			// Expansion needs a current playlist from a prior load, expand or setCurrentPlaylist.
			if (InPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = InPlaylist.id;
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String tofile = intent.getStringExtra(EXTRA_FILENAME);
			// Saving follows only when the extra is true and the target filename is not the empty
			// string.
			boolean saveAfterExpand = !("".equals(tofile))
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			// Checked before the expander is built, so a cancel that came in earlier skips the
			// resource reads.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, InPlaylist.id);
				return;
			} else if (InPlaylist != null) {
				// Have access to service resources
				Resources resources = getResources();
				if (resources != null) {
					// Create an expander
					expander = new PlaylistExpander(InPlaylist.id,
							InPlaylist.title);
					if(expander != null) {
						// Read arrays from resources
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources
								.getStringArray(titlesResId);
						String[] descrs = resources
								.getStringArray(descrsResId);
						String[] trakTypes = resources
								.getStringArray(trackTypesResId);
						// Transfer metadata
						expander.author = InPlaylist.author;
						expander.link = InPlaylist.link;
						expander.description = InPlaylist.description;
						expander.imageUrl = InPlaylist.imageUrl;
						expander.activityClassName = InPlaylist.activityClassName;
						// Set up the expander and expand!
						result = expander.addTracks(files, titles, descrs,
								trakTypes).build();
					}
				}
			}
			// A cancel from onStartCommand during build() is caught here, and the result is
			// dropped.
			if ((expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} 
			// On success AudioService gets the input playlist. The broadcast then makes the result
			// the current playlist, and only after that broadcast does the optional save run, so
			// its saved or error broadcast comes second.
			if (result != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(InPlaylist);
				broadcastExpanded(result);
				if(saveAfterExpand) {
					savePlaylist(result, tofile);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		} 
		if (ACTION_SAVE.equals(action)) {          
	        setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves the static current playlist; if none is set, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(loadedPlaylist, filename);
            return;
		}
		// A cancel intent is still queued by super.onStartCommand and arrives here after its
		// effect has already been applied, so nothing is left to do.
		if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand()
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check for a cancel
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stop the service
				stopSelf();
			}
		}
		// Do the default behaviour, which calls onHandleIntent() 
		// on a background thread.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** Broadcasts that the playlist has been loaded */
	private void broadcastLoaded(String filename, Playlist result) {
		if (result != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Storing the result here is what lets a later expand or save use the loaded playlist.
			loadedPlaylist = result;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, result.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/** Broadcasts that the playlist has not been loaded */
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Provide status & filename
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/** Broadcasts that the current playlist has been expanded */
	private void broadcastExpanded(Playlist result) {
		if (result != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = result;
			intent.putExtra(EXTRA_PLAYLIST_ID, result.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
}
