/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a LocalBroadcastManager broadcast, which only receivers in this app
 * process see. The finished playlist is handed over through the static sCurrentPlaylist, which
 * expand and save read, so an expand needs an earlier successful load or setCurrentPlaylist call.
 * Every phase change goes through setStatus, which also writes the status to SharedPreferences,
 * where the static isExpanding-style checks read it. A cancel request is acted on in
 * onStartCommand on the main thread by flagging the running tasks. onHandleIntent checks those
 * flags after its long step and then reports a CANCELLED_ status instead of a result.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * startService(Intent intent) is used to send requests to this service:
 * <ul>
 * <li>{@link #ACTION_LOAD}</li>
 * <p>Loads a playlist from a file into the static sCurrentPlaylist which
 * is used for accessing the current playlist. Broadcasts intents with action
 * {@link #BROADCAST_PLAYLIST_LOADED} if successful and action
 * {@link #BROADCAST_PLAYLIST_NOT_LOADED} if not.
 * </p>
 * <li>{@link #ACTION_EXPAND}</li>
 * <p>Expands the playlist in the static sCurrentPlaylist variable.</p>
 * <li>{@link #ACTION_SAVE}</li>
 * <p>Saves the playlist in the static sCurrentPlaylist variable.</p>
 * </ul>
 * <p>
 * To cancel it send {@link #ACTION_CANCEL}.<br />
 * Check {@link #BROADCAST_ERROR} and {@link #BROADCAST_PLAYLIST_EXPANDED} for completion.
 */
public class Podcast_1604903864_2dbaf0ff0d_PlaylistManager extends IntentService {

    /**
     * Set in onCreate and used for every broadcast, so nothing may be broadcast before onCreate
     * has run.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Serves both loading and saving: loadPlaylist and savePlaylist each replace it with a new
     * loader, which is why onDestroy checks the status before cancelling it.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expanderTask;
    /**
     * Last status set on this instance; its name travels in the EXTRA_STATUS extra of error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Shared between the service and static callers: a successful load or expand replaces it, and
     * expand and save read it.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * Used both as the SharedPreferences file name and, through getActionPrefix, as the prefix of every
     * action and broadcast.
     */
    public static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager";
    /**
     * Key under which setStatus stores the status name and readStatus reads it back.
     */
    private static final String STATUS_PREF = "STATUS";

    // Prefix of the actions and broadcasts of this service
    public static String getActionPrefix(){
        return PLAYLIST_MANAGER_PREFS + ".";
    }

    // Actions this IntentService can perform
    public static final String PREFIX = getActionPrefix();
    /**
     * Actions sent with startService; ACTION_CANCEL is also caught in onStartCommand before it is
     * queued.
     */
    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";

    /**
     * Every broadcast carries CATEGORY_DEFAULT; LOADED and EXPANDED carry the playlist id, and
     * ERROR carries the status name plus the filename or id when known.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use their own prefix, separate from PREFIX, so senders and receivers must use
     * these constants.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public Podcast_1604903864_2dbaf0ff0d_PlaylistManager() {
        // The name labels the worker thread that IntentService creates for onHandleIntent.
        super("Podcast_1604903864_2dbaf0ff0d_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy(){
        // A running save is not cancelled
        if (status != PlaylistStatus.SAVING) {
            // loadTask is also the saver, so while SAVING it is left alone; otherwise a pending or
            // running load is marked cancelled, which onHandleIntent then sees through
            // isCancelled.
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status.
        if (expanderTask != null && (expanderTask.isPending() || expanderTask.isRunning())) {
            expanderTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents reach onHandleIntent one at a time, so a cancel handled there would wait behind
        // the very load or expand it should stop; it is acted on here instead, then still passed
        // on, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())){
            cancelled = true;
            if (loadTask != null) loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expanderTask != null) expanderTask.cancel();
            // stopSelf leads to onDestroy, which cancels any task still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);    // Will call onHandleIntent
    }

    /**
     * Creates intent to use in startService() calls to load playlist into the sCurrentPlaylist variable.
     * @return Intent to use in startService(Intent intent) calls
     */
    static Intent createLoadIntent(Context context, String filename){
        // A null data Uri and the explicit class make the intent target this service directly.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Podcast_1604903864_2dbaf0ff0d_PlaylistManager.class);
        // Add the filename to the intent extras
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the age check
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // Load the playlist using the filename parameter and maxage in millisecs.
                // NB a playlist older than maxAgeMilliSecs is not loaded.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra a 24 h window applies: 24 * 3600 * 1000 = 86,400,000 ms;
                // createLoadIntent always sends 0, so its loads accept a file of any age.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                Playlist playlist = null;
                // A null or empty filename fails at once with ERROR_LOADING and no load is tried.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked after the load returns, because a cancel arriving during the load
                    // only sets flags; any of the three drops the result even if a playlist was
                    // read.
                    if  (cancelled
                            || (loadTask != null && loadTask.isCancelled())
                            || (expanderTask != null && expanderTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Raise broadcast with loaded playlist (or not)
                if (playlist != null) {
                    // Pass the playlist back to the UI activity
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast is sent, so receivers that call
                    // getCurrentPlaylist already see the new playlist.
                    setCurrentPlaylist(playlist);
                    // Also add the filename that was loaded as an extra
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    // And also add the playlist id, to check against the one in the view.
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(loadedIntent);
                } else {
                    Intent notLoadedIntent = new Intent();
                    // Raise broadcast
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is whatever loadPlaylist left, e.g. STALE for an old file or
                    // NOT_FOUND for a missing one, which lets receivers tell the cases apart.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)){
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the playlist

                // First get the playlist to be expanded from the static variable
                Playlist playlist = getCurrentPlaylist();
                // Expansion needs a playlist already loaded or set.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is kept so that the cancel and error broadcasts below can name the
                // playlist.
                String playlistId = playlist.id;
                int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
                String saveFileName = "";
                boolean saveAfterExpanding = false;

                // Get resource Ids for strings that determine the playlist contents
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving happens only when the flag is set and the filename is not empty; a
                // missing name with the flag set still reaches savePlaylist and ends in
                // ERROR_SAVING.
                saveAfterExpanding = !"".equals(saveFileName) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;

                // Catches a cancel that came in before the expander was created.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Title and metadata are copied from the loaded playlist so the expanded
                        // one keeps them.
                        expanderTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expanderTask != null) {
                            expanderTask.title = playlist.title;
                            expanderTask.author = playlist.author;
                            expanderTask.description = playlist.description;
                            expanderTask.imageUrl = playlist.imageUrl;
                            expanderTask.activityClassName = playlist.activityClassName;
                            // All four resource ids must be sent; an id of 0, the default when an
                            // extra is missing, makes getStringArray throw
                            // Resources.NotFoundException.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander pe
                                    = expanderTask.addTracks(files, titles, descriptions, trackTypes);
                            expandedPlaylist = pe.build();
                        }
                    }
                }

                // A cancel during addTracks or build is seen here, and any built playlist is then
                // discarded.
                if (expanderTask != null && expanderTask.isCancelled()){
                    // Cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (expandedPlaylist != null) {
                        // Pass the playlist back to the UI activity
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the loaded playlist with the expanded one before broadcasting,
                        // for the same reason as after a load.
                        setCurrentPlaylist(expandedPlaylist);
                        // Also add the playlist id
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(expandedIntent);
                    }
                    // The save runs on this same worker thread, so the status moves on from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, saveFileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)){
                // Save the playlist
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; a null playlist or filename ends in
                // ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)){
                // Cancelling is handled in onStartCommand
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * These static checks read the stored status, so any component holding a context can use them,
     * not only this instance.
     */
    static boolean isExpanding(ContextWrapper context){
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_PREF, status);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF)) {
            retStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return retStatus;
    }

    private void savePlaylist(Playlist playlist, String savename) {
        String filename = savename;
        // Any null or empty argument skips straight to the ERROR_SAVING path at the end.
        if (playlist != null
                && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) return;
            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // The return skips the error path below, which is reached only on a failed
                // precondition or an IOException.
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void saveStatus(String key, PlaylistStatus status){
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null){
                prefsEd.putString(key, status.name());
                // commit writes synchronously on the worker thread, so a readStatus call made
                // after setStatus returns sees the new value.
                prefsEd.commit();
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count toward the playlist's age.
                long currentTime = System.currentTimeMillis();
                loadTask.load(this, filename);

                // A cancelled or failed load returns null and leaves the status at LOADING,
                // neither FRESH nor STALE.
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    // Is the playlist at least as recent as the max age?
                    long millisecsSinceModified = currentTime - loadTask.timestamp;
                    // Example: a maxAge of 86,400,000 and a file stamped two hours ago give
                    // 7,200,000 ms, within range, so FRESH; a timestamp after currentTime gives a
                    // negative age and STALE, unless maxAge is 0 or less, which accepts any age.
                    if (maxAgeMilliSecs <= 0L
                            || (millisecsSinceModified >= 0L
                            && millisecsSinceModified <= maxAgeMilliSecs)) {
                        playlist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * The status name is always included, but the filename and playlist id only when non-null, so
     * receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }


}
