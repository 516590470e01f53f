/*
 * Runs playlist work off the main thread: each LOAD, EXPAND or SAVE intent is handled in turn by
 * onHandleIntent, which reads a file, builds a longer playlist from resource arrays, or writes the
 * current playlist out. Every step records a PlaylistStatus both in a field and in private
 * preferences, so the static helpers can report progress from any context without reaching the
 * service instance. The loaded or expanded playlist is kept in a static field, and outcomes go out
 * as local broadcasts carrying the file name, playlist id or status. CANCEL is caught in
 * onStartCommand on the main thread and raises flags that the worker checks after each long step.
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
 */
public class Podcast_1604924520_21c41a94b8_PlaylistManager extends IntentService {
	
	/**
	 * Reads the status from preferences rather than the instance field, so callers without the
	 * service instance see whatever setStatus last committed; with no stored key it returns
	 * UNKNOWN.
	 */
	static PlaylistStatus readStatus(final ContextWrapper ctx) {
	
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences playlistManagerPrefs = ctx.getSharedPreferences
				(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		
		if (playlistManagerPrefs != null && playlistManagerPrefs.contains(KEY_STATUS)) {
			String status = playlistManagerPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			
			// valueOf needs the stored text to be one of the enum names, and saveStatusPref writes
			// it with name().
			result = PlaylistStatus.valueOf(status);
		}
		
		return result;
	}
	
	/**
	 * Returns the playlist last stored by a successful load or expansion, or by
	 * setCurrentPlaylist; null until then.
	 */
	static Playlist getCurrentPlaylist() {
	
		return sCurrentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist p) {
	
		sCurrentPlaylist = p;
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
	
		PlaylistStatus playlistStatus = readStatus(ctx);
		
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(final ContextWrapper ctx) {
	
		PlaylistStatus playlistStatus = readStatus(ctx);
		
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper ctx) {
	
		PlaylistStatus playlistStatus = readStatus(ctx);
		
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	public Podcast_1604924520_21c41a94b8_PlaylistManager() {
	
		// The string names the IntentService worker thread.
		super("Podcast_1604924520_21c41a94b8_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
	
		super.onCreate();
		
		// Every broadcast method uses this, and onCreate runs before any intent reaches
		// onHandleIntent.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
	
		// A save in progress is left to finish; only a loader that is not saving is cancelled, by
		// setting its state directly.
		boolean playlistSaving = (status == PlaylistStatus.SAVING);
		
		if (!playlistSaving && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		/*
		 * CANCEL is handled here instead of being queued, so that it takes effect
		 * while another intent is still being handled.
		 */
		if (intent != null) {
			final String action = intent.getAction();
			
			// onStartCommand runs on the main thread as intents arrive, so these flags are set
			// while the worker may still be busy; the worker reads cancelled and the isCancelled
			// results after its long step returns.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (loadTask != null) {
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The superclass still queues the intent, CANCEL included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
	
		if (intent != null) {
			// Extract parameters from the intent.
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Without the extra the limit is one day; createLoadIntent passes 0, which turns
				// the age check off in loadPlaylistFile.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_PLAYLIST_MAX_AGE);
				
				// An empty or missing name ends with ERROR_LOADING; broadcastError drops a null
				// name, so receivers then see only the status.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist result = loadPlaylistFile(filename, maxAgeMilliSecs);
				
				// Cancellation is checked only after loading returns, so a playlist read in the
				// meantime is dropped instead of becoming current.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if ((loadTask != null && loadTask.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (result != null) {
						/*
						 * Make the loaded playlist the current one and broadcast the fact.
						 */
						if (result != null) {
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before broadcasting so a receiver calling getCurrentPlaylist
							// gets the new playlist.
							sCurrentPlaylist = result;
							
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							broadcaster.sendBroadcast(loadedIntent);
						}
					} else {
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing came back, as set in
						// loadPlaylistFile: STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
						// when the loader reported failure.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notLoadedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				/*
				 * Need a valid playlist to work on
				 */
				Playlist playlist = sCurrentPlaylist;
				
				// Expansion works on the current playlist, so a LOAD or setCurrentPlaylist must
				// have supplied one; otherwise ERROR_EXPANDING goes out with neither name nor id.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Kept for the error broadcasts sent after the work.
				String playlistId = playlist.id;
				
				// Extract parameters from the intent.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int ttypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing name still passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
						&& !"".equals(filename);
				
				Playlist result = null;
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res = getResources();
					
					if (res != null) {
						// Held in a field so onStartCommand and onDestroy can cancel the build
						// from the main thread.
						expander = new Playlist.PlaylistExpander(playlist.id,
								playlist.title);
						
						if (expander != null) {
							// The four arrays go to addTracks together; a resource id of 0 from a
							// missing extra is not a valid resource, and getStringArray throws
							// Resources.NotFoundException for it.
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descrs = res.getStringArray(descrsResId);
							final String[] ttypes = res.getStringArray(ttypesResId);
							
							/*
							 * Copy certain tags from the original playlist
							 */
							expander.link = playlist.link;
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.imageUrl = playlist.imageUrl;
							expander.activityClassName = playlist.activityClassName;
							
							result = expander.addTracks(files, titles, descrs, ttypes).build();
						}
					}
				}
				
				// A cancel during the build wins over any result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);
						
						if (result != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Replaced before broadcasting, as in LOAD.
							sCurrentPlaylist = result;
							
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							broadcaster.sendBroadcast(expandedIntent);
						}
						// Saving follows the broadcast, so the status moves on from EXPANDED to
						// SAVING and then SAVED or ERROR_SAVING, each with its own broadcast.
						if (save) {
							/*
							 * Save the expanded playlist under the given file name.
							 */
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist reports ERROR_SAVING when there is no current playlist or no name.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				/*
				 * Simply save the active playlist
				 */
				savePlaylist(sCurrentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				/*
				 * Usually not seen here due to IntentService design.
				 * onStartCommand() explicitly processes cancellation
				 */
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
	
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status names the failure, for example CANCELLED_LOADING or ERROR_SAVING; name and id
		// are added only when known.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void setStatus(final PlaylistStatus newStatus) {
	
		// The field feeds broadcasts and onDestroy; the preference feeds readStatus.
		status = newStatus;
		saveStatusPref(KEY_STATUS, status);
	}
	
	private void saveStatusPref(final String prefKey, final PlaylistStatus prefValue) {
	
		SharedPreferences ccPrefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER,
				Context.MODE_PRIVATE);
			
		if (ccPrefs != null) {
		
			final SharedPreferences.Editor editor = ccPrefs.edit();
			
			if (editor != null) {
				editor.putString(prefKey, prefValue.name());
				// commit writes before returning, so a readStatus call right after sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
	
		// Any failed check falls through to the ERROR_SAVING report below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Stored in loadTask too; while status is SAVING, onDestroy leaves it running.
			Playlist.PlaylistLoader p = loadTask = new Playlist.PlaylistLoader(playlist);
			
			if (p == null) {
				return;
			}
			
			try {
				/*
				 * Write the playlist to the given file
				 */
				p.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
				
				// Returning here skips the error report that follows the try.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
	
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Returns the playlist only when it loaded, was not cancelled or failed, and is fresh enough;
	 * otherwise null, with the reason left in status.
	 */
	private Playlist loadPlaylistFile(final String filename, final long maxAgeMillis) {
	
		Playlist playlist = null;
		// Kept in the field so a cancel from the main thread can reach it during the load.
		loadTask = new Playlist.PlaylistLoader();
		Playlist.PlaylistLoader p = loadTask;
		
		if (p != null) {
			try {
				// Taken before loading, so the time spent reading does not count toward the age.
				final long now = System.currentTimeMillis();
				
				p.load(this, filename);
				
				if (!p.isCancelled()
						&& !p.isFailed()) {
					// p.timestamp is used as a save time in milliseconds. With the default one-day
					// limit, a file saved 25 hours ago gives 90000000, which is over 86400000, so
					// it is STALE. A negative age, meaning a time in the future, is also treated
					// as stale.
					final long ltstatus = now - p.timestamp;
					
					/*
					 * Stale playlists are not returned. A maximum age of zero or less means
					 * the age is not checked.
					 */
					if (maxAgeMillis > 0L && (ltstatus < 0 || ltstatus > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = p.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnf) {
				// Caught before IOException, which it extends, so a missing file is told apart
				// from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	public static String getActionPrefix() {
	
		return ACTION_PREFIX;
	}
	
	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * regardless of its age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
	
		// Explicit component, so the intent reaches only this service.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Podcast_1604924520_21c41a94b8_PlaylistManager.class);
		
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return loadIntent;
	}
	
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924520_21c41a94b8.PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// One day in milliseconds
	private static final long DEFAULT_PLAYLIST_MAX_AGE = 86400000L;
	
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * The preferences file name is the action prefix without its final dot.
	 */
	private static final String PREFS_PLAYLIST_MANAGER = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	
	private static final String KEY_STATUS = "STATUS";
	
	private static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Static, so the playlist outlives each service instance, which an IntentService stops once
	 * its queue is empty.
	 */
	private static Playlist sCurrentPlaylist = null;
	
	/**
	 * Volatile because the worker writes these fields while the main thread reads or sets them in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcaster;
	
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile Playlist.PlaylistLoader loadTask;
}
