/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: it loads a
 * playlist file, expands the last loaded playlist with tracks from string-array resources, and
 * saves it back. Each step records a PlaylistStatus both in a field and in shared preferences, so
 * the static readStatus and is… helpers can report progress to other components. Each outcome is
 * announced through a local broadcast that carries the status, filename or playlist id. The most
 * recent playlist is kept in a static field, so expand and save only have something to work on
 * after a load or setCurrentPlaylist has filled it. Cancel intents are intercepted in
 * onStartCommand on the main thread, which flags the running loader or expander while the worker
 * is busy.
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
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background.
 * 
 */
public class Audio409616_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Default maximum playlist age of 24 hours (86,400,000 ms), used when a load intent lacks the
	 * max-age extra; createLoadIntent always sets that extra to 0, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_PLAYLIST = 86400000L;

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent runs on the worker thread and reads them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/**
	 * Static, so the cached playlist outlives this service instance and is shared with
	 * getCurrentPlaylist callers for the life of the process.
	 */
	private static Playlist loadedPlaylist = null;
	
	public Audio409616_PlaylistManager() {
		super("Audio409616_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist skip its staleness check, so a playlist loaded from this
	 * intent is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409616_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the loaded playlist, or null when it is stale, missing or unreadable, each with its
	 * own status; when the loader reports cancellation or failure without throwing, null is
	 * returned and the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgePlaylistInMilliSecs) {
		Playlist playlist = null;
		
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load runs, so the age is measured from when loading began and not
				// after a slow read.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long ageMillis = now - loader.timestamp;
					// Example with the default max age: a timestamp 90,000,000 ms before now gives
					// an ageMillis above 86,400,000, so the playlist is STALE; a timestamp in the
					// future gives a negative age and is also STALE. With a max age of 0 or less
					// neither test runs.
					if (maxAgePlaylistInMilliSecs > 0 && (ageMillis < 0 || ageMillis > maxAgePlaylistInMilliSecs)) {
						// The playlist is too old. Treat it as if it doesn't exist
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					
					// AudioService is notified before onHandleIntent sends the loaded broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// to be reachable; a missing file therefore becomes NOT_FOUND rather than
				// ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	// Helper method for getting the status of the playlist manager from a Context.
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when nothing has been stored yet; otherwise it parses the stored enum
		// name, which saveStatus always writes with name(). valueOf would throw
		// IllegalArgumentException for any other string.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String statusAsString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusAsString);
		}
		return status;
	}

	// Helper method for getting the status of the playlist manager from a Context.
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Reads the persisted status, so the answer reflects the latest setStatus call even for a
		// component that holds no reference to the service.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	// Helper method for getting the status of the playlist manager from a Context.
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// Helper method for getting the status of the playlist manager from a Context.
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets the prefix for the service's Action names (for intents)
	 * @return The Action name prefix
	 */
	public static String getActionPrefix() {
		// Matches the start of every ACTION_ and BROADCAST_ constant, but not the EXTRA_ keys,
		// which use a shorter prefix.
		return "com.mivorio.dev468896.app500418.Audio409616.PlaylistManager.";
	}

	// A cached version of the playlist that has been most recently loaded.
	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	// Stores the loaded playlist in a place where it can be retrieved later on.
	static void setCurrentPlaylist(Playlist loadedPlaylist) {
		Audio409616_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/**
	 * Saves the playlist to a file.
	 * @param playlist The playlist to save
	 * @param filename The filename to save the file to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips straight to the ERROR_SAVING
		// path below, as does an IOException from save; only a completed save returns early with
		// SAVED.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSavedBroadcast(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If we get here, we were unable to save the playlist
		setStatus(PlaylistStatus.ERROR_SAVING);
		// filename may be null here, in which case the error broadcast leaves it out.
		sendErrorBroadcast(filename, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// Also save the status so that we've got the option of asking the service for the status of the most recent operation
		saveStatus(PREF_STATUS, status);

	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus called from elsewhere sees this status
				// as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained in onCreate because the service has no usable Context before then; every send
		// helper and broadcast below relies on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is being used to save is left alone, so shutting the service down does not
		// mark a save in progress as cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				// Cancel any async loading operation
				loader.state = LoaderState.CANCELLED;
			}
		}
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				// Cancel any async expansion operation
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Begin loading the playlist
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to the 24-hour default only when the extra is absent.
				long maxAgePlaylistInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_PLAYLIST);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgePlaylistInMilliSecs);
					// Checked before the null test, so a cancelled load reports CANCELLED_LOADING
					// through the error broadcast even if a playlist came back. The cancelled flag
					// is only ever set to true in this class, so after a cancel every later load
					// handled by this instance takes this branch.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist == null) {
				        // EXTRA_STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING, or
				        // LOADING when the loader failed without throwing.
				        Intent intentNoData = new Intent();
				        intentNoData.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        intentNoData.addCategory(Intent.CATEGORY_DEFAULT);
				        intentNoData.putExtra(EXTRA_STATUS, status.name());
				        intentNoData.putExtra(EXTRA_FILENAME, filename);
				        broadcastManager.sendBroadcast(intentNoData);
					} else {
				        if (playlist != null) {
							Intent intentPlaylistLoaded = new Intent();
							intentPlaylistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
							intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Writes the static cache, which later EXPAND and SAVE intents operate
							// on.
							this.loadedPlaylist = playlist;
							intentPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
							intentPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(intentPlaylistLoaded);
				        }
					}
				} else {
					// A null or empty filename fails at once without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Begin expanding the last playlist that was loaded by the PlaylistManager.
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the static cache and not on anything carried by the intent; with no
				// prior load this falls through to the outer ERROR_EXPANDING branch.
				Playlist playlist = this.loadedPlaylist;
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					String playlistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String indexFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename extra is null, which passes this test; savePlaylist's own
					// null check then turns it into ERROR_SAVING. Saving also needs the boolean
					// extra set to true.
					boolean saveAfterExpanding = !"".equals(indexFilename);
					saveAfterExpanding &= intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								// All four resource ids are required: the extras default to 0, and
								// getStringArray throws Resources.NotFoundException for an id that
								// does not exist.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The expander takes over the loaded playlist's id, title,
								// description, author, link, image URL and activity class, so only
								// the track list changes.
								PlaylistExpander expanderInterface = expander;
								expanderInterface.description = playlist.description;
								expanderInterface.author = playlist.author;
								expanderInterface.link = playlist.link;
								expanderInterface.imageUrl = playlist.imageUrl;
								expanderInterface.activityClassName = playlist.activityClassName;
								expandedPlaylist = expanderInterface.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// onStartCommand or onDestroy may cancel the expander from the main thread
					// while it builds, so cancellation is checked before the result is used.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion, while the
						// cache below is replaced with the expanded one.
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							Intent intentPlaylistExpanded = new Intent();
							intentPlaylistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							this.loadedPlaylist = expandedPlaylist;
							intentPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(intentPlaylistExpanded);
						}
						if (saveAfterExpanding) {
							// The save sends its own SAVED or error broadcast after the EXPANDED
							// one, and leaves the status at SAVED or ERROR_SAVING instead of
							// EXPANDED.
							savePlaylist(expandedPlaylist, indexFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Begin saving the last playlist that was loaded by the PlaylistManager.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread before the intent is queued, so a cancel can reach a load or
            // expansion that the worker thread is still running; queued intents would otherwise
            // wait behind the current one.
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	// Cancel any loading that is in progress, and stop the service.
            	if (loader != null) {
            		loader.state = LoaderState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	// stopSelf leads to onDestroy, which repeats the checks and cancels any loader or
            	// expander that is still pending or running.
            	stopSelf();
            } 
        }	
		// The cancel intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void sendPlaylistSavedBroadcast(String filename) {
        Intent intentPlaylistSaved = new Intent();
        intentPlaylistSaved.setAction(BROADCAST_PLAYLIST_SAVED);
        intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
        intentPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intentPlaylistSaved);
	}

	private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction(BROADCAST_ERROR);
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read when the broadcast is built, so callers must call setStatus first, as
        // every caller in this class does.
        intentError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intentError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intentError);
	}
}
