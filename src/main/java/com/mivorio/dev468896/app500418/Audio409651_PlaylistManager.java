/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action, and reports each outcome as a local broadcast. Each result
 * broadcast or error carries a status name, a filename or a playlist id. Every status change is
 * kept in a field and also written to private SharedPreferences under "STATUS", so the static
 * helpers can query progress from any ContextWrapper. A loaded or expanded playlist is stored in
 * the static currentPlaylist, which later expand and save requests read, so one must be loaded or
 * set before those run. Cancel intents are handled on the main thread in onStartCommand, which
 * flags the loader, expander and service as cancelled; onHandleIntent checks those flags once its
 * work returns.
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
 * A background service that loads, expands and saves {@link Playlist}s and reports the results
 * through local broadcasts.
 */
public class Audio409651_PlaylistManager extends IntentService {
    /**
     * onHandleIntent and onStartCommand match on these actions. Only the load action has a factory
     * here, createLoadIntent.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_SAVE = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.action.SAVE";
    private static final String ACTION_PLAYLIST_EXPAND = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_CANCEL = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.action.CANCEL";

    /**
     * Every action and broadcast string begins with the text returned by getActionPrefix, so a
     * receiver can recognise this service's broadcasts by that prefix alone.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager." +
            "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager." +
            "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager." +
            "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager." +
            "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager." +
            "broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix without the Audio409651 segment, so they do not start with
     * getActionPrefix.
     */
    private static final String EXTRA_PLAYLIST_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
            "FILENAME";
    private static final String EXTRA_PLAYLIST_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
            "FILES_RES_ID";
    private static final String EXTRA_PLAYLIST_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
            "TITLES_RES_ID";
    private static final String EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager." +
            "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PLAYLIST_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
            "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
            "STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
            "PLAYLIST_ID";
    /**
     * Read as a long. If it is absent, onHandleIntent uses one day. createLoadIntent sets 0, which
     * makes loadPlaylist skip the age check.
     */
    private static final String EXTRA_PLAYLIST_MAX_AGE_MILLISECS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
                    "MAX_AGE_MILLISECS";
    /**
     * Honoured only by EXPAND requests, and only when the filename extra is not the empty string.
     */
    private static final String EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra." +
                    "SAVE_AFTER_EXPANDING";

    /**
     * Preference storage identifier.
     */
    private static final String PREFERENCES = "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager";

    /**
     * Current loaded/expanded playlist stored in memory.
     */
    private static Playlist currentPlaylist;

    /**
     * Playlist current status
     */
    private volatile PlaylistStatus status;

    /**
     * Playlist loader, also used for saving.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Playlist expander.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Local broadcast manager.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * No code here clears it, so once set, later LOAD requests, and EXPAND requests that find a
     * current playlist, on this instance report cancellation.
     */
    private volatile boolean cancelled;

    public Audio409651_PlaylistManager() {
        super("Audio409651_PlaylistManager");
        // Sets only the in-memory status. The stored preference is untouched until the first
        // setStatus call.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Reads the current status from preferences.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Returned when the preferences hold no STATUS key, for example before the service has
        // ever run.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.
                getSharedPreferences(PREFERENCES,
                        Context.MODE_PRIVATE);
        if (null != preferences && preferences.contains("STATUS")) {
            // valueOf needs an exact PlaylistStatus constant name; putStatus writes value.name()
            // under the same key, so the two stay in step.
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name
                    ()));
        }

        return status;
    }

    /**
     * Creates an intent that asks the service to load a Playlist from a file, regardless of its age.
     *
     * @param context  Current application context.
     * @param filename Filename to load the Playlist from.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // An explicit intent that targets this service, so it is delivered to onStartCommand and
        // then onHandleIntent.
        Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, context,
                Audio409651_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        // With a max age of 0, the condition maxAgeMillisecs > 0 in loadPlaylist is false, so a
        // file of any age is accepted.
        intent.putExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        // The common leading part of all the action and broadcast strings above.
        return "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.";
    }

    /**
     * Checks if a Playlist is currently being expanded.
     *
     * @return True if the PlaylistManager is currently expanding a Playlist.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // Reads the persisted status, not the field. It therefore reports the last status written,
        // even after the service instance is gone.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if a Playlist is currently being loaded or expanded.
     *
     * @return True if the PlaylistManager is currently loading or expanding a Playlist.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if a Playlist is currently being saved or expanded.
     *
     * @return True if the PlaylistManager is currently saving or expanding a Playlist.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Shared through a static field. broadcastPlaylistLoaded and broadcastPlaylistExpanded set it
     * on the worker thread, and EXPAND and SAVE requests read it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads a playlist from a file in storage.
     *
     * @param filename        Filename to load a Playlist File from.
     * @param maxAgeMillisecs Maximum accepted age of the file; zero or less accepts any age.
     * @return The loaded and parsed Playlist, or null if it could not be loaded or is stale.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Kept in a field so that onStartCommand and onDestroy can mark it cancelled while load
        // runs.
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // Time is sampled before loading, and age is that time minus loader.timestamp.
                // Example: maxAge 86,400,000 with a timestamp 90,000,000 ms earlier gives age
                // 90,000,000, which exceeds the limit, so the result is STALE and null is
                // returned. A timestamp later than now gives a negative age, which is also STALE.
                long current = System.currentTimeMillis();
                loader.load(this, filename);
                // If the load is cancelled or failed, the status stays LOADING and null is
                // returned; onHandleIntent then decides between a cancellation error and a
                // not-loaded broadcast.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = current - loader.timestamp;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (final FileNotFoundException ffe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the currently loaded playlist to a file.
     *
     * @param playlist Playlist object to save.
     * @param filename Filename to save to.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Requires a non-null playlist and a non-null, non-empty filename; anything else falls
        // through to ERROR_SAVING and an error broadcast.
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one that wraps the playlist. Because status is
            // SAVING, onDestroy leaves this loader alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error path below, which runs only for invalid arguments
                // or an IOException.
                return;
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(final PlaylistStatus status) {
        // The field supplies the status extra in broadcasts, and the stored copy serves readStatus
        // for other components.
        this.status = status;
        putStatus("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so the broadcast manager is ready before
        // the first broadcast is sent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish. A pending or running load is marked cancelled
        // by writing its state directly.
        if (status != PlaylistStatus.SAVING && null != loader) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (null != expander) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the single worker thread. Intents are handled in the order they arrived, each
        // after the previous one returns.
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so readers see LOADING even
                // for a request that is about to be rejected.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The product fits in
                // an int before it is widened to long.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000);
                if (null != filename && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading. If the service flag, the loader or an expander left
                    // from an earlier EXPAND is cancelled, the request reports CANCELLED_LOADING
                    // even when a playlist was read.
                    if (cancelled || (null != loader && loader.isCancelled()) || (null != expander && expander
                            .isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist carries the status set by loadPlaylist: STALE, NOT_FOUND
                        // or ERROR_LOADING, or still LOADING when the loader failed or was
                        // cancelled. broadcastPlaylistNotLoaded sends that status.
                        if (null != playlist) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                } else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Takes a local snapshot of the static field, so a concurrent setCurrentPlaylist
                // cannot change the source partway through expansion.
                final Playlist srcPlaylist = currentPlaylist;
                String playlistId = null;
                if (srcPlaylist != null) {
                    playlistId = srcPlaylist.id;
                    // All four ids must name string-array resources. The default 0 is not a valid
                    // resource id, and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_PLAYLIST_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_PLAYLIST_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID,
                            0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_PLAYLIST_TRACK_TYPES_RES_ID, 0
                    );


                    final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                    // A missing filename is null and passes this test; savePlaylist then rejects
                    // it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent
                            .
                                    getBooleanExtra(EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING, false));

                    // An early cancellation check, made before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylist.id);
                        return;
                    } else if (srcPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.title);
                            if (expander != null) {
                                final String[] contentFiles = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander gets only id and title from its constructor, so the
                                // remaining metadata is copied here.
                                expander.description = srcPlaylist.description;
                                expander.author = srcPlaylist.author;
                                expander.imageUrl = srcPlaylist.imageUrl;
                                expander.link = srcPlaylist.link;
                                expander.activityClassName = srcPlaylist.activityClassName;
                                playlist = expander.addTracks(contentFiles, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checks for a cancellation that arrived while tracks were being added or the
                    // playlist built.
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylist.id);
                    } else {
                        if (null != playlist) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the source playlist. broadcastPlaylistExpanded
                            // stores the expanded playlist in currentPlaylist and broadcasts its
                            // id, and does so before any save, so listeners hear of the expansion
                            // before the status moves to SAVED or ERROR_SAVING.
                            AudioService.onPlaylistExpanded(srcPlaylist);
                            broadcastPlaylistExpanded(playlist);
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, srcPlaylist.id);
                        }
                    }
                } else {
                    // There is no current playlist, so playlistId is still null and the error
                    // carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_PLAYLIST_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment. savePlaylist sets SAVING
                // again and then ends in SAVED or ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
            } else if (ACTION_PLAYLIST_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued. This lets a cancel reach a loader or
     * expander that the worker thread is busy with.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super and queued, and onHandleIntent
                // ignores it when its turn comes.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (null != playlist) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Makes the loaded playlist the source for later EXPAND and SAVE requests.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded, for example STALE or NOT_FOUND.
        intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (null != playlist) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the source playlist with the expanded one, so a later SAVE writes the
            // expanded version.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is always included. The filename and playlist id are added only when they are
        // non-null.
        intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void putStatus(final String key, final PlaylistStatus value) {
        SharedPreferences preferences =
                getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                // Uses the same key, "STATUS", that readStatus reads. commit writes synchronously,
                // so readStatus in another component sees the new value as soon as setStatus
                // returns.
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
}
