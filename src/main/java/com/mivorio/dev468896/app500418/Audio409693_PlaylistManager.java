/*
 * Runs playlist work on IntentService's single worker thread: loading a playlist file, expanding
 * the current playlist with tracks from string-array resources, and saving it back to a file.
 * Every step records a PlaylistStatus both in a volatile field and in a private SharedPreferences
 * file, so static helpers such as readStatus can report progress to callers that hold no service
 * instance. A static current playlist links the actions: load sets it, expand reads it and then
 * replaces it, and save writes it out. Outcomes go out as local broadcasts. Cancellation is
 * handled in onStartCommand on the main thread, because a queued intent would wait behind the
 * running one.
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

public class Audio409693_PlaylistManager extends IntentService {
    /**
     * onHandleIntent handles the first three actions in order of arrival; ACTION_CANCEL takes
     * effect in onStartCommand before it is queued.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.action.CANCEL";

    /**
     * Unlike the action and broadcast names, these keys lack the "Audio409693." segment, so they
     * do not start with getActionPrefix().
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in this process
     * get them; each carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * The name of the SharedPreferences file that holds STATUS, and also the base of
     * getActionPrefix().
     */
    private static final String PREF_FILE =
            "com.mivorio.dev468896.app500418.Audio409693.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcastError and the not-loaded broadcast copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Both are set on the worker thread and read on the main thread by onStartCommand and
     * onDestroy to request cancellation, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel intent in onStartCommand, and checked by the load and expand paths
     * after their work.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives any one service instance and can be read by other classes through
     * getCurrentPlaylist.
     */
    private static Playlist sCurrentPlaylist;
    private LocalBroadcastManager broadcaster;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check runs only
     * when maxAgeMillis > 0.
     */
    static Intent createLoadIntent(Context context, String data) {
        Intent intent = new Intent(ACTION_LOAD,
                null, context, Audio409693_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, data);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audio409693_PlaylistManager() {
        super("Audio409693_PlaylistManager");
    }
    
    /**
     * Returns the built playlist only when the loader finished without cancel or failure and its
     * timestamp passes the age check. Otherwise it returns null and leaves a status explaining
     * why: STALE, NOT_FOUND, ERROR_LOADING, or the caller's LOADING when the loader was cancelled
     * or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        
        // Load the playlist file with a new loader
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
            	long start = System.currentTimeMillis();
            	loadTask.load(this, filename);
            	if (!(loadTask.isCancelled() || loadTask.isFailed())) {
            	    // Example: with maxAgeMillis 86400000 and a timestamp 5000 ms before start,
            	    // age is 5000 and the load goes on; a timestamp later than start gives a
            	    // negative age, which also counts as STALE.
            	    long age = start-loadTask.timestamp;
            	    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
            	        setStatus(PlaylistStatus.STALE);
            	        return result;
            	    }
                	// Call the loader to build the playlist
                	result = loadTask.getPlaylist(this);
                	setStatus(PlaylistStatus.FRESH);
                	AudioService.onPlaylistLoaded(result);
            	}
            } 
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
    	return result;
    }
    
    /**
     * Reads the persisted status, so it works from any ContextWrapper. It returns UNKNOWN when the
     * key was never written. Values round-trip through enum name() and valueOf, so renaming a
     * PlaylistStatus constant changes what stored values map to.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Retrieve the latest status from persistent store
        SharedPreferences pxPref = context.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        if (pxPref != null && pxPref.contains(STATUS)) {
            String statusStr = pxPref.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusStr);
        }
        return result;
    }
    
    /**
     * Each ACTION_ and BROADCAST_ constant begins with this string, for example ACTION_LOAD is the
     * prefix followed by "action.LOAD".
     */
    public static String getActionPrefix() {
        return PREF_FILE + ".";
    }

    static void setCurrentPlaylist(Playlist p) {
        sCurrentPlaylist = p;
    }
    
    /**
     * Saves through a PlaylistLoader wrapping p, which is stored in loadTask so that onDestroy
     * leaves it alone while status is SAVING. A null playlist, a null or empty filename, or an
     * IOException all end in ERROR_SAVING and an error broadcast; only success returns early with
     * SAVED.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loadTask = new Playlist.PlaylistLoader(p);
            if (loadTask == null) {
                return;
            }
            try {        
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The preferences write uses commit(), which is synchronous, so a readStatus call made after
     * this returns sees the new value; this is acceptable because it runs on the worker thread.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus(STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent playlistIntent = new Intent();
        playlistIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(playlistIntent);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        // Store the status in persistent storage
        SharedPreferences pxPref = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (pxPref != null) {
            SharedPreferences.Editor pe = pxPref.edit();
            if (pe != null) {
                pe.putString(key, value.name());
                pe.commit();
            }
        }
    }
    
    /**
     * Copies the current status into EXTRA_STATUS so receivers can tell which step failed or was
     * cancelled; null filename or id extras are left out rather than sent as null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent playlistIntent = new Intent();
        playlistIntent.setAction(BROADCAST_ERROR);
        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) playlistIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(playlistIntent);
    }
    
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }
    
    /**
     * These read the persisted value rather than the field, so they also report the last status
     * written by a service instance that has since stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.LOADING
                || currentStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.SAVING
                || currentStatus == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this field; onCreate runs before any intent is delivered, so
        // it is set in time.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A loader running while status is SAVING is writing a file, so it is not cancelled here;
        // any loader that is loading and any expander are asked to stop.
        if (status != PlaylistStatus.SAVING)
        {
            if (loadTask != null) {
                if (loadTask.isRunning() || loadTask.isPending()) {
                    // Ask the load task to cancel
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // Ask the expander to cancel
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads, expands or saves a playlist in the background and broadcasts
     * the result, or an error, when the operation completes.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the default of 86400000 ms (24 hours) applies, while
                // createLoadIntent passes 0 to skip the age check.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING straight away.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Check whether loading was cancelled
                    if (cancelled || (loadTask != null && loadTask.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null playlist here means stale, not found, a read error, or a failed loader;
                // the status set by loadPlaylist is sent in the not-loaded broadcast.
                if (playlist != null) {
                    if (playlist != null) {
                        Intent playlistIntent = new Intent();
                        playlistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before the broadcast, so receivers that call
                        // getCurrentPlaylist get the new one.
                        Audio409693_PlaylistManager.setCurrentPlaylist(playlist);
                        playlistIntent.putExtra(EXTRA_FILENAME, filename);
                        playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(playlistIntent);
                    }
                }
                else {
                    Intent playlistIntent = new Intent();
                    playlistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(playlistIntent);
                }
                return;
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    // Kept so that the error broadcasts below name the playlist that was being
                    // expanded.
                    String displayPlaylistId = currentPlaylist.id;
                    Playlist expandedPlaylist = null;
                    // Each of the four IDs must name a string-array resource; a missing extra
                    // leaves 0, which getStringArray cannot resolve.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
                            0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                            0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpand =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                    false);

                    // A cancel that arrived before this intent's turn stops the expansion before
                    // any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    // Expand the playlist from resources with a new expander
                    else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {

                            // Stored in the field rather than a local so that onStartCommand and
                            // onDestroy can cancel the expander while addTracks or build runs.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.title);
                            if (expander != null) {
                                // Firstly read the contents of the resources identified by the resource IDs
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);

                                // Copy the playlist's details to the expander
                                expander.description = currentPlaylist.description;
                                expander.author = currentPlaylist.author;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                expander.link = currentPlaylist.link;
                                expander.activityClassName = currentPlaylist.activityClassName;

                                // Call the expander to build the expanded playlist
                                expandedPlaylist = expander.addTracks(files, titles,
                                        descriptions, types).build();
                            }
                        }
                    }

                    // Check whether the expansion was cancelled
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, displayPlaylistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Called with the playlist as it was before expansion, before the static
                        // current playlist is replaced below.
                        AudioService.onPlaylistExpanded(currentPlaylist);

                        if (expandedPlaylist != null) {
                            // Broadcast the expanded playlist
                            Intent playlistIntent = new Intent();
                            playlistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio409693_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                            playlistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(playlistIntent);
                        }

                        // Runs only after the expanded broadcast, so the status goes EXPANDED,
                        // then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpand) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, displayPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static current playlist holds; when none has been loaded,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, whereas onHandleIntent
        // handles intents one at a time. Setting the flags here lets a cancel reach a load or
        // expand that is already in progress.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Cancel any load or expand in progress and stop the service
            cancelled = true;
            if (loadTask != null) loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
        // The cancel intent is still passed to super, which queues it, and onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
