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
 * Loads, expands or saves an audio playlist using an IntentService. Intent actions supported are
 * ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE, and ACTION_CANCEL.
 */
public class Podcast_1604918372_f60b1344ec_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so other components can read it through getCurrentPlaylist(), and it outlives each
	 * service instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The volatile fields are written by onStartCommand and onDestroy on the main thread and read
	 * on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	// Loads a playlist from the file named in EXTRA_FILENAME.
	public static final String ACTION_LOAD =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.action.LOAD";

	// Sent after a playlist is loaded. The playlist itself is not included; classes should call
	// getCurrentPlaylist() to get it.
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_LOADED";

	// Sent when no playlist could be loaded from the file.
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	// Name of the file to load or save a playlist to.
	public static final String EXTRA_FILENAME =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

	// ID of the playlist a broadcast refers to; the playlist is available from getCurrentPlaylist().
	public static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	// Maximum age of the playlist file in milliseconds. An older playlist is not loaded and the
	// BROADCAST_PLAYLIST_NOT_LOADED broadcast is sent instead of BROADCAST_PLAYLIST_LOADED.
	// Defaults to 24 hours. Set to 0 or a negative value to disable.
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86400000.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

	private static final String PREFS_NAME =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager";

	/**
	 * Builds a LOAD intent with the age check turned off, so any saved playlist is accepted
	 * however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intentToLoad = new Intent(ACTION_LOAD, null, context,
				Podcast_1604918372_f60b1344ec_PlaylistManager.class);
		intentToLoad.putExtra(EXTRA_FILENAME, filename);

		// A max age of 0 disables the staleness check
		intentToLoad.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intentToLoad;
	}

	public Podcast_1604918372_f60b1344ec_PlaylistManager() {
		super((Podcast_1604918372_f60b1344ec_PlaylistManager.class).getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread and can end the service while the worker thread is still busy. The
	 * loader field is reused for saving, so a SAVING status leaves it alone.
	 */
	@Override
	public void onDestroy() {
		// If in the process of saving, don't cancel the save.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// The status is persisted before any check so isLoadingOrExpanding() reports the load
			// straight away.
			setStatus(PlaylistStatus.LOADING);
			// Load a playlist from the named file
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAge = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			// A missing or empty name fails at once. A null name is left out of the error
			// broadcast.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation takes priority over a result. A playlist read just before CANCEL is
			// still reported as CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else if (playlist != null) {
				broadcastLoaded(filename, playlist);
			}
			else {
				broadcastNotLoaded(filename);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expand the current playlist using the resource arrays named in the intent
			Playlist playlistToExpand = currentPlaylist;
			if (playlistToExpand != null) {
				String playlistId = playlistToExpand.id;
				// All four resource IDs default to 0, which names no resource, so ACTION_EXPAND
				// needs every one of them.
				int expandFilesId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				int expandTitlesId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				int expandDescriptionsId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int expandTrackTypesId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename passes the empty test, and savePlaylist then reports
				// ERROR_SAVING.
				boolean expandThenSave = !"".equals(saveFilename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist newPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);
					return;
				}
				else if (playlistToExpand != null) {
					Resources r = getResources();
					if (r != null) {
						expander = new Playlist.PlaylistExpander(
								playlistToExpand.id, playlistToExpand.title);
						if (expander != null) {
							String[] filenames = r.getStringArray(expandFilesId);
							String[] titles = r.getStringArray(expandTitlesId);
							String[] descriptions = r.getStringArray(expandDescriptionsId);
							String[] trackTypes = r.getStringArray(expandTrackTypesId);
							Playlist.PlaylistExpander builder = expander;
							builder.link = playlistToExpand.link;
							builder.author = playlistToExpand.author;
							builder.description = playlistToExpand.description;
							builder.imageUrl = playlistToExpand.imageUrl;
							builder.activityClassName = playlistToExpand.activityClassName;
							newPlaylist = builder.addTracks(filenames, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				// Checked before the result so an expansion cancelled mid-build reports
				// CANCELLED_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlistToExpand);
					broadcastExpanded(newPlaylist);
					if (expandThenSave) {
						savePlaylist(newPlaylist, saveFilename);
					}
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
			// Saves whatever currentPlaylist holds at the time this intent is handled.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand()
		}
	}

	public static final String ACTION_EXPAND =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.action.EXPAND";

	// Sent after expanding a playlist. The playlist itself is not included; classes should call
	// getCurrentPlaylist() to get it.
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	// A resource ID containing an array with file names. Used with ACTION_EXPAND.
	public static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";

	// A resource ID containing an array with titles. Used with ACTION_EXPAND.
	public static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";

	// A resource ID containing an array with descriptions. Used with ACTION_EXPAND.
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	// A resource ID containing an array with track types. Used with ACTION_EXPAND.
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Will save the playlist after expanding - used with ACTION_EXPAND, combined with
	// EXTRA_FILENAME.
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Runs on the main thread as each intent arrives, while onHandleIntent works through a queue
	 * on one worker thread. This lets CANCEL reach a load or expansion already in progress. The
	 * cancelled flag stays set for the rest of this service instance.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// CANCEL is still queued, and onHandleIntent takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist == null) {
			return;
		}
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so receivers that call getCurrentPlaylist() see this playlist.
		currentPlaylist = playlist;
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcast);
	}

	/** Broadcasts that no playlist was loaded from the file, along with the current status.
	 *
	 * @param filename file name of the playlist requested to be loaded.
	 */
	private void broadcastNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Loads a playlist from the given file and records the resulting status. When successful, the
	 * playlist is also passed to AudioService.
	 *
	 * @param filename File to load the playlist from.
	 * @param maxAge Maximum age of the playlist in milliseconds; 0 or less disables the check.
	 * @return the loaded playlist, or null if it is too old, missing, cancelled, failed or unreadable.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// Taken before load() so the time spent loading does not add to the age.
			long currentTime = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.isFailed()) {
				return playlist;
			}
			long playlistAge = currentTime - loader.timestamp;
			// Only checked when maxAge is positive. A negative age means the file is dated after
			// currentTime, and it counts as stale. Example: with maxAge 86400000, a file 25 hours
			// old has an age of 90000000, so the status is STALE.
			if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		}
		catch (FileNotFoundException exception) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * The playlist is not included as part of the expanded broadcast, so subscribers should
	 * retrieve it from getCurrentPlaylist() instead.
	 */
	private void broadcastExpanded(Playlist playlist) {
		if (playlist == null) {
			return;
		}
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, as in broadcastLoaded.
		currentPlaylist = playlist;
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The status extra carries the reason, such as CANCELLED_LOADING or ERROR_SAVING. The filename
	 * and ID are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	public static final String ACTION_SAVE =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.action.SAVE";

	// Broadcast action to notify after saving the current playlist. In an error scenario, an ERROR
	// broadcast will be sent instead.
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private void savePlaylist(Playlist playlist, String filename) {
		// Needs a playlist and a non-empty filename. Otherwise ERROR_SAVING is broadcast and
		// nothing is written.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Stored in the shared loader field, which CANCEL also marks as cancelled. onDestroy skips
		// it while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Every change is also persisted so isExpanding() and the other static checks can read it from
	 * any Context. commit() writes synchronously.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREF_STATUS, status);
	}

	private void saveStatusPref(String pref, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(pref, status.name());
			editor.commit();
		}
	}

	/** Reads the status stored in the shared preferences.
	 *
	 * @return true if the service is currently expanding a playlist, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/** Reads the status stored in the shared preferences.
	 *
	 * @return true if the service is currently loading or expanding a playlist, false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus loadStatus = readStatus(wrapper);
		return loadStatus == PlaylistStatus.LOADING || loadStatus == PlaylistStatus.EXPANDING;
	}

	/** Reads the status stored in the shared preferences.
	 *
	 * @return true if the service is currently saving or expanding a playlist, false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus loadStatus = readStatus(wrapper);
		return loadStatus == PlaylistStatus.SAVING || loadStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN until a status has been stored. The stored string must be a PlaylistStatus
	 * name, or valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	public static final String EXTRA_STATUS =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	// Broadcast action to notify when loading, expanding or saving fails or is cancelled.
	public static final String BROADCAST_ERROR =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.broadcast.ERROR";

	private static final String PREF_STATUS = "STATUS";
	private static final String ACTION_CANCEL =
			"com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.action.CANCEL";

	/**
	 * The action and broadcast names start with this prefix; the extra keys do not.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec.PlaylistManager.";
	}

	/** Sets the playlist shared with the service. */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/** Returns the current playlist. */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}
