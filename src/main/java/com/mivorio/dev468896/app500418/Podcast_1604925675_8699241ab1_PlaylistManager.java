/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every status change goes both into the volatile
 * status field and into a private SharedPreferences file, so the static helpers can query progress
 * from any ContextWrapper without a service instance. A load reads a file through
 * Playlist.PlaylistLoader and, if it is not stale, makes it the static current playlist. An expand
 * needs that current playlist to exist already: it rebuilds it with tracks from four string-array
 * resources and may then save it, while a save writes the current playlist to a file. A CANCEL
 * intent is caught in onStartCommand on the main thread, which flags and cancels the active loader
 * or expander while the worker is still busy.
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
 * An {@link IntentService} subclass that loads, expands and saves audio playlists
 * in a background thread.
 */
@SuppressWarnings("WeakerAccess")
public class Podcast_1604925675_8699241ab1_PlaylistManager extends IntentService {
	/**
	 * Each of the first three actions selects a branch in onHandleIntent; ACTION_CANCEL is acted
	 * on in onStartCommand instead.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.action.CANCEL";

	/**
	 * Sent only through LocalBroadcastManager with CATEGORY_DEFAULT, so receivers must register
	 * with the local manager to get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Error broadcasts carry EXTRA_STATUS with the status name at send time, plus the file name or
	 * playlist id when the caller knows it.
	 */
	static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.ERROR";

	/**
	 * The four *_RES_ID extras hold string-array resource ids used by an expand; an absent extra
	 * reads as 0.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The file and key keep the last status name, so it stays readable after this service instance
	 * is gone.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";


	/**
	 * Static, so it is shared by every instance in the process; set after a successful load or
	 * expand and read by expand and save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and not cleared afterwards, so every later load or expand
	 * handled by this same instance takes its cancelled branch.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@SuppressWarnings("unused")
	public Podcast_1604925675_8699241ab1_PlaylistManager() {
		// The name passed to IntentService names its worker thread.
		super("Podcast_1604925675_8699241ab1_PlaylistManager");
	}

	/**
	 * Returns an Intent that starts this service to load a playlist. If
	 * the service is already performing a task this action will be queued.
	 *
	 * @see IntentService
	 */
	@SuppressWarnings("UnusedReturnValue")
	static Intent createLoadIntent(Context context, String fileName) {
		// This only builds an explicit intent for this service; nothing runs until the caller
		// passes it to startService.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Podcast_1604925675_8699241ab1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		//We're starting, knowingly ignoring any predetermined limit on how old a locally-cached
		// playlist may be, by setting the max age to 0 milliseconds.

		return intent;
	}

	/**
	 * Returns a playlist only when the load was neither cancelled nor failed and is not stale,
	 * after setting FRESH and notifying AudioService. Otherwise it returns null with status STALE,
	 * NOT_FOUND or ERROR_LOADING, or, when the loader reports cancelled or failed, with status
	 * left at the LOADING set by onHandleIntent.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
		Playlist playlist = null;
		// Stored in the field before load() runs so that onStartCommand or onDestroy can mark this
		// load cancelled while it is in progress.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// Taken before reading, so age is measured from when the request started. Example:
			// timestamp 10,000 ms ago with a max age of 5,000 gives STALE.
			long systemTime = System.currentTimeMillis();

			loader.load(this, fileName);
			if (!loader.isCancelled() && !loader.isFailed()) {
				// A negative age (timestamp after systemTime) also counts as stale when a max
				// age is set.
				long playlistLoadingAge = systemTime - (loader.timestamp);
				// A max age of 0 or less means the playlist never expires
				if ((maxAgeMilliseconds >
						0L) && ((playlistLoadingAge < 0L) || (playlistLoadingAge > maxAgeMilliseconds))) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = loader.getPlaylist(Podcast_1604925675_8699241ab1_PlaylistManager.this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService hears of the playlist before onHandleIntent makes it current and
				// sends the LOADED broadcast.
				AudioService.onPlaylistLoaded(playlist);
			}
			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}

	/**
	 * Returns the current status of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			String sStatus = KEY_STATUS;
			if (settings.contains(sStatus)) {
				String value = settings.getString(sStatus, PlaylistStatus.UNKNOWN.name());
				return PlaylistStatus.valueOf(value);
			}
		}
		return status;
	}

	/**
	 * Returns the action prefix used by Intents for the current context.
	 */
	public static String getActionPrefix() {
		// Every ACTION_ and BROADCAST_ constant above begins with this string; the EXTRA_ keys use
		// a different prefix and do not.
		return "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.";
	}

	/**
	 * Sets the singleton playlist currently loaded.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty file name skips straight to ERROR_SAVING and an error
	 * broadcast. An IOException from save() falls through to the same path, while success sets
	 * SAVED and sends the saved broadcast.
	 */
	private void savePlaylist(Playlist p, String fileName) {
		if ((p != null) && (fileName != null) && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now wraps the playlist being saved, which is why onDestroy leaves
			// the loader alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * The field feeds the broadcasts' EXTRA_STATUS; the persisted copy feeds readStatus and the
	 * is* helpers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(KEY_STATUS, status);
	}

	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so the new status is stored before any broadcast
				// that follows it is sent.
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS comes from the status field, so callers set the failing status before calling
	 * this.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the singleton playlist currently loaded (or null if not currently loaded)
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * This helper and the two below go through readStatus, so they report the last status written,
	 * which can outlast the service that wrote it.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return ((currentStatus == PlaylistStatus.LOADING) ||
				(currentStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return ((currentStatus == PlaylistStatus.SAVING) ||
				(currentStatus == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained here, before any onHandleIntent call, because every broadcast helper uses it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader field holds the save's loader, so it is not marked
		// cancelled; any other pending or running load is.
		if ((status != PlaylistStatus.SAVING) && ((loader != null) && (loader.isPending() || loader.isRunning()))) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before any work so isLoadingOrExpanding returns true for
				// the whole load.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default (1000 * 60 * 60 * 24 = 86,400,000 ms) applies only when the
				// extra is absent; createLoadIntent always sends 0.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				// With a null or empty name no loader is created and the error broadcast carries
				// ERROR_LOADING.
				if ((fileName == null) || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAgeMilliseconds);
					// Checks the instance-wide flag, the loader, and any expander left from an
					// earlier expand in this instance; cancellation of any of them sends
					// CANCELLED_LOADING.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) &&
							((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is made current before the broadcast goes out, so
								// receivers that call getCurrentPlaylist see it.
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// A null result without cancellation: EXTRA_STATUS gives the reason,
							// e.g. STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader
							// itself failed.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// An expand needs a current playlist from an earlier load or expand; without one
				// it ends with ERROR_EXPANDING and no ids.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes the empty-string test, so with the flag true a save
					// is still attempted and ends in ERROR_SAVING inside savePlaylist.
					boolean saveAfterExpanding = !"".equals(fileName) &&
							(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					// Checked before any resources are read, so a cancel that arrived earlier
					// costs no work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								// An absent extra leaves id 0, for which getStringArray throws
								// Resources.NotFoundException and ends this intent.
								String[] fileNames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Only the tracks come from resources; all other metadata is
								// copied from the current playlist.
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.author = playlist.author;
								expander.link = playlist.link;
								expander.activityClassName = playlist.activityClassName;
								expandedPlaylist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that lands during addTracks or build takes precedence over any
					// result that was built.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion, before
						// the expanded one becomes current.
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, moving status on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A save always writes the current playlist; the intent supplies only the file
				// name.
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches a worker
		// that is already busy; the intent is still queued afterward, and its branch in
		// onHandleIntent does nothing.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf() without a start id stops the service, and onDestroy then cancels any
			// loader or expander still pending or running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
