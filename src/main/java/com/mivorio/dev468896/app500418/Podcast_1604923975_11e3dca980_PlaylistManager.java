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
 * This is an Intent Service which loads and optionally expands or saves a playlist.
 */
public class Podcast_1604923975_11e3dca980_PlaylistManager extends IntentService {

    /**
     * Key under which setStatus persists the status, so the static readStatus can report progress
     * without binding to the service.
     */
    private static final String STATUS = "STATUS";

    // Common prefix of the actions and broadcasts of this service
    private static final String PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.";

    // Shared preferences file holding the status
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    // Intent actions
    private static final String ACTION_BASE = PREFIX + "action.";
    private static final String ACTION_LOAD = ACTION_BASE + "LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";

    // Intent broadcasts
    private static final String BROADCAST_BASE = PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";    
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    
    // Extra data keys for broadcast intents
    private static final String EXTRA_BASE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    
    // Extra data keys for request intents
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
            
    private LocalBroadcastManager broadcastManager;

    // Current playlist - always set to the last loaded or expanded playlist.
    private static Playlist currentPlaylist;

    // Read from onStartCommand/onDestroy while onHandleIntent runs on the worker thread.
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Podcast_1604923975_11e3dca980_PlaylistManager() {
        super(Podcast_1604923975_11e3dca980_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * Runs on the IntentService worker thread, one intent at a time. Each action sets a status
     * first so readStatus reports the work in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // Load a playlist from file.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 0 disables the age check, as createLoadIntent requests.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename ends in ERROR_LOADING and an error broadcast without
                // loading.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // If loading was cancelled, broadcast an error instead.
                    if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    // We loaded the playlist fine - so we send a "loaded"
                    // broadcast message.
                    if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // Couldn't load the playlist - so send a
                        // "not loaded" broadcast, with
                        // the current status.
                        Intent intent2 = new Intent();
                        intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING when the loader reported failure without an exception.
                        intent2.putExtra(EXTRA_STATUS, status.name());
                        intent2.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intent2);
                    }
                } else {
                    // No filename given.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Snapshot of the static field, so a concurrent setCurrentPlaylist cannot swap the
                // playlist mid-expansion. With no current playlist the result is ERROR_EXPANDING
                // with no id.
                final Playlist p = currentPlaylist;
                if (p != null) {
                    final String playlistId = p.id;
                    // All four array ids must be supplied. The default 0 is not a valid resource
                    // id, and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saves only when the extra is true and the filename is not empty. A null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (p != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the volatile field before expand runs, so onStartCommand
                            // and onDestroy can cancel the running expander.
                            expandTask = new Playlist.PlaylistExpander(p.id, p.title);
                            if (expandTask != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The expander is built from id and title only, so the remaining
                                // header fields are copied from the loaded playlist.
                                expandTask.author = p.author;
                                expandTask.imageUrl = p.imageUrl;
                                expandTask.description = p.description;
                                expandTask.link = p.link;
                                expandTask.activityClassName = p.activityClassName;
                                playlist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the success test, so a cancelled expansion is never broadcast
                    // or saved.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        // Order: status, then AudioService, then the broadcast (which replaces
                        // currentPlaylist), then the optional save, which moves the status on to
                        // SAVING and SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // After we've expanded fine, update references to this
                        // playlist in the AudioService.
                        AudioService.onPlaylistExpanded(p);
                        broadcastPlaylistExpanded(playlist);

                        if (saveAfterExpanding) {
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
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or filename ends in ERROR_SAVING and an error broadcast.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Loads a playlist
     * 
     * @param filename
     *            the filename from which the playlist is loaded
     * @param maxAgeMillis
     *            the maximum age of the saved playlist, or 0 for no limit
     * @return the loaded playlist, or null if it could not be loaded, was
     *         stale or loading was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        try {
            loadTask = new Playlist.PlaylistLoader();
            if (loadTask != null) {
                // Taken before load, so time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                // Returns null with the status still LOADING. The caller decides between cancelled
                // and not loaded.
                if (loadTask.isCancelled() || loadTask.isFailed()) {
                    return playlist;
                }
                long age = now - loadTask.timestamp;
                // A timestamp later than now (negative age) also counts as stale. Example: max
                // 86,400,000 and a file saved 90,000,000 ms ago give age > max, so STALE.
                if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told only about fresh playlists, never stale or failed ones.
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException x) {
            // Must stay ahead of the IOException catch, since FileNotFoundException is a subclass
            // of it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Saves the playlist
     * 
     * @param playlist
     *            the playlist to be saved
     * @param filename
     *            the filename which will be used to save the playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the loadTask field. The SAVING status set above keeps onDestroy from
            // cancelling this save.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask != null) {
                try {
                    loadTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    // Falls through to ERROR_SAVING and an error broadcast.
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Broadcasts a message with the playlist which was loaded.
     * 
     * @param filename
     *            the filename of the playlist which was loaded
     * @param playlist
     *            the loaded playlist
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        // The playlist was loaded fine. So let's broadcast a
        // notice.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist changes only when a loaded broadcast is actually sent.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts a message with the expanded playlist.
     * 
     * @param playlist
     *            the expanded playlist
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        // The playlist was expanded fine. So let's broadcast a
        // notice.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts a message if the playlist was saved
     * 
     * @param filename
     *            the filename of the playlist which was saved
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts an error message along with the playlist status and/or
     * filename and/or playlist id. If the filename or the playlist id is
     * null, it is omitted from the intent, which is then broadcast.
     * 
     * @param filename
     *            the file attempted to load/save
     * @param playlistId
     *            the playlist ID
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must set the status first; its current name is what receivers get.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves the current status in the Shared Preferences file.
     * 
     * @param key
     *            the key to use for the status
     * @param value
     *            the status
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sets the current status and saves the status for later retrieval.
     * 
     * @param newStatus
     *            the new status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The in-memory field is set first, then persisted. commit writes synchronously, so
        // readStatus sees the value once this returns.
        status = newStatus;
        saveStatus(STATUS, newStatus);
    }

    /**
     * Loads the status saved in the Shared Preferences
     * 
     * @param ctx
     *            the context for the shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            String statusName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name matches no enum constant,
            // for example after a constant is renamed.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Checks if we are in the middle of expanding a playlist
     * 
     * @param ctx
     *            the context for the shared preferences
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the persisted value, so it reports the last status written even after the service
        // has stopped.
        return PlaylistStatus.EXPANDING == readStatus(ctx);
    }

    /**
     * Checks if we are in the middle of loading or expanding a playlist
     * 
     * @param ctx
     *            the context for the shared preferences
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        // EXPANDING also counts as loading.
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    /**
     * Checks if we are in the middle of saving or expanding a playlist
     * 
     * @param ctx
     *            the context for the shared preferences
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        // EXPANDING also counts as saving, since an expansion may end with a save.
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

    /**
     * Gets the prefix shared by the actions and broadcasts of this service
     * 
     * @return the prefix
     */
    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * Helper function for Activity code to construct an intent for the {@link #ACTION_LOAD} action.
     * @param ctx the context
     * @param filename the filename of the playlist to load
     * @return an intent for the {@link #ACTION_LOAD} action.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, ctx, Podcast_1604923975_11e3dca980_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the staleness check, so an explicit load accepts a saved playlist of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Sets the current playlist. 
     * @param playlist the new current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Gets the current playlist. This is always set to the last playlist which
     * was loaded or expanded.
     * 
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any intent reaches onHandleIntent, which relies on it for every
        // broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so cancellation takes effect while the worker is busy. The
        // CANCEL intent is still queued afterwards, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loadTask != null)
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expandTask != null)
                expandTask.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Don't interrupt a playlist that is being saved.
        if (status != PlaylistStatus.SAVING && loadTask != null
                && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancel a running expansion.
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }
}
