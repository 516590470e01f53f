/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as an in-process local broadcast. Every state change goes through
 * setStatus, which also commits it to SharedPreferences so other components can poll it through
 * readStatus and the static is* helpers. A loaded or expanded playlist is kept in a static field,
 * and that field is what the expand and save actions read, so expanding or saving needs an earlier
 * successful load or a setCurrentPlaylist call. A cancel intent is acted on in onStartCommand on
 * the main thread: it raises a flag and marks the active loader or expander cancelled while the
 * worker is still busy.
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

public class Audio73565_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Also the base of getActionPrefix. With a dot added it prefixes every action and broadcast
	 * name above, but not the extra keys, which lack the Audio73565 segment.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio73565.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance within the process. It is written from the
	 * worker thread with no synchronization.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onStartCommand and
	 * onDestroy run on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and each save, so a cancel reaches whichever loader the worker is
	 * currently using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only in onStartCommand and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates an intent that loads the playlist from the given file,
	 * regardless of its age.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context,
										  String filename) {
        // A max age of 0 turns off the freshness check in loadPlaylist. An intent without this
        // extra gets 86400000 ms (24 hours) instead.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio73565_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix()
	{
		return PREFS_NAME+".";
	}

	public Audio73565_PlaylistManager() {
		super("Audio73565_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onHandleIntent, so every send helper can rely on this being
		// set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Committed before the filename check, so isLoadingOrExpanding reports true for
				// the whole attempt.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked only after loadPlaylist returns; any of the three cancellation
					// sources overrides a playlist that did load.
					boolean loadingCancelled = cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled());
					if (loadingCancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist != null) {
						sendPlaylistLoadedBroadcast(filename, playlist);
					} else {
						// A null playlist without cancellation carries whatever status
						// loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
						// when the loader reported failure without throwing.
						Intent broadcastMessageIntent = new Intent();
						broadcastMessageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastMessageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastMessageIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastMessageIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastMessageIntent);
					}
				} else {
					// Reached for a missing or empty filename extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistToBeExpanded = getCurrentPlaylist();
				if (playlistToBeExpanded != null) {
					// Captured up front so the error broadcasts below still name the source
					// playlist.
					String originalPlaylistId = playlistToBeExpanded.id;
					// A missing extra yields 0, which is not a valid resource id; getStringArray
					// then throws Resources.NotFoundException out of onHandleIntent.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename gives null, and !"".equals(null) is true. With the save
					// flag set, savePlaylist then rejects the null name and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist;
					// A cancel that arrived before expansion started skips building entirely and
					// returns early.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistToBeExpanded.id);
						expandedPlaylist = null;
						return;
					} else if (playlistToBeExpanded != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field rather than a local so onStartCommand or onDestroy
							// can cancel it while addTracks runs.
							expander = new Playlist.PlaylistExpander(playlistToBeExpanded.id, playlistToBeExpanded.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander playlistExpander = expander;
								// Copies the metadata over from the source playlist; only the
								// tracks come from the resource arrays.
								playlistExpander.description = playlistToBeExpanded.description;
								playlistExpander.activityClassName = playlistToBeExpanded.activityClassName;
								playlistExpander.author = playlistToBeExpanded.author;
								playlistExpander.link = playlistToBeExpanded.link;
								expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes)
										.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}

					// A cancellation seen on the expander wins even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, originalPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the source playlist, while the broadcast below
						// carries the expanded one.
						AudioService.onPlaylistExpanded(playlistToBeExpanded);
						// The broadcast helper also replaces the current playlist, so a later SAVE
						// writes the expanded version.
						sendPlaylistExpandedBroadcast(expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, originalPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so it takes effect while the
			// worker is still busy. The cancel intent is still passed to super and later reaches
			// the empty branch in onHandleIntent.
			if (action != null && ACTION_CANCEL.equals(action)) {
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

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while saving, so a save in progress is not marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Read before load, so the time spent reading the file does not count toward the
				// playlist's age.
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				boolean loading = loader.isCancelled() || loader.isFailed();
				if (!loading) {
					// For example, with a max age of 86400000 and a timestamp 90000000 ms ago, the
					// age exceeds the limit and the status is STALE. A negative age, from a
					// timestamp in the future, is also STALE; a max age of 0 accepts any age.
					long ageMillisecs = currentTimeMillis - loader.timestamp;
					if (maxAgeMillisecs > 0L
							&& (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only this branch sets result, so STALE, failure and cancellation all
						// return null.
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Wraps the given playlist for writing. It also becomes the field that onDestroy leaves
		// alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	private void putStatus(String key, PlaylistStatus status) {
		// commit writes synchronously, so a reader polling right after setStatus sees the new
		// value.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings == null) {
			return;
		}
		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) {
			return;
		}
		editor.putString(key, status.name());
		editor.commit();
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	/**
	 * Static, so any component can read the status. valueOf throws IllegalArgumentException if the
	 * stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(
					PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Carries the current status field, so callers set the status before sending.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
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

	private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Stored before sending, so a receiver calling getCurrentPlaylist sees the new
			// playlist.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void sendSavedBroadcast(String filename) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendPlaylistExpandedBroadcast(Playlist playlist) {

		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Public entry point for seeding the playlist that EXPAND and SAVE act on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio73565_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}
