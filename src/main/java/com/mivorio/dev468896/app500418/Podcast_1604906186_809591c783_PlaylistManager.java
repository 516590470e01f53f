/*
 * An IntentService that loads, expands and saves a playlist on its worker thread. It records each
 * stage as a PlaylistStatus, both in a field and in private SharedPreferences, and reports
 * outcomes through local broadcasts. A load reads a file through PlaylistLoader, checks the file's
 * age and stores the result as the static current playlist. An expand takes that current playlist,
 * appends tracks from four string-array resources through PlaylistExpander and can save the result
 * afterwards. Cancel intents are caught in onStartCommand on the main thread so they can stop work
 * already running, and the static readers let other components query the stored status.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604906186_809591c783_PlaylistManager extends IntentService {

	// Actions
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.action.CANCEL";

	// Parameters
	private static final String PARAM_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String PARAM_MAX_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PARAM_FILES_RES = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String PARAM_TITLES_RES = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PARAM_DESCRIPTIONS_RES = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PARAM_TRACK_TYPES_RES = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PARAM_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String PARAM_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PARAM_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	// Broadcasts
	private static final String BC_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BC_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BC_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BC_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BC_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.ERROR";

	private static final String TAG = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager";
	private static final String CURRENT_STATUS_PREF = "STATUS";

	/**
	 * Shared between the worker thread and onStartCommand/onDestroy on the main thread, hence
	 * volatile; reused for both loading and saving.
	 */
	private volatile PlaylistLoader loadTask;
	private volatile PlaylistExpander expander;
	/**
	 * Set on the main thread by a cancel intent and checked by the worker after a load and before
	 * an expansion.
	 */
	private volatile boolean cancelRequested;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives each service instance: load and expand set it, expand and save read
	 * it.
	 */
	private static Playlist sCurrentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	public Podcast_1604906186_809591c783_PlaylistManager() {
		super("Podcast_1604906186_809591c783_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylistFile, so a file of any age is
	 * accepted; without this extra onHandleIntent would use its one-day default.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		return new Intent(ACTION_LOAD, null, context,
				Podcast_1604906186_809591c783_PlaylistManager.class)
				.putExtra(PARAM_FILENAME, fileName).putExtra(PARAM_MAX_AGE, 0L);
	}

	/**
	 * Returns null unless the loader finishes without cancelling or failing and the file is fresh
	 * enough; a cancelled or failed load without an exception leaves the status at LOADING.
	 */
	private Playlist loadPlaylistFile(String fileName, long maxAgeMillisecs) {
		Playlist newPlaylist = null;
		loadTask = new PlaylistLoader();
		if (loadTask != null) {
			try {
				long now = System.currentTimeMillis();
				loadTask.load(this, fileName);
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					// Example: maxAge 86400000 and a timestamp 90000000 ms before now gives age
					// 90000000 > maxAge, so the status is STALE and null is returned; a negative
					// age (timestamp in the future) is also treated as stale.
					long age = now - loadTask.timestamp;
					if (maxAgeMillisecs > 0
							&& (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						newPlaylist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(newPlaylist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}

	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING and an error broadcast;
	 * otherwise wraps the playlist in a new loader, which also replaces loadTask, and broadcasts
	 * SAVED only after save returns.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			try {
				loadTask = new PlaylistLoader(playlist);
				if (loadTask == null) {
					return;
				} else {
					loadTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				}
			} catch (IOException io) {
				io.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			} 
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this, so it must exist before any intent is handled; the
		// framework calls onCreate first.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (loadTask != null) {
					loadTask.state = LoaderState.CANCELLED;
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
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(PARAM_FILENAME);
				// A missing extra gives 86400000 ms, that is 24 hours, as the maximum file age.
				long maxAge = intent.getLongExtra(PARAM_MAX_AGE,
						86400000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylistFile(fileName, maxAge);
					// Cancellation is checked even when a playlist came back, so a late cancel
					// reports CANCELLED_LOADING through BC_ERROR and the loaded playlist is not
					// made current.
					if (cancelRequested
							|| (loadTask != null && loadTask.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							String playlistId = playlist.id;
							Intent responseIntent = new Intent();
							responseIntent.setAction(BC_PLAYLIST_LOADED);
							responseIntent
									.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// The playlist is made current before the broadcast, so receivers
							// calling getCurrentPlaylist see it.
							setCurrentPlaylist(playlist);
							responseIntent.putExtra(PARAM_FILENAME, fileName);
							responseIntent.putExtra(PARAM_PLAYLIST_ID,
									playlistId);
							broadcaster.sendBroadcast(responseIntent);
						}
					} else {
						Intent responseIntent = new Intent();
						responseIntent.setAction(BC_PLAYLIST_NOT_LOADED);
						responseIntent
								.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						// Carries the status name so receivers can tell STALE, NOT_FOUND and
						// ERROR_LOADING apart, or LOADING when the loader failed without an
						// exception.
						responseIntent.putExtra(PARAM_STATUS, status.name());
						responseIntent.putExtra(PARAM_FILENAME, fileName);
						broadcaster.sendBroadcast(responseIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a playlist already made current by an earlier load or expand in
				// this process.
				Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.id;
					// Callers must supply all four resource ids; a missing extra yields 0.
					int filesResId = intent.getIntExtra(PARAM_FILES_RES, 0);
					int titlesResId = intent.getIntExtra(PARAM_TITLES_RES, 0);
					int descriptionsResId = intent.getIntExtra(
							PARAM_DESCRIPTIONS_RES, 0);
					int trackTypesResId = intent.getIntExtra(
							PARAM_TRACK_TYPES_RES, 0);
					String fileName = intent.getStringExtra(PARAM_FILENAME);
					// False when the name is empty or the flag is unset; a null name passes this
					// test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName)
							&& intent.getBooleanExtra(
									PARAM_SAVE_AFTER_EXPANDING, false);
					Playlist newPlaylist = null;
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander is seeded with the current playlist's id, title and
							// metadata fields, then takes the four parallel arrays and builds a
							// new playlist.
							expander = new PlaylistExpander(playlist.id,
									playlist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								expander.description = playlist.description;
								expander.link = playlist.link;
								expander.activityClassName = playlist.activityClassName;
								newPlaylist = expander.addTracks(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// Checked after the build because a cancel can arrive while addTracks is
					// running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (newPlaylist != null) {
							Intent responseIntent = new Intent();
							responseIntent.setAction(BC_PLAYLIST_EXPANDED);
							responseIntent
									.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// so receivers see it.
							setCurrentPlaylist(newPlaylist);
							responseIntent.putExtra(PARAM_PLAYLIST_ID,
									newPlaylist.id);
							broadcaster.sendBroadcast(responseIntent);
						}
						// Runs on the same worker thread after the EXPANDED broadcast, so
						// receivers get EXPANDED before SAVED or ERROR.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; when none is, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra(PARAM_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel requests are handled in onStartCommand.
			}
		}
	}

	/**
	 * commit writes synchronously, so readStatus called from elsewhere sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		writeStatusPref(CURRENT_STATUS_PREF, status);
	}

	/**
	 * Returns UNKNOWN when no status was ever written; otherwise it parses the stored enum name
	 * with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(CURRENT_STATUS_PREF)) {
			String statusText = prefs.getString(CURRENT_STATUS_PREF,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusText);
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	/**
	 * Every ACTION_ and BC_ constant starts with this string, so callers can match this service's
	 * actions by prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.";
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BC_PLAYLIST_SAVED);
		savedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(PARAM_FILENAME, fileName);
		broadcaster.sendBroadcast(savedIntent);
	}

	/**
	 * Always includes the current status name; the file name and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BC_ERROR);
		errorIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(PARAM_STATUS, status.name());
		if (fileName != null)
			errorIntent.putExtra(PARAM_FILENAME, fileName);
		if (playlistId != null)
			errorIntent.putExtra(PARAM_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(errorIntent);
	}

	private void writeStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null
					&& (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

}
