/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Load reads a named file and rejects it when
 * it is older than a maximum age. Expand builds a new playlist from the current one plus tracks
 * from four string-array resources, and can then save it. Save writes the current playlist to a
 * file. Load and expand replace the static current playlist, and every step records a
 * PlaylistStatus both in a field and in a private preferences file. Cancellation arrives through
 * onStartCommand on the main thread, which is why the loader, expander and cancelled flag are
 * volatile.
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
 * A service which loads, expands and saves playlists off the UI thread, since these may take
 * a lengthy time. The current playlist is kept in a static field so that it survives
 * orientation changes.
 */
public class Podcast_1604926284_584161303b_PlaylistManager extends IntentService {

    /**
     * Set in onCreate; every broadcast method depends on it, so none can run before the service is
     * created.
     */
    private LocalBroadcastManager broadcastManager;

    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.";
    private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";

    /**
     * Actions accepted by onHandleIntent; CANCEL is acted on in onStartCommand instead.
     */
    private static final String ACTION_CANCEL   = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND   = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_LOAD     = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE     = ACTION_PREFIX + "action.SAVE";

    /**
     * Outcomes sent through broadcastManager, each with CATEGORY_DEFAULT; ERROR and
     * PLAYLIST_NOT_LOADED carry the status name under EXTRA_STATUS.
     */
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Keys for request and broadcast extras; the four *_RES_ID keys hold string-array resource ids
     * read by the expand branch.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Status is kept in this preferences file so that the static isLoadingOrExpanding,
     * isSavingOrExpanding and isExpanding checks can read it from any ContextWrapper, not only
     * from the running service.
     */
    private static final String PREF_FILENAME = "com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager";
    /**
     * Key under which setStatus stores the enum constant name.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Mirrors the last setStatus value for this instance; broadcastError and the not-loaded
     * broadcast report it, and onDestroy reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and save; written on the worker thread and read by onStartCommand and
     * onDestroy on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL request and never cleared on this instance; once true, later load
     * requests end as CANCELLED_LOADING and expand requests as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives any one service instance; load and expand overwrite it only on
     * success.
     */
    private static Playlist currentPlaylist;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Podcast_1604926284_584161303b_PlaylistManager() {
        super("Podcast_1604926284_584161303b_PlaylistManager");
    }

    /**
     * Passes a maximum age of 0, so loadPlaylist skips the freshness check and accepts a file of
     * any age; the 86,400,000 ms (24 hour) default in onHandleIntent applies only when the extra
     * is missing.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926284_584161303b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Reads the persisted status, so it answers even when no service instance exists; after a
     * request ends it reports that request's final status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here and in isSavingOrExpanding, because an expand request can end by
     * saving its result.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null on cancellation, failure, a stale file or an exception, and the playlist
     * otherwise. The start time is taken before load, so slow loading does not shrink the measured
     * age. Example: a maximum of 86,400,000 and a timestamp 90,000,000 ms before now give an age
     * of 90,000,000, which exceeds the limit, so status becomes STALE. A timestamp after now gives
     * a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    return null;
                }
                long timestamp = playlistLoader.timestamp;
                // A maximum age of zero or less turns the freshness check off.
                if (maxAgeMilliSecs > 0) {
                    long iAgeMilliSecs = now - timestamp;
                    if (iAgeMilliSecs < 0 || iAgeMilliSecs > maxAgeMilliSecs) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                }

                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // AudioService is told before the caller's LOADED broadcast is sent.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Defaults to UNKNOWN when nothing was stored yet. valueOf throws if the stored text is not
     * the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, status.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Status is set first, so static checks see LOADING while the file is read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name fails at once; broadcastError omits a null filename but
                // includes an empty one.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation wins over a result: a playlist that finished loading is
                    // discarded if CANCEL arrived meanwhile.
                    if (cancelled || ((playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending, so a receiver that reads getCurrentPlaylist
                            // sees the new playlist.
                            currentPlaylist = playlist;
                            intentLoaded.putExtra(EXTRA_FILENAME, filename);
                            intentLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentLoaded);
                        }
                    } else {
                        Intent intentNotLoaded = new Intent();
                        intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when
                        // the loader reported failure without throwing.
                        intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intentNotLoaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the current playlist; with none, the request ends as
                // ERROR_EXPANDING with no filename or id.
                Playlist sourcePlaylist = getCurrentPlaylist();
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;

                    // A missing resource id defaults to 0, which getStringArray rejects by
                    // throwing Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename passes this test, and
                    // savePlaylist then rejects it as ERROR_SAVING.
                    boolean saveWhenExpanded = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // The cancelled flag is checked only before expansion; a cancel during it is
                    // seen through the expander's own state below.
                    if (!cancelled) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Copies playlist-level fields from the source so the expanded
                                // playlist keeps them; only the id and title go through the
                                // constructor.
                                playlistExpander.description = sourcePlaylist.description;
                                playlistExpander.link = sourcePlaylist.link;
                                playlistExpander.author = sourcePlaylist.author;
                                playlistExpander.imageUrl = sourcePlaylist.imageUrl;
                                playlistExpander.activityClassName = sourcePlaylist.activityClassName;

                                playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the source playlist, not the built one, and is
                        // told before the EXPANDED broadcast.
                        AudioService.onPlaylistExpanded(sourcePlaylist);

                        if (playlist != null) {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Same ordering as in load: the current playlist is swapped before the
                            // broadcast.
                            currentPlaylist = playlist;
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentExpanded);
                        }

                        // also save playlist when asked for.
                        if (saveWhenExpanded) {
                            // Saving comes after the EXPANDED broadcast, so status moves from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, each with its
                            // own broadcast.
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
                // Saves whatever playlist is current at this moment; with none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing, handled in onStartCommand since that is called first
            }
        }
    }

    /**
     * Success sets SAVED, broadcasts PLAYLIST_SAVED and returns early. Every other path, whether a
     * null playlist, a null or empty filename or an IOException from save, falls through to
     * ERROR_SAVING and an error broadcast. The new loader replaces playlistLoader, so a cancel
     * during a save targets this saver.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Must run before broadcastError, which reads the field. The preferences write uses commit,
     * which finishes before returning, so static readers see the new status at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * A null filename or id is left out of the intent rather than stored as a null extra.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction(BROADCAST_ERROR);
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        intentError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intentError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intentError);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless the status is SAVING, which
        // leaves a save in progress alone.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // IntentService queues intents for its single worker thread, so a CANCEL would wait
            // behind the request it should stop; handling it here on the main thread reaches the
            // running loader or expander at once.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf leads to onDestroy, which cancels again; the intent still goes to
                // super, and onHandleIntent does nothing for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
