/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus in the
 * volatile field and in private shared preferences under "STATUS". This lets readStatus and the
 * static is... helpers check progress from elsewhere. The static sCurrentPlaylist is what expand
 * and save work on, so a successful load or setCurrentPlaylist must come first. Cancel intents are
 * handled on the main thread in onStartCommand, which flags the live loader and expander. The
 * worker checks those flags after loading or expanding and reports a cancelled status.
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

public class Audio409709_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Every ACTION_ and BROADCAST_ constant begins with this prefix. The EXTRA_ keys do not,
	 * because they lack the Audio409709 segment.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.";
	}
	
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These task fields are volatile so that cancellation done on the main thread in
	 * onStartCommand or onDestroy reaches the task the worker is running.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expanderTask;
	private volatile boolean cancelRequested;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so it outlives each service instance. It is replaced after a successful load or
	 * expand, or through setCurrentPlaylist.
	 */
	private static Playlist sCurrentPlaylist;
	
	public Audio409709_PlaylistManager() {
		super("Audio409709_PlaylistManager");
	}

	/**
	 * A max age of 0 disables the age check in loadPlaylistFile. An intent without this extra gets
	 * a one-day limit of 86400000 ms.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409709_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored. setStatus stores name(), so valueOf maps the
	 * stored string back to the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences mgrPrefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager", Context.MODE_PRIVATE);
		if (mgrPrefs != null && mgrPrefs.contains("STATUS")) {
			String statStr = mgrPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statStr);
		}
		return status;
	}
	
	// Static query methods for creators/receivers of status broadcasts
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Sets the playlist that later ACTION_EXPAND and ACTION_SAVE requests operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before onHandleIntent runs, because every broadcast helper sends through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, loadTask wraps the playlist being written, so it is not marked cancelled.
		// A pending or running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expanderTask != null && (expanderTask.isPending() || expanderTask.isRunning())) {
			expanderTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist ret = null;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the limit is one day. createLoadIntent always sets it
				// to 0, meaning no limit.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// An empty or missing file name is rejected before any loader is created.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				ret = loadPlaylistFile(fileName, maxAgeMilliSecs);
				// Cancellation is checked only after loading returns. A playlist that did load is
				// then discarded and CANCELLED_LOADING is reported instead.
				if (cancelRequested || (loadTask != null && loadTask.isCancelled()) || (expanderTask != null && expanderTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// A null result carries the status loadPlaylistFile left behind, such as STALE or
				// NOT_FOUND, in the broadcast.
				if (ret == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcaster.sendBroadcast(broadcastIntent);
				} else {
					broadcastPlaylistLoaded(fileName, ret);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The id is captured before expanding, because the cancel and error broadcasts
				// below need it.
				String playlistId = currentPlaylist.id;
				// Each id is passed straight to getStringArray in doExpand, so it must name a
				// string-array resource.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a non-empty file name. A null name passes this test,
				// but savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = (! "".equals(saveAsFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				// A cancel that arrived before this point skips expansion entirely.
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else {
					ret = doExpand(currentPlaylist, filesResId, titlesResId, descriptionResId, trackTypeResId);
				}
				// A cancel that arrived during expansion shows up on the expander task.
				if (expanderTask != null && expanderTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (ret == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					// AudioService receives the base playlist. broadcastPlaylistExpanded then
					// replaces sCurrentPlaylist with the expanded one.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(currentPlaylist);
					broadcastPlaylistExpanded(ret);
					if (saveAfterExpanding) {
						savePlaylist(ret, saveAsFilename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves sCurrentPlaylist. A null playlist or file name ends as ERROR_SAVING in
				// savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand; do nothing here
			}
		}
	}

	/**
	 * The new loader is stored in the field so that onStartCommand and onDestroy can cancel it.
	 * The age is measured from the time before loading starts. Example: with maxAgeMillis 86400000
	 * and a timestamp 90000000 ms earlier, the age exceeds the limit, so the result is STALE and
	 * null is returned. A timestamp in the future gives a negative age and is also STALE unless
	 * the limit is 0 or below.
	 */
	private Playlist loadPlaylistFile(String file, long maxAgeMillis) {
		loadTask = new Playlist.PlaylistLoader();
		Playlist ret = null;
		if (loadTask != null) {
			try {
				long nowMillis = System.currentTimeMillis();
				loadTask.load(this, file);
				// A cancelled or failed load leaves the status unchanged and returns null.
				if (! loadTask.isCancelled() && ! loadTask.isFailed()) {
					long ageMillis = nowMillis - loadTask.timestamp;
					if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
						ret = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(ret);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e3) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e2) {
				e2.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}

		return ret;
	}

	/**
	 * Copies the base playlist's id, title and metadata into a fresh expander. It then adds tracks
	 * from four resource string arrays, in the order files, titles, descriptions, track types, and
	 * builds a new playlist. Returns null only when getResources is null.
	 */
	private Playlist doExpand(Playlist basePlaylist, int filesResId, int titlesResId, int descResId, int trackTypeResId) {
		Playlist ret = null;
		Resources res = getResources();
		if (res != null) {
			expanderTask = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
			if (expanderTask != null) {
				String[] audioFiles = res.getStringArray(filesResId);
				String[] titles = res.getStringArray(titlesResId);
				String[] descriptions = res.getStringArray(descResId);
				String[] trackTypes = res.getStringArray(trackTypeResId);
				expanderTask.description = basePlaylist.description;
				expanderTask.link = basePlaylist.link;
				expanderTask.author = basePlaylist.author;
				expanderTask.imageUrl = basePlaylist.imageUrl;
				expanderTask.activityClassName = basePlaylist.activityClassName;
				ret = expanderTask.addTracks(audioFiles, titles, descriptions, trackTypes).build();
			}
		}
		return ret;
	}

	private void savePlaylist(Playlist playlist, String subPath) {
		if (playlist == null || subPath == null || "".equals(subPath)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(subPath, null);
			return;
		}
		// SAVING is set again here because the expand path arrives with status EXPANDED.
		setStatus(PlaylistStatus.SAVING);
		// Replaces loadTask, so a cancel during the save reaches this wrapper and not an earlier
		// loader.
		loadTask = new Playlist.PlaylistLoader(playlist);
		if (loadTask == null) {
			return;
		}
		try {
			loadTask.save(this, subPath);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(subPath);
		} catch (IOException e2) {
			e2.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(subPath, null);
		}
	}
	
	/**
	 * commit writes synchronously on the worker thread, so the stored status is updated before the
	 * next step runs.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref("STATUS", status);
	}

	private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// A successful load makes this playlist the target of later expand and save requests.
			sCurrentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			sCurrentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * The status name is always included. The file name and playlist id are added only when
	 * non-null, so receivers may get neither.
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
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		// Runs on the main thread as soon as the intent arrives, while the worker may be busy. The
		// flags set here are what the checks in onHandleIntent detect. The intent is still passed
		// to super, which queues it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelRequested = true;
			if (loadTask != null) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expanderTask != null) {
				expanderTask.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startID);
	}
	
	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences mgrPrefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager", Context.MODE_PRIVATE);
		if (mgrPrefs != null) {
			SharedPreferences.Editor prefsEditor = mgrPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				prefsEditor.commit();
			}
		}
	}
	
}
