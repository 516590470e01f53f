/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to in-process receivers through LocalBroadcastManager. Every step
 * records a PlaylistStatus both in the volatile status field and in private shared preferences, so
 * the static helpers readStatus, isExpanding, isLoadingOrExpanding and isSavingOrExpanding can
 * query progress through any ContextWrapper without a service reference. A successfully loaded or
 * expanded playlist is kept in a static field shared with the rest of the package. Cancel requests
 * are caught in onStartCommand on the main thread, which flags the running loader or expander
 * before the queue ever reaches the cancel intent.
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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results via local broadcasts.
 */
public class Audio409624_PlaylistManager extends IntentService {
	/**
	 * Prefix shared by the action and broadcast names below; getActionPrefix returns it to callers
	 * outside the class.
	 */
	private static final String NOTIFICATION_PREFIX = "com.mivorio.dev468896.app500418.Audio409624.PlaylistManager.";
	private static final String APP_ID = "com.mivorio.dev468896.app500418.PlaylistManager.";
	private static final String ACTION_CANCEL = NOTIFICATION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = NOTIFICATION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = NOTIFICATION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = NOTIFICATION_PREFIX + "action.SAVE";
	private static final String EXTRA_FILENAME = APP_ID + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLIS = APP_ID + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = APP_ID + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = APP_ID + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_ID + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = APP_ID + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = APP_ID + "extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_ERROR = NOTIFICATION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = NOTIFICATION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = NOTIFICATION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = NOTIFICATION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = NOTIFICATION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409624.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	private static final String EXTRA_STATUS = APP_ID + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = APP_ID + "extra.PLAYLIST_ID";
	/**
	 * Playlist from the last successful load or expansion; being static it outlives a single
	 * service instance, and ACTION_EXPAND and ACTION_SAVE both start from it.
	 */
	static private Playlist currentPlaylist = null;
	/**
	 * Written on the worker thread but read or cancelled from onStartCommand and onDestroy on the
	 * main thread, hence volatile like the fields below.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared in this class, so every later load or expand
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 */
	public Audio409624_PlaylistManager() {
		super("Audio409624_PlaylistManager");
	}

	/**
	 * @param cw
	 *            The context used to create the intent.
	 * @param playlistFile
	 *            The file name of the playlist file to be loaded.
	 */
	static Intent createLoadIntent(Context cw, String playlistFile) {
		Intent intent = new Intent(ACTION_LOAD, null, cw, Audio409624_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFile);
		// A zero max age disables the staleness check in loadPlaylist, so a file of any age is
		// accepted; an intent without this extra gets one day instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
		return intent;
	}

	/**
	 * Load an existing playlist from the file system.
	 * 
	 * @param filename
	 *            Path to the file from which the playlist should be loaded.
	 * @return The loaded playlist or null on error.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long time = System.currentTimeMillis();
				loader.load(this, filename);

				// A cancelled or failed load sets no status here, leaving LOADING from
				// onHandleIntent, and returns null.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = time - loader.timestamp;
					// A positive max age rejects files older than it or stamped in the future:
					// with one day (86,400,000 ms) and a file saved two days ago, age is
					// 172,800,000, so status becomes STALE and null is returned.
					if (maxAgeInMillis > 0L && (age < 0L || age > maxAgeInMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is caught ahead of its superclass IOException so a missing
				// file gets its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status persisted by setStatus, returning UNKNOWN when nothing is stored; the
	 * stored text must be a PlaylistStatus constant name, since valueOf rejects anything else.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return NOTIFICATION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio409624_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * On success sets SAVED and broadcasts the filename; a null playlist, a null or empty
	 * filename, or an IOException ends in ERROR_SAVING and an error broadcast carrying the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean savedPlaylist = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the field makes the save visible to onDestroy, which leaves the loader
			// alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					savedPlaylist = true;
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		if (!savedPlaylist) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Status is kept in memory for broadcasts and in preferences for the static readers; callers
	 * must set it before broadcastError, which sends the value current at that moment.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(PREFS_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the calling worker thread before the method
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Every failure path ends here; receivers tell causes apart by EXTRA_STATUS, and the filename
	 * and playlist id are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained in onCreate, before any intent is handled, so every broadcast method can rely
		// on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Called on the main thread when the service stops, including after the stopSelf issued for a
	 * cancel.
	 */
	@Override
	public void onDestroy() {
		/*
		 * Unless we are saving, mark a pending or running loader as
		 * cancelled, and cancel a pending or running expander.
		 */
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the single worker thread, so load, expand and save intents are handled strictly
		// in arrival order and never overlap.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted first so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; createLoadIntent always supplies 0, which
				// accepts any age.
				final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, DateUtils.DAY_IN_MILLIS);
				/*
				 * Handle load action
				 */
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
					// Any cancel signal, from the flag, the loader or an expander left from an
					// earlier request, turns the result into CANCELLED_LOADING even when a
					// playlist was read.
					if (!cancelled && (loader == null || !loader.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							/*
							 * We got a loaded playlist. Save its reference,
							 * notify whoever is interested and we're done.
							 */
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The static current playlist is replaced before the broadcast
								// goes out, so receivers calling getCurrentPlaylist see the new
								// one.
								setCurrentPlaylist(playlist);
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status carries the reason set by loadPlaylist, such as STALE or
							// NOT_FOUND, so receivers learn why nothing loaded.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						/*
						 * The scheduled load was cancelled.
						 */
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					/*
					 * No file to load from, so report our status as an error.
					 */
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPANDING is persisted before any work so isExpanding and isSavingOrExpanding
				// report it throughout.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist oldPlaylist = getCurrentPlaylist();
				if (oldPlaylist != null) {
					String oldId = oldPlaylist.id;
					// Each id names a string array resource; the four arrays supply per-track
					// files, titles, descriptions and types to the expander.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// Saving after expansion is only considered when the filename is not the empty
					// string.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					/*
					 * Handle loading and expanding when converting playlist
					 * resources.
					 */
					Playlist playlist = null;
					// A prior cancel ends the request here with the old playlist's id, before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							/*
							 * Create a PlaylistExpander object using our playlist.
							 */
							expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
							if (expander != null) {
								/*
								 * Read the track resource string arrays.
								 */
								String[] mediaArray = r.getStringArray(filesResId);
								String[] titlesArray = r.getStringArray(titlesResId);
								String[] descriptionsArray = r.getStringArray(descriptionsResId);
								String[] mediaTypesArray = r.getStringArray(trackTypesResId);

								/*
								 * Make sure that new metadata is properly set.
								 */
								expander.description = oldPlaylist.description;
								expander.imageUrl = oldPlaylist.imageUrl;
								expander.author = oldPlaylist.author;
								expander.link = oldPlaylist.link;
								expander.activityClassName = oldPlaylist.activityClassName;

								/*
								 * Create a playlist based on the tracks read from
								 * the resource arrays.
								 */
								playlist = expander.addTracks(mediaArray, titlesArray, descriptionsArray, mediaTypesArray)
										.build();
							}
						}
					}

					// Cancellation is checked before success, so a cancel from onStartCommand
					// during building wins even if build returned a playlist.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist that was current before expansion,
						// since the static reference is swapped only afterwards.
						AudioService.onPlaylistExpanded(oldPlaylist);

						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							// savePlaylist sets SAVED or ERROR_SAVING and sends its own broadcast
							// after the EXPANDED one.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldId);
					}
				} else {
					// Without a current playlist there is nothing to expand, so the error carries
					// neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int,
	 * int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
		// so a CANCEL reaches a load or expansion already running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf ends the service; onDestroy then repeats the cancellation for anything
				// still pending or running.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
