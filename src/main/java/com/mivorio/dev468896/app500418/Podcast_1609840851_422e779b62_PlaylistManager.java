/*
 * Runs playlist work one request at a time on a background thread. LOAD reads a playlist file and
 * checks its age, EXPAND builds a larger playlist from the current one plus track lists held in
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so other components can
 * poll it through the static status helpers without binding to the service. Results travel through
 * the static currentPlaylist, which LOAD and EXPAND replace and EXPAND and SAVE read, and through
 * local broadcasts naming the file or playlist id.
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

public class Podcast_1609840851_422e779b62_PlaylistManager extends IntentService {
    /**
     * Request actions and broadcast actions share this prefix, and getActionPrefix returns it to
     * other classes.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.";
    /**
     * Name of the SharedPreferences file; within this class it is written only under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Sent by broadcastError for each failed or cancelled request, with the status name and, where
     * known, the filename or playlist id.
     */
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * These keys serve both incoming request intents and outgoing broadcasts; EXTRA_STATUS holds a
     * PlaylistStatus constant name, and the four RES_ID extras hold string-array resource ids read
     * by EXPAND.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000; // 24 hours in millisecs
    /**
     * Key under which setStatus stores the status name; readStatus treats its absence as UNKNOWN.
     */
    private static final String STATUS_KEY = "STATUS";
    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save, since savePlaylist reuses this field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by CANCEL; LOAD checks it after its work and EXPAND checks it before its work, and
     * either then reports a CANCELLED_ status.
     */
    private volatile boolean cancelled;
    // Last loaded or expanded playlist, shared with other components
    private static Playlist currentPlaylist;
    /**
     * Obtained in onCreate, which runs before any intent is handled, so the broadcast helpers can
     * use it.
     */
    private LocalBroadcastManager broadcastManager;

    // Make an intent to load the specified file from local storage
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes this intent start this service, and onHandleIntent
        // dispatches on the action string.
        Intent intent = new Intent(Podcast_1609840851_422e779b62_PlaylistManager.ACTION_LOAD, null,
                context, Podcast_1609840851_422e779b62_PlaylistManager.class);
        intent.putExtra(Podcast_1609840851_422e779b62_PlaylistManager.EXTRA_FILENAME, filename);
        // A zero max age makes loadPlaylist skip the age test, so a file of any age is accepted
        // rather than reported STALE.
        intent.putExtra(Podcast_1609840851_422e779b62_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);  // always reload
        return intent;
    }

    // Create as IntentService i.e. runs on a separate thread and queued if multiple requests arrive
    public Podcast_1609840851_422e779b62_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Podcast_1609840851_422e779b62_PlaylistManager");
    }

    /**
     * LocalBroadcastManager keeps the broadcasts inside this app's process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is marked cancelled directly through its state field, while the expander uses
     * cancel(). The SAVING check is needed because savePlaylist reuses the loader field; without
     * it, a save in progress would also be flagged cancelled.
     */
    @Override
    public void onDestroy() {
        // avoid corruption if still writing to file
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so a CANCEL takes effect while onHandleIntent is still busy with an
     * earlier request on the worker thread. The CANCEL intent is still passed to super, which
     * queues it, and onHandleIntent later ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {     // handled here as onHandleIntent may still be busy
                cancelled = true;
                if (loader != null) {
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
     * Queued intents run here one after another, so LOAD, EXPAND and SAVE never overlap, and each
     * later request sees the currentPlaylist and status left by the earlier ones.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            long maxAgeMillis;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole load,
                // including early failures.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename fails at once with ERROR_LOADING, and the error
                // broadcast leaves out a null filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets the status itself (FRESH, STALE, NOT_FOUND or
                    // ERROR_LOADING) before returning. Cancellation is checked afterwards because
                    // CANCEL arrives on the main thread, and it overrides whatever playlist came
                    // back.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // If cancelled, need to ensure user knows we are no longer loading/expanding
                    if (cancelled ||
                            ((loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled()))) {
                        // The status is set before broadcastError because the error intent reads
                        // the status field.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // A null result without cancellation carries the status loadPlaylist left,
                        // so receivers can tell the cases apart; for example, STALE means the file
                        // was older than the max age.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {    // we were able to load playlist from local storage
                        if (playlist != null) {
                            // Notify any interested receivers we have loaded playlist
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Take a copy for efficiency
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            // Only the id travels in the intent; the playlist itself is reached
                            // through getCurrentPlaylist.
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND starts from whatever currentPlaylist holds, so a LOAD or
                // setCurrentPlaylist must come first. With none, it ends as ERROR_EXPANDING with
                // neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    final String playlistId = sourcePlaylist.id;
                    // Each of the four extras must name a string-array resource; a missing extra
                    // yields 0, and getStringArray throws Resources.NotFoundException for an id
                    // that does not exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only when EXTRA_SAVE_AFTER_EXPANDING is true and the filename
                    // is not the empty string; savePlaylist still turns a null filename into
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    // A CANCEL handled before this point skips the expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        // Run expander
                        if (sourcePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The new expander takes the source playlist's id and title. The
                                // lines below copy over the author, image URL, description, link
                                // and activity class name, and the four arrays become the added
                                // tracks.
                                expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                                if (expander != null) {
                                    final String[] paths = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypeResId);
                                    expander.author = sourcePlaylist.author;
                                    expander.imageUrl = sourcePlaylist.imageUrl;
                                    expander.description = sourcePlaylist.description;
                                    expander.link = sourcePlaylist.link;
                                    expander.activityClassName = sourcePlaylist.activityClassName;
                                    playlist = expander.addTracks(paths, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // If cancelled, need to ensure user knows we are no longer loading/expanding
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // AudioService is given the source playlist before currentPlaylist is
                        // replaced by the expanded one.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Tell AudioService the playlist has been expanded
                        AudioService.onPlaylistExpanded(sourcePlaylist);

                        // Notify any interested receivers we have expanded playlist
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Take a copy for efficiency
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, and savePlaylist overwrites
                        // the status with SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // A null result without cancellation, such as when getResources returns
                        // null, ends as ERROR_EXPANDING with the source id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds when this intent reaches the front of
                // the queue, so a LOAD or EXPAND queued ahead of it decides what is saved.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled by onStartCommand
            }
        }
    }

    // Load a playlist from the specified filename. If an unrecoverable error
    // is encountered, a null is returned. The caller is responsible for
    // sending the appropriate broadcast message to interested clients.
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // The loader field is assigned before loading so that onStartCommand and onDestroy can
        // mark this load cancelled while load() runs.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load, so time spent loading does not count toward the
                // file's age.
                final long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // If cancelled or failed don't continue
                if (loader.isCancelled() || loader.isFailed()) {
                    playlist = null;
                } else {
                    final long fileAgeInMillis = nowMillis - loader.timestamp;
                    // With the default 86400000 ms, a file stamped 25 hours earlier gives an age
                    // of 90000000 ms, which exceeds the limit, so it becomes STALE and the result
                    // is null. A timestamp in the future gives a negative age and is also STALE. A
                    // max age of 0 or less skips this test.
                    if (maxAgeMillis > 0 && (fileAgeInMillis < 0 || fileAgeInMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is built from the loader only when it is fresh, and
                        // AudioService hears of it before the caller broadcasts anything.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Notify AudioService of the new current playlist straight away
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // its subclass; a missing file is then reported as NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new PlaylistLoader stored in the loader field. On success it broadcasts
     * PLAYLIST_SAVED and returns early; an IOException falls through to the same ERROR_SAVING
     * status and error broadcast used for null or empty input.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the in-memory field read by broadcastError and the
     * persisted copy read by the static helpers stay equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    // Utility methods

    static PlaylistStatus readStatus(ContextWrapper context) {
        // A missing key gives UNKNOWN, and a stored string that is not a PlaylistStatus constant
        // name makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Installs the playlist that a later EXPAND or SAVE will read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, so they need no running service instance and report
     * the last status set, even after the service has stopped.
     */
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
     * commit writes synchronously, so the status is stored before the next step runs; the callers
     * here run on the worker thread.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Callers must set the failing status first, because it is read here; a null filename or id is
     * left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

}
