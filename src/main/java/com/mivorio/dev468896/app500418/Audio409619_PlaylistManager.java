/*
 * Runs playlist loading, expanding and saving as queued jobs on the IntentService worker thread,
 * and reports each outcome through local broadcasts and a status kept in SharedPreferences.
 * onHandleIntent dispatches on the action. LOAD reads a file through PlaylistLoader and keeps the
 * result in the static currentPlaylist. EXPAND builds a new playlist from that one plus four
 * resource string arrays, and can chain a save. SAVE writes currentPlaylist to a file. Every
 * status change goes through setStatus, so the static helpers can read it without the service. A
 * cancel intent is handled in onStartCommand, ahead of the queue.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409619_PlaylistManager extends IntentService {
	/**
	 * Assigned in onCreate; every broadcast helper relies on it, so they only work after onCreate
	 * has run.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent replaces it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set by a cancel intent in onStartCommand. LOAD checks it after loading, and EXPAND checks it
	 * before building.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the value last written to preferences. Error and not-loaded broadcasts send its name
	 * as the status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// currently loaded (or expanded) Playlist is stored statically in this class
	private static Playlist currentPlaylist;

	/**
	 * Action and broadcast names all start with the string returned by getActionPrefix, so a
	 * receiver can match on that prefix.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.action.LOAD";

	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.action.CANCEL";

	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.action.SAVE";

	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.action.EXPAND";

	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED= "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String ACTION_BROADCAST_ERROR= "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.broadcast.ERROR";

	private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Name of the preferences file. STATUS_PREFS_KEY_STATUS is the only key written into it.
	 */
	private static final String STATUS_PREFS_KEY = "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager";

	private static final String STATUS_PREFS_KEY_STATUS = "STATUS";

	/**
	 * One day: 1000 × 60 × 60 × 24 = 86,400,000 ms. It applies when a LOAD intent carries no
	 * max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L;

	public Audio409619_PlaylistManager() {
		super("Audio409619_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file loaded through this
	 * intent is accepted however old its timestamp is.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audio409619_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null unless the loader finished without cancel or failure and the file is fresh
	 * enough. A null result leaves the status at STALE, NOT_FOUND or ERROR_LOADING, or at the
	 * caller's LOADING when the loader reports cancelled or failed.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the header is read. Staleness is this time minus
				// loader.timestamp. A negative value also counts as stale. Example: max age
				// 86,400,000 and staleness 90,000,000 gives STALE, and the method returns null.
				final long needsLoadingAt = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long staleness = needsLoadingAt - loader.timestamp;
					if (maxAgeMilliSecs > 0L && (staleness < 0L || staleness > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent stores currentPlaylist and
						// sends the loaded broadcast.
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
	 * Returns UNKNOWN when no status was ever written. It reads the same file that saveStatus
	 * writes, so any ContextWrapper can call it.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences pref = context.getSharedPreferences(STATUS_PREFS_KEY, Context.MODE_PRIVATE);
		if (pref != null && pref.contains(STATUS_PREFS_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(
					pref.getString(STATUS_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409619.PlaylistManager.";
	}

	/**
	 * Replaces the static playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves only when the playlist is non-null and the filename is non-empty. Any other input, or
	 * an IOException, ends as ERROR_SAVING with an error broadcast carrying the filename. Success
	 * ends as SAVED with a saved broadcast.
	 */
	private void savePlaylist(final Playlist playlistToSave, final String filename) {
		boolean saved = false;
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				saved = true;
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Writes the field and the preferences together, so the instance status and the static queries
	 * agree.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREFS_KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so readStatus sees the new value once this
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * The status extra carries the current status, so a receiver can tell which step failed. A
	 * null filename or id is left out of the intent.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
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

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status, so callers need no reference to the running service.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Skipped while SAVING, so the loader that savePlaylist is using is not marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before any work, so isLoadingOrExpanding reports true for the
				// whole read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives one day. An extra of 0, as createLoadIntent sets, disables
				// the age check.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist newPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancel ends as
					// CANCELLED_LOADING even if a playlist came back.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								final Intent broadcast = new Intent();
								broadcast.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = newPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							// A null result without a cancel carries the status loadPlaylist left,
							// for example STALE or NOT_FOUND.
							final Intent broadcast = new Intent();
							broadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name() );
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static playlist, so it needs an earlier LOAD or
				// setCurrentPlaylist. A null playlist ends as ERROR_EXPANDING with neither
				// filename nor id.
				final Playlist newPlaylist = currentPlaylist;
				if (newPlaylist != null) {
					Playlist expandedPlaylist = null;
					final String playlistId = newPlaylist.id;
					// Resource ids default to 0 when the intent lacks them.
					final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test. With the save flag set,
					// savePlaylist then reports ERROR_SAVING.
					final boolean shouldSave = !"".equals(saveFileName)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false );
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, newPlaylist.id);
						return;
					} else if (newPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander copies id, title and the other metadata fields from the
							// source playlist, then takes tracks from the four resource arrays.
							expander = new Playlist.PlaylistExpander(newPlaylist.id, newPlaylist.title);
							if (expander != null) {
								final String[] files = res.getStringArray(filesArrayId);
								final String[] titles = res.getStringArray(titlesArrayId);
								final String[] descs = res.getStringArray(descsArrayId);
								final String[] types = res.getStringArray(typesArrayId);
								final Playlist.PlaylistExpander playlistExpander = expander;
								playlistExpander.description = newPlaylist.description;
								playlistExpander.imageUrl = newPlaylist.imageUrl;
								playlistExpander.author = newPlaylist.author;
								playlistExpander.link = newPlaylist.link;
								playlistExpander.activityClassName = newPlaylist.activityClassName;
								expandedPlaylist = playlistExpander.addTracks(files, titles, descs, types).build();
							}
						}
					}
					// As in LOAD, a cancel wins over a built result.
					if (expander != null && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before currentPlaylist is replaced and the expanded
						// broadcast is sent.
						AudioService.onPlaylistExpanded(newPlaylist);
						if (expandedPlaylist != null) {
							// on success, update static instance and broadcast intent
							final Intent broadcast = new Intent();
							broadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// The save runs in the same job after the expanded broadcast, so the
						// status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (shouldSave) {
							savePlaylist(expandedPlaylist, saveFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds. When it is null, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// nothing to do here, cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued. The intent can be null, so the
		// action is read defensively.
		final String action = intent == null ? null : intent.getAction();
		// Cancel acts at once instead of waiting behind queued jobs. It marks the loader and
		// expander, then stops the service. super still queues the intent, and onHandleIntent
		// ignores it.
		if (ACTION_CANCEL.equals(action)) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
