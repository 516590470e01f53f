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
 * This service loads, expands and saves playlists in the background. Progress
 * is reported through local broadcasts and a status kept in the preferences.
 */
public class Audio409622_PlaylistManager extends IntentService {
	/**
	 * The intent actions below are matched with equals() in onStartCommand and onHandleIntent, so
	 * callers must use these exact strings.
	 */
	private static final String LOAD_ACTION = "com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.action.LOAD";
	private static final String CANCEL_ACTION = "com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.action.CANCEL";
	private static final String EXPAND_ACTION = "com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.action.EXPAND";
	private static final String SAVE_ACTION = "com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.action.SAVE";
	private static final String STATUS_KEY = "STATUS";
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409622.PlaylistManager";

	private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_OF_FILE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static so the playlist outlives a single service instance; expand and save both act on
	 * whatever this holds.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
	 * worker thread, and cancelling writes these fields from the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Builds the intent used to start this service to load a playlist.
	 *
	 * @param context
	 * @param path The path to the playlist file.
	 * @return The intent.
	 */
	static Intent createLoadIntent(Context context, String path) {
		// Explicit component intent, so only this service receives it.
		Intent intent = new Intent(LOAD_ACTION, null, context, Audio409622_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, path);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a load started this way
		// is never marked STALE.
		intent.putExtra(EXTRA_MAX_AGE_OF_FILE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Gets the status saved in the preferences. This status is updated as the
	 * service loads, expands and saves the playlist.
	 *
	 * @return The status.
	 * @see PlaylistStatus
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// The stored string must be a PlaylistStatus constant name, because valueOf throws for
			// any other value; renaming a constant affects statuses that were already saved.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Returns a prefix that may be used by any activity to prevent potential
	 * conflicts between names, in this case the names of broadcast actions.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.";
	}

	/**
	 * Sets the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	/**
	 * Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	/**
	 * Determine whether the service is currently expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determine whether the service is currently loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determine whether the service is currently saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Creates the playlist manager intent service.
	 */
	public Audio409622_PlaylistManager() {
		super("Audio409622_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the loader writing the file, so it is not marked
		// cancelled here.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel is acted on here, on arrival, because IntentService queues intents and runs
			// them one at a time; a queued cancel would only run after the current work had
			// finished.
			if (CANCEL_ACTION.equals(action)) {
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
		// The super call queues every intent for onHandleIntent, CANCEL included, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (LOAD_ACTION.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			Playlist playlist = null;
			final String path = intent.getStringExtra(EXTRA_FILENAME);
			// With no extra the limit is 24 * 60 * 60000 = 86,400,000 ms, which is one day.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_OF_FILE_MILLISECS, 24L*60L*60000L);
			if (path == null || "".equals(path)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(path, null);
			} else {
				playlist = loadPlaylist(path, maxAge);
				// A cancel may arrive while loading, so all three flags are checked, and a
				// cancelled load is reported as cancelled even if a playlist came back.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(path, null);
				} else if (playlist==null) {
					final Intent playlistNotLoadedIntent = new Intent();
					playlistNotLoadedIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
					playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, path);
					broadcastManager.sendBroadcast(playlistNotLoadedIntent);
				} else {
					if (playlist != null) {
						final Intent playlistLoadedIntent = new Intent();
						playlistLoadedIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_LOADED);
						playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is made current before the broadcast, so receivers can read
						// it through getCurrentPlaylist.
						setCurrentPlaylist(playlist);
						playlistLoadedIntent.putExtra(EXTRA_FILENAME, path);
						playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(playlistLoadedIntent);
					}
				}
			}
		} else if (EXPAND_ACTION.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			// Expanding works only on a playlist made current by an earlier load or by
			// setCurrentPlaylist.
			Playlist playlistToBeExpanded = Audio409622_PlaylistManager.getCurrentPlaylist();
			if (playlistToBeExpanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				final String playlistID = playlistToBeExpanded.id;
				// Callers must supply all four resource ids, because 0 is not a valid id and
				// getStringArray throws Resources.NotFoundException for it.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, but savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) == true);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToBeExpanded.id);
					return;
				} else if (playlistToBeExpanded != null) {
					final Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(playlistToBeExpanded.id, playlistToBeExpanded.title);
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.activityClassName = playlistToBeExpanded.activityClassName;
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation is checked first, so a cancel wins even when the expander returned
				// a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the playlist as it was before expansion; the expanded
					// one becomes current below.
					AudioService.onPlaylistExpanded(playlistToBeExpanded);
					if (playlist != null) {
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(expandedIntent);
					}
					// Saving runs on this same worker thread, so the status goes from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}

			}
		} else if (SAVE_ACTION.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// If there is no current playlist, savePlaylist reports ERROR_SAVING.
			savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (CANCEL_ACTION.equals(action)) {
			// Cancelling is handled in onStartCommand.
		}
	}

	/**
	 * Loads the playlist file.
	 *
	 * @param path The path to the playlist file.
	 * @param maxAge The maximum age of the playlist file; zero or less means no limit.
	 */
	private Playlist loadPlaylist(final String path, final long maxAge) {
		Playlist playlist = null;
		// Kept in a field so that onStartCommand and onDestroy can cancel it.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long startTime = System.currentTimeMillis();
				loader.load(this, path);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long loadedAt = loader.timestamp;
					// loader.timestamp is used as the time the content was stored. Example: with
					// maxAge 86,400,000 and a value 90,000,000 ms before startTime, the file is
					// STALE. A value after startTime gives a negative age and is also STALE.
					final long ageOfFile = startTime - loadedAt;
					if ((maxAge > 0) && (ageOfFile < 0 || ageOfFile > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Saves the playlist to the playlist file.
	 *
	 * @param filename The location of the playlist file.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field means a cancel that arrives during the save targets this
			// loader.
			loader = new Playlist.PlaylistLoader(playlist);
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
			// This is reached for a null playlist, a null or empty filename, or an IOException; a
			// successful save returns early.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
	}

	/**
	 * Sets the current status of this service. The status is also saved to
	 * the preferences.
	 *
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status  = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * Saves the status of this service to the preferences.
	 *
	 * @param status
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				// commit() writes synchronously on this worker thread, so readStatus callers see
				// the new status at once.
				edit.commit();
			}
		}
	}

	/**
	 * Broadcasts a message that the playlist has been successfully saved to file.
	 *
	 * @param filename The location of the playlist file.
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * Broadcasts a message giving the status of the playlist after an error and the
	 * filename or UUID of the playlist that caused the error.
	 *
	 * @param filename The file name of a playlist, set only for load or save errors.
	 * @param uuid The UUID of a playlist, set for expander errors.
	 */
	private void broadcastError(String filename, String uuid) {
		final Intent playlistErrorIntent = new Intent();
		playlistErrorIntent.setAction(getActionPrefix() + BROADCAST_ERROR);
		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers set the status before broadcasting the error.
		playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			playlistErrorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (uuid != null) {
			playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, uuid);
		}
		broadcastManager.sendBroadcast(playlistErrorIntent);
	}
}
