/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A load reads a saved playlist file and
 * rejects it when it is older than a maximum age. An expand rebuilds the in-memory playlist with
 * tracks from four string-array resources, and a save writes the in-memory playlist to a file. The
 * playlist being worked on sits in a static field shared with other classes, so expand and save
 * act on whatever the last load or expand left there. Every status change is also written to
 * shared preferences, where the static helpers read it, and cancel requests are caught in
 * onStartCommand on the main thread.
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
public class Podcast_1604926081_03bd546cb9_PlaylistManager extends IntentService {
    /**
     * Holds the loader from the most recent load or save. It is volatile because onStartCommand
     * and onDestroy mark it cancelled from the main thread while the worker thread uses it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Holds the expander from the most recent expand; a cancel request or onDestroy cancels it
     * from the main thread.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * The last status passed to setStatus; its name goes into error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel request in onStartCommand; the load and expand branches check it after
     * their work.
     */
    private volatile boolean cancelled;

    /**
     * Obtained in onCreate; all broadcasts from this service go through it and stay inside the app
     * process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Prefix for all keys.
     */
    private static final String KEY_PREFIX = "com.mivorio.dev468896.app500418."
            + "Podcast_1604926081_03bd546cb9" + ".PlaylistManager.";

    /**
     * Prefix for all actions.
     */
    private static final String ACTION_PREFIX = KEY_PREFIX + "action.";

    public static String getActionPrefix() {
        return KEY_PREFIX;
    }

    /**
     * Action to load a playlist from a text file.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";

    /**
     * Action to expand the current playlist in memory, optionally saving it afterwards.
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";

    /**
     * Action to save the current playlist to a text file.
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    /**
     * Prefix for broadcast actions.
     */
    private static final String BROADCAST_ACTION_PREFIX = KEY_PREFIX + "broadcast.";

    /**
     * Action reporting that an operation on the playlist has failed or was cancelled.
     */
    public static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

    /**
     * Action reporting that the playlist has been loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";

    /**
     * Action reporting that the playlist has been expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Action reporting that the playlist has been saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";

    /**
     * Action reporting that no saved playlist could be loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Parameters used in actions and broadcasts.
     */
    private static final String EXTRAS_PREFIX = "com.mivorio.dev468896.app500418."
            + "PlaylistManager.extra.";

    /**
     * ID of an XML resource ('string-array') with the file names.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRAS_PREFIX + "FILES_RES_ID";

    /**
     * ID of an XML resource ('string-array') with the titles.
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRAS_PREFIX + "TITLES_RES_ID";
    /**
     * ID of an XML resource ('string-array') with the descriptions.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAS_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * ID of an XML resource ('string-array') with the track types.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAS_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Name of a Playlist file.
     */
    public static final String EXTRA_FILENAME = EXTRAS_PREFIX + "FILENAME";

    /**
     * The ID of a Playlist.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRAS_PREFIX + "PLAYLIST_ID";

    /**
     * Maximum age, in milliseconds, of a playlist file.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRAS_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Flag indicating that a playlist should be saved after expanding it.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAS_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Reports the current status of the playlist manager.
     */
    public static final String EXTRA_STATUS = EXTRAS_PREFIX + "STATUS";

    /**
     * Static, so it outlives a single service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; replaced after a successful load or expand.
     */
    private static Playlist currentPlaylist;

    /**
     * IntentService takes this name for its worker thread.
     */
    public Podcast_1604926081_03bd546cb9_PlaylistManager() {
        super("Podcast_1604926081_03bd546cb9_PlaylistManager");
    }

    /**
     * Builds a load request with a maximum age of 0, which turns off the staleness check in
     * loadPlaylist, so any readable file is accepted.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent result = new Intent(ACTION_LOAD, null, context, Podcast_1604926081_03bd546cb9_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, fileName);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Dispatches on the action. Each branch reports its result by broadcast, and a successful
     * expand with saving also sends the save result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra defaults to 86400000 ms, one day; createLoadIntent passes 0
                // instead.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name skips loading and is reported as ERROR_LOADING.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = this.loadPlaylist(fileName, maxAge);

                    // Cancellation is checked after loading, so a cancel that arrived during the
                    // read wins over any result, even a loaded playlist.
                    if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled())
                            || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent result;
                            result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // Publishes the playlist before the broadcast goes out, so receivers
                            // and later expand or save requests find it through currentPlaylist.
                            currentPlaylist = playlist;
                            result.putExtra(EXTRA_FILENAME, fileName);
                            result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(result);
                        }
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                // no playlist loaded, e.g. not found or stale
                final Intent result = new Intent();
                result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                result.addCategory(Intent.CATEGORY_DEFAULT);
                // Status here is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                // still LOADING if the loader failed without an exception.
                result.putExtra(EXTRA_STATUS, status.name());
                result.putExtra(EXTRA_FILENAME, fileName);
                broadcastManager.sendBroadcast(result);
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a local copy of the shared reference; with nothing loaded the branch
                // ends in an ERROR_EXPANDING broadcast with no file name or id.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;

                    Playlist expandedPlaylist = null;
                    // resource IDs of the string arrays used to expand the playlist
                    final int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding;
                    // An empty name turns saving off. A null name keeps the flag as sent, and
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent
                                .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    } else {
                        saveAfterExpanding = false;
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new expander takes the source playlist's id, title and metadata,
                            // so the rebuilt playlist keeps them, and then gets the tracks from
                            // the four resource arrays.
                            playlistExpander = new Playlist.PlaylistExpander(
                                    playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                String[] fileNames = res.getStringArray(fileNamesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistExpander.description = playlist.description;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.author = playlist.author;
                                playlistExpander.link = playlist.link;
                                playlistExpander.activityClassName = playlist.activityClassName;
                                expandedPlaylist = playlistExpander.addTracks(fileNames, titles,
                                        descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during the build shows up through the expander, because
                    // onStartCommand cancels the expander directly.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        if (expandedPlaylist != null) {
                            final Intent result;
                            result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later save
                            // writes the expanded version.
                            currentPlaylist = expandedPlaylist;
                            result.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(result);
                        }

                        // The save runs on the same worker thread right after the expanded
                        // broadcast and sends its own saved or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is shared now; savePlaylist reports ERROR_SAVING if
                // there is none.
                setStatus(PlaylistStatus.SAVING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }


    /**
     * Writes the playlist through a new loader. On success the status becomes SAVED and a saved
     * broadcast goes out. A null playlist, a null or empty name, or an IOException while writing
     * ends in ERROR_SAVING plus an error broadcast carrying the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Keeping the loader in the field lets a cancel request reach it while it writes.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent result;
        result = new Intent();
        result.setAction(BROADCAST_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(result);
    }

    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    /**
     * Runs on the main thread, so a cancel takes effect while the worker is still busy with an
     * earlier request. The worker sees it through the flag and the loader and expander states. The
     * intent still goes to super, which queues it for onHandleIntent, where the cancel action does
     * nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy.
                Podcast_1604926081_03bd546cb9_PlaylistManager.this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the loader finished without being cancelled or failing and
     * the file is young enough. Otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or the status unchanged on cancel or silent failure.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before the read, so the age does not include how long loading
                // took.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, fileName);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    final long age = now - playlistLoader.timestamp;
                    // A maxAge of 0 or less accepts any age. With maxAge 86400000, a file stamped
                    // 90000000 ms before now gives age 90000000 and is STALE; a timestamp later
                    // than now gives a negative age and is also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a loader or expander that is still pending or running when the service goes away. A
     * loader is left alone while the status is SAVING.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistLoader != null && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Every error broadcast carries the current status name; the file name and playlist id are
     * added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent result;
        result = new Intent();
        result.setAction(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            result.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(result);
    }

    /**
     * Name of the shared preferences holding the status.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418."
            + "Podcast_1604926081_03bd546cb9" + ".PlaylistManager";

    /**
     * Key of the shared preference with the current status.
     */
    private static final String STATUS_PREF_KEY = "STATUS";

    /**
     * Every status change goes through here, keeping the in-memory status and the stored one in
     * step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.writeStatusPref(STATUS_PREF_KEY, newStatus);
    }

    private void writeStatusPref(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, so the status is stored
                // before the next step, such as a broadcast, runs.
                editor.commit();
            }
        }
    }

    /**
     * Reads the stored status for components outside the service and returns UNKNOWN when none was
     * ever stored. valueOf throws IllegalArgumentException if the stored text is not a constant
     * name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(
                    STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gives other classes the playlist last loaded, expanded or set; it is null until one is set.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the shared playlist that the next expand or save will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
