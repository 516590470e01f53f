/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports the outcomes to in-app receivers through LocalBroadcastManager. onHandleIntent
 * dispatches on the intent action to loadPlaylist, the expand branch or savePlaylist. Each step
 * records a PlaylistStatus both in a volatile field and in private shared preferences, and the
 * static status helpers read those preferences from any context. Loaded and expanded playlists
 * become the static currentPlaylist, which later EXPAND and SAVE requests work on. CANCEL is
 * caught early in onStartCommand on the main thread, where it flags the running loader or expander
 * and stops the service.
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
public class Audio409634_PlaylistManager extends IntentService {
    /**
     * Shared by all instances and by other classes through getCurrentPlaylist and
     * setCurrentPlaylist. LOAD and EXPAND replace it on success, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy cancel the expander on the main thread while
     * the worker thread is building with it.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcaster;
    /**
     * Set only by a CANCEL request in onStartCommand. The LOAD and EXPAND branches check it and
     * report a cancelled status instead of a result.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save, so a cancel from the main thread can mark it
     * CANCELLED while the worker is still running it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Last value passed to setStatus. broadcastError and the NOT_LOADED broadcast send its name,
     * and onDestroy checks it so that a save is left alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio409634_PlaylistManager() {
        // The name given here is used for the IntentService worker thread.
        super("Audio409634_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service perform action LOAD for the
     * given file, without a maximum age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Sends a max age of 0, which turns off the age check in loadPlaylist.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audio409634_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist only when the loader neither failed nor was cancelled and the
     * file is fresh enough. In every other case it returns null, mostly after setting a status,
     * and the caller turns that null into a NOT_LOADED broadcast.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist result = null;

        this.loader = new Playlist.PlaylistLoader();

        if (this.loader != null) {
            try {
                // Taken before loading, so the age is measured against the moment the request
                // started rather than after the read.
                final long start = System.currentTimeMillis();

                this.loader.load(this, filename);

                if (this.loader.isCancelled() || this.loader.isFailed()) {
                    // Loading was cancelled or failed.
                    result = null; // just to be clear.

                } else {
                    // For example, with maxAgeMillisecs of 86400000 and a timestamp 90000000 ms
                    // before start, age is 90000000 and the playlist is STALE. A timestamp later
                    // than start gives a negative age, which also counts as stale.
                    final long age = start - loader.timestamp;

                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        // Playlist is stale. Set the status and finish
                        this.setStatus(PlaylistStatus.STALE);

                    } else {
                        // We successfully loaded a playlist.
                        result = loader.getPlaylist(this);

                        this.setStatus(PlaylistStatus.FRESH);

                        // Send the loaded playlist to the service
                        AudioService.onPlaylistLoaded(result);
                    }
                }

            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING. This catch
                // must stay above the IOException one because FileNotFoundException is a subclass
                // of it.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the persisted value rather than the service field, so callers without a service
     * instance can query it. The stored string must be a PlaylistStatus name, or valueOf throws
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx) {
        // Reads the status from shared preferences provided by the given context object.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preference file name must match the one in putStatus, or readers never see what the
        // service writes.
        final SharedPreferences prefs = ctx.getSharedPreferences(
                "com.mivorio.dev468896.app500418.Audio409634.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            boolean hasStatus = prefs.contains("STATUS");
            if (hasStatus) {
                result = PlaylistStatus.valueOf(prefs.getString(
                        "STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        // Every action constant below starts with this prefix, and the CANCEL literal in
        // onStartCommand is built from the same text.
        return "com.mivorio.dev468896.app500418.Audio409634.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audio409634_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Save the given playlist to the given filename.
        // On success broadcast PLAYLIST_SAVED intent, otherwise broadcast ERROR intent

        boolean success = false;

        // Null or empty arguments skip to the error path below, so the status becomes ERROR_SAVING
        // without passing through SAVING here.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // The writing is done by a loader built around the playlist. Storing it in the field
            // lets a cancel reach it.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);

                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    // SAVED is set before the broadcast, so receivers that read the status see the
                    // final value.
                    broadcastPlaylistSaved(filename);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        if (!success) {
            // Something went wrong. Set ERROR_SAVING status and broadcast an ERROR
            // intent to notify anything that cares.
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Only the filename is sent, and it is null when the save failed because no name was
            // given.
            broadcastError(filename, null);
        }
    }

    private void setStatus(final PlaylistStatus status) {
        // Keeps the in-memory field and the preference in step, and every status change in this
        // class goes through here.
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        // Send a PLAYLIST_SAVED intent
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Relies on broadcaster having been set in onCreate.
        broadcaster.sendBroadcast(intent);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        // Writes the status to shared preferences under the given key.
        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev468896.app500418.Audio409634.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {

            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the worker moves on
                // and readStatus elsewhere can see it.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        // Send an ERROR intent with a filename, a playlist ID or both defined

        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_ERROR_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reads the status field, so callers set the error status first; otherwise the broadcast
        // would carry the previous state.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers go by the last status committed to preferences, which stays stored after the
     * service stops.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get an instance of the LocalBroadcastManager
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel any current process
        if (this.status != PlaylistStatus.SAVING) {
            // Skipped while SAVING so that a destroy does not mark the loader doing the write as
            // CANCELLED. The expander below is cancelled whatever the status.
            if (this.loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Intent actions handled by this service.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Local broadcast actions and intent extras.
     */
    public static final String LOCAL_BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
    public static final String PLAYLIST_LOADED_BROADCAST_ACTION = LOCAL_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = LOCAL_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED_BROADCAST_ACTION = LOCAL_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = LOCAL_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String PLAYLIST_ERROR_BROADCAST_ACTION = LOCAL_BROADCAST_PREFIX + "ERROR";

    /**
     * Extras use a different prefix from the actions, so senders should use these constants rather
     * than build keys from getActionPrefix.
     */
    public static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // --------------------------------------------
                // Load a playlist from a file asynchronously
                // --------------------------------------------
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A LOAD intent without this extra gets a one-day default of 86400000 ms, whereas
                // createLoadIntent sends 0 to turn the check off.
                final long ttlm = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                final Playlist newPlaylist;

                // A null or empty filename ends the request with ERROR_LOADING and an ERROR
                // broadcast, with no NOT_LOADED broadcast.
                if (filename != null && !"".equals(filename)) {
                    newPlaylist = loadPlaylist(filename, ttlm);
                } else {
                    newPlaylist = null;

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after loading, so a CANCEL that arrived during the read wins over any
                // result, even a loaded playlist.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (newPlaylist != null) {
                    // A new playlist has been loaded so broadcast it
                    if (newPlaylist != null) {
                        final Intent bcastIntent = new Intent();
                        bcastIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is replaced before the broadcast goes out, so a
                        // receiver that calls getCurrentPlaylist gets the new playlist.
                        currentPlaylist = newPlaylist;
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        bcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcaster.sendBroadcast(bcastIntent);
                    }
                } else {
                    // Reached when the load gave no playlist without being cancelled. The status
                    // extra, for example STALE or NOT_FOUND, tells receivers why.
                    final Intent bcastIntent = new Intent();
                    bcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcastIntent.putExtra(EXTRA_STATUS, status.name());
                    bcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(bcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // --------------------------------------------
                // Expand the current playlist from resources
                // --------------------------------------------
                setStatus(PlaylistStatus.EXPANDING);
                // Uses the playlist that is current when this intent is handled, so an EXPAND
                // queued after a LOAD sees that LOAD's result.
                final Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    final String originalId = playlist.id;

                    // Each id must name a string-array resource. The default 0 is not a valid
                    // resource id, and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off, but a null one does not; saving with no
                    // name then ends in ERROR_SAVING inside savePlaylist.
                    final boolean save = !("".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;

                    // A CANCEL received before this point ends the request without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title, and
                            // the resource tracks are then added to it.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Carry the playback modes and the owner screen over to the expanded playlist
                                final Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.activityClassName = playlist.activityClassName;
                                playlistExpander.repeatMode = playlist.repeatMode;
                                playlistExpander.shuffleMode = playlist.shuffleMode;
                                expandedPlaylist = playlistExpander
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    }

                    // A cancel during addTracks or build takes precedence over a built playlist,
                    // and it is reported with the id from before expansion.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalId);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Send the expanded playlist to the service
                        AudioService.onPlaylistExpanded(playlist);

                        if (expandedPlaylist != null) {
                            final Intent bcastIntent = new Intent();
                            bcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, as in the LOAD branch.
                            currentPlaylist = expandedPlaylist;
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(bcastIntent);
                        }

                        // Saving runs on the same worker thread after the EXPANDED broadcast, so
                        // the status then moves to SAVING and ends as SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                }

            } else if (ACTION_SAVE.equals(action)) {
                // --------------------------------------------
                // Save the current playlist to file asynchronously
                // --------------------------------------------
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist handles a null current playlist or a missing filename by reporting
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // --------------------------------------------
                // Cancelling is handled in onStartCommand.
                // --------------------------------------------
            }
        }
    }

    /**
     * Runs on the main thread as each start request arrives, before the intent is queued. A CANCEL
     * therefore takes effect while the worker is still busy with an earlier request, instead of
     * waiting its turn.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This literal has the same value as ACTION_CANCEL.
            if ("com.mivorio.dev468896.app500418.Audio409634.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping leads to onDestroy, which cancels a running expander again and also the
                // loader unless a save is in progress.
                this.stopSelf();
            }
        }
        // The intent still goes to super, so the CANCEL is also queued and reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
