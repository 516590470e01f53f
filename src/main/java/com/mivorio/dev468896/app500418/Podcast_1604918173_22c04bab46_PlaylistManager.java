/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through app-local broadcasts. onHandleIntent picks a branch by action. At each step
 * setStatus writes a status into SharedPreferences, and the last loaded or expanded playlist is
 * kept in a static field that EXPAND and SAVE read. Because the status is persisted, the static
 * isExpanding-style checks can read progress without a service instance. A cancel arrives through
 * onStartCommand on the main thread, where it flags the fields the worker checks and stops the
 * service.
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
 * IntentService hands start intents to onHandleIntent one at a time on a single worker thread,
 * while onCreate, onStartCommand and onDestroy run on the main thread; that split is why the
 * fields touched from both sides are volatile.
 */
public class Podcast_1604918173_22c04bab46_PlaylistManager extends IntentService {

    /**
     * In-memory copy of the last status set by setStatus; broadcastError and the NOT_LOADED
     * broadcast read this copy, so setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader of the current load or save, replaced by loadPlaylist and savePlaylist and marked
     * cancelled from the main thread by onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    /**
     * Expander from the most recent EXPAND in this instance; it stays set after that request ends,
     * so later cancel checks still see it.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcaster;
    /**
     * Set only when a CANCEL start intent arrives; the worker reads it after a load and before an
     * expansion.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives each service instance: LOAD and EXPAND store their result
     * here, and EXPAND and SAVE take their input from here.
     */
    private static Playlist sCurrentPlaylist;

    /**
     * Name of the SharedPreferences file that holds the status; every ACTION_ and BROADCAST_
     * string below starts with this plus a dot, which getActionPrefix relies on.
     */
    private static final String PREFERENCES = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.ERROR";

    /**
     * The EXTRA_ keys use a shorter prefix than the actions and broadcasts, so they do not start
     * with getActionPrefix().
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public Podcast_1604918173_22c04bab46_PlaylistManager() {
        // The name passed to super becomes the name of the worker thread.
        super("Podcast_1604918173_22c04bab46_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a max age of 0, which switches off the staleness check in
     * loadPlaylist, so a file loaded this way is never reported STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Podcast_1604918173_22c04bab46_PlaylistManager.ACTION_LOAD, null, context, Podcast_1604918173_22c04bab46_PlaylistManager.class);
        intent.putExtra(Podcast_1604918173_22c04bab46_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Podcast_1604918173_22c04bab46_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist, or null with the reason left in status as STALE, NOT_FOUND or
     * ERROR_LOADING; if the loader reports cancelled or failed it returns null without touching
     * status, so the caller's LOADING stays.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask == null) {
            return null;
        }

        try {
            // The time is taken before the load starts, so the age is measured from the start of
            // the request.
            long now = System.currentTimeMillis();

            loadTask.load(this, filename);
            if (loadTask.isCancelled() || loadTask.isFailed()) {
                return null;
            }

            // Load was successful. Check age.
            long age = now - loadTask.timestamp;
            // Only a positive max age turns the check on, and a negative age (timestamp later than
            // now) also counts as stale. Example: max age 86,400,000 ms with a timestamp
            // 90,000,000 ms before now gives age 90,000,000 > 86,400,000, so STALE and null.
            if ((maxAgeMilliseconds > 0) && ((age < 0) || (age > maxAgeMilliseconds))) {
                // Playlist is too old
                this.setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist playlist = loadTask.getPlaylist(this);

            this.setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent stores the playlist in sCurrentPlaylist
            // and sends PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own NOT_FOUND status.
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return null;
    }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise the string saveStatus stored
     * from an enum name, which valueOf maps back.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPref = wrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if ((sharedPref != null) && sharedPref.contains(PREF_STATUS)) {
            String statusString = sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Callers can match every action and broadcast of this service with this prefix; for example,
     * prefix plus "broadcast.ERROR" equals BROADCAST_ERROR.
     */
    public static String getActionPrefix() {
        return PREFERENCES + ".";
    }

    /**
     * Sets the playlist that a later EXPAND or SAVE will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * A null playlist, a null filename or an empty filename goes straight to ERROR_SAVING with an
     * error broadcast, as does an IOException; success ends as SAVED with PLAYLIST_SAVED sent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            this.setStatus(PlaylistStatus.SAVING);
            // Keeping the saving loader in loadTask lets a CANCEL from onStartCommand reach it,
            // while onDestroy leaves it alone because status is SAVING.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) {
                return;
            }
            try {
                loadTask.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Each status change goes to both the volatile field and SharedPreferences, keeping readStatus
     * in step with the running service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Sent through LocalBroadcastManager, so only receivers in this app's process get it;
        // broadcaster is set in onCreate, which runs before any intent is handled.
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPref = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so the status is stored before the worker moves
                // on.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name tells receivers which failure or cancel happened; filename and
        // playlist id are added only when non-null.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    /**
     * Null until a successful LOAD or EXPAND, or setCurrentPlaylist, has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        // These checks read the persisted status rather than a live service, so they report the
        // last status written, even after the service has stopped.
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (loadTask != null)) {
            // If we're saving, let it complete rather than cancelling it!
            if (loadTask.isPending() || loadTask.isRunning()) {
                // The cancel is made by setting the loader's state field directly, as
                // onStartCommand also does.
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, if it is still pending or running.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The LOAD, EXPAND and SAVE branches each start by setting a status, so the persisted
        // value shows the request as in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default (86,400,000 ms) applies only when the extra is absent;
                // intents from createLoadIntent always carry 0.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);  // Default to 24 hours
                Playlist playlist = null;
                // A missing or empty filename ends as ERROR_LOADING with an error broadcast before
                // any file access.
                if ((filename == null) || ("".equals(filename))) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                playlist = this.loadPlaylist(filename, maxAgeMilliseconds);
                // Cancel is checked before the result, so a CANCEL during the load turns even a
                // loaded playlist into CANCELLED_LOADING; a cancelled expander left from an
                // earlier EXPAND also matches here.
                if (cancelled || ((loadTask != null) && (loadTask.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                } else if (playlist == null) {
                    // Failure in some form
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still
                    // LOADING when the loader itself reported failure.
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(i);
                } else {
                    // Success
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending, so a receiver that calls getCurrentPlaylist on
                        // PLAYLIST_LOADED gets this playlist.
                        sCurrentPlaylist = playlist;
                        i.putExtra(EXTRA_FILENAME, filename);
                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(i);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // A successful LOAD or a setCurrentPlaylist call must come first; with no
                // playlist, the outer else reports ERROR_EXPANDING without an id.
                Playlist playlist = sCurrentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each resource id defaults to 0 when the extra is absent, so callers must
                    // supply all four string-array ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the flag is set and the filename is not ""; a null
                    // filename passes this test and savePlaylist then reports it as ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before this point ends the request before any
                    // resources are read.
                    if (cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // The four arrays come from app resources, not from the loaded
                                // file, and are passed together to addTracks.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copy the playlist's settings to the expander
                                expander.author = playlist.author;
                                // The expander is built from id and title alone, so the remaining
                                // playlist fields are copied across before build().
                                expander.imageUrl = playlist.imageUrl;
                                expander.description = playlist.description;
                                expander.link = playlist.link;
                                expander.activityClassName = playlist.activityClassName;

                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancel is checked first, so an expansion cancelled part way reports
                    // CANCELLED_EXPANDING even when build() returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else {
                        // Success
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the playlist as it was before expansion;
                        // sCurrentPlaylist is replaced by the expanded one just after.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            sCurrentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(i);
                        }
                        // The save runs in the same worker call, so status moves on from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever sCurrentPlaylist holds; savePlaylist sets SAVING again and
                // treats a null playlist as ERROR_SAVING.
                Playlist playlist = sCurrentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing
            }
        }
    }

    /**
     * Runs on the main thread as each start intent arrives, before it is queued, so a CANCEL
     * reaches the request the worker is running instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop; its onDestroy repeats the cancel for the
                // expander and for any loader that is not saving.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and its onHandleIntent branch does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
