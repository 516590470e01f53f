/*
 * Runs playlist work off the main thread as an IntentService. Load intents read a playlist file,
 * expand intents rebuild the current playlist with tracks from string-array resources, and save
 * intents write the current playlist to a file. The static currentPlaylist carries a playlist from
 * one request to the next, so expand and save act on whatever the last successful load or
 * expansion produced. Each step records its status both in a field and in private
 * SharedPreferences, which lets the static status helpers answer from any context. Outcomes go out
 * as local broadcasts, and a cancel intent is acted on in onStartCommand, ahead of the queue, by
 * setting flags that the worker checks.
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
public class Podcast_1604924439_126a0fc2c3_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a single service instance. This class sets it after a successful load
     * or expansion and reads it in the expand and save handlers; setCurrentPlaylist lets other
     * code set it too.
     */
    private static Playlist currentPlaylist;

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.action.CANCEL";

	/**
	 * Extras use a shorter prefix than the actions and broadcasts, so getActionPrefix does not
	 * cover them.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcasts
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.PLAYLIST_SAVED";

	static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent assigns them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcaster;

	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and the not-loaded
	 * broadcast read it for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Only ever set to true, so once a cancel arrives, every later load or expand handled by this
	 * same service instance reports cancellation.
	 */
	private volatile boolean cancelled;

    /**
	 * Creates an intent that makes this service load the named playlist file,
	 * accepting a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit intent aimed at this service class, with the data Uri left null.
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924439_126a0fc2c3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max file age of 0 allows any age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

		return intent;
	}

	public Podcast_1604924439_126a0fc2c3_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Podcast_1604924439_126a0fc2c3_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

        // Must be set before onHandleIntent runs, since every report goes through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, loadTask holds the save task from savePlaylist, so this guard leaves a
		// running save untouched; an expander is cancelled regardless.
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread as intents arrive, so a cancel takes effect
			// at once instead of waiting behind queued requests. The call to super still queues
			// it, and onHandleIntent then ignores it.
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
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads the playlist from the named file.
	 * 
	 * @param filename The filename of the playlist to load
	 * @param maxAgeMilliSecs The max age of the file, in milliseconds, beyond which it will be 
	 * ignored. If 0 (zero) then any age is allowable. 
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)	{
        Playlist playlist = null;
        // Kept in the field so that a cancel arriving on the main thread can mark this loader
        // cancelled mid-load.
        loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Time is taken before loading, so the age compares the file timestamp with the
				// start of the request.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				// Neither branch changes status here, so it stays LOADING as set in onHandleIntent
				// and null is returned.
				if (loadTask.isCancelled() || loadTask.isFailed()) {
                    // cancelled or failed
				} else {
					long fileTimestamp = loadTask.timestamp;
					if (maxAgeMilliSecs > 0) {
						// Check max age of file
						long age = now - fileTimestamp;
						// Example: with the 86400000 ms default and a file stamped 90000000 ms
						// before now, the age exceeds the limit and STALE is returned. A timestamp
						// later than now gives a negative age and is also STALE.
						if (age < 0 || age > maxAgeMilliSecs) {
							// Playlist file too old
							setStatus(PlaylistStatus.STALE);
							return null;
						}
					}
                    playlist = loadTask.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist here, before onHandleIntent makes it
                    // current and broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// Playlist file not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// FileNotFoundException is caught first above, so only other I/O failures reach
				// this branch.
				e.printStackTrace();
				// Handle any other exceptions
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return playlist;
	}

	/**
	 * Updates the field and the persisted copy together. commit in saveStatus is synchronous, so
	 * readStatus in another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status  = status;
		saveStatus("STATUS", status);
	}

	/**
	 * Reads the status persisted by saveStatus from the same preferences file and returns UNKNOWN
	 * when none has been saved. The stored string must be an exact PlaylistStatus name for valueOf
	 * to accept it.
	 */
	static PlaylistStatus readStatus(final ContextWrapper ctx) {
		PlaylistStatus retValue = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				retValue = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return retValue;
	}

	/**
	 * Matches the start of every ACTION_ and BROADCAST_ constant; for example, ACTION_LOAD is this
	 * prefix plus "action.LOAD".
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
        // error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Reuses the loadTask field for the save, which is what onDestroy's SAVING check
            // protects.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask != null) {
                try {
                    loadTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    // Returning here skips the error report below, which only an invalid argument
                    // or an IOException reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        // Report the completed save
        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_SAVED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(response);
    }

	private void saveStatus(String key, PlaylistStatus value) {
        // The file name must match the one in readStatus, or the static status checks would read a
        // different store.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924439_126a0fc2c3.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the field, so callers set the failing status before calling
	 * this.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Report the error
		Intent response = new Intent();
		response.setAction(BROADCAST_ERROR);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            response.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(response);
	}

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the two helpers below, this reads the persisted status, so it can be called from any
     * context without reaching a running service instance.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        PlaylistStatus status = Podcast_1604924439_126a0fc2c3_PlaylistManager.readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
		PlaylistStatus status = Podcast_1604924439_126a0fc2c3_PlaylistManager.readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        PlaylistStatus status = Podcast_1604924439_126a0fc2c3_PlaylistManager.readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            Playlist playlist;
            final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                // Persisted before any work so that isLoadingOrExpanding reports true while
                // loading.
                setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default (24 × 60 × 60 × 1000 ms) applies only when the extra is
				// absent; createLoadIntent always puts 0.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation wins even when a playlist was loaded, and in that case the
					// playlist is not made current.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
					} else if (playlist != null) {
                        // Report the completed playlist load
                        if (playlist != null) {
                            Intent response = new Intent();
                            response.setAction(BROADCAST_PLAYLIST_LOADED);
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only this uncancelled, non-null path replaces the current playlist
                            // after a load.
                            setCurrentPlaylist(playlist);
                            response.putExtra(EXTRA_FILENAME, filename);
                            response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(response);
                        }
					} else {
                        // Report the completed playlist not loaded
                        Intent response = new Intent();
                        response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is whatever loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the loader reported failure without
                        // throwing.
                        response.putExtra(EXTRA_STATUS, status.name());
                        response.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(response);
					}
				} else {
					// No filename
					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the playlist from the last load or expansion; with none,
                // ERROR_EXPANDING is broadcast without a playlist id.
                playlist = currentPlaylist;
                String playlistId = null;
                boolean doSave;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Get the string array resource ids
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with the save flag set,
                    // savePlaylist still runs and reports ERROR_SAVING.
                    doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before reading resources, so a cancel that arrived earlier skips the
                    // build entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Held in the field so that a cancel or onDestroy can cancel the build
                            // while it runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String files[] = res.getStringArray(filesResourceId);
                                String titles[] = res.getStringArray(titlesResourceId);
                                String descriptions[] = res.getStringArray(descriptionsResourceId);
                                String trackTypes[] = res.getStringArray(trackTypesResourceId);
                                // Copies the current playlist's metadata so the rebuilt playlist
                                // keeps it alongside the new tracks.
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expander.link = playlist.link;
                                expander.activityClassName = playlist.activityClassName;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // Checked again after the build, since a cancel may arrive while tracks are
                    // being added.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // At this call, currentPlaylist still holds the playlist that was expanded
                        // from; the new one replaces it just below.
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        if (playlist != null) {
                            Intent response = new Intent();
                            response.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(response);
                        }
                        if (doSave) {
                            // Runs after the expanded broadcast, so status moves on from EXPANDED
                            // to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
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
                // Set here so that isSavingOrExpanding is true even before savePlaylist checks its
                // arguments; savePlaylist sets it again.
                setStatus(PlaylistStatus.SAVING);
                playlist = getCurrentPlaylist();
                savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
}
