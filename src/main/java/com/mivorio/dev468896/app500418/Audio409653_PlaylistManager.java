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
 * Playlist manager that handles playlist loading, expanding and saving in a background thread.
 */
public class Audio409653_PlaylistManager extends IntentService {
	/**
	 * Intent action for loading a new playlist.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.action.LOAD";

	/**
	 * Intent action for saving the playlist.
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.action.SAVE";

	/**
	 * Intent action for expanding a master playlist into a detailed one. The track data is read
	 * from string array resources.
	 */
	private static final String ACTION_EXPAND2 = "com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.action.EXPAND";

	/**
	 * Intent action to cancel loading/expanding.
	 */
	 private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.action.CANCEL";

	/**
	 * The trailing dot lets broadcast actions be appended directly. readStatus and writeStatus
	 * strip it to form the shared preferences file name, so both must keep stripping exactly one
	 * character.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409653.PlaylistManager.";

	/** Prefix of the intent extras. */
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";

	/**
	 * Intent broadcast when a playlist has been loaded.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	/**
	 * Intent broadcast when a playlist has been expanded.
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Intent broadcast when saving a playlist has been successfully completed.
	 */
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Intent broadcast when loading a playlist has failed.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Intent broadcast when loading, expanding, or saving a playlist has failed.
	 */
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Extra in LOAD, EXPAND and SAVE intents and in broadcasts to indicate the filename.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	/**
	 * Extra in LOAD intent to indicate the maximum age of the cached playlist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/**
	 * Extra in EXPAND intent to indicate the res ID of a string array of the files in the
	 * playlist.
	 *
	 * @see #ACTION_EXPAND2
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	/**
	 * Extra in EXPAND intent to indicate the res ID of a string array of the titles in the
	 * playlist.
	 *
	 * @see #ACTION_EXPAND2
	 */
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	/**
	 * Extra in EXPAND intent to indicate the res ID of a string array of the descriptions in the
	 * playlist.
	 *
	 * @see #ACTION_EXPAND2
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	/**
	 * Extra in EXPAND intent to indicate the res ID of a string array of the track types in the
	 * playlist.
	 *
	 * @see #ACTION_EXPAND2
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/**
	 * Extra in EXPAND intent to indicate whether to save the playlist after expanding.
	 *
	 * @see #ACTION_EXPAND2
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Extra in error and not-loaded broadcasts to return the new status.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Extra in broadcasts to return the playlist ID.
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/** Preferences key for status. */
	private static final String KEY_STATUS = "STATUS";

	/** The status of the playlist. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** The handle to the current playlist. */
	private static Playlist currentPlaylist;

	/** Indicates when a loading/expanding/saving operation is cancelled. */
	private volatile boolean cancelled;

	/** Broadcast manager */
	private LocalBroadcastManager broadcastManager;

	/** The playlist loader while loading is in progress. */
	private volatile Playlist.PlaylistLoader loader;

	/** The playlist expander while expanding is in progress. */
	private volatile Playlist.PlaylistExpander expander;

	public Audio409653_PlaylistManager() {
		// The name passed to IntentService names its single worker thread. All intents are handled
		// one at a time on that thread, in arrival order.
		super(Audio409653_PlaylistManager.class.getSimpleName());
	} // PlaylistManager

	/**
	 * Builds the intent to load the specified playlist.
	 *
	 * @param context The context.
	 * @param filename The playlist filename.
	 * @return The constructed intent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Callers that build their own LOAD intent without EXTRA_MAX_AGE_MILLISECS get the
		// 86400000 ms (24 h) default from onHandleIntent, not this 0.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audio409653_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
		return loadIntent;
	} // createLoadIntent

	/**
	 * Loads the specified playlist file.
	 *
	 * @param filename The playlist filename.
	 * @param refreshDelayMillis The maximum age, in milliseconds, of the cached playlist
	 *        necessary before it can be used, otherwise it is considered stale. The age is
	 *        the difference between the system's current time and the value stored in
	 *        {@link Playlist.PlaylistLoader#lastUpdateTime}. If the cached playlist age is greater
	 *        than this value then no playlist is returned. A value of 0 disables the check.
	 * @return The Playlist object. May be {@code null} if an error has occurred.
	 */
	private Playlist loadPlaylist(String filename, long refreshDelayMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Time is taken before loading, so the time spent reading the file does not count
				// towards the playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel or failure no status is set here, so it stays LOADING as set by
				// onHandleIntent, and null is returned.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = (now - loader.timestamp);
					// A negative age means timestamp lies in the future, for example after a
					// clock change, and is treated as stale. Example: with a limit of 86400000, a
					// playlist updated 90000000 ms ago is STALE.
					if (refreshDelayMillis > 0 && (age < 0 || age > refreshDelayMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told before the LOADED broadcast goes out.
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
	} // loadPlaylist

	/**
	 * Gets the currently-calculated playlist status.
	 *
	 * @param contextWrapper The context wrapper to query from.
	 * @return The status.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status is read from preferences rather than the instance field, so static callers
		// see the last value written by any instance.
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1),
				Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(KEY_STATUS)) {
			// valueOf throws if the stored name does not match a current PlaylistStatus constant.
			status = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	} // readStatus

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist to the specified filename.
	 *
	 * @param playlist The playlist.
	 * @param filename The playlist filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename reports ERROR_SAVING without touching the playlist. The error
		// broadcast includes the filename only when it is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field. onDestroy leaves it uncancelled while the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	} // savePlaylist

	/**
	 * Every status change is persisted so that readStatus and the isXxx checks reflect it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(KEY_STATUS, newStatus);
	} // setStatus

	/**
	 * Broadcasts that saving the playlist has been completed successfully.
	 *
	 * @param filename The playlist filename.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	} // broadcastPlaylistSaved

	/**
	 * Write a key/value pair to the shared preferences
	 *
	 * @param key The preference key
	 * @param value The value
	 */
	private void writeStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1),
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on this worker thread, so the status is stored
				// before the following broadcast is sent.
				editor.commit();
			}
		}
	} // writeStatus

	/**
	 * Broadcasts that an error has occurred.
	 *
	 * @param filename The playlist filename, if available. May be {@code null}.
	 * @param playlistId The playlist ID, if available. May be {@code null}.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		// The broadcast carries whatever status is current, so callers set the status before
		// calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	} // broadcastError

	/**
	 * Gets the currently loaded playlist. The playlist may not be finished loading.
	 *
	 * @return The playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	} // getCurrentPlaylist

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns whether the playlist manager is currently loading or expanding a playlist.
	 *
	 * @return {@code true} if the playlist manager is currently loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	} // isLoadingOrExpanding

	/**
	 * Returns whether the playlist manager is currently saving or expanding a playlist.
	 *
	 * @return {@code true} if the playlist manager is currently saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	} // isSavingOrExpanding

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	} // onCreate

	@Override
	public void onDestroy() {
		// A loader in use for saving is not marked cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	} // onDestroy

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long refreshDelayMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				// A missing or empty filename is reported as an error without attempting a load.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, refreshDelayMillis);
					// Cancellation may arrive from onStartCommand on another thread while loading
					// runs, so all three indicators are checked after the load returns.
					if (!cancelled && (loader == null || !loader.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// Broadcast the playlist
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								// The static playlist is set before broadcasting so receivers
								// calling getCurrentPlaylist get the new one.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// EXTRA_STATUS here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING
							// when the loader failed without throwing.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND2.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always works on the static current playlist. If none has been loaded,
				// ERROR_EXPANDING is broadcast with no ID.
				Playlist master = currentPlaylist;
				if (master != null) {
					String masterId = master.id;
					Playlist expandedPlaylist = null;
					// Missing resource extras default to 0, which is not a valid resource ID.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then rejects it with
					// ERROR_SAVING after the EXPANDED broadcast.
					boolean save = (!"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, master.id);
						return;
					} else if (master != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(master.id, master.title);
							if (expander != null) {
								String[] expandedFiles = res.getStringArray(filesResId);
								String[] expandedTitles = res.getStringArray(titlesResId);
								String[] expandedDescriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.author = master.author;
								expander.imageUrl = master.imageUrl;
								expander.description = master.description;
								expander.link = master.link;
								expander.activityClassName = master.activityClassName;
								expandedPlaylist = expander.addTracks(expandedFiles,
										expandedTitles, expandedDescriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked after building, because onStartCommand can cancel
					// the expander while tracks are being added.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, masterId);
					} else if (expandedPlaylist != null) {
						// Playlist successfully expanded
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService receives the master playlist, not the expanded one.
						AudioService.onPlaylistExpanded(master);

						// Broadcast the detail playlist
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the master as the current playlist
							// before the broadcast.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Only save *after* broadcasting the playlist for expanded playlist
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, masterId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the filename check, so a rejected filename still passes
				// through SAVING to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	} // onHandleIntent

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy.
				// Flagging the cancellation here takes effect at once instead of waiting in the
				// queue behind the running work.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service triggers onDestroy, which cancels a loader or expander
				// still pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, but onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand
}
