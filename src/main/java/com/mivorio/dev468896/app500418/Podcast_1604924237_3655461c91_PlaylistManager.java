/*
 * Runs playlist load, expand and save requests on a background worker, one intent at a time, and
 * reports each outcome as a local broadcast. Each stage is also written to SharedPreferences, so
 * other components can ask whether work is in progress through the static readStatus helpers. A
 * load reads a saved file through PlaylistLoader and keeps it only if it is recent enough. An
 * expand builds a larger playlist from four string-array resources through PlaylistExpander, and
 * can save the result afterwards. The static currentPlaylist links the three actions: load and
 * expand replace it, while expand and save read it. A cancel arrives on the main thread and sets
 * volatile flags that the worker checks after each step.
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
 * IntentService queues intents and handles them in order on one worker thread, so load, expand and
 * save never overlap. Only the cancel handling in onStartCommand and the cleanup in onDestroy run
 * beside them, on the main thread.
 */
public class Podcast_1604924237_3655461c91_PlaylistManager extends IntentService {
    public Podcast_1604924237_3655461c91_PlaylistManager() {
        super("Podcast_1604924237_3655461c91_PlaylistManager");
    }

    /**
     * The returned string lacks the trailing "action." segment, so it is not equal to
     * ACTION_PREFIX and cannot be used to build the action strings.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.";
    }

    /**
     * Holds the last value passed to setStatus. broadcastError reads it for its EXTRA_STATUS
     * extra, and onDestroy reads it on the main thread while the worker writes it, which is why it
     * is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;

    /**
     * Set only by a cancel intent in onStartCommand and never cleared in this class. Once set, it
     * stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * The loader and expander are kept in fields, rather than locals, so the main thread can reach
     * the one currently running and cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives each service instance: a playlist loaded by one start of the service
     * can be expanded or saved by a later one.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns null on cancellation, loader failure, a stale file, a missing file or an I/O error.
     * Each of the last three cases first sets its own status. A maxAgeInMilliseconds of zero or
     * less accepts a file of any age. For example, with a maximum of 86400000 and a file saved
     * 1000 ms before startMs, the age is 1000 and the file is FRESH. A timestamp later than
     * startMs gives a negative age, which is STALE whenever a positive maximum is set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist playlist = null;
        // The loader is published to the field before load() starts, so a cancel arriving mid-load
        // can mark it cancelled.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The age is measured from the moment loading began, so the time spent reading the
                // file does not count against the maximum.
                long startMs = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load sets no status here. A failure that throws no
                // exception therefore leaves the status at LOADING, and the not-loaded broadcast
                // then carries that value.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long ageMs = startMs - loader.timestamp;
                    if (maxAgeInMilliseconds <= 0 || (ageMs >= 0 && ageMs <= maxAgeInMilliseconds) ) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // The saved playlist is too old. Don't load it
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
        return playlist;
    }

    /**
     * commit() writes synchronously, so once setStatus returns the new value is visible to
     * readStatus in any component of this process.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString(key, status.name());
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf throws on a string that is not
     * an enum constant name, and this file only ever stores name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted status, not the instance field, so callers need no
     * reference to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The field is updated before it is persisted, and broadcastError reads the field. Every error
     * path must therefore call setStatus first so the broadcast carries the matching status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The broadcaster is created here because onCreate runs before any intent reaches
        // onHandleIntent, and every broadcast method depends on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * This runs on the main thread as each intent arrives, before the intent is queued. That lets
     * a cancel take effect while the worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by writing its state directly, whereas the expander
                    // has its own cancel() method.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id asks the service to stop even if intents are still
                // queued, which leads to onDestroy.
                stopSelf();
            }
        }

        // The cancel intent is still passed to super, so it is also queued, and onHandleIntent
        // deliberately does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The loader is left running while the status is SAVING, so a save that is in progress is
        // not cut short. A pending or running load, by contrast, is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so anyone reading the status
                // sees the request as started straight away.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 86400000L);
                final Playlist playlist;
                // Both null and "" are rejected. For null, broadcastError leaves out the filename
                // extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                } else {
                    playlist = loadPlaylist(filename, maxAgeInMilliseconds);
                }
                // Any of the three cancel signals takes priority over a successful load. A
                // playlist read before the cancel is then discarded and currentPlaylist stays
                // unchanged.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast is sent, so receivers
                        // that call getCurrentPlaylist see the new playlist.
                        setCurrentPlaylist(playlist);
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcaster.sendBroadcast(loadedIntent);
                    }
                } else {
                    // The status sent with this broadcast is STALE, NOT_FOUND, ERROR_LOADING, or
                    // LOADING after a silent loader failure, so receivers can tell these cases
                    // apart.
                    final Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcaster.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copying the static into a local keeps this expansion working on one playlist
                // even if another caller replaces currentPlaylist meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistID = playlist.id;
                Playlist expandedPlaylist = null;

                // All four ids must name string-array resources. getStringArray throws
                // Resources.NotFoundException for an id it cannot find, including the default 0.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
                // Saving also requires the flag. A missing filename, which is null, passes this
                // test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filenameToSave) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Checking for cancellation here avoids reading the resources once a cancel has
                // already arrived.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Copying author, image, description, link and activity class keeps the
                        // expanded playlist's metadata equal to the source. Only the tracks
                        // change.
                        expander = new Playlist.PlaylistExpander(playlistID, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResID);
                            String[] titles = resources.getStringArray(titlesResID);
                            String[] descriptions = resources.getStringArray(descriptionsResID);
                            String[] trackTypes = resources.getStringArray(trackTypesResID);
                            expander.author = playlist.author;
                            expander.imageUrl = playlist.imageUrl;
                            expander.description = playlist.description;
                            expander.link = playlist.link;
                            expander.activityClassName = playlist.activityClassName;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel seen by the expander takes priority over a playlist that was already
                // built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (expandedPlaylist != null) {
                    // AudioService is notified before currentPlaylist is replaced and before the
                    // broadcast is sent.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (expandedPlaylist != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedPlaylist);
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcaster.sendBroadcast(expandedIntent);
                    }
                    // The save runs after the expanded broadcast and moves the status on to SAVING
                    // and then SAVED or ERROR_SAVING, so EXPANDED is only briefly stored in that
                    // case.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filenameToSave);
                    }
                } else {
                    // This case is reached when getResources() returned null or build() produced
                    // no playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The current playlist is saved exactly as it is. A null playlist or filename ends
                // in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistToSave = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do as it is handled in onStartCommand
            }
        }
    }

    /**
     * The new loader wraps the playlist and is stored in the field. Because the status is SAVING,
     * onDestroy then leaves this loader alone.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader != null) {
                try {
                    // Only an IOException is turned into ERROR_SAVING. On success the status
                    // becomes SAVED before the saved broadcast is sent.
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
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id extras are added only when they are non-null, so receivers must
     * check that an extra is present before using it.
     */
    private void broadcastError(String attemptedFilename, String playlistID) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (attemptedFilename != null) {
            intent.putExtra(EXTRA_FILENAME, attemptedFilename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        broadcaster.sendBroadcast(intent);
    }

    /**
     * ACTION_LOAD is private, so load requests from other classes go through createLoadIntent,
     * while expand, save and cancel intents can be built directly.
     */
    public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.action.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    /**
     * All broadcasts go through LocalBroadcastManager and carry CATEGORY_DEFAULT, so only
     * receivers registered with it in this process get them.
     */
    private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    public static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    static final String EXTRA_MAX_AGE_IN_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * The explicit component targets this service. A maximum age of 0 makes loadPlaylist accept a
     * saved file whatever its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924237_3655461c91_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0L);
        return intent;
    }
}
