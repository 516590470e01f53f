package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

//
// Loads, expands and saves playlists on a worker thread.
//
public class Podcast_1604906064_e4558ff3fe_PlaylistManager extends IntentService {	
	// The name of the extra with the name of the file from which the playlist is loaded.
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

	// The name of the extra with the resource id of the string array of file names.
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";

	// The name of the extra with the resource id of the string array of titles, one for each file.
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";

	// The name of the extra with the resource id of the string array of descriptions, one for each file.
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	// The name of the extra with the resource id of the string array of track types, one for each file.
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// The name of the extra with a boolean flag whether to save the expanded playlist.
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// The name of the extra with a max age in milliseconds. Use 0 to load the playlist unconditionally.
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// The name of the extra with the status that caused the broadcast.
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	/**
	 * The name of the extra with the id of the playlist that a broadcast refers to.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	// The action to load a playlist from a file.
	public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.action.LOAD";

	// The action to expand the current playlist.
	public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.action.EXPAND";

	// The action to save the current playlist to a file.
	public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.action.SAVE";

	// The action to cancel any pending tasks.
	public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.action.CANCEL";

	// The shared preference file used to store state.
	private static final String PREFS_FILE = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager";

	// The preference key used to record the status.
	private static final String STATUS = "STATUS";

	// Broadcast messages.
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.ERROR";

	// The current playlist.
	private static Playlist sCurrentPlaylist = null;

	// The current status.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Whether a cancel request has been received.
	private volatile boolean cancelled;

	// Load task.
	private volatile Playlist.PlaylistLoader loadTask;

	// Expansion task.
	private volatile Playlist.PlaylistExpander expander;

	// The broadcaster used to send out local broadcasts.
	private LocalBroadcastManager broadcaster;

	//
	// Creates an IntentService - an instance is started when queued work
	// is ready, handles the work on a worker thread, and stops itself when
	// its work is done.
	//
	public Podcast_1604906064_e4558ff3fe_PlaylistManager() {
		// The name is used for the worker thread that runs onHandleIntent.
		super("Podcast_1604906064_e4558ff3fe_PlaylistManager");
	}

	//
	// Used to start loading a playlist from the specified file.
	//
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604906064_e4558ff3fe_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 loads the file unconditionally. Without this extra, onHandleIntent would
		// default to one day and turn older files away as STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	//
	// Saves the status of the current operation so it can be queried on restart.
	//
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The status is persisted so readStatus can see it from another context. The field keeps
		// the value that the broadcasts built on this thread read.
		putStatus(STATUS, status);
	}

	//
	// Broadcasts that the playlist has been expanded and makes it the current playlist.
	//
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist becomes current before the broadcast is sent, so receivers that call
			// getCurrentPlaylist see the new one.
			sCurrentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}		
	}

	//
	// Broadcasts that the playlist has been loaded and makes it the current playlist.
	//
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			sCurrentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	//
	// Broadcasts that the playlist could not be loaded.
	//
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers read the reason from the status, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	//
	// Called by savePlaylist after the playlist has been saved.
	//
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	//
	// Broadcasts an error. The status field gets updated before
	// this is called. Some operations may not have a file name or playlist id.
	//
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);		
	}

	//
	// Puts the specified status into the shared preferences using the given key.
	//
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, which blocks the worker thread rather than the UI.
				editor.commit();
			}
		}		
	}

	//
	// Returns the status of playlist manager.
	//
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// Stored values must match PlaylistStatus names, because valueOf throws on any other name.
		// With nothing stored yet, the result is UNKNOWN.
		if (prefs != null && prefs.contains(STATUS)) {
			String ps = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			s = PlaylistStatus.valueOf(ps);
		}
		
		return s;
	}

	//
	// Returns a reference to the current playlist.
	//
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	//
	// Replaces the current playlist.
	//
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	//
	// Returns the action prefix.
	//
	public static String getActionPrefix() {
		// The ACTION_ and BROADCAST_ constants start with this prefix. The EXTRA_ constants do
		// not.
		return "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.";
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Expansion counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;			
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Expansion counts as saving, since an expand request may end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;			
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save reuses loadTask, so it is left alone while SAVING. Only a pending or running load
		// is marked cancelled.
		if (status != PlaylistStatus.SAVING && loadTask != null) {
			if (loadTask.isPending() || loadTask.isRunning())
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
        super.onDestroy();
	}
	
	//
	// Loads a new playlist from the specified file.
	//
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		PlaylistStatus newStatus;

		// Each load replaces loadTask so that a cancel request reaches the current one.
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Age is measured from the time of the request. A negative age means a
				// modification time in the future, which is treated as stale. For example, with a
				// max age of 86,400,000 ms and a file written 25 hours ago, the age is 90,000,000
				// ms, so the status becomes STALE and null is returned. A max age of 0 skips the
				// check.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				if (!loadTask.isCancelled() && !loadTask.isFailed()) { 
					long fileAge = now - loadTask.timestamp;
					if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				// A cancelled or failed load leaves the status unchanged.
				return playlist;
			} catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Only the exception paths reach this point.
			setStatus(newStatus);
		}
		return playlist;
	}

	//
	// Saves the current play list to the specified filename.
	//
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty file name, reports ERROR_SAVING and writes nothing.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		
		// The loader wraps the given playlist for writing.
		loadTask = new Playlist.PlaylistLoader(playlist);
		if (loadTask == null)
			return;
		try {
			loadTask.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// Load an existing playlist.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				// LOADING is stored before the file name is checked, so isLoadingOrExpanding is true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Even after returning from loadPlaylist we may still have been cancelled. In which case report the cancellation.
				if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else {
					// Without a cancellation, a null playlist means the file was stale, missing or
					// unreadable. The broadcast status says which.
					if (playlist != null)
						broadcastPlaylistLoaded(playlist, filename);
					else {
						broadcastPlaylistNotLoaded(filename);
						return;
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Expand the current playlist.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion works on the current playlist, so a load or setCurrentPlaylist must
				// have run first. Otherwise the result is ERROR_EXPANDING.
				Playlist workingPlaylist = getCurrentPlaylist();
				if (workingPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = workingPlaylist.id;
				// Each id defaults to 0, and getStringArray throws Resources.NotFoundException for
				// it, so callers must supply all four arrays.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty file name turns saving off. A null one does not, and savePlaylist then
				// reports ERROR_SAVING.
				final boolean saveAfter = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, workingPlaylist.id);
					return;
				}
				else if (workingPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {						
						// The expander is stored in the field before expand runs, so a cancel
						// handled in onStartCommand can reach it while the expansion is in
						// progress.
						expander = new Playlist.PlaylistExpander(workingPlaylist.id, workingPlaylist.title);
						if (expander != null) {
							String[] rawFiles = resources.getStringArray(filesResId);
							String[] rawTitles = resources.getStringArray(titlesResId);
							String[] rawDescriptions = resources.getStringArray(descriptionsResId);
							// The four arrays are parallel: entry i of each belongs to file i.
							String[] rawTrackTypes = resources.getStringArray(trackTypesResId);
							// Copy the playlist's properties into the expander.
							expander.author = workingPlaylist.author;
							expander.imageUrl = workingPlaylist.imageUrl;
							expander.description = workingPlaylist.description;
							expander.link = workingPlaylist.link;
							expander.activityClassName = workingPlaylist.activityClassName;
							Playlist expandedPlaylist = expander.addTracks(rawFiles, rawTitles, rawDescriptions, rawTrackTypes).build();
							playlist = expandedPlaylist;
						}
					}
				}

				// Cancellation is checked before success so that a cancelled result is never
				// published.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(workingPlaylist);
					broadcastPlaylistExpanded(playlist);

					if (saveAfter) {
						// The save runs after the expanded broadcast, so the status moves from
						// EXPANDED to SAVING to SAVED.
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Save the current playlist.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current. A null playlist reports ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Doesn't do anything here, but must be processed in onStartCommand.
			}
		}		
	}

	//
	// Used to handle the cancel request, since queued intents only reach onHandleIntent after the running task.
	//
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread before the intent is queued, so it can
				// flag work already running. The flag stays set for the rest of this instance's
				// life.
				cancelled = true;
				if (loadTask != null)
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service drops queued intents that have not been handled yet.
				stopSelf();
			}						
		}

		// The CANCEL intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
