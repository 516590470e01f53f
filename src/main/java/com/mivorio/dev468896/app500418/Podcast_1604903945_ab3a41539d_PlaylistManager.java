/*
 * Runs playlist loading, expansion and saving as queued jobs on the IntentService worker thread,
 * one intent at a time. Each step records a PlaylistStatus both in a volatile field and in private
 * shared preferences, so the static query methods can report progress from any context. Results
 * and failures go out as local broadcasts carrying the file name, playlist id or status name. The
 * loaded or expanded playlist is kept in a static field that expand and save read, so those
 * actions only succeed after a load or setCurrentPlaylist has filled it. A cancel intent is
 * handled in onStartCommand on the main thread, which flags the running loader or expander while
 * the worker is still busy.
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
 * Loads, expands and saves playlists on a background thread and reports
 * the results through local broadcasts.
 */
public class Podcast_1604903945_ab3a41539d_PlaylistManager extends IntentService {
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.action.SAVE";
    /**
     * Prefix shared by the actions; with its trailing dot removed it is also the shared
     * preferences file name used by readStatus and saveStatus.
     */
    private static final String ACTION_TAG = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * 86,400,000 ms is 24 hours, used only when a load intent has no max-age extra;
     * createLoadIntent always sets 0, which turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread; nothing in this class resets it, so it holds for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so the playlist outlives the service instance between intents and is shared with
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Holds the loader for both loading and saving, since savePlaylist replaces it; onDestroy and
     * onStartCommand use it to cancel the current read.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the persisted status; the broadcasts take EXTRA_STATUS from this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast_1604903945_ab3a41539d_PlaylistManager() {
        super("Podcast_1604903945_ab3a41539d_PlaylistManager");
    }

    /**
     * Max age 0 makes loadPlaylist accept the file whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604903945_ab3a41539d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, str);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, so they reflect the last status written by any run
     * of the service, even one that has already stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, the file is missing or an
     * IOException occurs; only a successful load sets FRESH and notifies AudioService. A cancelled
     * or failed load leaves the status as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // began rather than when the file finished reading.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled()) {
                    if (this.loader.isFailed()) {
                        return null;
                    }
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before the clock
                    // reading, age is 90000000, which is above maxAge, so the result is STALE; a
                    // timestamp after the clock reading gives a negative age, which is also STALE.
                    long age = currentTimeMillis - this.loader.timestamp;
                    // a positive max age rejects files that are too old or dated in the future
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(ACTION_TAG.substring(0, ACTION_TAG.length() - 1), Context.MODE_PRIVATE);
        // A missing key gives UNKNOWN; otherwise the stored constant name is turned back into the
        // enum.
        return (sharedPreferences == null || !sharedPreferences.contains(STATUS_KEY)) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(ACTION_TAG.substring(0, ACTION_TAG.length() - 1), Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so a readStatus call made right after setStatus
                // sees the new value.
                edit.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus(STATUS_KEY, playlistStatus);
    }

    @Override // android.app.IntentService, android.app.Service
    public void onCreate() {
        super.onCreate();
        // Every broadcast uses this manager; the framework runs onCreate before any
        // onHandleIntent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        // The loader is also used for saving, so the SAVING check keeps a save in progress from
        // being cancelled when the service is destroyed, while a pending or running load is marked
        // cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        Playlist expanded;
        Resources resources;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty file name fails at once with ERROR_LOADING and an error
                // broadcast that has no file name or id.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAge);
                // Cancellation is checked before the result, so a cancel from onStartCommand or
                // onDestroy wins even if the load had completed.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is set before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new one.
                        currentPlaylist = playlist;
                        intent2.putExtra(EXTRA_FILENAME, fileName);
                        intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(intent2);
                    }
                } else {
                    Intent intent3 = new Intent();
                    intent3.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent3.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why the load failed, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, or LOADING when the loader reported a failure.
                    intent3.putExtra(EXTRA_STATUS, this.status.name());
                    intent3.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(intent3);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                // Expansion needs an already loaded playlist in the static field; otherwise it
                // fails with ERROR_EXPANDING.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                // The caller must supply all four array ids; a missing one reads as 0, which is
                // not a valid resource id, so getStringArray throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving follows only when the flag is true and the file name is not empty; a null
                // name still passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived before the work started skips expansion and reports
                // CANCELLED_EXPANDING with the playlist id.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    expanded = null;
                    return;
                } else if (playlist == null || (resources = getResources()) == null) {
                    expanded = null;
                } else {
                    // The expander starts from the loaded playlist's id and title and copies its
                    // metadata, so the expanded playlist keeps the same author, image,
                    // description, link and activity class.
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander playlistExpander = this.expander;
                        playlistExpander.author = playlist.author;
                        playlistExpander.imageUrl = playlist.imageUrl;
                        playlistExpander.description = playlist.description;
                        playlistExpander.link = playlist.link;
                        playlistExpander.activityClassName = playlist.activityClassName;
                        // The four arrays are passed as parallel per-track data, and build returns
                        // the expanded playlist.
                        expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    } else {
                        expanded = null;
                    }
                }
                // An expander cancelled by onStartCommand or onDestroy during build causes the
                // result to be dropped, and CANCELLED_EXPANDING is reported.
                if (this.expander == null || !this.expander.isCancelled()) {
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (expanded != null) {
                            Intent intent4 = new Intent();
                            intent4.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent4.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one before the broadcast,
                            // so a later save or expand works on it.
                            currentPlaylist = expanded;
                            intent4.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            this.broadcastManager.sendBroadcast(intent4);
                        }
                        if (saveAfterExpanding) {
                            // The save runs inside this same intent, so the status moves from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(expanded, fileName);
                            return;
                        }
                        return;
                    }
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static field holds; a null playlist or missing file name ends
                // in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // A cancel intent also reaches this point after onStartCommand has acted on it,
                // and any other action falls through without effect.
                ACTION_CANCEL.equals(action);
            }
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Validation happens before the loader is replaced, so a bad request leaves any earlier
        // loader in place.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Saving the playlist through a loader stored in the shared field lets onDestroy see it,
        // and the SAVING status stops onDestroy from cancelling it.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, fileName);

            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name is always included, but the file name and playlist id only when they are not
     * null, so receivers must handle their absence.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Lets other code provide the playlist that expand and save will use, without a load.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the prefix with its trailing dot, unlike the preferences file name.
     */
    public static String getActionPrefix() {
        return ACTION_TAG;
    }
}
