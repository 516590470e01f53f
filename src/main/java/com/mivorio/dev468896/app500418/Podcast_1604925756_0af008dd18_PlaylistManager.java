/*
 * Runs playlist loading, expansion from resource arrays, and saving as queued background work, and
 * reports outcomes through local broadcasts. Work intents are handled one at a time on the
 * IntentService worker thread. A cancel intent is caught in onStartCommand on the main thread,
 * where it sets volatile state that the running loader or expander checks. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static helpers can read
 * progress from any ContextWrapper. The loaded or expanded playlist is kept in a static field and
 * handed to AudioService, so a load (or setCurrentPlaylist) has to come before expand or save.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604925756_0af008dd18_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance. A successful load or expand sets it, as
     * does setCurrentPlaylist, and it is the input that ACTION_EXPAND and ACTION_SAVE work on.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * These fields are volatile because onStartCommand writes cancellation into them on the main
     * thread while onHandleIntent runs on the worker thread. The loader field is assigned by both
     * loadPlaylist and savePlaylist, so it refers to whichever of the two created one most
     * recently.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true in this class, so once a cancel arrives it stays set for the rest of
     * this instance's life and is checked both before and after work in onHandleIntent.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to updateStatus; the broadcasts read their
     * EXTRA_STATUS value from this field rather than from the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // =========================================
    // Intent actions
    // =========================================

    public static String getActionPrefix() {
        // The static final action and broadcast names below are built from this at class
        // initialization, which is why it has to be a static method.
        return "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.";
    }

    // Play functionality actions (receive in PlaylistManager)
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    // Intent parameters etc.
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"; // used for load
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID"; // used for broadcasts

    /**
     * Long extra. When it is missing, the maximum age defaults to one day; a value of 0 accepts a
     * saved playlist of any age (see loadPlaylist).
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS"; // used for load
    /**
     * The four resource-ID extras name string-array resources that are read with getStringArray
     * during expansion; any of them that is missing reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID"; // used for expand
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID"; // used for expand
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // used for expand
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID"; // used for expand
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; // used for expand
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS"; // used for broadcasts

    // SharedPrefs holding the current status
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager";
    private static final String STATUS_PREF_KEY = "STATUS";

    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise it maps the stored enum name
     * back with valueOf. Being static, it lets any component that has a ContextWrapper query
     * progress without holding this service.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(STATUS_PREF_KEY)) {
                status = PlaylistStatus.valueOf(settings.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * commit() blocks until the value is written, so a readStatus call made after this returns
     * sees the new status.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Every state change goes through here so that the field used in broadcasts and the persisted
     * value read by the static helpers stay in step.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(STATUS_PREF_KEY, status);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * SAVED and ERROR_SAVING both return false here; only the in-progress states count.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    //============================================================
    // Convenience static methods to create intents for startService
    //============================================================

    static Intent createLoadIntent(Context context, String filename) {
        // Names this class explicitly, so the intent reaches this service and passes through
        // onStartCommand before onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604925756_0af008dd18_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Load any playlist, no matter how old
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    //============================================================
    // Constructor
    //============================================================

    public Podcast_1604925756_0af008dd18_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Podcast_1604925756_0af008dd18_PlaylistManager");
    }

    //============================================================
    // Load and save
    //============================================================

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns the loaded playlist, or null when the load was cancelled, failed, stale, missing
        // or threw. The reason is left in status for onHandleIntent to report. On a cancelled or
        // failed loader, status stays at the value the caller set. Example: with maxAge 86,400,000
        // (one day) and a file stamped 90,000,000 ms before now, the age exceeds maxAge, so the
        // result is STALE and null. With maxAge 0, the age test is skipped.
        Playlist playlist = null;

        // Assigned to the field before load() so that a cancel arriving in onStartCommand can mark
        // this loader while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // If maxAge of zero, always use what we've got; otherwise max age must be positive
                    long age = now - loader.timestamp;
                    // A negative age means the stored timestamp is later than now. With a positive
                    // maxAge, that case is treated as stale as well.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch yields a non-null result and pushes the playlist to
                        // AudioService.
                        playlist = loader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);

                        // Set the AudioService playlist asap
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status. This catch must come before the IOException
                // one because FileNotFoundException is a subclass of it.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, is rejected before any loader is made. Every
     * failing path, including an IOException from save(), falls through to ERROR_SAVING and an
     * error broadcast with no playlist id. Success returns early after the SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Don't bother to check current status for saving - just update the status
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            updateStatus(PlaylistStatus.SAVING);

            // Replaces the loader left from a load, so a later cancel in onStartCommand marks this
            // save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Write the error status and then broadcast the error.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, (String) null);
    }

    //============================================================
    // Broadcasting
    //============================================================

    private void broadcastError(String filename, String playlistId) {
        // Receivers tell failures apart through EXTRA_STATUS, which carries the status set just
        // before each call. Filename and playlist id are added only when they are non-null.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Populate intent as much as possible
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        // Send the intent to listeners
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent only after save() returned without throwing.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Populate intent as much as possible
        intent.putExtra(EXTRA_FILENAME, filename);

        // Send the intent to listeners
        broadcastManager.sendBroadcast(intent);
    }

    //============================================================
    // Expansion triggered by the activity
    //============================================================

    static void setCurrentPlaylist(Playlist playlist) {
        // Lets a caller supply the playlist that ACTION_EXPAND and ACTION_SAVE will work on.
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    //============================================================
    // Overridden superclass methods
    //============================================================


    @Override
    public void onCreate() {
        super.onCreate();

        // IntentService runs onCreate before delivering any work, so this is set before any
        // broadcast helper needs it. LocalBroadcastManager keeps the broadcasts inside the app
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding
                // reports true as soon as the work starts.
                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A missing or empty filename ends as ERROR_LOADING. If the filename was null, the
                // error broadcast carries no filename extra.
                if ((filename == null) || ("".equals(filename))) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String) null);
                    return;
                }

                // Load (or use existing, if fresh enough) playlist
                Playlist playlist = loadPlaylist(filename, maxAge);

                // Cancellation is checked in three places because onStartCommand can set the flag,
                // the loader state and the expander state. Any one of them turns the outcome into
                // CANCELLED_LOADING, even when a playlist was returned.
                if (!cancelled && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
                    // If success with non-stale playlist then just broadcast
                    if (playlist != null) {
                        if (playlist != null) {
                            // Send a broadcast to anyone who's interested
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Also assign the current playlist
                            currentPlaylist = playlist;

                            // Populate broadcast
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            // Send the intent to listeners
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        return;
                    }

                    // Post a broadcast for not loaded
                    final Intent broadcast = new Intent();
                    // Reached when loadPlaylist returned null without a cancel. EXTRA_STATUS
                    // carries the reason, for example STALE for a playlist older than maxAge,
                    // NOT_FOUND, or ERROR_LOADING.
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    // Populate intent with the current status and filename
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);

                    // Send the intent to listeners
                    broadcastManager.sendBroadcast(broadcast);
                } else {
                    // Cancelled at any point during loading
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, (String) null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Works on the static currentPlaylist; when that is null, the outer else reports
                // ERROR_EXPANDING with neither filename nor playlist id.
                updateStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = currentPlaylist;

                String playlistId = null;
                Playlist expanded = null;
                if (playlist != null) {
                    playlistId = playlist.id;

                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Check if should save expanded playlist; if so assign filename
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so saving can still be
                    // requested; savePlaylist then ends in ERROR_SAVING.
                    final boolean saveAfter = (((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));

                    // Quick check if been cancelled before even starting
                    if (cancelled) {
                        // A cancel that arrived before expansion began skips the resource reads
                        // entirely.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Expand the playlist from the resource arrays
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] types = resources.getStringArray(trackTypesResId);

                                // The expander is constructed with only the id and title, so the
                                // remaining metadata is copied across here.
                                expander.title = playlist.title;
                                expander.imageUrl = playlist.imageUrl;
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.activityClassName = playlist.activityClassName;

                                // build() produces a new playlist. The input stays in
                                // currentPlaylist until this result succeeds and replaces it
                                // below.
                                expanded = expander.addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // A cancel during addTracks() overrides any result.
                    if ((expander != null) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else {
                        if (expanded != null) {
                            // The expanded playlist becomes currentPlaylist before the optional
                            // save, so a later ACTION_SAVE also writes the expanded version.
                            updateStatus(PlaylistStatus.EXPANDED);

                            // Notify the AudioService
                            AudioService.onPlaylistExpanded(playlist);

                            // Send a broadcast to anyone who's interested
                            if (expanded != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // Also assign the current playlist
                                currentPlaylist = expanded;

                                // Populate extras for intent
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                                // Send the intent to listeners
                                broadcastManager.sendBroadcast(broadcast);
                            }

                            if (saveAfter) {
                                // The save runs inline on the same worker thread. SAVING, then
                                // SAVED or ERROR_SAVING, overwrites EXPANDED, and the save
                                // broadcast follows the expanded broadcast.
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            // Reached when getResources() returned null or when no expanded
                            // playlist was built.
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, playlistId);
                        }
                    }
                } else {
                    // Can't even start without playlist so broadcast error without playlistId
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself and broadcasts the outcome. With no
                // currentPlaylist, it ends in ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, which is how a cancel
     * reaches work already running on the worker thread. A cancel sets the flag, marks the live
     * loader and expander, and calls stopSelf(). The cancel intent is still passed to super, so it
     * later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // The loader is cancelled by writing its state directly; loadPlaylist and
                    // onHandleIntent check isCancelled() afterwards.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
     * Stops work that is still pending or running when the service is torn down. A loader is left
     * alone while status is SAVING, so a save in progress is not cancelled here. The expander is
     * cancelled regardless of status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // Cancel a running loader unless it is saving
            if (loader != null) {
                if ((loader.isPending() || loader.isRunning())) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // Cancel a running expander
        if (expander != null) {
            if ((expander.isPending()) || (expander.isRunning())) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

}
