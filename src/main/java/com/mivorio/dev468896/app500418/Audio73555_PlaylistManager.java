/*
 * Runs playlist jobs on the IntentService worker thread: a LOAD intent reads a playlist file and
 * checks its age, an EXPAND intent rebuilds the current playlist with tracks from string-array
 * resources, and a SAVE intent writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so readStatus and its helpers
 * can report progress to other components, and each outcome is announced through
 * LocalBroadcastManager. A loaded or expanded playlist is kept in a static field that EXPAND and
 * SAVE read, so a successful load or setCurrentPlaylist must come first. CANCEL is handled on the
 * main thread in onStartCommand, which sets flags that the worker checks around its long steps.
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

public class Audio73555_PlaylistManager extends IntentService {

	/**
	 * Created in onCreate, so the broadcast helpers work only after the service is created.
	 */
	private LocalBroadcastManager broadcastManager;
	private static final String PREFS = "com.mivorio.dev468896.app500418.Audio73555.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Static, so the playlist outlives each service instance and is shared by every job in the
	 * process; it is set only when a load or expand result is broadcast.
	 */
	private static Playlist sCurrentPlaylist = null;
	/**
	 * Status, loader and expander are volatile because the worker thread writes them while
	 * onStartCommand and onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * One loader field serves both loading and saving; each job replaces it with a new instance.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander; 

	
	public Audio73555_PlaylistManager() {
		super("Audio73555_PlaylistManager");
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL can stop a
		// job that onHandleIntent is still running.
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
				stopSelf();
			}
		}
		// CANCEL intents are still passed on and queued, which is why onHandleIntent has an empty
		// branch for them.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename fails at once with ERROR_LOADING and never creates a
				// loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist newPlaylist = loadPlaylist(filename, maxPlaylistAge);
				// Cancellation is checked only after loadPlaylist returns, so a cancelled load
				// broadcasts an error even if a playlist was read.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (newPlaylist != null) { 
						broadcastPlaylistLoaded(filename, newPlaylist);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so a concurrent setCurrentPlaylist cannot swap the
				// playlist partway through the expansion.
				final Playlist playlist = Audio73555_PlaylistManager.sCurrentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
						titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
						descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
						trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING after the expand succeeds.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 

				Playlist newPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							expander.description = playlist.description;
							expander.imageUrl = playlist.imageUrl;
							expander.author = playlist.author;
							expander.link = playlist.link;
							expander.activityClassName = playlist.activityClassName;
							// The new playlist copies id, title and other metadata from the
							// current one and gets tracks from four parallel string-array
							// resources.
							newPlaylist = expander.addTracks(res.getStringArray(filesId), res.getStringArray(titlesId), res.getStringArray(descriptionsId), res.getStringArray(trackTypesId)).build();
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (newPlaylist != null) {
						broadcastPlaylistExpanded(newPlaylist);
					}
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = Audio73555_PlaylistManager.sCurrentPlaylist;
				// A null current playlist or an empty filename ends in ERROR_SAVING and an error
				// broadcast.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override 
	public void onDestroy() {
		// The loader is left alone while SAVING, since savePlaylist reuses the loader field for
		// writing.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name must match a PlaylistStatus
	 * constant, otherwise valueOf throws.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		final PlaylistStatus defaultValue = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(Audio73555_PlaylistManager.PREFS,
				ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains(Audio73555_PlaylistManager.STATUS_KEY)) {
			final String status = prefs.getString(Audio73555_PlaylistManager.STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			return PlaylistStatus.valueOf(status);
		}
		return defaultValue;
	} 

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return Audio73555_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = Audio73555_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = Audio73555_PlaylistManager.readStatus(contextWrapper);
		// EXPANDING counts as saving here, and as loading in isLoadingOrExpanding.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns the playlist only when it is fresh; stale, missing, failed or cancelled loads return
	 * null and leave the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus newStatus = null;
			try {
				final long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) { 
					// Age is measured from the time just before loading, against the loader's
					// timestamp.
					final long playlistAge = startTime - loader.timestamp;
					// A maxAgeMillis of zero or less disables the check, as createLoadIntent does.
					// With the one-day default, a timestamp two hours old gives 7,200,000 ms,
					// within 86,400,000, so FRESH; a timestamp later than startTime gives a
					// negative age and counts as STALE.
					if (maxAgeMillis <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillis)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException ex) {
				// FileNotFoundException extends IOException, so it must be caught first to report
				// NOT_FOUND rather than ERROR_LOADING.
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (final IOException ex) {
				ex.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			} 
			if (newStatus != null) {
				setStatus(newStatus);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Wraps the playlist in a fresh loader just to write it; this replaces any loader left
			// from a load.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (final IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus) { 
		status = newStatus;
		// commit writes synchronously, so readStatus in another component sees the new status as
		// soon as setStatus returns.
		saveStatus(STATUS_KEY, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFS, ContextWrapper.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status name so receivers can tell which step failed and whether it
		// was cancelled.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Stored before sending so receivers that call getCurrentPlaylist get the new
			// playlist.
			sCurrentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {  
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist newPlaylist) {
		if (newPlaylist != null) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaces the current playlist with the expanded one before receivers are notified.
			sCurrentPlaylist = newPlaylist;
			intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {  
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Actions share ACTION_PREFIX, exposed by getActionPrefix so receivers can match them; extras
	 * share EXTRA_PREFIX.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio73555.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID"; 
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	} 

	static void setCurrentPlaylist(Playlist playlist) { 
		sCurrentPlaylist = playlist;
	} 

	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audio73555_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero max age means any saved playlist is accepted regardless of age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	} 

}
