/*
 * Loads, expands and saves one shared playlist in a background IntentService and reports each
 * outcome by local broadcast. Callers build intents with the ACTION_* and EXTRA_* keys.
 * onHandleIntent runs those intents one at a time on the worker thread. ACTION_CANCEL is acted on
 * at once in onStartCommand on the main thread, which flags the service and the loader or expander
 * in use. A successful load or expand stores its result in the static currentPlaylist, which
 * expand and save later read, so they must come after a load or a call to setCurrentPlaylist.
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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * status change is also written to SharedPreferences, so the static readStatus helpers can read it
 * from outside the service.
 */
public class Podcast_1604926998_b42b5a149c_PlaylistManager extends IntentService {
	/**
	 * Status as last set through setStatus; broadcastError and the not-loaded broadcast copy its
	 * name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus				status				= PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by ACTION_CANCEL and read on the worker thread, hence volatile; once
	 * set it stays true for the life of this service instance.
	 */
	private volatile boolean					cancelled;
	/**
	 * Replaced on each load or save; onStartCommand and onDestroy reach it from another thread to
	 * mark it CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader	loadTask;
	private volatile Playlist.PlaylistExpander	expandTask;
	private LocalBroadcastManager				broadcaster;
	/**
	 * Static, so it outlives the service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist						currentPlaylist;

	public Podcast_1604926998_b42b5a149c_PlaylistManager() {
		super("Podcast_1604926998_b42b5a149c_PlaylistManager");
	}

	/**
	 * The max age is set to 0, which turns off the staleness check in loadPlaylist, so any
	 * readable file is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926998_b42b5a149c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the loaded playlist, or null when the file is stale, missing, unreadable, or the
	 * loader reports cancelled or failed; the status set here tells these cases apart.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				if (!(loadTask.isCancelled() || loadTask.isFailed())) {
					// The clock is read before load, so time spent loading does not add to the
					// age; a negative age means the file timestamp is in the future.
					long fileAge = now - loadTask.timestamp;
					// Example: with maxAge 86400000 (one day) and a file 90000000 ms old the check
					// gives STALE and null; with maxAge 0 the file is always used.
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the broadcast in onHandleIntent goes out.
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
	}

	/**
	 * Reads the status that setStatus wrote with commit, so it works from any context and falls
	 * back to UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// Only enum names are ever written under PREF_STATUS, so valueOf gets a known
			// constant.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * An empty or null filename or a null playlist fails at once with ERROR_SAVING and an error
	 * broadcast naming the filename as given.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader is built around the playlist to save; keeping it in loadTask lets
			// onDestroy see it, though onDestroy skips cancelling while the status is SAVING.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask != null) {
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
		}
	}

	/**
	 * Updates memory and preferences together, so broadcast receivers and readStatus callers see
	 * the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * commit writes synchronously, so once setStatus returns, readStatus in another component
	 * already sees the new value.
	 */
	private void saveStatus(String prefKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(prefKey, status.name());
				prefsEdit.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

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
				// stopSelf ends the service once queued work is done.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, but onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day (1000*60*60*24 ms); createLoadIntent
				// always sends 0 instead.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAge);
				// A cancel is checked after loading finishes, so a load that succeeded is still
				// reported as CANCELLED_LOADING and currentPlaylist is left unchanged.
				if (cancelled || (loadTask != null && loadTask.isCancelled())
						|| (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else {
					// The status name tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
					// still LOADING when the loader failed without throwing.
					if (playlist == null) {
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notLoadedIntent);
					} else {
						if (playlist != null) {
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast, so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(loadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist left by the last load or setCurrentPlaylist;
				// without one it reports ERROR_EXPANDING.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = playlist.id;
				// All four string-array resource ids must be supplied; a missing extra gives 0,
				// which is passed on to getStringArray as is.
				int i = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int j = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int k = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int l = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Resources res = null;
				String[] files = null;
				String[] titles = null;
				String[] descriptions = null;
				String[] trackTypes = null;
				// True only when the flag is set and filename is not empty; a null filename still
				// passes here and savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) &&
												intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					res = getResources();
					if (res == null) {
						expandedPlaylist = null;
					} else {
						expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expandTask != null) {
							files = res.getStringArray(i);
							titles = res.getStringArray(j);
							descriptions = res.getStringArray(k);
							trackTypes = res.getStringArray(l);
							expandTask.author = playlist.author;
							expandTask.link = playlist.link;
							expandTask.imageUrl = playlist.imageUrl;
							expandTask.description = playlist.description;
							expandTask.activityClassName = playlist.activityClassName;
							expandedPlaylist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checks the expander itself, since a cancel that arrives during addTracks cancels
				// expandTask rather than being seen in the earlier cancelled check.
				if (expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later
							// ACTION_SAVE writes the expanded form.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(expandedIntent);
						}
						// Saving runs in the same worker call, after the EXPANDED broadcast, so
						// receivers see EXPANDED before SAVING and SAVED.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// currentPlaylist is read when this intent is handled, not when it was sent, so it
				// reflects any load or expand queued before it.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so the file write is not cancelled part way.
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Null until a load or expand succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * The extras for filename and playlist id are added only when they are non-null, so receivers
	 * must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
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
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Action and broadcast names share this prefix, for example ACTION_LOAD ends in
	 * "PlaylistManager.action.LOAD".
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418."
				+ "Podcast_1604926998_b42b5a149c."
				+ "PlaylistManager.";
	}

	public static final String			ACTION_LOAD								= getActionPrefix() + "action.LOAD";
	/**
	 * Extra keys use a shorter, fixed prefix than the action names; senders and receivers must use
	 * these constants rather than build the keys themselves.
	 */
	public static final String			EXTRA_MAX_AGE_MILLISECS					= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.MAX_AGE_MILLISECS";

	public static final String			ACTION_EXPAND							= getActionPrefix()
																						+ "action.EXPAND";
	public static final String			EXTRA_FILES_RES_ID						= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.FILES_RES_ID";
	public static final String			EXTRA_TITLES_RES_ID						= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.TITLES_RES_ID";
	public static final String			EXTRA_DESCRIPTIONS_RES_ID				= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.DESCRIPTIONS_RES_ID";
	public static final String			EXTRA_TRACK_TYPES_RES_ID				= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.TRACK_TYPES_RES_ID";
	public static final String			EXTRA_SAVE_AFTER_EXPANDING				= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.SAVE_AFTER_EXPANDING";
	public static final String			ACTION_SAVE								= getActionPrefix()
																						+ "action.SAVE";
	public static final String			ACTION_CANCEL							= getActionPrefix()
																						+ "action.CANCEL";
	public static final String			EXTRA_FILENAME							= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.FILENAME";
	public static final String			BROADCAST_PLAYLIST_NOT_LOADED			= getActionPrefix()
																						+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String			BROADCAST_PLAYLIST_LOADED				= getActionPrefix()
																						+ "broadcast.PLAYLIST_LOADED";
	public static final String			BROADCAST_PLAYLIST_EXPANDED				= getActionPrefix()
																						+ "broadcast.PLAYLIST_EXPANDED";
	public static final String			BROADCAST_PLAYLIST_SAVED				= getActionPrefix()
																						+ "broadcast.PLAYLIST_SAVED";
	public static final String			BROADCAST_ERROR							= getActionPrefix()
																						+ "broadcast.ERROR";
	public static final String			EXTRA_PLAYLIST_ID						= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.PLAYLIST_ID";
	public static final String			EXTRA_STATUS							= "com.mivorio.dev468896.app500418.PlaylistManager."
																						+ "extra.STATUS";
	/**
	 * The action prefix without its final dot, i.e.
	 * "com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager".
	 */
	private static final String			PREFS_NAME								= getActionPrefix().substring(0,
																						getActionPrefix().length() - 1);
	private static final String			PREF_STATUS								= "STATUS";
}
