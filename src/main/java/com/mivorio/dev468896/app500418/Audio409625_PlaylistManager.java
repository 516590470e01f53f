/*
 * Loads, expands and saves playlists one intent at a time on the IntentService worker thread. Each
 * step is recorded as a status name in private SharedPreferences and announced through local
 * broadcasts. A load reads a file through a PlaylistLoader, can reject it by age, and publishes
 * the result in the static loadedPlaylist. An expand builds a new playlist from four string-array
 * resources plus that loaded playlist's metadata, and can then save it; a save writes whatever
 * loadedPlaylist holds. A cancel is handled in onStartCommand on the main thread, so it can stop
 * the loader or expander while the worker is still busy.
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

public class Audio409625_PlaylistManager extends IntentService {
    /**
     * Shared prefix of the action and broadcast names; getActionPrefix exposes it so receivers can
     * build matching filters.
     */
    private final static String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409625.PlaylistManager.";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Private preferences file that holds the current status under STATUS_NAME, read back by
     * readStatus.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409625.PlaylistManager";

    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Despite the name, this key is read as a boolean extra of the expand intent, not handled as
	 * an action.
	 */
	private static final String ACTION_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    private static final String STATUS_NAME = "STATUS";

    /**
     * Static, so it outlives each service instance and is shared by load, expand and save and by
     * the static getters used from outside.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcastManager;


	/**
	 * Volatile because onStartCommand on the main thread reads and cancels these while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; setStatus keeps it equal to the stored value, and the
     * error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // ------------------------------------------------------------------------
    public Audio409625_PlaylistManager() {
		super("Audio409625_PlaylistManager");
	}

	// ------------------------------------------------------------------------
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio409625_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a file of any age is
		// accepted; an intent without this extra gets the 24-hour default in onHandleIntent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	// ------------------------------------------------------------------------
	private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename ends as ERROR_SAVING; the filename extra is
        // added only when it is not null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

		// Kept in the field so onDestroy can see it; onDestroy leaves the loader alone while
		// status is SAVING so the write is not cut off.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null)
			return;
		try {
			playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
		}
	}

	// ------------------------------------------------------------------------
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Returns null when the file is stale, missing, unreadable, cancelled or failed, and the
		// status set here records which case it was; FRESH is set only on success.
		Playlist retVal = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null)
			return retVal;
		try {
			// The time is taken before the load starts, so a slow read does not add to the file's
			// measured age.
			long now = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
				// The loader's timestamp is in milliseconds. For example, a file 25
				// hours old with a 24-hour limit gives 90,000,000 > 86,400,000, so it is STALE. A
				// timestamp in the future (negative age) is also STALE.
				long age = now - playlistLoader.timestamp;
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
					return retVal;
				}

                // AudioService is told about the playlist here, before onHandleIntent stores it in
                // loadedPlaylist and sends the loaded broadcast.
                retVal = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                AudioService.onPlaylistLoaded(retVal);
			}
		} catch (FileNotFoundException e) {
            // This catch must stay ahead of the IOException one; FileNotFoundException is a
            // subclass, so otherwise a missing file would be reported as ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
			e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return retVal;
	}

    /**
     * The status extra comes from the status field, so callers set the error status first, as
     * every call site here does.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (id != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_NAME)) {
            // A missing key gives UNKNOWN; a stored string that is not a PlaylistStatus name makes
            // valueOf throw IllegalArgumentException.
            retVal = PlaylistStatus.valueOf(prefs.getString(STATUS_NAME, PlaylistStatus.UNKNOWN.name()));
        }
        return retVal;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as both loading and saving, so isSaving is also true during an
        // expansion.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        // The field is updated first, then the stored copy, so later broadcasts and readStatus
        // callers agree.
        putStatus(STATUS_NAME, newStatus);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;
        editor.putString(key, status.name());
        // commit writes synchronously, so the new status can be read by other components as soon
        // as setStatus returns.
        editor.commit();
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    // ######################################################################

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent arrives, before it is queued. That is what
        // lets a cancel act on work already running in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Nothing in this class sets cancelled back to false.
                cancelled = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
		// The cancel intent is still passed on and queued, and it does nothing when it later
		// reaches onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	// ------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms; intents from createLoadIntent
            // carry 0 instead.
            final long maxAgeMillis = intent.getLongExtra(
                            EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 24 hours

            // Checked after LOADING is set, so the error status replaces LOADING in the stored
            // value.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// Checked after the load because a cancel can arrive while the file is being read; a
			// cancelled load ends as CANCELLED_LOADING even if a playlist came back.
			if (cancelled
                    || (playlistLoader != null && playlistLoader.isCancelled())
                    || (playlistExpander != null && playlistExpander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
				return;
			}

            if (playlist != null) {
                if (playlist != null)
                    {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast so receivers can read it through
                        // getCurrentPlaylist.
                        loadedPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                return;
            }

            // A null result without a cancel means stale, not found or a read error; the status
            // extra tells receivers which.
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcastIntent);
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

            // Expansion starts from loadedPlaylist, so a load or setCurrentPlaylist must come
            // first or the result is ERROR_EXPANDING.
            Playlist playlist = loadedPlaylist;
            if (playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

			final String id = playlist.id;

			// A missing resource id defaults to 0, so the expand intent needs to carry all four
			// ids for getStringArray to find them.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Example: filename "" gives false whatever the boolean extra says. A null filename
			// passes this test, and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpansion = !"".equals(filename) && intent.getBooleanExtra(ACTION_SAVE_AFTER_EXPANDING, false);
			final Resources res;

			Playlist playlist2 = null;

			if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            else
            if (playlist != null && (res = getResources()) != null) {
				// The expander keeps the loaded playlist's id, title and the metadata copied
				// below; only the tracks come from the resource arrays.
				playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
				if (playlistExpander != null) {
					String[] files = res.getStringArray(filesResId);
					String[] titles = res.getStringArray(titlesResId);
					String[] descriptions = res.getStringArray(descriptionsResId);
					String[] trackTypes = res.getStringArray(trackTypesResId);
					playlistExpander.link = playlist.link;
					playlistExpander.author = playlist.author;
					playlistExpander.description = playlist.description;
					playlistExpander.imageUrl = playlist.imageUrl;
					playlistExpander.activityClassName = playlist.activityClassName;
					playlist2 = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
				}
			}
			// Catches a cancel that arrived while the tracks were being added and built.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
                return;
			}
            if (playlist2 != null)
            {
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(playlist);

                if (playlist2 != null)
                {
                    Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast so receivers reading getCurrentPlaylist see
                    // the expanded playlist; a following save also writes this one.
                    loadedPlaylist = playlist2;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist2.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // The save runs after the EXPANDED broadcast, so the status then moves on to
                // SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpansion)
                    savePlaylist(playlist2, filename);
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        }
        else
        if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever loadedPlaylist currently holds, which may be an expanded playlist or
            // null.
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
        else
        if (ACTION_CANCEL.equals(action))
        {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public void onDestroy() {
        // A loader that is pending or running is marked cancelled unless a save is in progress;
        // the expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING
                && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }
}
