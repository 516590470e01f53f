/*
 * Runs playlist work on a background worker thread: loading a playlist file, expanding the current
 * playlist with tracks from string-array resources, and saving it back to a file. The action of
 * each incoming intent selects a branch in onHandleIntent. Each outcome is announced through a
 * local broadcast that carries the filename, the playlist id or the status name. The playlist last
 * loaded or expanded is held in a static field that other components read through
 * getCurrentPlaylist. Every status change is also written to private shared preferences, so
 * readStatus and its helpers can report progress with only a context.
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

public class Podcast_1604924016_d8a9c6c2c9_PlaylistManager extends IntentService {
	
	private static final String PACKAGE = "com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9";
	private static final String TAG = "PlaylistManager";
	
	// Action prefix
	public static final String ACTION_PREFIX = PACKAGE + "." +  TAG + ".";
	
	// Shared Preferences
	private static final String PREFS_NAME = PACKAGE + "." + TAG;
	
	// Shared Preference Keys
	private static final String
	STATUS = "STATUS";
	
	// Default maximum playlist age when the load intent specifies none
	private static final long MILLISECS_IN_A_DAY = 24L * 60 * 60 * 1000;
	
	// Actions
	private static final String
	ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
	ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
	ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
	ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// Intent Extra Keys
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.";
	
	/**
	 * The three resource-id extras name the string arrays read in the expand branch. EXTRA_STATUS
	 * carries a PlaylistStatus name in error and not-loaded broadcasts.
	 */
	private static final String
	EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + TAG + ".extra.MAX_AGE_MILLISECS",
	EXTRA_FILENAME = EXTRA_PREFIX + TAG + ".extra.FILENAME",
	EXTRA_PLAYLIST_ID = EXTRA_PREFIX + TAG + ".extra.PLAYLIST_ID",
	EXTRA_FILES_RES_ID = EXTRA_PREFIX + TAG + ".extra.FILES_RES_ID",
	EXTRA_TITLES_RES_ID = EXTRA_PREFIX + TAG + ".extra.TITLES_RES_ID",
	EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + TAG + ".extra.DESCRIPTIONS_RES_ID",
	EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + TAG + ".extra.TRACK_TYPES_RES_ID",
	EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + TAG + ".extra.SAVE_AFTER_EXPANDING",
	EXTRA_STATUS = EXTRA_PREFIX + TAG + ".extra.STATUS";
	
	// Broadcast prefix
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	
	// Broadcast Filters
	private static final String
	BROADCAST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED",
	BROADCAST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
	BROADCAST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED",
	BROADCAST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED",
	BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	// Members
	private volatile PlaylistStatus status;
	/**
	 * These fields are written on the worker thread and read or cancelled from onStartCommand and
	 * onDestroy on the main thread, so they are volatile.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Only a cancel intent sets this, and nothing in this class resets it, so any later load or
	 * expand handled by the same instance also ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	// Static members
	private static Playlist sharedPlaylist;
	
	/**
	 * Creates an intent to be used with startService() to load the
	 * playlist contained in the specified filename.
	 * The result is announced by a local broadcast; a loaded
	 * playlist can then be obtained via getCurrentPlaylist().
	 * The intent sets no maximum age, so the playlist is never treated as stale.
	 * @param context The context used to create the intent.
	 * @param filename The name of the file to read the playlist from.
	 * @return The intent to be used in a call to startService().
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924016_d8a9c6c2c9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero takes the maxAge <= 0 branch in loadPlaylist. Without this extra, onHandleIntent
		// falls back to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
		
	/**
	 * Creates a new instance.  The name is used for the service's worker thread.
	 */
	public Podcast_1604924016_d8a9c6c2c9_PlaylistManager() {
		super("Podcast_1604924016_d8a9c6c2c9_PlaylistManager");
		// This initial value is held only in memory. Preferences are not written until the first
		// setStatus call, so until then readStatus returns whatever was stored before.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Setup broadcastManager
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before onHandleIntent runs, because every broadcast helper sends
		// through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Handles one intent at a time on the worker thread. Each branch first sets an in-progress
	 * status, so readers of the preferences see LOADING, EXPANDING or SAVING while the work runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// If intent is null, abort as there is no work to be done
		if (intent == null)
			return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// With the default, a playlist older than 24 × 60 × 60 × 1000 = 86,400,000 ms counts
			// as stale.
			long maxAge = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY);
			if (filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked only after loading finishes. A cancel that arrives
				// mid-load therefore turns even a successful load into CANCELLED_LOADING, and the
				// playlist is not made shared.
				if (cancelled
						|| (loadTask != null && loadTask.isCancelled())
						|| (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// Reached when loadPlaylist returns null. The status it left, such as
						// STALE or NOT_FOUND, goes out with the broadcast so receivers can tell
						// the cases apart.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else {
				// A null or empty filename never reaches loadPlaylist, so no file is opened.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion starts from the shared playlist, so a load or setCurrentPlaylist must have
			// set it first.
			Playlist playlist = sharedPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			Playlist newPlaylist = null;
			String playlistId = playlist.id;
			boolean saveAfterExpanding = false;
			int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResourceId =
				intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResourceId =
				intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The save flag is read unless the filename is exactly empty. An absent filename still
			// lets it through, and savePlaylist then ends in ERROR_SAVING.
			if (!"".equals(filename)) {
				saveAfterExpanding =
					intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else {
				Resources resources =
					playlist != null ? getResources() : null;
				if (resources != null) {
					// The builder is stored in expandTask so that a cancel from onStartCommand or
					// onDestroy can reach it while tracks are being added.
					Playlist.PlaylistExpander expander =
						expandTask =
							new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expandTask != null) {
						// Each array is looked up by the resource id from its extra. All four go
						// to addTracks after the old playlist's metadata has been copied onto the
						// builder.
						String[] files = resources.getStringArray(filesResourceId);
						String[] titles = resources.getStringArray(titlesResourceId);
						String[] descriptions =
							resources.getStringArray(descriptionsResourceId);
						String[] trackTypes =
							resources.getStringArray(trackTypesResourceId);
						expander.author = playlist.author;
						expander.imageUrl = playlist.imageUrl;
						expander.description = playlist.description;
						expander.link = playlist.link;
						expander.activityClassName = playlist.activityClassName;
						newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// A cancel during building takes precedence over a playlist that was built.
			if (expandTask != null && expandTask.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (newPlaylist != null) {
				// broadcastPlaylistExpanded makes the new playlist shared before the optional save
				// writes it to the file.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
				broadcastPlaylistExpanded(newPlaylist);
				if (saveAfterExpanding) {
					savePlaylist(newPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = sharedPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// This saves whatever playlist is shared when the intent is handled, not when it was
			// sent.
			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancel does nothing here.  It is only meaningful in
			// onStartCommand().
		}
	}

	/**
	 * Returns the playlist only if it loaded without failure and is fresh; otherwise it returns
	 * null and leaves the reason in status. For example, with maxAge 86,400,000 and a timestamp
	 * 90,000,000 ms before now, age exceeds maxAge and the status becomes STALE. A timestamp later
	 * than now gives a negative age, which is also STALE unless maxAge is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// The loader is kept in loadTask so that onStartCommand can mark it cancelled mid-load.
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Taken before the load, so age does not include the time spent reading the file.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					long age = now - loadTask.timestamp;
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught ahead of IOException, which it extends, so a missing file reports
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes through a PlaylistLoader wrapped around the playlist, and on success sends
	 * BROADCAST_SAVED and returns early. A null playlist, a null or empty filename, or an
	 * IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the saver to loadTask lets onDestroy see it, and onDestroy skips
			// cancelling while status is SAVING.
			if ((loadTask = new Playlist.PlaylistLoader(playlist)) != null) {
				try {
					loadTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Runs on the main thread as each intent arrives, before the intent joins the worker queue. A
	 * cancel therefore takes effect on work that is already in progress.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loadTask != null) {
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				stopSelf();
			}
		}
		// The superclass still queues the cancel intent, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader that is running a save is not marked cancelled when the service stops.
		if (status != PlaylistStatus.SAVING && loadTask != null
				&& (loadTask.isPending() || loadTask.isRunning())) {
			loadTask.state =
				Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
			super.onDestroy();
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Storing every change in preferences lets readStatus, which needs only a context, see the
		// same value.
		saveStatus(STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows is sent.
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever value the last setStatus stored, for example CANCELLED_LOADING or
		// ERROR_SAVING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The shared playlist is set before sending, so receivers that call getCurrentPlaylist()
		// get the new playlist.
		sharedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sharedPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Returns UNKNOWN if nothing has been stored. If the stored string is not a PlaylistStatus
	 * constant, valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * These checks read the persisted status, so they reflect the last value written, even by an
	 * instance that has since stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Installs the playlist that later ACTION_EXPAND and ACTION_SAVE intents will work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return sharedPlaylist;
	}
	
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
