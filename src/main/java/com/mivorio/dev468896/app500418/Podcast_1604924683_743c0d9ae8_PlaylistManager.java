/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist from a file, EXPAND rebuilds the current playlist with tracks taken from string-array
 * resources and can then save it, and SAVE writes the current playlist to a file. Each outcome is
 * reported as a local broadcast. Every status change is also written to a private
 * SharedPreferences file, so the static query helpers work even when no service instance exists.
 * The playlist that EXPAND and SAVE work on is the static currentPlaylist, so a LOAD or
 * setCurrentPlaylist call must come first. CANCEL is handled in onStartCommand on the main thread
 * and sets flags that the worker thread checks between steps.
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

public class Podcast_1604924683_743c0d9ae8_PlaylistManager extends IntentService {
	private static final String PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.";
	/**
	 * Extras use a shorter prefix than actions and broadcasts, so the extra keys read by receivers
	 * do not include the class segment.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	/**
	 * This preferences file holds only the STATUS key; setStatus writes it and readStatus reads
	 * it.
	 */
	private static final String PREFS_FILE = "com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String STATUS = "STATUS";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int before widening; it is used only when
	 * a LOAD intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 24 hours

	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives each service instance and is visible to the static accessors; it is
	 * replaced only after a successful load or expand.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the persisted status; broadcastError and the NOT_LOADED broadcast send
	 * this value, and onDestroy reads it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * replaces these on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistBuilder;

	/**
	 * Never cleared, so once set, every later LOAD or EXPAND handled by this instance ends as
	 * cancelled.
	 */
	private volatile boolean cancelled;

	public Podcast_1604924683_743c0d9ae8_PlaylistManager() {
		super("Podcast_1604924683_743c0d9ae8_PlaylistManager");
	}

	static Intent createLoadIntent(Context inst, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, inst, Podcast_1604924683_743c0d9ae8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// We explicitly pass in 0 for the max age so that LOAD always succeeds if it finds playlist, even if it is very old
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

		return intent;
	}

	/**
	 * Returns null unless the file loads and is young enough. Status becomes NOT_FOUND,
	 * ERROR_LOADING or STALE for those cases, and stays LOADING when the loader reports cancelled
	 * or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist p = null;

		// A new loader is created for each call and kept in the field so that onStartCommand and
		// onDestroy can mark it cancelled mid-load.
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Taken before load() so the time spent opening does not count toward the age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);

				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					return p;
				}

				// Only return playlist if it is new enough
				long age = now - playlistStore.timestamp;
				// With a 24 h limit, a file saved 25 h ago gives an age of 90,000,000 >
				// 86,400,000, so it is STALE. A timestamp in the future gives a negative age,
				// which is also stale. A limit of 0 or less accepts any age.
				if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
					p = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					AudioService.onPlaylistLoaded(p);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	/**
	 * If no status has been saved, this returns UNKNOWN. valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status rather than the instance field, so callers without a
	 * service reference can ask whether work is in progress.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader that is mid-save is left running so that the file write can finish. A pending or
	 * running expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		// Cancel the running task
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The LOAD and EXPAND branches each end in exactly one broadcast. The SAVE branch, and an
	 * EXPAND with a save requested, also broadcast through savePlaylist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is persisted before the filename is validated, so isLoadingOrExpanding is
				// true from the start of the job.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// Do we have parameters to go on?
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Load from file
				Playlist p = loadPlaylist(filename, maxAgeMillisecs);
				// Bail if cancelled
				if (cancelled
						|| (playlistStore != null && playlistStore.isCancelled())
						|| (playlistBuilder != null && playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// If no playlist, we leave the current one in place and broadcast that none was loaded
				if (p == null) {
					// The status extra carries whatever loadPlaylist left, for example STALE or
					// NOT_FOUND, or LOADING after a failed load that did not throw.
					Intent _intent = new Intent();
					_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					_intent.addCategory(Intent.CATEGORY_DEFAULT);
					_intent.putExtra(EXTRA_STATUS, status.name());
					_intent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(_intent);
					return;
				}

				if (p != null) {
					Intent _intent = new Intent();
					_intent.setAction(BROADCAST_PLAYLIST_LOADED);
					_intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so that receivers calling getCurrentPlaylist see
					// the new playlist.
					Podcast_1604924683_743c0d9ae8_PlaylistManager.currentPlaylist = p;
					_intent.putExtra(EXTRA_FILENAME, filename);
					_intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
					broadcastManager.sendBroadcast(_intent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist basePlaylist = currentPlaylist;
				String playlistId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				boolean saveAfterExpanding = false;

				// The extras are read only when there is a base playlist. Any absent resource id
				// stays 0.
				if (basePlaylist != null) {
					playlistId = basePlaylist.id;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so a save can still be requested;
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
				}

				// Do we have parameters to go on?
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				Playlist p = null;
				// A cancelled expansion reports itself and then falls through to the checks below
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					Resources r = getResources();
					if (r != null) {
						// Create the new playlist
						playlistBuilder = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
						if (playlistBuilder != null) {
							// An id left at 0 is not a valid resource, so getStringArray throws
							// Resources.NotFoundException, which nothing here catches.
							String[] files = r.getStringArray(filesResId);
							String[] titles = r.getStringArray(titlesResId);
							String[] descriptions = r.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);

							// Copy the metadata over
							playlistBuilder.author = basePlaylist.author;
							playlistBuilder.description = basePlaylist.description;
							playlistBuilder.imageUrl = basePlaylist.imageUrl;
							playlistBuilder.link = basePlaylist.link;
							playlistBuilder.activityClassName = basePlaylist.activityClassName;

							p = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Bail if cancelled
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				// On success, notify the AudioService, broadcast the expanded playlist and save it if asked to
				if (p != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the base playlist here, while currentPlaylist and the
					// broadcast use the expanded one.
					AudioService.onPlaylistExpanded(basePlaylist);

					if (p != null) {
						Intent _intent = new Intent();
						_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						_intent.addCategory(Intent.CATEGORY_DEFAULT);
						Podcast_1604924683_743c0d9ae8_PlaylistManager.currentPlaylist = p;
						_intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
						broadcastManager.sendBroadcast(_intent);
					}
					// The save runs on this same worker thread, so the status moves from EXPANDED
					// to SAVING, then to SAVED or ERROR_SAVING, before the next intent is handled.
					if (saveAfterExpanding) {
						savePlaylist(p, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or an empty filename makes savePlaylist report
				// ERROR_SAVING.
				Playlist p = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so CANCEL takes effect while
	 * another job is still running. The CANCEL intent is still passed to super and later reaches
	 * onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Updates memory and preferences together so that broadcasts and readStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Any rejected argument or IOException ends in ERROR_SAVING plus an error broadcast; only a
	 * completed save returns early with SAVED.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(p);
			if (playlistStore == null) {
				return;
			}
			try {
				if (false) {
					throw new IOException();
				}
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return; // Otherwise fall through to default error handling after exception
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The status extra is always present; filename and playlist id are added only when non-null,
	 * so receivers must handle their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent _intent = new Intent();
		_intent.setAction(BROADCAST_ERROR);
		_intent.addCategory(Intent.CATEGORY_DEFAULT);
		_intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			_intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			_intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(_intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent _intent = new Intent();
		_intent.setAction(BROADCAST_PLAYLIST_SAVED);
		_intent.addCategory(Intent.CATEGORY_DEFAULT);
		_intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(_intent);
	}
}
