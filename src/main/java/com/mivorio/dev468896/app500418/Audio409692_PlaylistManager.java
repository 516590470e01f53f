/*
 * A background intent service that loads, expands and saves a Playlist on its worker thread and
 * reports each outcome through local broadcasts. onHandleIntent takes intents one at a time and
 * dispatches on the action. The expand and save paths work on the static current playlist, which
 * successful loads and expands replace. Every step goes through setStatus, which keeps the status
 * in a field and also writes it to private shared preferences, so readStatus and the is… helpers
 * can check progress without a service instance. Cancel is handled on the main thread in
 * onStartCommand: it sets a flag and cancels the live loader or expander, and onHandleIntent
 * checks both after its work.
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

public class Audio409692_PlaylistManager extends IntentService {
	/**
	 * Intent actions dispatched by onHandleIntent and onStartCommand; only the load action has a
	 * factory method here.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.action.EXPAND";

	/**
	 * Actions for the local broadcasts; error and not-loaded broadcasts carry the status name in
	 * EXTRA_STATUS.
	 */
	private static final String BCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	/**
	 * Playlist shared with callers through getCurrentPlaylist; the expand and save actions read
	 * it, so a load or setCurrentPlaylist has to come first.
	 */
	private static Playlist sCurrentPlaylist;
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
	 * replaces and runs these tasks on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private LocalBroadcastManager broadcaster;

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audio409692_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L); // 0 = don't check age, load cached file regardless
		return intent;
	}


	public Audio409692_PlaylistManager() {
		super("Audio409692_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this, so it must be set before any intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel the load task
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Cancel the expand task
		if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Set only by a cancel intent and never cleared, so later loads and expands on this instance
	 * report cancelled.
	 */
	private volatile boolean cancelled;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here on the calling thread because onHandleIntent would only see
			// it after the work queued ahead of it had finished.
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
		// The intent, cancel included, is still passed on to the queue; onHandleIntent does
		// nothing for the cancel action.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Mirrored to shared preferences by setStatus; broadcasts read this field for their status
	 * extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader reports
	 * cancelled or failed. A maxAgeMillis of 0 turns off the age check.
	 */
	private Playlist loadPlaylistFile(String fname, long maxAgeMillis) {
		Playlist playlist = null;
		// Kept in the field before loading so that a cancel arriving during load can reach it.
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// The time is taken before load, so the age is measured from when loading began.
				long now = System.currentTimeMillis();
				loadTask.load(this, fname);
				// A cancelled or failed loader builds nothing; onHandleIntent reports the cancel.
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					long ageMillis = now - loadTask.timestamp;
					// Example with a 24 h limit: a timestamp 90,000,000 ms old exceeds 86,400,000
					// and counts as stale. A timestamp ahead of now gives a negative age, which
					// also counts as stale.
					if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
						// Playlist file is stale
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service gets the playlist here, before any loaded broadcast is
						// sent.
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
	}	@Override
	protected void onHandleIntent(Intent intent) {
		// The load, expand and save branches set status first, so readers of the stored status see
		// the work in progress.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the default is 86,400,000 ms (24 h). This fits in an
				// int. createLoadIntent always sets 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE,
						24 * 60 * 60 * 1000);
				// A missing or empty filename is reported as a load error without creating a
				// loader, so loadTask keeps any earlier task.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylistFile(filename, maxAge);
					// Checked after loading, so a cancel overrides even a successfully loaded
					// playlist, although the audio service has already been told of it.
					if (cancelled || (loadTask != null && loadTask.isCancelled())
							|| (expandTask != null && expandTask
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// Null covers stale, not found and read errors; the status name set by
						// loadPlaylistFile tells receivers which one.
						if (playlist == null) {
							Intent bcint = new Intent();
							bcint.setAction(BCAST_PLAYLIST_NOT_LOADED);
							bcint.addCategory(Intent.CATEGORY_DEFAULT);

							bcint.putExtra(EXTRA_STATUS, status
									.name());
							bcint.putExtra(EXTRA_FILENAME,
									filename);
							broadcaster.sendBroadcast(bcint);
						} else {
							if (playlist != null) {
								final Intent bcint = new Intent();
								bcint.setAction(BCAST_PLAYLIST_LOADED);
								bcint.addCategory(Intent.CATEGORY_DEFAULT);
								// The loaded playlist becomes current only on this path.
								sCurrentPlaylist = playlist;
								bcint.putExtra(EXTRA_FILENAME, filename);
								bcint.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								broadcaster.sendBroadcast(bcint);
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist _playlist;
				// Expansion needs a current playlist from an earlier load or setCurrentPlaylist;
				// without one it fails at once.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = currentPlaylist.id;
				// A missing resource id extra gives 0, and getStringArray throws
				// Resources.NotFoundException for that id.
				int filesResId = intent.getIntExtra(
						"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
						0);
				int titlesResId = intent.getIntExtra(
						"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
						0);
				int descsResId = intent
						.getIntExtra(
								"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								0);
				int trackTypesResId = intent
						.getIntExtra(
								"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								0);
				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				boolean savePlaylist = false;
				// A null filename passes this check, so a save can still be requested;
				// savePlaylist then rejects the null name and broadcasts a save error.
				if (!"".equals(filename)) {
					savePlaylist = intent.getBooleanExtra(
							"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else {
					if (currentPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field before tracks are added so a cancel can reach it;
							// it starts from the current playlist's id and title.
							expandTask = new Playlist.PlaylistExpander(
									currentPlaylist.id, currentPlaylist.title);
							if (expandTask != null) {
								String[] trackFiles = res
										.getStringArray(filesResId);
								String[] trackTitles = res
										.getStringArray(titlesResId);
								String[] shortDescriptions = res
										.getStringArray(descsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								expandTask.activityClassName = currentPlaylist.activityClassName;
								playlist = expandTask.addTracks(
										trackFiles, trackTitles,
										shortDescriptions, trackTypes)
										.build();
							}
						}
					}
				}
				// A cancelled expander wins over any playlist it built; a null result without a
				// cancel is an expand error.
				if (expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					_playlist = playlist;

					AudioService.onPlaylistExpanded(currentPlaylist);
					if (_playlist != null) {
						final Intent bcint = new Intent();
						bcint.setAction(BCAST_PLAYLIST_EXPANDED);
						bcint.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the current one, so a later save intent
						// writes the expanded version.
						sCurrentPlaylist = playlist;
						bcint.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);
						broadcaster.sendBroadcast(bcint);
					}
					// Saving reuses loadTask and moves status on from EXPANDED to SAVED or
					// ERROR_SAVING.
					if (savePlaylist) {
						savePlaylist(playlist, filename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String playlistFileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; if none was loaded or set, savePlaylist
				// reports a save error.
				savePlaylist(sCurrentPlaylist, playlistFileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}	private void savePlaylist(Playlist playlist, String fname) {
		// Success means save returned without an IOException. A null playlist, a null or empty
		// name, or an I/O failure ends in ERROR_SAVING and an error broadcast.
		boolean ok = false;
		if (playlist != null && fname != null && !"".equals(fname)) {
			setStatus(PlaylistStatus.SAVING);
			// The save loader is kept in loadTask, which is why onDestroy leaves it alone while
			// the status is SAVING.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask != null) {
				try {
					loadTask.save(this, fname);
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (ok) {
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fname);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fname, null);
		}
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit writes synchronously, so the stored status already matches by the time the
		// following broadcast goes out.
		putStatusPref("STATUS", newStatus);
	}

	private void broadcastSaved(String fname) {
		final Intent bcint = new Intent();
		bcint.setAction(BCAST_PLAYLIST_SAVED);
		bcint.addCategory(Intent.CATEGORY_DEFAULT);
		bcint.putExtra(EXTRA_FILENAME, fname);
		broadcaster.sendBroadcast(bcint);
	}

	/**
	 * Also used as the preferences file name; readStatus rebuilds it from getActionPrefix by
	 * dropping the trailing dot.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409692.PlaylistManager";

	private void putStatusPref(String prefName, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(prefName, value.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent bcint = new Intent();
		bcint.setAction(BCAST_ERROR);
		bcint.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers set it before calling this method.
		bcint.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcint.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
			bcint.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(bcint);
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	public static String getActionPrefix() {
		return PREFS_NAME + ".";
	}

	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Dropping the last character undoes the dot added by getActionPrefix, giving PREFS_NAME,
		// the file that setStatus writes.
		SharedPreferences prefs = wrapper.getSharedPreferences(
				getActionPrefix().substring(0, getActionPrefix().length() - 1),
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// The value is a name written by putStatusPref; a name the enum lacks would make
			// valueOf throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * These read the stored status, not the field, so a status from an ended run stays visible
	 * until the next setStatus.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
}
