/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a local broadcast, and writes a PlaylistStatus to private
 * SharedPreferences on every change so other components can poll it through the static helpers.
 * The loaded or expanded playlist is kept in a static field shared across the process, which
 * expand and save read, so a load or setCurrentPlaylist must come before them. Cancel intents are
 * caught in onStartCommand, on the main thread before queuing, which flags the service and cancels
 * any loader or expander already running.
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

public class Audio409664_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names append to this dotted prefix; getActionPrefix exposes it.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.";
	
	// Actions
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	// Broadcasts
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Has no trailing dot, so each extra key starts with ".extra.".
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

	/**
	 * Strips the trailing dots, so the preferences file is named after the action prefix without
	 * its final dot.
	 */
	private static final String PREFS = ACTION_PREFIX.replaceAll("\\.+$", "");
	private static final String PREFS_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives this service instance; written by the loaded and expanded broadcasts
	 * and setCurrentPlaylist, read by expand and save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile,
	 * as are loader, expander and status.
	 */
	private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the value last written by setStatus; error and not-loaded broadcasts carry its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio409664_PlaylistManager() {
		super("Audio409664_PlaylistManager");
	}

	/** Creates an intent that loads the given playlist file, regardless of its age */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409664_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A zero max age turns off the staleness check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Convenience method for reading the current playlist manager status
	 */
	static PlaylistStatus readStatus(ContextWrapper anyContext) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The stored string is the enum name written by putStatusPref; a missing key yields
		// UNKNOWN.
		SharedPreferences prefs = anyContext.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * Convenience method for checking whether the current playlist manager status is 'expanding'
	 */
	static boolean isExpanding(ContextWrapper anyContext) {
		return (readStatus(anyContext) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Convenience method for checking whether the current playlist manager status is 'loading' 
	 * or 'expanding'
	 */
	static boolean isLoadingOrExpanding(ContextWrapper anyContext) {
		PlaylistStatus status = readStatus(anyContext);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Convenience method for reading the current playlist, if one has been loaded.
	 * The playlist may be an expanded playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Convenience method for checking whether the current playlist manager status is 'saving' or 'expanding'
	 */
	static boolean isSavingOrExpanding(ContextWrapper anyContext) {
		PlaylistStatus status = readStatus(anyContext);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Loads the playlist from the given file, unless it is older than the given maximum age
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before loading, so the time spent reading the file does not count toward
				// the age.
				long now = System.currentTimeMillis();
				
				loader.load(this, filename);

				// Only process the playlist if it wasn't cancelled
				if (!loader.isCancelled() && loader.isFailed() == false) {
					// Check for max age, if supplied
					boolean stale = false;
					// Example: max age 86400000 and a timestamp 90000000 ms ago gives age
					// 90000000, so STALE; a timestamp in the future gives a negative age and is
					// also stale.
					if (maxAgeMilliseconds > 0L) {
						long age = now - loader.timestamp;
						if (age < 0 || age > maxAgeMilliseconds) 
							stale = true;
					}
					
					if (stale) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException ex1) {
				// A missing file gets its own status, separate from other IO errors; both return
				// null.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex2) {
				ex2.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, loader holds the one created in savePlaylist, so it is not cancelled here.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); 
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// whatever loadPlaylist returned.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					}
					else if (playlist == null) {
						// The reason sent is the status loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING after a failed load.
						Intent intentback = new Intent();
	    				intentback.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    				intentback.addCategory(Intent.CATEGORY_DEFAULT);
	    				intentback.putExtra(EXTRA_STATUS, status.name());
	    				intentback.putExtra(EXTRA_FILENAME, filename);
	    				broadcastManager.sendBroadcast(intentback);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands the current playlist; with none loaded it ends in ERROR_EXPANDING with
				// no filename or id.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// The four string-array resource ids default to 0 and are passed straight to
					// getStringArray, so callers supply them.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a non-empty filename; a null filename passes this
					// test, and savePlaylist then reports ERROR_SAVING.
					boolean save = ("".equals(filename) == false && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// Don't expand if the service has been cancelled
					Playlist expandedPlaylist = null;
					
					// Checked before any resources are read, so a cancel that came in earlier
					// skips the work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander copies id, title and metadata from the current
							// playlist, then builds tracks from the four parallel arrays.
							expander = new Playlist.PlaylistExpander(playlistId, playlist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] types = res.getStringArray(trackTypesId);
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.author = playlist.author;
								expander.activityClassName = playlist.activityClassName;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}

					// The expander may be cancelled from the main thread during addTracks or
					// build.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						// This broadcast replaces currentPlaylist with the expanded one; the save
						// runs afterwards, moving status from EXPANDED to SAVING then SAVED or
						// ERROR_SAVING.
						broadcastPlaylistExpanded(expandedPlaylist);
						if (save)
							savePlaylist(expandedPlaylist, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = currentPlaylist;
				// Saves whatever currentPlaylist holds; null gives ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Runs before the intent is queued, so it can stop work already running; super still
			// queues it, and onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status is always included; filename and playlist id only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so receivers calling getCurrentPlaylist see the new playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		// Broadcast
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus in another component sees the value
				// once setStatus returns.
				editor.commit();
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the loader field, which onDestroy checks together with status SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Each status change updates the field and the stored preference together.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatusPref(PREFS_STATUS, status);
	}
}
