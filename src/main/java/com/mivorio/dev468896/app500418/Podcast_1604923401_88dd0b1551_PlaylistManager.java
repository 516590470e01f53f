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
public class Podcast_1604923401_88dd0b1551_PlaylistManager extends IntentService {
    
    /**
     * The status is mirrored into these preferences so the static readers below can answer from
     * any component without a service instance.
     */
    static private String prefKey = "com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager";
    
    static private String keyStatus = "STATUS";
    
    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile. It is never cleared; after stopSelf a new instance starts with false.
     */
    private volatile boolean cancelled;
    
    /**
     * Kept in fields so that onStartCommand and onDestroy, on the main thread, can cancel work
     * running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * The loaded playlist. This is updated by Load and Expand actions.
     */
    static private Playlist loadedPlaylist;
    
    static final String actionPrefix = "com.mivorio.dev468896.app500418."
        + "Podcast_1604923401_88dd0b1551.PlaylistManager.";
    
    static final String ACTION_LOAD = actionPrefix + "action.LOAD";
    
    static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
    
    static final String ACTION_SAVE = actionPrefix + "action.SAVE";
    
    static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";
    
    static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    
    static final String BROADCAST_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
    
    static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
    
    static final String BROADCAST_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";
    
    static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
    
    static final String BROADCAST_ERROR = actionPrefix + "broadcast.ERROR";

    public Podcast_1604923401_88dd0b1551_PlaylistManager() {
        super("Podcast_1604923401_88dd0b1551_PlaylistManager");      
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, playlistLoader holds the writer made in savePlaylist, so it is left
        // untouched; only a reading loader is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE
        // never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86400000 ms, which is 24 hours. createLoadIntent
                // passes 0, which turns the age check off.
                long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                // A null filename also gives an error broadcast, but without EXTRA_FILENAME,
                // because broadcastError drops null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAge);
                    // Checked after loadPlaylist returns, so a cancel arriving mid-read still wins
                    // over a playlist that was fully read.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        /**
                         * The user cancelled the loading (in onStartCommand).
                         * The user may have cancelled while the playlist was
                         * actually being loaded, but here we report that nothing
                         * was loaded.
                         */
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        /**
                         * Loading succeeded, notify the client that the playlist
                         * has been loaded so that it can receive the playlist data.
                         */
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        /**
                         * The playlist itself stays in memory; the broadcast only
                         * carries the filename and ID.
                         */
                        setCurrentPlaylist(playlist);
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        // The static field is set before sending, so receivers calling
                        // getCurrentPlaylist see this playlist.
                        broadcastManager.sendBroadcast(playlistLoadedIntent);
                    } else {
                        /**
                         * Playlist not loaded. Loading may not have occurred
                         * because the file wasn't found or was stale, or it could
                         * have been an error reading the file. Notify the
                         * receiver that nothing was loaded.
                         */
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when load reported failure without
                        // throwing.
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Snapshot of the static field, so the expansion works on one playlist even if the
                // field is replaced meanwhile.
                Playlist unexpandedPlaylist = loadedPlaylist;
                if (unexpandedPlaylist != null) {
                    String playlistId = unexpandedPlaylist.id;
                    // All four IDs are required. A missing extra gives 0, which is not a valid
                    // resource ID, so getStringArray below throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfterExpand =
                            !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked before any work, so an expand queued behind a cancelled load does
                    // nothing.
                    if (cancelled) {
                        /**
                         * The user cancelled the expanding (in onStartCommand).
                         */
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            /**
                             * Kept in a field so that it can be checked and cancelled.
                             */
                            playlistExpander = new Playlist.PlaylistExpander(
                                    unexpandedPlaylist.id,
                                    unexpandedPlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                expander.author = unexpandedPlaylist.author;
                                expander.imageUrl = unexpandedPlaylist.imageUrl;
                                expander.description = unexpandedPlaylist.description;
                                expander.activityClassName = unexpandedPlaylist.activityClassName;
                                playlist = expander.addTracks(
                                    files,
                                    titles,
                                    descriptions,
                                    trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Takes precedence over a built playlist: a cancel during addTracks discards
                    // the result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        /**
                         * The user cancelled the expanding (in onStartCommand).
                         * The user may have cancelled while the playlist was
                         * actually being expanded, but here we report that
                         * nothing was expanded.
                         */
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // The status becomes EXPANDED here; the optional save then moves it to
                        // SAVING, and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(unexpandedPlaylist);
                        /**
                         * Expanding succeeded, notify the client that the playlist
                         * has been expanded so that it can receive the playlist data.
                         */
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        /**
                         * The playlist itself stays in memory; the broadcast only
                         * carries the ID.
                         */
                        setCurrentPlaylist(playlist);
                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(playlistExpandedIntent);
                        if (saveAfterExpand) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        /**
                         * This section is reached if the expansion was not completed
                         * because the user cancelled, or because there was some
                         * error during expanding.
                         */
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Nothing was loaded to expand, so the error carries neither a filename nor an
                    // ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is loaded when this intent is handled, which is after
                // any LOAD or EXPAND queued before it.
                savePlaylist(loadedPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                /**
                 * Cancellation is handled in onStartCommand().
                 */
            }
        }
    }
    
    /**
     * Loads the specified playlist.
     * @param filenameInAssets The filename of the playlist.
     * @param timeout If greater than zero and the saved playlist is older than
     * this many milliseconds, the playlist is not loaded and null is returned.
     * @return The loaded playlist, or null if the playlist could not be found,
     * was stale, loading was cancelled, or an error occurred while loading
     * the playlist.
     */
    private Playlist loadPlaylist(String filenameInAssets, long timeout) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before the header is read, so the reading time does not count toward the
                // age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filenameInAssets);
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    /**
                     * The loading has been cancelled or has failed.
                     */
                    playlist = null;
                } else {
                    long millisecondsAge = now - playlistLoader.timestamp;
                    // A timeout of 0 or less disables the check. A saved time in the future gives
                    // a negative age and counts as stale. Example: a save made 25 h ago is
                    // 90000000 ms old, above the 86400000 default, so the status is STALE.
                    if (timeout > 0
                            && (millisecondsAge < 0 || millisecondsAge > timeout)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        /**
                         * Hand the loaded playlist to the audio service.
                         */
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so its catch must come first to report
                // NOT_FOUND rather than ERROR_LOADING.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                playlist = null;
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Static, so the playlist outlives this service instance and is shared with callers of
     * getCurrentPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }
    
    /**
     * Saves the playlist to the given file and broadcasts the result.
     * @param playlist The playlist to save.
     * @param filenameInAssets The filename of the playlist.
     */
    private void savePlaylist(Playlist playlist, String filenameInAssets) {
        boolean error = false;
        // A null playlist, or a null or empty filename, writes nothing and reports ERROR_SAVING.
        if (playlist == null || filenameInAssets == null || "".equals(filenameInAssets)) {
            error = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so that onDestroy sees the save in progress; it skips cancelling
            // while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filenameInAssets);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filenameInAssets);
                } catch (IOException e) {
                    error = true;
                    e.printStackTrace();
                }
            }
        }
        
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filenameInAssets, null);
        }
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedIntent);
    }
    
    /**
     * Receivers must test for the filename and ID extras, which are only present when non-null;
     * EXTRA_STATUS is always set.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction(BROADCAST_ERROR);
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            playlistErrorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(playlistErrorIntent);
    }

    /**
     * These read the persisted status, not a live instance, so the answer is the last status any
     * instance wrote.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(prefKey, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(keyStatus)) {
                // valueOf throws IllegalArgumentException for a stored name that is not a
                // PlaylistStatus constant; setStatus only stores name() values.
                savedStatus = PlaylistStatus.valueOf(
                    prefs.getString(keyStatus, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return savedStatus;
    }
    
    static Intent createLoadIntent(Context context, String filenameInAssets) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Podcast_1604923401_88dd0b1551_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filenameInAssets);
        // 0 disables the staleness check in loadPlaylist.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }
    
    /**
     * Updates both the field used in broadcasts and the persisted copy read by readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writePrefStatus(keyStatus, newStatus);
    }
    
    private void writePrefStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs =
                getSharedPreferences(prefKey, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit blocks until the value is written to storage; setStatus is only called
                // from the worker thread.
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return actionPrefix;
    }
    
    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here rather than in onHandleIntent, because the worker thread runs intents in
        // order and a cancel queued behind a long load would arrive too late.
        if (intent != null
                && Podcast_1604923401_88dd0b1551_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed to the base class; onHandleIntent has nothing to do
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
