/*
 * Runs playlist work on a background queue: loading a saved playlist file, expanding the current
 * playlist with tracks from string-array resources, and saving it to a file. onHandleIntent
 * dispatches each intent by action, records progress with setStatus and reports the outcome by
 * local broadcast. The status goes both to a field and to shared preferences, so other components
 * can poll it through readStatus. A loaded or expanded playlist is published in a static field
 * that expand and save read, so one must be loaded first. Cancel requests skip the queue in
 * onStartCommand and flag the running loader or expander.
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

public class Podcast_1604924479_855705db24_PlaylistManager extends IntentService {

	/**
	 * Request actions; they are private, so intents for them are built inside this class, as
	 * createLoadIntent does for LOAD.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.action.CANCEL";

	/**
	 * Outcomes are sent through LocalBroadcastManager, so only receivers in this process that
	 * register for these actions get them.
	 */
	public static final String BCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.ERROR";

	/**
	 * In outgoing broadcasts STATUS carries a PlaylistStatus name and PLAYLIST_ID the playlist's
	 * id; the other keys are read from incoming requests.
	 */
	protected static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	protected static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	protected static final String EXTRA_FILES_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file that holds the persisted status under the key STATUS.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager";

	/**
	 * One playlist shared by every instance in the process; successful load and expand broadcasts
	 * and setCurrentPlaylist set it, and EXPAND and SAVE read it.
	 */
	private static Playlist sCurrentPlaylist = null;

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile boolean cancelled;
	/**
	 * Set in onCreate, which runs before any intent is handled, so every broadcast helper can rely
	 * on it.
	 */
	private LocalBroadcastManager broadcaster;

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Podcast_1604924479_855705db24_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the freshness check in loadPlaylist, so a load started here
		// accepts a file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If we're saving the playlist, then don't cancel the loader. Just let
		// the service be killed naturally.
		if (mStatus != PlaylistStatus.SAVING && loadTask != null
				&& (loadTask.isPending() || loadTask.isRunning())) {
			// The loader is cancelled by setting its state directly, while the expander has its
			// own cancel method.
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expandTask != null
				&& (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	public Podcast_1604924479_855705db24_PlaylistManager() {
		super("Podcast_1604924479_855705db24_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 86,400,000 ms, which is 24 h × 3,600 s × 1,000
				// ms, or one day.
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);

				Playlist playlist = null;
				// A null or empty file name fails at once with ERROR_LOADING, and no loader is
				// created.
				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Checked after loadPlaylist returns because a cancel can arrive from
				// onStartCommand while the loader runs; the cancelled flag also catches a cancel
				// that came before this request started.
				if (cancelled
						|| (loadTask != null && loadTask
								.isCancelled())
						|| (expandTask != null && expandTask
								.isCancelled())) {
					// If loading or expanding was cancelled, then terminate
					// here.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					broadcastLoaded(filename, playlist);
				} else {
					// The playlist is null when the file was missing, stale, cancelled or
					// unreadable; the broadcast carries the status loadPlaylist left, such as
					// NOT_FOUND or STALE.
					broadcastNotLoaded(filename);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist working = null;
				// Expansion starts from the playlist published by an earlier load; with none, it
				// fails with ERROR_EXPANDING and an error broadcast carrying neither a file name
				// nor an id.
				Playlist playlist = sCurrentPlaylist;

				if (playlist != null) {
					String playlistId = playlist.id;
					// Each resource id defaults to 0, so callers must supply all four array ids;
					// the four arrays go to addTracks together.
					final int fileResId = intent.getIntExtra(
							EXTRA_FILES_RESID, 0);
					final int titleResId = intent.getIntExtra(
							EXTRA_TITLES_RESID, 0);
					final int descrResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RESID, 0);
					final int typeResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RESID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs the SAVE_AFTER_EXPANDING extra and a name other
					// than the empty string; a null name passes here, but savePlaylist then
					// reports ERROR_SAVING.
					boolean doSave = !"".equals(filename) !=false && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
									false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expandTask = new Playlist.PlaylistExpander(playlist.id,
									playlist.title);
							if (expandTask != null) {
								String[] fileUrls = res
										.getStringArray(fileResId);
								String[] titles = res
										.getStringArray(titleResId);
								String[] descriptions = res
										.getStringArray(descrResId);
								String[] types = res
										.getStringArray(typeResId);
								// Copies the current playlist's metadata so the built playlist
								// keeps its author, image, description and activity class.
								expandTask.author = playlist.author;
								expandTask.imageUrl = playlist.imageUrl;
								expandTask.description = playlist.description;
								expandTask.activityClassName = playlist.activityClassName;
								working = expandTask.addTracks(fileUrls, titles, descriptions, types).build();
							}
						}
					}
					// A cancel that arrived during addTracks or build takes priority over a
					// result; otherwise any non-null result counts as expanded.
					if (expandTask != null
							&& expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (working != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						// broadcastExpanded publishes working as the current playlist before
						// sending, so the save below and any later requests use the expanded list.
						broadcastExpanded(working);
						if (doSave) {
							savePlaylist(working, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whichever playlist is current at this moment; with no playlist or no file
				// name, savePlaylist reports ERROR_SAVING.
				Playlist playlist = sCurrentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}

	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a task the worker
	 * thread is still running; the cancel intent still goes to super and later reaches
	 * onHandleIntent, which ignores it.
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
				// Stopping the service leads to onDestroy, which again cancels any task still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reads the file with a new PlaylistLoader, kept in loadTask so it can be cancelled, and
	 * returns the playlist only when it is fresh; every other outcome returns null and leaves the
	 * reason in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loadTask = new Playlist.PlaylistLoader();

		if (loadTask != null) {
			try {

				long playlistTimestamp;
				// The clock is read before load, so time spent loading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);

				if (loadTask.isCancelled() || loadTask.isFailed()) {
					// Cancelled or failed; there's nothing to load.
				} else {
					playlistTimestamp = loadTask.timestamp;
					long fileAgeMillisecs = now - playlistTimestamp;
					// A max age of 0 or less accepts any file; otherwise the age must lie between
					// 0 and the limit. With now 1,000, timestamp 400 and limit 500, the age is
					// 600, so the result is STALE; a timestamp later than now gives a negative age
					// and is also STALE.
					if (maxAgeMillisecs <= 0
							|| (fileAgeMillisecs >= 0 && fileAgeMillisecs <= maxAgeMillisecs)) {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told of the playlist after the status is set to
						// FRESH and before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is caught before IOException because it is a subclass of
				// it; a missing file gets NOT_FOUND, and any other read error gets ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * The common start of every action and broadcast name above, which callers can use to match
	 * them.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.";
	}

	/**
	 * Status SAVING is set first, which also keeps onDestroy from cancelling loadTask while the
	 * save runs. Success sends SAVED and returns early; a null playlist, a null or empty name, or
	 * an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Save only if there is a playlist and a file name
		if (playlist != null
				&& (filename != null && !"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask == null) {
				return;
			}
			try {
				loadTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	private void setStatus(final PlaylistStatus playlistStatus) {
		mStatus = playlistStatus;
		// commit() writes synchronously, so readStatus in other components sees the new value
		// before any broadcast that follows.
		saveStatus("STATUS", playlistStatus);
	}

	/**
	 * Falls back to UNKNOWN when the key is absent; a stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				playlistStatus = PlaylistStatus.valueOf(prefs.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}

	/**
	 * These helpers read the persisted status, so they reflect the last setStatus from any
	 * instance of this service, even after it has stopped.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Stores the enum's name so that readStatus can turn it back into a constant with valueOf.
	 */
	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(BCAST_PLAYLIST_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Published before sending, so a receiver that calls getCurrentPlaylist sees this
			// playlist.
			sCurrentPlaylist = playlist;

			localIntent.putExtra(EXTRA_FILENAME, filename);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	private void broadcastNotLoaded(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries mStatus, so the status must be set before this broadcast, as loadPlaylist does.
		localIntent.putExtra(EXTRA_STATUS, mStatus.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(BCAST_PLAYLIST_EXPANDED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sCurrentPlaylist = playlist;
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

	/**
	 * The file name and id are added only when non-null, so receivers must allow either extra to
	 * be absent; the status comes from mStatus, which callers set just before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(localIntent);
	}

}
