/*
 * Background service that loads, expands and saves one shared playlist, which it keeps in the
 * static sCurrentPlaylist field. Callers start it with LOAD, EXPAND, SAVE or CANCEL intents.
 * onHandleIntent runs the first three one at a time on the worker thread, while CANCEL is caught
 * earlier in onStartCommand so it can flag loader and expander tasks that are already running.
 * Every state change goes through setStatus, which stores the status in a field and in shared
 * preferences so the static helpers can read it from other components. Results go out as local
 * broadcasts carrying the status name, the filename or the playlist id.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * 
 * <p>
 * An intent service that provides basic functionality for load, expand and save
 * a playlist. Currently it is used to handle only one playlist at a time, the
 * current playlist.
 */
public class Podcast_1604923732_774982b201_PlaylistManager extends IntentService {

	// constants ------------------------------------------------------------

	public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.action.LOAD";
	/**
	 * getActionPrefix returns the common prefix of these actions and of the broadcast actions sent
	 * below.
	 */
	public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.action.CANCEL";

	/**
	 * Extra keys use a shorter prefix than the actions, so senders and receivers must use these
	 * exact strings.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	// constants ------------------------------------------------------------

	// static variables -----------------------------------------------------

	private static Playlist sCurrentPlaylist;

	// static variables -----------------------------------------------------

	// instance variables ---------------------------------------------------

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand reads these on the main thread while onHandleIntent writes
	 * them on the worker thread. loadTask is reused for saving, so after a save it holds the
	 * saving loader.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set by CANCEL in onStartCommand. Nothing in this class clears it, so it stays true for the
	 * rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Created in onCreate; every broadcast helper relies on it being set.
	 */
	private LocalBroadcastManager broadcaster;

	// instance variables ---------------------------------------------------

	// constructors ---------------------------------------------------------

	public Podcast_1604923732_774982b201_PlaylistManager() {
		// The IntentService uses this name for its worker thread.
		super("Podcast_1604923732_774982b201_PlaylistManager");
	}

	// constructors ---------------------------------------------------------

	// static methods -------------------------------------------------------

	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 makes loadPlaylist accept a stored playlist of any age. Without this
		// extra, onHandleIntent would use its one-day default.
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604923732_774982b201_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.";
	}

	/**
	 * Returns the status last written by saveStatus, or UNKNOWN when none is stored. valueOf
	 * throws if the stored string matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			value = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return value;
	}

	/**
	 * The field is static, so every caller shares it. Successful LOAD and EXPAND runs replace it.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}

	// static methods -------------------------------------------------------

	// event handlers -------------------------------------------------------

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive here one at a time on the worker thread, in the order they were started.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max-age extra defaults to 86400000 ms, which is one day.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				Playlist playlist = null;
				// An absent or empty filename fails at once without touching storage.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after the load returns. A cancelled run therefore
					// reports CANCELLED_LOADING even when a playlist was read.
					if (cancelled || (loadTask != null && loadTask.isCancelled())
						|| (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent successIntent = new Intent();
							successIntent
								.setAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_LOADED");
							successIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist becomes the shared current playlist before
							// receivers are told.
							sCurrentPlaylist = playlist;
							successIntent.putExtra(EXTRA_FILENAME, filename);
							successIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcaster.sendBroadcast(successIntent);
						}
					} else {
						// The playlist is null here when the load found a stale, missing or
						// unreadable file. The status left by loadPlaylist, for example NOT_FOUND
						// or STALE, travels in the broadcast.
						Intent failIntent = new Intent();
						failIntent
							.setAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						failIntent.addCategory(Intent.CATEGORY_DEFAULT);
						failIntent.putExtra(EXTRA_STATUS, status.name());
						failIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(failIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the current playlist. With none loaded, control falls through
				// to ERROR_EXPANDING.
				Playlist source = sCurrentPlaylist;
				Playlist playlist = null;
				String playlistId = null;
				String filename = null;
				boolean saveAfterExpanding = false;
				if (source != null) {
					playlistId = source.id;
					// Four string-array resource ids supply the track data. A missing extra yields
					// 0, which getStringArray rejects by throwing Resources.NotFoundException.
					int filesRid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsRid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesRid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs the flag and a filename that is not empty. A
					// null filename passes this test and then fails inside savePlaylist with
					// ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else {
						if (source != null) {
							Resources res = getResources();
							if (res != null) {
								// The expander starts from the source id and title and copies the
								// source's metadata fields. Tracks are then added and build
								// produces the new playlist.
								expandTask = new Playlist.PlaylistExpander(source.id, source.title);
								if (expandTask != null) {
									String[] catIds = res.getStringArray(filesRid);
									String[] catNames = res.getStringArray(titlesRid);
									String[] catDescriptions = res.getStringArray(descriptionsRid);
									String[] catIcons = res.getStringArray(trackTypesRid);
									expandTask.author = source.author;
									expandTask.link = source.link;
									expandTask.description = source.description;
									expandTask.imageUrl = source.imageUrl;
									expandTask.activityClassName = source.activityClassName;
									playlist = expandTask.addTracks(catIds, catNames, catDescriptions, catIcons).build();
								}
							}
						}
					}
				}
				// An expander cancelled during addTracks or build reports CANCELLED_EXPANDING
				// instead of success.
				if (source != null && expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the source playlist, not the expanded one.
					AudioService.onPlaylistExpanded(source);
					if (playlist != null) {
						Intent successIntent = new Intent();
						successIntent
							.setAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						successIntent.addCategory(Intent.CATEGORY_DEFAULT);
						sCurrentPlaylist = playlist;
						successIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcaster.sendBroadcast(successIntent);
					}
					// The save runs after the EXPANDED broadcast, so the status moves on from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Writes whatever playlist is current; when there is none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(sCurrentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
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
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
			// reaches running tasks at once instead of waiting behind them.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loadTask != null) {
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				// stopSelf asks the service to stop, which leads to onDestroy cancelling tasks
				// that are still active.
				stopSelf();
			}
		}
		// The intent is still queued, so a CANCEL later reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a load or an expansion is cancelled on
		// destroy.
		boolean savingSomePlaylist = status == PlaylistStatus.SAVING;
		if (savingSomePlaylist == false
				&& loadTask != null
				&& (loadTask.isRunning() || loadTask.isPending())) {
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expandTask != null
				&& (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	// event handlers -------------------------------------------------------

	// utility methods ------------------------------------------------------

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// The time is taken before loading, so the age measures how old the stored
				// timestamp was when the load began.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				// A cancelled or failed load returns null and leaves the status at LOADING.
				if (!loadTask.isCancelled() && !loadTask.isFailed()) {
					long age = now - loadTask.timestamp;
					// A max age of 0 or less accepts any age. Otherwise the age must lie in
					// 0..max, so a timestamp in the future counts as stale. For example, with a
					// max of 86400000 and a file saved 90000000 ms ago, the result is STALE and a
					// null playlist.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist source, String filename) {
		if (source == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Saving wraps the source in a loader and stores it in loadTask, so onDestroy sees it.
			loadTask = new Playlist.PlaylistLoader(source);
			if (loadTask != null) {
				try {
					loadTask.save(this, filename);
					// Success returns early, while an IOException falls through to the
					// ERROR_SAVING path below.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Each change updates the volatile field first and then the shared preferences, so static
	 * readers in other components see it too.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String key, PlaylistStatus statusToSave) {
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, statusToSave.name());
				// commit writes synchronously, so the stored status is current before the
				// broadcast that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Error broadcasts carry the current status name so receivers can tell failures of load,
	 * expand, save and cancel apart. The filename and playlist id are added only when known.
	 */
	private void broadcastError(String filename, String playlistid) {
		Intent failIntent = new Intent();
		failIntent
			.setAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.ERROR");
		failIntent.addCategory(Intent.CATEGORY_DEFAULT);
		failIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			failIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistid != null) {
			failIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistid);
		}
		broadcaster.sendBroadcast(failIntent);
	}

	private void broadcastSaved(String filename) {
		Intent successIntent = new Intent();
		successIntent
			.setAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_SAVED");
		successIntent.addCategory(Intent.CATEGORY_DEFAULT);
		successIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(successIntent);
	}

	// utility methods ------------------------------------------------------

}
