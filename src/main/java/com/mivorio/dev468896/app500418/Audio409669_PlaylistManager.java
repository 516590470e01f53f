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
 * IntentService runs onHandleIntent for one intent at a time on a worker thread, while
 * onStartCommand runs on the main thread. Cancel is therefore handled in onStartCommand, so it can
 * reach work that is already running.
 */
public class Audio409669_PlaylistManager extends IntentService {
	private static final String actionPrefix =
			"com.mivorio.dev468896.app500418.Audio409669.PlaylistManager.";

	// Keys for Intent extras
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String ACTION_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = actionPrefix + "broadcast.ERROR";
	// Actions
	private static final String ACTION_LOAD = actionPrefix + "action.LOAD";
	private static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
	private static final String ACTION_SAVE = actionPrefix + "action.SAVE";
	private static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";
	// Preferences
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409669.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Static so the playlist outlives this service instance, which stops itself once its queue is
	 * empty. Expand and save read it from here.
	 */
	private static Playlist loadedPlaylist; // shared between all instances
	/**
	 * setStatus mirrors every change into SharedPreferences, so the static getters can read the
	 * status without a service instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Used to asynchronously cancel the loading of a playlist
	private volatile boolean cancelled;
	/**
	 * Volatile because the main thread writes these in onStartCommand and onDestroy while the
	 * worker thread uses them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	// LocalBroadcastManager allows apps to communicate locally without exposing messages to other apps
	// This is from the Android Support Library
	private LocalBroadcastManager broadcastManager;

	public Audio409669_PlaylistManager() {
		super("Audio409669_PlaylistManager");
	}

	/** Static helper method to return the Intent used to load a playlist. */
	static Intent createLoadIntent(Context ctx, String resourceNameOrUri) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audio409669_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, resourceNameOrUri);
		// A max age of 0 turns off the age check in loadPlaylist. Without this extra,
		// onHandleIntent would apply a one-day limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/** Helper to load the specified file path or resource name/Uri while enforcing a maximum age. */
	private Playlist loadPlaylist(String filePathOrResource, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so file age is measured from when loading started.
				long now = System.currentTimeMillis();
				loader.load(this, filePathOrResource);
				if (loader.isCancelled() || loader.isFailed())
					; // nothing to read if the load was cancelled or failed
				else {
					long fileAge = now - loader.timestamp;
					// With maxAge 86,400,000 (one day), a file modified 2 hours ago has fileAge
					// 7,200,000 and is accepted. A negative age, meaning a future timestamp, is
					// STALE unless maxAge <= 0.
					if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/** Returns the status of the PlaylistManager as saved in the SharedPreferences. */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the
		// stored string is not a current constant name.
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); // mode = MODE_PRIVATE
		if (settings != null && settings.contains(PREF_STATUS)) {
			result = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return actionPrefix;
	}

	static void setCurrentPlaylist(Playlist loadedPlaylist) {
		Audio409669_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/** Helper to save the passed-in playlist at the specified path. */
	private void savePlaylist(Playlist playlist, String path) {
		// A null playlist, a null or empty path, or an IOException all end in ERROR_SAVING plus an
		// error broadcast. Only success returns early.
		if (playlist != null && path != null && !("".equals(path))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, path);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(path);
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				return;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(path, null);
	}

	private void setStatus(PlaylistStatus code) {
		status = code;
		saveStatus(PREF_STATUS, code);
	}

	private void broadcastPlaylistSaved(String path) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, path);
		broadcastManager.sendBroadcast(intent);
	}

	/** Helper to save an enum value to the SharedPreferences. */
	private void saveStatus(String key, PlaylistStatus code) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); // mode = MODE_PRIVATE
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, code.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows and receivers calling readStatus see it.
				editor.commit();
			}
		}
	}

	private void broadcastError(String path, String playlistId) {
		// Broadcast status changes to other activities that may be synchronized with this one
		// Status should already be saved in SharedPreferences for retrieval as needed
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set status before calling, so this carries the cause of the error.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (path != null)
			intent.putExtra(EXTRA_FILENAME, path);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/** Returns the Playlist most recently loaded or expanded by this service. */
	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	/** Static method returns true if the specified context is expanding the current loaded playlist. */
	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	/** Static method returns true if the specified context is currently loading or expanding the current playlist. */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static method returns true if the specified context is currently saving or expanding the current playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Options to cancel the load or expand process on service stop
		if (status != PlaylistStatus.SAVING) { // allow saving to continue in background
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent == null)
			return;
		String action = workIntent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String fileOrResource = workIntent.getStringExtra(EXTRA_FILENAME);
			// Default is 24 hours = 86,400,000 ms. createLoadIntent always passes 0 instead.
			long maxAgeMillis = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1L * 1000 * 60 * 60 * 24);
			if (fileOrResource == null || "".equals(fileOrResource)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileOrResource, null);
				return;
			}
			Playlist playlist = loadPlaylist(fileOrResource, maxAgeMillis);
			// Checked after loading because a cancel can arrive at any point during the load.
			if (cancelled
					|| (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileOrResource, null);
				return;
			}
			// Status was already set to NOT_FOUND, STALE or ERROR_LOADING by loadPlaylist.
			if (playlist == null) {
				// playlist is null if the file is stale, missing or could not be read
				Intent intent = new Intent();
				intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_STATUS, status.name());
				intent.putExtra(EXTRA_FILENAME, fileOrResource); // echo resource/path
				broadcastManager.sendBroadcast(intent);
				return;
			}

			// Broadcast status changes to other activities that may be synchronized with this one
			// Status should already be saved in SharedPreferences for retrieval as needed
			if (playlist != null) {
				Intent intent = new Intent();
				intent.setAction(ACTION_PLAYLIST_LOADED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// loadedPlaylist reference always maintained by PlaylistManager service
				loadedPlaylist = playlist;
				intent.putExtra(EXTRA_FILENAME, fileOrResource); // echo resource/path
				intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id); // notify new playlist ID
				broadcastManager.sendBroadcast(intent);
			}
			return;
		}

		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			// Read once into a local, so a setCurrentPlaylist call during expansion can't swap the
			// source.
			Playlist sourcePlaylist = loadedPlaylist;
			if (sourcePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Kept for the error broadcasts below.
			String noIdErrorId = sourcePlaylist.id;
			// All four array IDs are required. getStringArray throws Resources.NotFoundException
			// for ID 0.
			int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String savePath = workIntent.getStringExtra(EXTRA_FILENAME);
			// An empty path disables saving. A null path still passes here and then ends in
			// ERROR_SAVING inside savePlaylist.
			boolean saveAfterExpanding = !"".equals(savePath)
					&& workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);
				return;
			} else if (sourcePlaylist == null) {
				playlist = null;
			} else {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
					if (expander != null) {
						String[] filenames = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descsResId);
						String[] trackTypeNames = res
								.getStringArray(trackTypesResId);
						expander.author = sourcePlaylist.author;
						expander.description = sourcePlaylist.description;
						expander.activityClassName = sourcePlaylist.activityClassName;
						expander.imageUrl = sourcePlaylist.imageUrl;
						playlist = expander.addTracks(filenames, titles,
								descriptions, trackTypeNames)
								.build();
					}
				}
			}

			// The expander may have been cancelled from onStartCommand or onDestroy while expand
			// was running.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, noIdErrorId);
				return;
			}

			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(sourcePlaylist);
				if (playlist != null) {
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_EXPANDED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the loaded one, so a later SAVE writes the
					// expanded version.
					loadedPlaylist = playlist;
					intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id); // notify new playlist ID
					broadcastManager.sendBroadcast(intent);
				}
				// Status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(playlist, savePath);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, noIdErrorId);
			}
			return;
		}

		if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever is currently loaded. If nothing is loaded, the result is
			// ERROR_SAVING.
			Playlist sourcePlaylist = loadedPlaylist;
			String savePath = workIntent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(sourcePlaylist, savePath);
			return;
		}

		// The cancel work is already done in onStartCommand, so there is nothing left to do here.
		if (ACTION_CANCEL.equals(action)) {
			return;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued. cancelled is never reset for this
		// instance.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		// The cancel intent is still queued and later returns immediately in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
