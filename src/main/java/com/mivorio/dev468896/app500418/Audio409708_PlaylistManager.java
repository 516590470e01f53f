/*
 * Runs playlist jobs (load, expand from string-array resources, save) one at a time on the
 * IntentService worker thread, and reports each outcome as a local broadcast. Every step records a
 * PlaylistStatus both in a volatile field and in private shared preferences under "STATUS", so the
 * static helpers can read progress from any ContextWrapper without binding to the service. The
 * static currentPlaylist is the hand-off between jobs: a successful load or expand replaces it,
 * and expand and save read from it, so expanding or saving needs a prior load or
 * setCurrentPlaylist. Cancel intents are acted on in onStartCommand on the main thread, so they
 * can reach a job that is already running instead of waiting in the queue behind it.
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

/**
 * Manages playlist loading, expanding and saving in the background.
 */
public class Audio409708_PlaylistManager extends IntentService {
	/**
	 * The action and broadcast names are built from PACKAGE_PREFIX, so they all begin with
	 * getActionPrefix(). EXTRA_PREFIX is a separate literal and does not share that prefix.
	 */
	public static final String PACKAGE_PREFIX = "com.mivorio.dev468896.app500418.Audio409708";
	public static final String ACTION_LOAD = PACKAGE_PREFIX + ".PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_PREFIX + ".PlaylistManager.action.EXPAND";
	public static final String ACTION__SAVE = PACKAGE_PREFIX + ".PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = PACKAGE_PREFIX + ".PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PREFIX = PACKAGE_PREFIX + ".PlaylistManager.broadcast";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
	public static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	/**
	 * Written by the worker thread and read by onDestroy on the main thread, hence volatile;
	 * setStatus keeps it equal to the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent on the main thread; the worker checks it after a load returns and
	 * before an expand starts.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Holds the loader for saving as well as loading, which is why onDestroy checks for SAVING
	 * before cancelling it.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	/**
	 * Static, so it outlives a single service instance and is shared with the static getter and
	 * setter.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistExpander expandTask;

	public Audio409708_PlaylistManager() {
		super("Audio409708_PlaylistManager");
	}

	/**
	 * Creates an Intent to load a playlist, regardless of its age, using the Audio409708_PlaylistManager service.
	 * @param context The Context in which to create the Intent
	 * @param filenameOrUri The name of the file containing the playlist.
	 * @return An Intent that can be passed to startService.
	 */
	static Intent createLoadIntent(Context context, String filenameOrUri) {
		Intent intent = new Intent(context, Audio409708_PlaylistManager.class);
		intent.setAction(Audio409708_PlaylistManager.ACTION_LOAD);
		intent.putExtra(Audio409708_PlaylistManager.EXTRA_FILENAME, filenameOrUri);
		// A max age of 0 means load regardless of age; without this extra, onHandleIntent would
		// apply its default of 86400000 ms (24 × 60 × 60 × 1000, one day).
		intent.putExtra(Audio409708_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	/**
	 * Loads a playlist from a file.
	 * @param filenameOrUri The name of the file containing the playlist.
	 * @param maxAgeMillisecs The maximum age of the playlist, in milliseconds, past which
	 * it is discarded as being too old. 0 or less specifies loading regardless of age.
	 * @return The loaded playlist, or null if it wasn't loaded.
	 */
	private Playlist loadPlaylist(String filenameOrUri, long maxAgeMillisecs) {
		Playlist aPlaylist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Age is measured from before load, so time spent reading the file does not count.
				// For example, a start of 100000 and a timestamp of 40000 give an age of 60000.
				long loadStartTicks = System.currentTimeMillis();
				loadTask.load(this, filenameOrUri);
				// If load leaves the loader cancelled or failed, no status is set here. LOADING
				// stays, and the caller decides what to report.
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					long playlistAge = loadStartTicks - loadTask.timestamp;	// in milliseconds
					// A negative age (timestamp later than the start time) counts as stale unless
					// the limit is 0 or less. For example, with a limit of 86400000, an age of
					// 60000 is FRESH and an age of 90000000 is STALE.
					if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
						aPlaylist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Only a fresh load reaches AudioService; a stale playlist is never read
						// from the loader.
						AudioService.onPlaylistLoaded(aPlaylist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch(FileNotFoundException fnfx) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return aPlaylist;
	}

	/**
	 * Reads the persisted copy, so it works from any context even when no service instance exists;
	 * it returns UNKNOWN if nothing was written yet. A stored name that is not an enum constant
	 * would make valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus aStatus = PlaylistStatus.UNKNOWN;
		// This preferences name must match the one in writePreference, or readers would never see
		// written statuses.
		SharedPreferences statusPreferences = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409708.PlaylistManager", Context.MODE_PRIVATE);
		if (statusPreferences != null) {
			if (statusPreferences.contains("STATUS")) {
				aStatus = PlaylistStatus.valueOf(statusPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return aStatus;
	}

	public static String getActionPrefix() {
		return PACKAGE_PREFIX + ".PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filenameOrUri) {
		// A null or empty filename ends in ERROR_SAVING; with a null name, the error broadcast
		// carries no filename extra.
		if (playlist == null || filenameOrUri == null || "".equals(filenameOrUri)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filenameOrUri, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a loader only to use its save method. Replacing loadTask
			// while status is SAVING keeps onDestroy from marking this save cancelled.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask == null) return;
			try {
				loadTask.save(this, filenameOrUri);
				// SAVED is written only when save returns without throwing.
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filenameOrUri);
			} catch(IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filenameOrUri, null);
			}
		}
	}

	private void setStatus(PlaylistStatus theStatus) {
		status = theStatus;
		// Status is persisted on every change, so the static is… helpers see the same sequence of
		// states as the field.
		writePreference("STATUS", theStatus);
	}

	private void broadcastSaved(String filenameOrUri) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audio409708_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audio409708_PlaylistManager.EXTRA_FILENAME, filenameOrUri);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void writePreference(String key, PlaylistStatus value) {
		SharedPreferences statusPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409708.PlaylistManager", Context.MODE_PRIVATE);
		if (statusPreferences != null) {
			SharedPreferences.Editor prefsEditor = statusPreferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made right after setStatus
				// returns sees the new value; the callers shown here run on the worker thread.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String filenameOrUri, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audio409708_PlaylistManager.BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The error broadcast reports whatever status is current, so every caller sets the failure
		// status first.
		broadcastIntent.putExtra(Audio409708_PlaylistManager.EXTRA_STATUS, status.name());
		if (filenameOrUri != null) {
			broadcastIntent.putExtra(Audio409708_PlaylistManager.EXTRA_FILENAME, filenameOrUri);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(Audio409708_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus aStatus = readStatus(context);
		return (aStatus == PlaylistStatus.LOADING || aStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus aStatus = readStatus(context);
		return (aStatus == PlaylistStatus.SAVING || aStatus == PlaylistStatus.EXPANDING);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast manager is obtained here, and every send relies on it; the platform calls
		// onCreate before any intent is delivered.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Stop any running tasks
		if (status != PlaylistStatus.SAVING && loadTask != null) {
			if (loadTask.isRunning() || loadTask.isPending()) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expandTask != null) {
			if (expandTask.isRunning() || expandTask.isPending()) {
				expandTask.cancel();
			}
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filenameOrUri = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a playlist older than one day is treated as stale.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filenameOrUri == null || "".equals(filenameOrUri)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filenameOrUri, null);
				} else {
					Playlist aPlaylist = null;
					aPlaylist = loadPlaylist(filenameOrUri, maxAgeMillisecs);
					// Cancellation is checked first. If the flag was set after a fresh load
					// finished, FRESH is overwritten with CANCELLED_LOADING, even though
					// AudioService was already notified.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filenameOrUri, null);
					} else if (aPlaylist != null) {
						if (aPlaylist != null) {
							// Broadcast playlist load
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = aPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filenameOrUri);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// Broadcast that the playlist could not be loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING. It stays LOADING
						// if the loader was cancelled or failed without throwing.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filenameOrUri);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (Audio409708_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist is current; with none, it ends in
				// ERROR_EXPANDING with neither filename nor id in the broadcast.
				final Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					Playlist aPlaylist = null;
					Playlist aReturnedPlaylist = null;
					final String playlistId = unexpandedPlaylist.id;
					// getStringArray throws Resources.NotFoundException for an id that does not
					// exist, and nothing here catches it, so callers must supply all four array
					// ids.
					final int filesResId = intent.getIntExtra(Audio409708_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(Audio409708_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(Audio409708_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(Audio409708_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filenameOrUri = intent.getStringExtra(Audio409708_PlaylistManager.EXTRA_FILENAME);
					// An empty filename turns saving off. A null one passes this test, but
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filenameOrUri) && intent.getBooleanExtra(Audio409708_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					} else {
						Resources appResources = getResources();
						if (appResources != null) {
							expandTask = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
							if (expandTask != null) {
								final String[] expandedFiles = appResources.getStringArray(filesResId);
								final String[] expandedTitles = appResources.getStringArray(titlesResId);
								final String[] expandedDescriptions = appResources.getStringArray(descriptionsResId);
								final String[] expandedTrackTypes = appResources.getStringArray(trackTypesResId);
								// Copy the unexpanded playlist's settings to the expander
								expandTask.imageUrl = unexpandedPlaylist.imageUrl;
								expandTask.description = unexpandedPlaylist.description;
								expandTask.link = unexpandedPlaylist.link;
								expandTask.author = unexpandedPlaylist.author;
								expandTask.activityClassName = unexpandedPlaylist.activityClassName;
								aPlaylist = expandTask.addTracks(expandedFiles, expandedTitles, expandedDescriptions, expandedTrackTypes).build();
								aReturnedPlaylist = aPlaylist;
							}
						}
					}
					// A cancel that arrives during expansion takes priority over a built playlist.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (aPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the unexpanded playlist, while currentPlaylist
						// becomes the expanded one just below.
						AudioService.onPlaylistExpanded(unexpandedPlaylist);
						if (aReturnedPlaylist != null) {
							// Broadcast playlist expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so receivers reading getCurrentPlaylist see the
							// expanded playlist.
							currentPlaylist = aReturnedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, aReturnedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast, so listeners get both an
						// expanded and a saved (or error) broadcast.
						if (saveAfterExpanding) {
							// Save the expanded playlist
							savePlaylist(aPlaylist, filenameOrUri);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION__SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING if there is no current playlist
				// or filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so it can flag a job the
		// worker is running now. The cancel intent still goes to super and later reaches
		// onHandleIntent, where it does nothing.
		if (intent != null && Audio409708_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			// Tell the running tasks to cancel
			cancelled = true;
			if (loadTask != null) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expandTask != null) {
				expandTask.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
