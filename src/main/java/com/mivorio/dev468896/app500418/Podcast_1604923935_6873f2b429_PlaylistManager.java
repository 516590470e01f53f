/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * queued intent at a time, and reports each outcome as a local broadcast. Every status change is
 * kept in a field and also written to shared preferences, so the static helpers such as
 * isLoadingOrExpanding can read it from any context without a service instance. The static
 * currentPlaylist is set by a successful load or expand and is the input of both expand and save,
 * so an expand or save needs a prior load, expand or setCurrentPlaylist call. A cancel bypasses
 * the queue in onStartCommand and sets flags that the queued handlers check after their work.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604923935_6873f2b429_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.";
	/**
	 * Extras use a different prefix from actions and broadcasts, so senders and receivers must use
	 * these constants rather than building the keys themselves.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
	
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";


    /**
     * The most recently loaded Playlist (as created by de-serializing a stored playlist or by creating a new
     * one from a Playlist.PlaylistExpander).
     */
    private static Playlist currentPlaylist = null;

    /**
     * Holds the last value passed to setStatus. It is volatile because onDestroy reads it on the
     * main thread while the handlers write it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by the expand handler and read on the main thread by onStartCommand and onDestroy to
     * cancel it. Volatile, so those threads see the latest instance.
     */
    private volatile Playlist.PlaylistExpander expander;

    private volatile Playlist.PlaylistLoader loader;

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Stays true for the rest of this service instance. Any LOAD or EXPAND handled afterwards ends
     * as cancelled; SAVE does not check this flag.
     */
    private volatile boolean cancelled;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded through
     * this intent is accepted however old it is. An intent without this extra gets the one-day
     * default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604923935_6873f2b429_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

	/**
	 * Returns the playlist only when the load finished without being cancelled or failing and the
	 * playlist was young enough. Otherwise it returns null and records the reason in status as
	 * STALE, NOT_FOUND or ERROR_LOADING. For a cancelled or failed loader it sets nothing, so the
	 * LOADING status set by the caller remains.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist result = null;

        // The loader is stored in the field before loading, so onStartCommand can mark it
        // cancelled while load is running.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return result;
        }

        try {
            long start = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.isFailed()) {
                // Age is the load start time minus the stored timestamp. Against the one-day
                // default of 86,400,000 ms, an age of 100,000 ms is fresh and an age of 90,000,000
                // ms is STALE. A negative age, meaning the timestamp is later than start, is also
                // treated as STALE.
                long age = start - loader.timestamp;

                // age < 0 is just in case clock is hosed
                if ((maxAgeMilliseconds > 0) &&
                        ((age < 0) || (age > maxAgeMilliseconds))) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    // Only this branch builds the playlist from the loader. AudioService is
                    // notified before the caller sends PLAYLIST_LOADED.
                    result = loader.getPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(result);
                }
            }
        } catch(FileNotFoundException e) { // no file yet
            // A missing file is expected before the first save, so it gets its own status instead
            // of an error status and stack trace.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }

    /**
     * Reads the persisted status, so callers need no service instance, and returns UNKNOWN if
     * nothing was ever written. valueOf throws IllegalArgumentException when the stored text is
     * not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Set currentPlaylist, which can thereafter be retrieved by calling
     * {@link Podcast_1604923935_6873f2b429_PlaylistManager#getCurrentPlaylist()}.
     * @param playlist the new currentPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Checks its inputs before changing status: a null playlist or a null or empty filename gives
     * ERROR_SAVING and an error broadcast, and no save is attempted. On success the status becomes
     * SAVED and then PLAYLIST_SAVED is sent. An IOException gives ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // While saving, the loader wraps the playlist. onDestroy leaves it alone because status is
        // SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        else {
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and the preferences together, so the status extras in broadcasts and the
     * values returned by the static readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(i);
    }

    /**
     * commit writes synchronously on the calling worker thread, so a readStatus call made after
     * this returns sees the new value.
     */
    private void writeStatus(String name, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so callers set the specific error status
     * before calling this. The filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both LOADING and EXPANDING count as busy here; SAVING does not.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);

        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Both SAVING and EXPANDING count as busy here, because an expand can end in a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);

        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

	public Podcast_1604923935_6873f2b429_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Podcast_1604923935_6873f2b429_PlaylistManager");
	}

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, because every broadcast is sent through it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

	@Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is in progress, so a save is left
        // to complete. A pending or running expander is cancelled in every case.
        if ((status != PlaylistStatus.SAVING) &&
            (loader != null) && (loader.isPending() || loader.isRunning() )) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and no status is written.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is written before the filename is checked, so readers see the service as
            // busy. A null or empty filename then turns the status into ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
            // Cancellation is checked after the load, so a playlist that loaded fully is discarded
            // as CANCELLED_LOADING if a cancel arrived meanwhile. A cancelled expander left over
            // from an earlier EXPAND on this instance also counts.
            if (cancelled || ( (loader != null) && loader.isCancelled()) ||
                             ((expander != null) && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);

                broadcastError(filename, null);
            }
            else if (playlist == null) {
                // No playlist loaded (file absent, unreadable or stale)
                final Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_STATUS, status.name());
                i.putExtra(EXTRA_FILENAME, filename);

                broadcaster.sendBroadcast(i);
            } else {
                if (playlist != null) {
                    final Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);

                    // currentPlaylist is replaced only on success, so a failed or stale load keeps
                    // the previous playlist.
                    currentPlaylist = playlist;

                    i.putExtra(EXTRA_FILENAME, filename);
                    i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    broadcaster.sendBroadcast(i);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
			// Expansion starts from currentPlaylist. Without one it ends at once in
			// ERROR_EXPANDING, with no id in the error broadcast.
			setStatus(PlaylistStatus.EXPANDING);

            final Playlist oldPlaylist = currentPlaylist;
            if (oldPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = oldPlaylist.id;

			// A missing extra gives 0, which getStringArray rejects with
			// Resources.NotFoundException.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving happens only when the flag is true and the filename is not empty. A null
			// filename passes this test, and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist newPlaylist = null;

            // A cancel that arrived before this point stops the expand before any resources are
            // read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, oldPlaylist.id);
                return;
            } else if (oldPlaylist != null) {
				final Resources resources = getResources();
                if (resources != null) {
                    // The expander is given the old id and title and then the remaining metadata.
                    // The four resource arrays become the tracks through addTracks.
                    expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                    if (expander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);

                        expander.author = oldPlaylist.author;
                        expander.link = oldPlaylist.link;
                        expander.imageUrl = oldPlaylist.imageUrl;
                        expander.description = oldPlaylist.description;
                        expander.activityClassName = oldPlaylist.activityClassName;

                        newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
			}

            // A cancel during addTracks or build takes priority over a playlist that was built
            // anyway.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService receives the old playlist before currentPlaylist is replaced and
				// the broadcast is sent.
				AudioService.onPlaylistExpanded(oldPlaylist);

                if (newPlaylist != null) {
                    final Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = newPlaylist;

                    i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                    broadcaster.sendBroadcast(i);
                }

                // When a save follows, the final status is SAVED or ERROR_SAVING rather than
                // EXPANDED, and its broadcast comes after PLAYLIST_EXPANDED.
                if (saveAfterExpanding) {
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set again inside savePlaylist once its inputs pass the checks. The
            // playlist saved is whatever currentPlaylist holds at this moment, and a null value
            // there gives ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
		}
	}

    /**
     * Handles a CANCEL request as soon as it arrives, without waiting in the
     * work queue: marks the service as cancelled, cancels a running load or
     * expansion and stops the service.
     * @param intent the started intent
     * @param flags start flags
     * @param startId unique id of this startService request
     * @return the value of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may be working, which is why the shared
        // fields are volatile. The cancel intent still goes to super and is queued, where
        // onHandleIntent does nothing with it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
