/*
 * Runs playlist work queued as intents on one background thread: a load reads a playlist file and
 * rejects it if it is older than a maximum age, an expansion builds a larger playlist from the
 * currently loaded one plus string-array resources and can then save it, and a save writes the
 * loaded playlist to a file. Each step records a PlaylistStatus both in a field and in shared
 * preferences, so the static helpers can report progress to other components without a service
 * instance. Results go out as local broadcasts. The loaded playlist sits in a static field that
 * outlives the service, so an expansion or save only has something to work on once a load or
 * setCurrentPlaylist has filled it. Cancel requests are acted on in onStartCommand on the main
 * thread, where they can reach the task the worker thread is running.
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

/*
 A service to load, expand and save playlists in the background
*/
public class Audio409663_PlaylistManager extends IntentService {
    /**
     * The four ACTION_ values name the requests that onHandleIntent dispatches on, and the EXTRA_
     * keys below carry their arguments.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =  "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =  "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =  "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Actions of the results sent through LocalBroadcastManager, so only receivers registered in
     * this app get them; failures also carry EXTRA_STATUS.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Serves as the preferences file name and, with a trailing dot, as the prefix returned by
     * getActionPrefix.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader during a load and the saver during a save, so one cancel path covers both.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;

    /**
     * Static, so the playlist survives after the service stops itself and stays readable through
     * getCurrentPlaylist.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcaster;
    /**
     * Only ever set to true, in onStartCommand; a new service instance starts with false.
     */
    private volatile boolean cancelled;

    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * The persisted copy is what readStatus and the isXxx helpers see, so every status change goes
     * through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet, so callers can ask before the service has
     * ever run.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // The stored value is the enum name written by saveStatus, which valueOf turns
                // back into the constant.
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Every ACTION_ constant, request or broadcast, begins with this prefix, but the EXTRA_ keys
     * do not.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    public Audio409663_PlaylistManager() {
        // The name is given to the worker thread that IntentService creates.
        super("Audio409663_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched in onCreate so it is ready before the first onHandleIntent sends anything.
        broadcaster  = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here because onStartCommand runs at once on the main thread, while
        // onHandleIntent would only see the cancel after the current work ends; the intent still
        // goes to super and is queued, and onHandleIntent then ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // The loader is stopped by setting its state directly, the expander through cancel().
            if (loadTask != null) loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expandTask != null) expandTask.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is skipped while status is SAVING, when loadTask holds the saver created in
        // savePlaylist; a pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Each branch first records a running status so that readers of the preferences
                // see the work as in progress.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is one day (86,400,000 ms = 24 h); createLoadIntent passes
                // 0, which turns the check off.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename ends with ERROR_LOADING and an error broadcast
                // without a playlist id.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, (String)null);
                    return;
                }
                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself and returns
                // null in all but the FRESH case; if the loader ends cancelled or failed, status
                // stays LOADING.
                final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // A cancel may arrive while the load runs, so it is checked afterwards and
                // overrides whatever status loadPlaylist set.
                if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, (String)null);
                    return;
                }
                if (playlist != null) {
                    sendLoadedBroadcast(filename, playlist);
                }
                else {
                    // The not-loaded broadcast carries the status, such as STALE or NOT_FOUND, so
                    // receivers can tell why.
                    sendNotLoadedBroadcast(filename);
                }
                return;
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so a concurrent setCurrentPlaylist
                // cannot swap the playlist partway through.
                Playlist loadedPl = loadedPlaylist;
                String loadedPlaylistId = null;
                Playlist expandedPlaylist = null;
                if (loadedPl != null) {
                    loadedPlaylistId = loadedPl.id;
                    // Resource ids default to 0 when the intent does not carry them.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off even when the flag is set.
                    final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast((String)null, loadedPl.id);
                        return;
                    }
                    else if (loadedPl != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The owner screen is copied from the loaded playlist so the expanded one
                            // keeps it.
                            expandTask = new Playlist.PlaylistExpander(loadedPl.id, loadedPl.title);
                            if (expandTask != null) {
                                // Each array is read from the resource id passed in the intent and
                                // handed to addTracks in the same order.
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandTask.activityClassName = loadedPl.activityClassName;
                                expandedPlaylist = expandTask.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // cancel() may be called from the main thread while the tracks are being
                    // added, so the task is checked again after build.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast((String)null, loadedPlaylistId);
                        return;
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is recorded first; if saveAfter is set, savePlaylist then moves
                        // the status to SAVING and then to SAVED or ERROR_SAVING, so the last
                        // stored status reflects the save.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(loadedPl);
                        if (expandedPlaylist != null) {
                            sendExpandedBroadcast(expandedPlaylist);
                        }
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                        return;
                    }
                }
                // Reached when no playlist was loaded, resources were null or build returned null;
                // the error carries the loaded playlist id when there was one.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast((String)null, loadedPlaylistId);
                return;
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static field holds now; a null playlist or filename ends in
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * The saver is stored in loadTask so a cancel or onDestroy can reach it; an IOException from
     * save becomes ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, (String)null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask == null) return;

        try {
            loadTask.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, (String)null);
        }
    }

    /**
     * The age is start minus the file's timestamp; with maxAge 86,400,000, start 100,000,000 and
     * timestamp 10,000,000 the age is 90,000,000, which is over the limit, so the result is STALE
     * and null. A negative age is stale too, and a maxAge of 0 or less skips the check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask == null) return playlist;

        try {
            // The start time is taken before loading, so the time the load itself takes does not
            // count toward the age.
            long start = System.currentTimeMillis();
            loadTask.load(this, filename);
            if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                long playlistAgeMilliSecs = start - loadTask.timestamp;
                if (maxAgeMillisecs > 0 && (playlistAgeMilliSecs < 0 || playlistAgeMilliSecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told only about playlists that passed the age check.
                AudioService.onPlaylistLoaded(playlist);
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void sendLoadedBroadcast(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set just before receivers are notified, so getCurrentPlaylist already returns it when
            // they react.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void sendExpandedBroadcast(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a cancel from an error.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void sendNotLoadedBroadcast(String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }


    private void sendSavedBroadcast(String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // commit writes the value before it returns, so a reader in another component sees the new
        // status right after setStatus.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Null until a load succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    //Request that the specified audio file be loaded and broadcast when loaded
    //A maximum age of 0 disables the staleness check
    static Intent createLoadIntent(Context context, String filename) {
        // Targets this service class explicitly, with ACTION_LOAD as its action.
        Intent intent = new Intent(Audio409663_PlaylistManager.ACTION_LOAD, null, context, Audio409663_PlaylistManager.class);
        intent.putExtra(Audio409663_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audio409663_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}
