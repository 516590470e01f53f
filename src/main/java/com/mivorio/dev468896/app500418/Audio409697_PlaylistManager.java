/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. Every step passes through
 * setStatus, which stores the status both in a volatile field and in a private SharedPreferences
 * file, so other components can query progress through readStatus and the is* helpers without
 * binding to the service. The static current playlist links the steps: a successful load or expand
 * makes its result current, and EXPAND and SAVE read from it, so they need a prior successful load
 * or a setCurrentPlaylist call. CANCEL is intercepted in onStartCommand on the main thread, where
 * it flags the running loader and expander.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.IOException;

public class Audio409697_PlaylistManager extends IntentService {

    /**
     * Only the actions and broadcasts are built from this prefix; the extras use their own fixed
     * strings, so changing it renames actions and broadcasts but not extras.
     */
    static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    /**
     * When this extra is absent, a LOAD defaults to one day; zero or a negative value turns the
     * age check off entirely.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; a missing (null) name still
     * passes that test, but savePlaylist then rejects it and reports ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Only ever set to true, in onStartCommand; the load and expand branches check it after their
     * long-running step returns.
     */
    private volatile boolean cancelled = false;

    /**
     * Holds the loader for a LOAD and also the one savePlaylist creates for a SAVE, which is why
     * onDestroy checks the status before cancelling it.
     */
    private volatile Playlist.PlaylistLoader loadTask;

    private volatile Playlist.PlaylistExpander expandTask;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it is shared by every instance of the service and outlives a single service run
     * within the process.
     */
    private static Playlist sCurrentPlaylist;

    /**
     * A max age of 0 disables the staleness check in loadPlaylist, so a saved file is accepted
     * however old its timestamp is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent startIntent = new Intent(ACTION_LOAD, null, context, Audio409697_PlaylistManager.class);
        startIntent.putExtra(EXTRA_FILENAME, filename);
        startIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return startIntent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; the stored string must be a PlaylistStatus
     * constant name, which saveStatus guarantees by writing status.name().
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * On success the status goes SAVING then SAVED and PLAYLIST_SAVED is broadcast; a null
     * playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an error
     * broadcast carrying the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saveError = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask != null) {
                try {
                    loadTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saveError = false;
                    broadcastSaved(filename);
                } catch (IOException e) {
                    // saveError stays true here, so control falls through to the ERROR_SAVING
                    // report below.
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        if (saveError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the playlist only when the file loads and is fresh enough, setting FRESH; a stale
     * file sets STALE, a missing one NOT_FOUND and other I/O errors ERROR_LOADING, while a
     * cancelled or failed loader returns null without changing the status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        PlaylistStatus playlistStatus;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Captured before the load, so time spent reading the file does not count towards
                // the playlist's age.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (loadTask.isCancelled() || loadTask.isFailed()) {
                    return null;
                }
                long age = now-loadTask.timestamp;
                // With maxAgeMillis 86,400,000 (one day) and a timestamp 90,000,000 ms before now,
                // age exceeds the limit and the result is STALE; a negative age, meaning the
                // timestamp lies after now, is treated as stale too.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                Playlist playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // The playlist becomes sCurrentPlaylist only later, when onHandleIntent calls
                // broadcastLoadComplete.
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (java.io.FileNotFoundException e) {
                playlistStatus = PlaylistStatus.NOT_FOUND;
            } catch (java.io.IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playlistStatus);
        }
        return null;
    }

    public Audio409697_PlaylistManager() {
        super("Audio409697_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone so teardown does not mark it cancelled; a loader or
        // expander that is still running or pending is flagged to stop.
        if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so that isLoadingOrExpanding reports true even while the filename is
                // being checked.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always sets this extra to 0, so the one-day default applies
                // only to intents built elsewhere.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                // Cancellation is checked after the load returns and takes precedence over its
                // result: even a successfully loaded playlist is discarded, and CANCELLED_LOADING
                // is reported instead.
                if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (loadedPlaylist != null) {
                    broadcastLoadComplete(filename, loadedPlaylist);
                } else {
                    // The broadcast carries whatever status loadPlaylist left, e.g. STALE or
                    // NOT_FOUND, or still LOADING when the loader failed without throwing.
                    broadcastBadLoad(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current playlist, so it needs a prior successful LOAD or
                // a setCurrentPlaylist call; without one it reports ERROR_EXPANDING with no
                // filename or id.
                Playlist loadedPlaylist = sCurrentPlaylist;
                if (loadedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = loadedPlaylist.id;
                // All four ids must name string-array resources; they default to 0, which
                // Resources.getStringArray cannot resolve.
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (loadedPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander starts from the current playlist's id and title and copies
                        // its description, author, image, link and activity class before the
                        // resource arrays are added as tracks.
                        expandTask = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                        if (expandTask != null) {
                            final String[] files = res.getStringArray(filesId);
                            final String[] titles = res.getStringArray(titlesId);
                            final String[] descriptions = res.getStringArray(descriptionsId);
                            final String[] trackTypes = res.getStringArray(trackTypesId);
                            expandTask.description = loadedPlaylist.description;
                            expandTask.author = loadedPlaylist.author;
                            expandTask.imageUrl = loadedPlaylist.imageUrl;
                            expandTask.link = loadedPlaylist.link;
                            expandTask.activityClassName = loadedPlaylist.activityClassName;
                            expandedPlaylist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that arrives during addTracks or build discards whatever was built.
                if (expandTask != null && expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(loadedPlaylist);
                    // This call makes the expanded playlist current before the optional save, so
                    // listeners receive PLAYLIST_EXPANDED before any PLAYLIST_SAVED or save error.
                    broadcastExpandComplete(expandedPlaylist);
                    if (saveAfterExpand) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = sCurrentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current at the moment this intent is handled;
                // savePlaylist repeats the SAVING status and performs the null and empty checks.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // nop -- cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Every status change is persisted immediately, so readStatus in other components reflects the
     * latest step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus called from other components right
                // afterwards sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The status name lets receivers tell which step failed, e.g. CANCELLED_EXPANDING versus
     * ERROR_EXPANDING; filename and id are added only when known.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoadComplete(final String filename, final Playlist playlist) {
        broadcastPlaylistBroadcast(BROADCAST_PLAYLIST_LOADED, playlist, filename);
    }

    private void broadcastBadLoad(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpandComplete(final Playlist playlist) {
        broadcastPlaylistBroadcast(BROADCAST_PLAYLIST_EXPANDED, playlist, null);
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // Makes the playlist the current one and announces it
    private void broadcastPlaylistBroadcast(final String broadcastAction, final Playlist playlist,
            final String filename) {
        // A null playlist sends nothing and leaves the current playlist unchanged.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sCurrentPlaylist = playlist;
            if (filename != null) {
                intent.putExtra(EXTRA_FILENAME, filename);
            }
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here rather than in onHandleIntent(), which runs queued intents one at a time
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while onHandleIntent may be busy on the worker, so
                // the flag and the task cancellations reach the running step without waiting in
                // the queue.
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                // Stopping destroys the service, so intents still queued behind the running one
                // are not handled, and onDestroy also cancels any remaining tasks.
                stopSelf();
            }
        }
        // super queues the CANCEL intent as well, where onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        // EXPANDING counts as loading here and also as saving in isSavingOrExpanding.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True while either step runs; expansion also counts as loading in isLoadingOrExpanding.
     */
    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
