/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome through LocalBroadcastManager broadcasts that carry the filename, the playlist id or the
 * status name. onHandleIntent dispatches on the action. Load reads a file through
 * Playlist.PlaylistLoader and may reject it as stale. Expand builds a larger playlist from four
 * resource string arrays with Playlist.PlaylistExpander. Save writes the current playlist, and an
 * expand can trigger a save right after it. A successful load or expand stores its result in the
 * static currentPlaylist, which expand and save read, so a load or setCurrentPlaylist must come
 * first.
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
 * IntentService that runs the load, expand and save actions one at a time on its worker thread.
 * Each status change is stored in SharedPreferences so the static isLoadingOrExpanding/isSavingOrExpanding/isExpanding
 * queries can read it from other components.
 */
public class Audio409647_PlaylistManager extends IntentService {
	/**
	 * getActionPrefix returns this value, and every action and broadcast name below starts with
	 * it, so receivers can match on the prefix; the extra keys use a different prefix.
	 */
	private static final String KEY_PREFIX = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.";
	/**
	 * Name of the SharedPreferences file; the status is stored under STATUS_KEY as the enum name,
	 * and readStatus parses it back with valueOf.
	 */
	private static final String STATUS_PREFERENCE_KEY = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_SAVED = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_LOADED = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409647.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// One day
	private static final long DEFAULT_PLAYLIST_FILE_CACHE_TIME_MILLISECS = 86400000L;

	/**
	 * Static, so it outlives any one service instance; it is replaced only on a successful load or
	 * expand or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status; it fills EXTRA_STATUS in broadcasts and tells
	 * onDestroy whether a save is in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	public Audio409647_PlaylistManager() {
		super("Audio409647_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check, because loadPlaylist compares ages only when
	 * maxAgeMillis > 0.
	 */
	static Intent createLoadIntent(Context context, String playlistAssetPath) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409647_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistAssetPath);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the loader finished without being cancelled or failing and the
	 * file is young enough. Otherwise it returns null and sets the status to STALE, NOT_FOUND or
	 * ERROR_LOADING, or leaves it at LOADING when the loader was cancelled or failed without
	 * throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
		if (loader != null) {
			try {
				// Taken before the load, so the age is measured from when this request started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example with the one-day default: a timestamp 25 hours old gives age
					// 90000000 > 86400000, so STALE; a timestamp in the future gives a negative
					// age, which is also STALE.
					long age = now - loader.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// The playlist file is too stale
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				// Returning inside the try means setStatus(errorStatus) below runs only after a
				// caught exception.
				return playlist;
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(errorStatus);
		}
		return playlist;
	}
	
	/**
	 * Gives UNKNOWN when nothing has been saved yet; a stored string that is not a PlaylistStatus
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper app) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = app.getSharedPreferences(STATUS_PREFERENCE_KEY, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS_KEY)) {
			result = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return KEY_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast, and so does an IOException. The save loader replaces
	 * the loader field, which onDestroy leaves alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so a readStatus from another component right after this call
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, newStatus);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(STATUS_PREFERENCE_KEY, Context.MODE_PRIVATE);
		if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null) {
	    		editor.putString(key, status.name());
	    		editor.commit();
	    	}
    	}
	}

	/**
	 * The status name is always included; filename and playlist id are added only when non-null,
	 * so receivers tell the failed operation apart by the status (CANCELLED_LOADING,
	 * ERROR_EXPANDING, ERROR_SAVING, ...).
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These queries read the persisted status, not the field, so they work from any component
	 * without a service instance.
	 */
	static boolean isExpanding(ContextWrapper app) {
		PlaylistStatus status = readStatus(app);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper app) {
		PlaylistStatus status = readStatus(app);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper app) {
		PlaylistStatus status = readStatus(app);
		return (status == PlaylistStatus.SAVING
			|| 	status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method depends on this being set before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not cancelled, so a write in progress is left to finish;
		// otherwise any running or pending loader or expander is cancelled.
		if (status != PlaylistStatus.SAVING) {
			// Cancel the playlist loading process now if possible
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always sets 0.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_FILE_CACHE_TIME_MILLISECS);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancellation is reported as CANCELLED_LOADING, even if a playlist was
					// returned.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						// We were cancelled at some point
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored only on success, so later expand and save requests act on
							// this playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
						// Here the status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
						// after a failure without an exception.
						return;
					}
				} else {
					// A missing or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = currentPlaylist;
				Playlist playlist = null;
				if (current != null) {
					String id = current.id;
					// A missing extra gives 0, and 0 is never a valid resource id, so
					// getStringArray below throws Resources.NotFoundException; all four ids are
					// required.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int tracktypessResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String extFiles = intent.getStringExtra(EXTRA_FILENAME);
					// A null extFiles passes this check, but savePlaylist then rejects the null
					// filename with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(extFiles)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						// We were cancelled at some point
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					} else if (current != null) {
						Resources res = getResources();
						if (res != null) {
							// The new playlist keeps the old id and title, and the next lines copy
							// its image URL and activity class name.
							expander = new Playlist.PlaylistExpander(current.id, current.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descrsResId);
								String[] trackTypes = res.getStringArray(tracktypessResId);

								// Carry over some info from the old playlist
								expander.imageUrl = current.imageUrl;
								expander.activityClassName = current.activityClassName;

								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation during the build is checked before success, so a cancelled
					// expand never replaces currentPlaylist.
					if (expander != null && expander.isCancelled()) {
						// We were cancelled at some point
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					}
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expanding, while
						// currentPlaylist below switches to the new one.
						AudioService.onPlaylistExpanded(current);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// When saving follows, the status goes EXPANDED, then SAVING, then SAVED
						// or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, extFiles);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// Expanding needs a current playlist from an earlier load or from
					// setCurrentPlaylist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist ends in ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread, so a cancel takes effect at once instead of
			// waiting behind the request being handled. The cancelled flag stays set for the rest
			// of this instance, and stopSelf leads to onDestroy, which cancels again.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The super call still queues the intent, including a cancel, which onHandleIntent then
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
