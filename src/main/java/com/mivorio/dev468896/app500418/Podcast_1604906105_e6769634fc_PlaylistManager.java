/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each stage is recorded as a PlaylistStatus, both in a field and in a private SharedPreferences
 * file, so other components can poll it through readStatus and the is* helpers. Outcomes go out
 * through LocalBroadcastManager. A successful load or expand stores its playlist in the static
 * sCurrentPlaylist, which later expand and save requests read. Cancel requests are caught in
 * onStartCommand on the main thread; they set volatile flags that the worker checks after the
 * blocking work returns.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604906105_e6769634fc_PlaylistManager extends IntentService {
	/**
	 * Volatile because onStartCommand and onDestroy read or write this and the next fields on the
	 * main thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	private volatile boolean cancelled;
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Static, so it outlives service instances. broadcastPlaylistLoaded and
	 * broadcastPlaylistExpanded replace it, and setCurrentPlaylist can replace it from outside.
	 */
	private static Playlist sCurrentPlaylist = null;

	/**
	 * Ends with a dot so that action and broadcast names can be appended; getActionPrefix exposes
	 * it so receivers can build matching filters.
	 */
	private static final String PKG =
			"com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.";
	// extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PKG = "com.mivorio.dev468896.app500418.PlaylistManager.";
	private static final String ACTION_LOAD = PKG + "action.LOAD";
	private static final String ACTION_EXPAND = PKG + "action.EXPAND";
	private static final String ACTION_SAVE = PKG + "action.SAVE";
	private static final String ACTION_CANCEL = PKG + "action.CANCEL";
	private static final String EXTRA_FILENAME = EXTRA_PKG + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PKG + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PKG + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PKG + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PKG + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PKG + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PKG + "extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PKG + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PKG + "extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_ERROR = PKG + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = PKG + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			PKG + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PKG + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			PKG + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * The prefix without its trailing dot, used as the preferences file name.
	 */
	private static final String PREFS_FILE = PKG.substring(0, PKG.length() - 1);
	private static final String PREF_STATUS = "STATUS";

	public Podcast_1604906105_e6769634fc_PlaylistManager() {
		super("Podcast_1604906105_e6769634fc_PlaylistManager");
	}

	/**
	 * Builds an explicit intent for this service; because it always sets the max-age extra, the
	 * 24-hour default in onHandleIntent only applies to load intents built without it.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context,
				Podcast_1604906105_e6769634fc_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// zero disables the age check
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	public static String getActionPrefix() {
		return PKG;
	}

	/**
	 * Records the status and saves it in a SharedPreferences file, so that it can be read
	 * with {@link #readStatus(ContextWrapper)}.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatusPref(PREF_STATUS, status);
	}
	
	/**
	 * commit() writes synchronously, so a status saved before a broadcast can already be read by a
	 * receiver that calls readStatus.
	 */
	private void saveStatusPref(String key, PlaylistStatus newStatus) {
		SharedPreferences pref = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor writer = pref.edit();
			if (writer != null) {
				writer.putString(key, newStatus.name());
				writer.commit();
			}
		}
	}

	/**
	 * Reads the persisted value rather than a field, so it reports the last status any instance
	 * wrote, even after the service is gone; UNKNOWN if none was ever saved.
	 */
	static PlaylistStatus readStatus(ContextWrapper receiver) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = receiver.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (pref != null && pref.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is left alone while SAVING because savePlaylist reuses the playlistLoader field
	 * for the save; the expander is cancelled in every state.
	 */
	@Override
	public void onDestroy() {
		// do not cancel a save in progress
		if (status != PlaylistStatus.SAVING) {
			// cancel loading task
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() ||
				playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Every branch updates the status before broadcasting, because the broadcast helpers copy the
	 * current status into their extras.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default to 24 hours
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 *
						1000);
				// A null or empty name ends with ERROR_LOADING; a null name is left out of the
				// error broadcast.
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// Cancellation is checked only after loadPlaylist returns, so a playlist loaded
				// during a cancel is never broadcast or stored, although loadPlaylist may already
				// have set FRESH and notified AudioService.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else {
					if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
						return;
					} else {
						// A null result covers stale, missing, unreadable and failed files; the
						// broadcast carries the status loadPlaylist left, which stays LOADING when
						// the loader reports failure without throwing.
						broadcastPlaylistNotLoaded(filename);
						return;
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// Read the static once so a concurrent setCurrentPlaylist cannot swap it
				// mid-expansion.
				Playlist currentPlaylist = sCurrentPlaylist;
				String playlistId = null;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveToFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename makes equals return false, so doSave is still true when
					// the flag is set; savePlaylist then reports ERROR_SAVING.
					boolean doSave = !"".equals(saveToFilename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// This check runs before any resources are read, so a cancel that arrived
					// earlier skips the expansion entirely.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else {
						if (currentPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								// The expander starts from the current playlist's id and title,
								// copies its other metadata, and then builds a new playlist from
								// the four string-array resources.
								playlistExpander =
										new PlaylistExpander(currentPlaylist.id,
												currentPlaylist.title);
								if (playlistExpander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlistExpander.description = currentPlaylist.description;
									playlistExpander.imageUrl = currentPlaylist.imageUrl;
									playlistExpander.author = currentPlaylist.author;
									playlistExpander.link = currentPlaylist.link;
									playlistExpander.activityClassName = currentPlaylist.activityClassName;
									expandedPlaylist = playlistExpander.addTracks(files, titles,
											descriptions, trackTypes).build();
								}
							}
						}
					}
					// Checked after build, so a cancel during expansion is reported as
					// CANCELLED_EXPANDING even if a playlist was built.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else {
						if (expandedPlaylist != null) {
							updateStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the playlist that was current before
							// expansion; the broadcast below then replaces sCurrentPlaylist with
							// the expanded one.
							AudioService.onPlaylistExpanded(currentPlaylist);
							if (expandedPlaylist != null) {
								broadcastPlaylistExpanded(expandedPlaylist);
							}
							// The save runs after the expanded broadcast, so receivers see
							// EXPANDED first, then SAVING and SAVED or ERROR_SAVING.
							if (doSave) {
								savePlaylist(expandedPlaylist, saveToFilename);
							}
							return;
						} else {
							updateStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
							return;
						}
					}
				} else {
					// Nothing has been loaded, so there is no playlist id to report.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; savePlaylist reports ERROR_SAVING if none is
				// set or the filename is missing.
				savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// do nothing
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// a cancel request is handled here rather than in onHandleIntent, which
		// runs later on the worker thread, so that running work is stopped
		// right away.
		if (intent != null) {
			String action = intent.getAction();
			// The cancel intent is still passed to super below, so it is queued and reaches
			// onHandleIntent, which ignores it. The flag is never reset, so any load or expand
			// this instance handles afterwards ends as cancelled.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancellation for work
				// still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * These helpers read the persisted status, so callers need no reference to the service; they
	 * see only the latest recorded stage.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper receiver) {
		PlaylistStatus s = readStatus(receiver);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper receiver) {
		return readStatus(receiver) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper receiver) {
		PlaylistStatus s = readStatus(receiver);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * Not synchronized; the expand branch copies this value into a local once so that a swap here
	 * cannot affect it partway through.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
	
	/**
	 * Returns null for a cancelled, failed, stale, missing or unreadable file, and sets the status
	 * for every case except cancel and failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null; 
		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// record now before loading
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (playlistLoader.isCancelled()) {
					// cancelled
				} else if (playlistLoader.isFailed()) {
					// failed to load
				} else {
					// playlistLoader.timestamp is used as a timestamp in milliseconds. Example: now
					// 100,000,000 and timestamp 90,000,000 give an age of 10,000,000 ms, fresh under
					// the 86,400,000 default. A negative age counts as stale, and a limit of 0 or
					// less skips the check.
					long statusAge = now - playlistLoader.timestamp;
					if (maxAgeMilliSecs > 0 && (statusAge < 0 || statusAge > maxAgeMilliSecs)) {
						updateStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						// The playlist is built only after the age check passes; FRESH is set and
						// AudioService notified before the caller checks for cancellation.
						playlist = playlistLoader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first to record NOT_FOUND instead of ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}
	
	/**
	 * Wraps the playlist in a new loader and stores it in the shared field, which is why onDestroy
	 * skips loader cancellation while SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Copies the status field at call time, so callers must set the error status first; filename
	 * and id extras are added only when present.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_EXPANDED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The static is replaced before sending so that a receiver calling getCurrentPlaylist gets
		// the expanded playlist.
		sCurrentPlaylist = playlist;
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// As in the expanded case, the static is set before the broadcast so receivers can fetch
		// the loaded playlist at once.
		sCurrentPlaylist = playlist;
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
		// LOADING after a loader failure.
		i.putExtra(EXTRA_STATUS, status.name());
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
}
