/*
 * Runs playlist loading, expanding and saving as an IntentService. Callers start it with an action
 * intent, and onHandleIntent handles one intent at a time on the worker thread. Each load, expand
 * or save ends in a local broadcast that carries the status, the filename or the playlist id.
 * Every step records a PlaylistStatus both in the volatile field and in shared preferences, so the
 * static helpers can read progress from any context. A cancel intent is seen in onStartCommand on
 * the main thread, where it flags the running loader and expander so the worker reports
 * cancellation.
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

public class Audio409659_PlaylistManager extends IntentService {
	/**
	 * Static, so it is shared by every instance of the service. It is written by
	 * setCurrentPlaylist and by each successful load or expand broadcast, and read by expand and
	 * save.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Also reused by savePlaylist, which is why onDestroy leaves it alone while the status is
	 * SAVING.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set only by a cancel intent and never cleared here, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Assigned in onCreate, which runs before any intent reaches onHandleIntent, so every
	 * broadcast helper can use it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Creates an intent that asks this service to load a playlist.
	 * The service broadcasts the result of the load.
	 * @param context The context used to address this service.
	 * @param filename The playlist file to load.
	 * @return An Intent to load a playlist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audio409659_PlaylistManager.class);
		// Pass the filename to the service as an extra.
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, which only tests positive
		// ages. An intent without this extra gets one day instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// The current time is taken before the load starts, and the age is measured
				// against the loader's timestamp.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					long age = now - loadTask.timestamp;
					// Example: now 10,000, timestamp 4,000 and max 5,000 give an age of 6,000,
					// which is STALE. A timestamp later than now gives a negative age and is also
					// stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only this fresh path builds the playlist and notifies AudioService.
						// Stale, failed or cancelled loads return null.
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fex) {
				// This catch must come before the IOException catch because FileNotFoundException
				// is a subclass of it; otherwise NOT_FOUND would never be set.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) { 
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Gets the status of the playlist (such as whether loading or cached).
	 *
	 * @return The PlaylistStatus enum
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Returned when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PLAYLIST_STATUS)) {
        	// The stored value is an enum name written by putStatus.
        	status = PlaylistStatus.valueOf(sharedPreferences.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
	
	public static String getActionPrefix() {
		return PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio409659_PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls through to the ERROR_SAVING tail
		// below.
		if (playlist == null || filename == null || "".equals(filename)) {
			
		} else {
			setStatus(PlaylistStatus.SAVING);
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask != null) {
				try {
					loadTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					// The return skips the error tail; an IOException falls through to it.
					return;
				} catch (IOException ex) { 
					ex.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	public Audio409659_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audio409659_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel all running async tasks.
		if (status != PlaylistStatus.SAVING && loadTask != null) {
			if (loadTask.isPending() || loadTask.isRunning()) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expandTask != null) {
			if (expandTask.isPending() || expandTask.isRunning()) {
				expandTask.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is missing; createLoadIntent sets 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS); // max age = 1 day
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist newPlaylist = loadPlaylist(filename, maxAge);
					// Checked after loadPlaylist returns because a cancel can arrive from the main
					// thread during the load. Cancellation wins over a non-null playlist.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (newPlaylist != null) {
						// Passing true sends the loaded broadcast with the filename and replaces
						// currentPlaylist.
						broadcastNewPlaylistIfNeeded(filename, newPlaylist, true);
					} else {
						// The status set by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING), or
						// LOADING if it set none, goes out in EXTRA_STATUS.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps the same playlist through the expand even if the static field
				// is replaced.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// An empty filename turns saving off. A null filename still reads the flag,
					// and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist newPlaylist = null;
					String playlistId = playlist.id;
					// Catches a cancel that arrived before expanding started.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expandTask != null) {
								// The four arrays come from resource ids passed as extras, each
								// defaulting to 0, and are handed to addTracks together.
								String[] files = resources.getStringArray(fileResId);
								String[] titles = resources.getStringArray(titleResId);
								String[] descriptions = resources.getStringArray(descriptionResId);
								String[] trackTypes = resources.getStringArray(trackTypeResId);
								// The expanded playlist keeps the playback modes and the owner screen of
								// the one being expanded.
								expandTask.shuffleMode = playlist.shuffleMode;
								expandTask.repeatMode = playlist.repeatMode;
								expandTask.activityClassName = playlist.activityClassName;
								newPlaylist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after build because a cancel may arrive while the tracks are being
					// added.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist that was expanded, before the
						// broadcast below replaces currentPlaylist.
						AudioService.onPlaylistExpanded(playlist);
						if (newPlaylist != null) {
							broadcastNewPlaylistIfNeeded(filename, newPlaylist, false);
						}
						// Saving runs after the expanded broadcast and sends its own saved or
						// error broadcast.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is no id, so the error carries neither
					// filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static playlist is; if it is null, the result is
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * An ACTION_CANCEL intent marks the service as cancelled, cancels the
	 * running loader and expander and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so it can act while onHandleIntent is busy. The cancel intent
		// is still queued by super, and onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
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
	
	/**
	 * Set the status of the playlist (such as whether loading or cached)
	 *
	 * @param status The PlaylistStatus enum
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The field is set first because the broadcast helpers read it. The persisted copy is what
		// readStatus sees from other components.
		putStatus(PLAYLIST_STATUS, status);
	}
	
	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Handy function for setting values in the persistent preference store.
	 *
	 * @param key The name of the key to set.
	 * @param value The status whose name is stored.
	 */
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus right after this sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // Sends the status from the last setStatus call, so callers must set the status before
        // broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastNewPlaylistIfNeeded(String filename, Playlist playlist, boolean cached) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(cached ? BROADCAST_PLAYLIST_LOADED : BROADCAST_PLAYLIST_EXPANDED);
	        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
	        // Side effect: every successful load or expand replaces the static current playlist.
	        currentPlaylist = playlist;
	        // Only the loaded broadcast carries the filename.
	        if (cached) intent.putExtra(EXTRA_FILENAME, filename);
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Reads the persisted status, so it works without a running service instance.
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	private static final String PLAYLIST_STATUS = "STATUS";			// Preference key of the stored status

	private static final String PREFIX = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.";
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager";

	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 24 × 60 × 60 × 1000 milliseconds.
	 */
	private static final long ONE_DAY_MILLISECS = 86400000L;
}
