/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a local broadcast, and records progress as a PlaylistStatus that is held
 * in memory and also written to shared preferences, so other components can poll it through the
 * static is...() helpers. A load reads a file through PlaylistLoader and, when it is fresh enough,
 * makes the result the static current playlist. An expand builds a new playlist from string array
 * resources through PlaylistExpander, replaces the current one and can then save it. A save writes
 * the current playlist. A cancel intent acts at once in onStartCommand on the main thread by
 * setting flags and task states, which the worker checks once the running task returns.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604923853_3f43d553ed_PlaylistManager extends IntentService {
	/**
	 * Names the shared preferences file holding the single STATUS entry; readStatus and
	 * persistStatus both open it by this name, so renaming it leaves any stored status behind.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.action.CANCEL";

	/**
	 * These are sent only through LocalBroadcastManager, so receivers must register with it in the
	 * same process to get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	/**
	 * onHandleIntent reads this with a one-day default when it is absent, while createLoadIntent
	 * always sets it to 0.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Shared by every instance and caller in the process: a successful load or expand replaces it,
	 * and expand and save read it, so an expand or save with nothing loaded finds null and ends in
	 * an error status.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * nothing here clears it, so once it is set every later LOAD or EXPAND handled by this
	 * instance reports a cancelled status.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Holds the loader of the current load or save, so onStartCommand and onDestroy can reach it
	 * from the main thread; savePlaylist reuses this field for its own loader.
	 */
	private volatile PlaylistLoader loadTask;
	private volatile PlaylistExpander expandTask;
	/**
	 * Mirrors the last status passed to setStatus; onDestroy reads it on the main thread and
	 * broadcastError sends its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate, which runs before any intent is handled, so the broadcast helpers always
	 * find it set.
	 */
	private LocalBroadcastManager broadcaster;
	
	public Podcast_1604923853_3f43d553ed_PlaylistManager() {
		// The string names the worker thread that IntentService creates.
		super("Podcast_1604923853_3f43d553ed_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		// The explicit class makes the intent go to this service, and a max age of 0 means a load
		// started this way is never reported STALE.
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604923853_3f43d553ed_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	/**
	 * Returns null when the loader ends cancelled or failed, when the file is stale, or on an I/O
	 * error. Callers read the reason from status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		loadTask = new PlaylistLoader();
		if(loadTask == null) return result;
		try {
			// The time is taken before reading, so time spent loading is not counted in the file's
			// age.
			long nowTime = System.currentTimeMillis();
			loadTask.load(this, filename);
			// A cancelled or failed loader builds nothing and leaves status as the caller set it.
			if(loadTask.isCancelled() || loadTask.isFailed()) {
			} else {
				// Example: now 10000 and timestamp 4000 give an age of 6000. With a max age of 5000
				// that is STALE. A negative age, meaning a file time in the future, is also stale.
				// A max age of 0 or less accepts any age.
				long fileAgeMillis = nowTime - loadTask.timestamp;
				// check if the file is too old
				if(maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					// The playlist is built only after the age check passes, and AudioService is
					// told about it before onHandleIntent broadcasts PLAYLIST_LOADED.
					result = loadTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
			}
		}
		catch (FileNotFoundException ex) {
			// This clause must stay before the IOException clause, since FileNotFoundException is
			// a subclass; a missing file thus reports NOT_FOUND, not ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename fails at once with ERROR_SAVING, and the
		// error broadcast carries the filename only when it is not null.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// A loader wrapping the playlist does the writing; keeping it in loadTask lets
		// onStartCommand mark it cancelled, while onDestroy leaves it alone because status is
		// SAVING.
		loadTask = new PlaylistLoader(playlist);
		if(loadTask == null) return;
		try {
			loadTask.save(this, filename);
			// SAVED is persisted before the broadcast, so a receiver that calls readStatus sees
			// it.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Appends a dot, so this is not the name readStatus and persistStatus open.
	 */
	public static String getActionPrefix() {
		return PREFS_NAME + ".";
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when nothing has been stored yet; a stored name that matches no
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String prefsName = PREFS_NAME;
		SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains(PREF_STATUS)) {
				String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}
	
	private void setStatus(PlaylistStatus status) {
		// The volatile field is set first for onDestroy and broadcastError, then the value is
		// persisted for readers outside this instance.
		this.status = status;
		persistStatus(PREF_STATUS, status);
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		String prefsName = PREFS_NAME;
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus from another component sees the value
				// as soon as this returns.
				editor.commit();
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress the loader is left untouched; otherwise a pending or running
		// loader is marked cancelled through its state field.
		if(status != PlaylistStatus.SAVING) {
			if(loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
				loadTask.state = LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status is.
		if(expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService hands these intents over one at a time, so two branches never run at once
		// within one instance.
		if (intent != null) {
			final String action = intent.getAction(); 
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so a poller may briefly see
				// it even when the request then fails at once.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// A cancel request, a cancelled loader, or a cancelled expander all end up reported
				// as CANCELLED_LOADING.
				if(cancelRequested || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if(playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
				} else {
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before the broadcast is sent, so a
						// receiver calling getCurrentPlaylist gets the new one.
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static current playlist, so a load must have succeeded
				// first.
				Playlist playlist = sCurrentPlaylist;
				if(playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = null;
				int savePlaylistAfterExpanding = 0;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				if(playlist != null) {
					playlistId = playlist.id;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: with the extra true and a non-empty filename this gives 1; with the
					// extra false or an empty filename it gives 0. A null filename with the extra
					// true also gives 1, and savePlaylist then ends in ERROR_SAVING.
					savePlaylistAfterExpanding = ("".equals(filename) || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ? 0 : 1;
				}

				Playlist expandedPlaylist = null;
				// A cancel that arrived before this point stops the request here, before any
				// resources are read.
				if(cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					if(playlist != null) {
						Resources resources = getResources();
						if(resources != null) {
							expandTask = new PlaylistExpander(playlist.id, playlist.title);
							if(expandTask != null) {
								// Each id must name a string array resource, because
								// getStringArray throws Resources.NotFoundException otherwise, and
								// 0 is the default for a missing extra.
								String[] fileNames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The playlist-level fields are copied from the current playlist,
								// and the four arrays supply the tracks added next.
								expandTask.link = playlist.link;
								expandTask.author = playlist.author;
								expandTask.imageUrl = playlist.imageUrl;
								expandTask.description = playlist.description;
								expandTask.activityClassName = playlist.activityClassName;
								expandedPlaylist = expandTask.addTracks(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}
				}

				// Cancellation is checked after build returns, so a cancelled expander is reported
				// as CANCELLED_EXPANDING even if it produced a playlist.
				if(expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if(expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is notified before the current playlist is replaced and
					// PLAYLIST_EXPANDED is sent.
					AudioService.onPlaylistExpanded(playlist);
					if(expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					// When a save follows, the final persisted status is SAVED or ERROR_SAVING
					// rather than EXPANDED, and its broadcast comes after PLAYLIST_EXPANDED.
					if(savePlaylistAfterExpanding == 1) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					// Reached when no expanded playlist was built, for example when getResources
					// returned null.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; if there is none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = sCurrentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
    }
    
	/**
	 * Sends the current status name, plus whichever of filename and playlist id is not null;
	 * receivers tell failures apart by EXTRA_STATUS.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * These helpers read the persisted status, not the instance field, so they reflect the last
	 * value written by any instance, including one destroyed in the middle of a task.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING); 
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING); 
	}

	/**
	 * Runs on the main thread as each intent arrives, while onHandleIntent handles earlier intents
	 * in turn on the worker thread, so a cancel takes effect here at once instead of after the
	 * task it is meant to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) return super.onStartCommand(intent, flags, startId);
		final String action = intent.getAction();
		if (ACTION_CANCEL.equals(action)) {
			cancelRequested = true;
			if(loadTask != null) {
				loadTask.state = LoaderState.CANCELLED;
			}
			if(expandTask != null) {
				expandTask.cancel();
			}
			// stopSelf ends the service, and onDestroy then applies its own cancellation to the
			// same tasks.
			stopSelf();
		}
		// The super call queues every intent, including a cancel, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
