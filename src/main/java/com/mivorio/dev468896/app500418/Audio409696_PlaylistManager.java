/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome as a local broadcast. Each step records a PlaylistStatus both in a field and in
 * SharedPreferences, so other components can query progress through the static is… helpers without
 * reaching the service. A successfully loaded or expanded playlist becomes the static current
 * playlist, which later expand and save requests work on, so a load must succeed before an expand
 * or save has anything to use. Cancel requests are caught in onStartCommand on the main thread,
 * which flags the running loader or expander while the worker is still busy.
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

public class Audio409696_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name begins with PREFS_NAME plus a dot, which getActionPrefix
	 * returns; the extra keys below use a different prefix.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.action.CANCEL";
	
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, used only when a load intent carries no
	 * max-age extra.
	 */
	private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409696.PlaylistManager";
	static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives a single service instance; replaced only after a successful load or
	 * expand, or through setCurrentPlaylist, and read by expand and save requests.
	 */
	private static Playlist sCurrentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy touch these from the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile Playlist.PlaylistLoader loadTask;
	private LocalBroadcastManager broadcaster;
	/**
	 * Set by a cancel request and never reset, so every later load or expand intent handled by
	 * this same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio409696_PlaylistManager() {
	    super("Audio409696_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409696_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns off the age check in loadPlaylist, so intents built here never use the
        // one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}
	
	/**
	 * Loads a playlist from a file and updates the status.
	 * @param fileName filename
	 * @param previousAgeMillisecs the maximum age of the playlist file, or 0 for no limit
	 * @return the loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String fileName, long previousAgeMillisecs) {
		Playlist playlist = null;
		PlaylistStatus failStatus = null;
		loadTask = new Playlist.PlaylistLoader();
		if(loadTask != null) {
			try {
				// now is taken before loading, so the time spent reading the file does not count
				// toward the age. Example: limit 86,400,000 and a file stamped 90,000,000 ms
				// before now gives STALE and a null result; a timestamp in the future (negative
				// age) is also STALE.
				long now = System.currentTimeMillis();
				loadTask.load(this, fileName);
				// A cancelled or failed load leaves the status untouched and returns null.
				if(!loadTask.isCancelled() && !loadTask.isFailed()) {
					long age = now - loadTask.timestamp;
					if(previousAgeMillisecs > 0L && (age < 0L || age > previousAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {					
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException ex) {
				failStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException ex) {
				ex.printStackTrace();
				failStatus = PlaylistStatus.ERROR_LOADING;
			}
			// The failure status is written after the try, so only one of NOT_FOUND or
			// ERROR_LOADING is recorded.
			if(failStatus != null) {
				setStatus(failStatus);
			}
		}
		return playlist;
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so a load, expand or save
	 * never overlaps another; ACTION_CANCEL also arrives here, but only after onStartCommand has
	 * already acted on it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty filename fails at once with ERROR_LOADING, without touching any
				// file.
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {				
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked only after the load returns; expandTask may be left
					// over from an earlier expand request in this instance.
					if(cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if(playlist != null) {
			                if (playlist != null) {
			                    Intent broadcastIntent = new Intent();
			                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                    sCurrentPlaylist = playlist;
			                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			                    broadcaster.sendBroadcast(broadcastIntent);
			                }
						} else {
			                // The current status name travels in the broadcast so receivers can
			                // tell why nothing loaded, for example STALE or NOT_FOUND.
			                Intent broadcastIntent = new Intent();
			                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			                broadcaster.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever playlist is current; with none, it reports ERROR_EXPANDING with
				// no id.
				final Playlist playlist = sCurrentPlaylist;
				if(playlist != null) {
					final String playlistID = playlist.id;
					// Each resource ID falls back to 0 when its extra is absent.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving afterwards needs both a non-empty filename and the flag set to true.
					final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if(playlist != null) {
						Resources res = getResources();
						if(res != null) {
							// The expander starts from the current playlist's id and title, copies
							// its other metadata, then appends tracks built from the four parallel
							// string arrays.
							expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if(expandTask != null) {
								String[] trackFiles = res.getStringArray(filesResID);
								String[] trackTitles = res.getStringArray(titlesResID);
								String[] trackDescriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);
								expandTask.description = playlist.description;
								expandTask.imageUrl = playlist.imageUrl;
								expandTask.author = playlist.author;
								expandTask.link = playlist.link;
								expandTask.activityClassName = playlist.activityClassName;
								expanded = expandTask.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					// Checked again after building because a cancel can arrive from the main
					// thread while the expander runs.
					if(expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);						
					} else {
						if(expanded != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
			                if (expanded != null) {
			                    Intent broadcastIntent = new Intent();
			                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                    // The expanded playlist replaces the current one before the
			                    // broadcast goes out, so receivers calling getCurrentPlaylist see
			                    // it.
			                    sCurrentPlaylist = expanded;
			                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
			                    broadcaster.sendBroadcast(broadcastIntent);
			                }
			                // The save runs in the same worker call, after the expanded broadcast.
			                if(saveAfterExpanding) {
			                	savePlaylist(expanded, saveFilename);
			                }
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; a null playlist or filename ends in
				// ERROR_SAVING inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = sCurrentPlaylist;
				final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, saveFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	private void savePlaylist(Playlist playlist, String saveFilename) {
		boolean doIt = true;
		boolean error = false;
		// A null playlist, or a null or empty filename, skips the save and reports ERROR_SAVING
		// with the given filename.
		if(playlist == null || saveFilename == null || "".equals(saveFilename)) {
			doIt = false;
			error = true;
		}
		if(doIt) {
			setStatus(PlaylistStatus.SAVING);
			// The saver is kept in loadTask so a cancel and onDestroy can reach it; onDestroy
			// leaves it alone while the status is SAVING.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if(loadTask != null) {
				try {
					loadTask.save(this, saveFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(saveFilename);
				} catch (IOException ex) {
					error = true;
					ex.printStackTrace();
				}
			}
		}
		if(error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
		}

	}

	/**
	 * Every status change is also persisted, which is how the static readers see progress from
	 * outside the service.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatusPref(PREFS_KEY_STATUS, newStatus);
	}
	
	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows reports it.
				editor.commit();
			}
		}
	}
	
	public static String getActionPrefix() {
		return PREFS_NAME + ".";
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status current at send time, so callers set the failure status before
		// calling this.
		i.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(i);
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts reach only receivers in this app process; onCreate runs before any intent is
        // handled, so broadcaster is set by then.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
	
    @Override
	public void onDestroy() {
		// A save in progress is allowed to finish when the service is destroyed; a pending or
		// running load or expand is cancelled.
		if(status != PlaylistStatus.SAVING) {
			if(loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;			
			}
		}
		if(expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
	 * effect while the worker is still busy; the cancel intent still goes to super and later
	 * reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(loadTask != null) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;			
			}
			if(expandTask != null) {
				expandTask.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Gets the current playlist.
	 * @return the current Playlist or null if there isn't one
	 */
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// These helpers read the persisted status, so they work from any component holding a
		// context.
		final PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist newCurrent) {
		sCurrentPlaylist = newCurrent;
	}

}
