/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts whose actions start with getActionPrefix().
 * Each step records its progress through setStatus, which keeps the status in a volatile field and
 * also commits it to a private SharedPreferences file, so the static readStatus checks can query
 * it from other components. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which later expand and save requests read, so those requests need an earlier successful load or
 * a setCurrentPlaylist call. Cancel intents are caught in onStartCommand on the main thread, which
 * flags the shared cancelled field and cancels the active loader or expander while the worker may
 * still be busy.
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
 * An {@link IntentService} subclass for loading, expanding & saving playlists in the background.
 */
public class Podcast_1604923360_f06c5c84c4_PlaylistManager extends IntentService {

    /**
     * Actions that onHandleIntent matches by string value to choose a branch.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.action.CANCEL";
    /**
     * Extra keys that carry request parameters in and the status, filename and playlist id out in
     * result broadcasts.
     */
    private static final String INFO_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String INFO_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String INFO_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String INFO_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String INFO_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String INFO_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String INFO_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String INFO_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String INFO_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Name of the private SharedPreferences file that holds the last status under the key
     * "STATUS".
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager";
    /**
     * Default maximum age of 86400000 ms (24 hours); it is used only when a load intent carries no
     * max age extra.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

    /**
     * Set in onCreate, so every result broadcast stays inside the app process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance and is shared with the static accessors; it is
     * written by a successful load or expand and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; broadcastError sends this value's name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in a field so onStartCommand and onDestroy can cancel the work in progress from the
     * main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a cancel intent on the main thread and read by the load and expand branches on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public Podcast_1604923360_f06c5c84c4_PlaylistManager() {
        // The name given to the IntentService worker thread.
        super("Podcast_1604923360_f06c5c84c4_PlaylistManager");
    }

    /**
     * Sends the generic error broadcast with the current status name; the filename and playlist id
     * are added only when non-null, so receivers must handle a missing extra.
     */
    private void broadcastError(final String playlistFilename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INFO_STATUS, status.name());
        if (playlistFilename != null) {
            intent.putExtra(INFO_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra(INFO_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Confirms a successful save by sending the filename that was written.
     */
    private void broadcastPlaylistSaved(final String playlistFilename) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INFO_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every broadcast action is this prefix plus a suffix, for example prefix +
     * "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4.PlaylistManager.";
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN until some status has been stored; otherwise it parses the stored enum name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name
                    ()));
        }
        return playlistStatus;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 makes loadPlaylist skip the age check, so a file with any timestamp is
     * accepted.
     */
    static Intent createLoadIntent(final Context packageContext, final String playlistFilename) {
        final Intent result = new Intent(ACTION_LOAD, null, packageContext, Podcast_1604923360_f06c5c84c4_PlaylistManager.class);
        result.putExtra(INFO_FILENAME, playlistFilename);
        result.putExtra(INFO_MAX_AGE_MILLISECS, 0l);
        return result;
    }

    /**
     * Returns the playlist only when the loader neither was cancelled nor failed and the age check
     * passes. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with the
     * caller's LOADING status left in place when the loader is cancelled or fails without
     * throwing.
     */
    private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMilliseconds) {
        // This local shadows the static field; the caller stores the result in the static field
        // itself.
        Playlist currentPlaylist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before loading, so the time spent reading the file doesn't
                // count toward the age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, playlistFilename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // For example, now = 90000000 and playlistLoader.timestamp = 1000000 gives an age
                    // of 89000000. That is above the 86400000 default, so the result is STALE.
                    final long ageMilliseconds = now - playlistLoader.timestamp;
                    // a positive maximum age rejects playlists that are older or dated in the future
                    if (maxAgeMilliseconds <= 0L || (ageMilliseconds >= 0L && ageMilliseconds <= maxAgeMilliseconds)) {
                        currentPlaylist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist only on the FRESH path.
                        AudioService.onPlaylistLoaded(currentPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Podcast_1604923360_f06c5c84c4_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * commit writes synchronously, so the status is stored before the next step or broadcast runs.
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Saves only when the playlist is non-null and the filename is non-empty. Any other input, or
     * an IOException, ends in ERROR_SAVING plus an error broadcast that carries the filename.
     */
    private void savePlaylist(final Playlist playlist, final String playlistFilename) {
        boolean saved = false;
        if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
            // While the status is SAVING, onDestroy leaves the loader uncancelled so the save can
            // finish.
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The field serves this instance and its broadcasts; the persisted copy serves readStatus
     * callers.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so a save running on the worker
        // thread isn't marked cancelled by teardown.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so readStatus reflects the
                // request at once.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(INFO_FILENAME);
                // The default applies only when the extra is absent; createLoadIntent always sets
                // 0.
                final long maxAgeMilliseconds = intent.getLongExtra(INFO_MAX_AGE_MILLISECS,
                        MAX_PLAYLIST_AGE_MILLISECS);
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    final Playlist playlist = loadPlaylist(playlistFilename, maxAgeMilliseconds);
                    // Cancellation is checked after the load returns and takes precedence over its
                    // result, since the loader or expander may have been cancelled from the main
                    // thread meanwhile.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(INFO_FILENAME, playlistFilename);
                            broadcastIntent.putExtra(INFO_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            final Intent errorIntent = new Intent();
                            errorIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra(INFO_STATUS, status.name());
                            errorIntent.putExtra(INFO_FILENAME, playlistFilename);
                            broadcastManager.sendBroadcast(errorIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy keeps the playlist fixed for the whole expansion even if
                // setCurrentPlaylist runs on another thread.
                final Playlist cPlaylist = currentPlaylist;
                if (cPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = cPlaylist.id;
                    // These four resource ids name the string arrays that are passed together to
                    // addTracks; a missing extra gives 0.
                    final int filesResId = intent.getIntExtra(INFO_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(INFO_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(INFO_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(INFO_TRACK_TYPES_RES_ID, 0);
                    final String playlistFilename = intent.getStringExtra(INFO_FILENAME);
                    // Saving happens only when the extra is true and the filename is not empty; a
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(INFO_SAVE_AFTER_EXPANDING, false);
                    Playlist pl = null;
                    // A cancel that arrived before expansion starts ends here, and the current
                    // playlist is left unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, cPlaylist.id);
                        return;
                    } else if (cPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title.
                            playlistExpander = new Playlist.PlaylistExpander(cPlaylist.id, cPlaylist.title);
                            if (playlistExpander != null) {
                                final String[] fileArray = resources.getStringArray(filesResId);
                                final String[] titlesArray = resources.getStringArray(titlesResId);
                                final String[] descriptionsArray = resources.getStringArray
                                        (descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander takes the current playlist's details and owner
                                // screen; addTracks then adds the tracks.
                                playlistExpander.description = cPlaylist.description;
                                playlistExpander.author = cPlaylist.author;
                                playlistExpander.imageUrl = cPlaylist.imageUrl;
                                playlistExpander.link = cPlaylist.link;
                                playlistExpander.activityClassName = cPlaylist.activityClassName;

                                pl = playlistExpander.addTracks(fileArray, titlesArray, descriptionsArray, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrives during addTracks or build is reported as
                    // CANCELLED_EXPANDING even if pl was built, and currentPlaylist stays the
                    // unexpanded one.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets cPlaylist, the playlist as it was before expansion,
                        // before currentPlaylist is replaced with pl.
                        AudioService.onPlaylistExpanded(cPlaylist);
                        if (pl != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers read the expanded
                            // playlist.
                            currentPlaylist = pl;
                            broadcastIntent.putExtra(INFO_PLAYLIST_ID, pl.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs in the same worker call, so the status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(pl, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // When nothing has been loaded, currentPlaylist is null and savePlaylist ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(INFO_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while the worker is busy rather than after it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels any loader or expander that
            // is still pending or running.
            stopSelf();
        }
        // The cancel intent is still queued through the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
