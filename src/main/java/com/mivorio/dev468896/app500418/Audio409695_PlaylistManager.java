/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once in onStartCommand on the main thread. Each request
 * updates a PlaylistStatus that is kept both in a volatile field and in a private prefs file. Each
 * request reports its outcome through local broadcasts carrying the file name, playlist id or
 * status name. The static lastPlaylist links the requests: a successful load stores it, an expand
 * reads it and replaces it with the expanded copy, and a save writes whatever it holds. Expand and
 * save therefore need a prior load or a setCurrentPlaylist call.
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
 * A service where playlist loading and expansion is performed asynchronously
 */
public class Audio409695_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read from main-thread callbacks such as onDestroy, hence
     * volatile; broadcastError copies its name into every error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Each load and each save replaces this with a fresh loader; it is kept in a field so
     * onStartCommand and onDestroy can mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created per expand request and kept reachable so a cancel request or onDestroy can call
     * cancel on it while addTracks and build run on the worker.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request on the main thread; the worker checks it before an expand starts and
     * after a load returns.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives this service instance for as long as the process lives and is shared
     * with getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist lastPlaylist;            // last known playlist

    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.action.EXPAND";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Extra holding the maximum age of a saved playlist in milliseconds; a value of 0 or less
     * turns the age check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Status is mirrored into this private prefs file so other components can read it through
     * readStatus without binding to the service.
     */
    private static final String PREFS_FILENAME = "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager";
    /**
     * Key under which the status enum name is stored in that prefs file.
     */
    private static final String PREF_STATUS = "STATUS";

    public Audio409695_PlaylistManager() {
        // Names the worker thread that IntentService creates to run onHandleIntent.
        super("Audio409695_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast is sent; onHandleIntent only runs after onCreate, so
        // every broadcast helper can rely on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is under way the loader field holds the save loader, so it is left running;
        // in any other state a pending or running load is marked cancelled, and a live expander is
        // cancelled too.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // See if this is a request to cancel
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                // Runs on the main thread, so the flag and the loader state change even while the
                // worker is blocked inside a load or expand; the worker sees them at its next
                // check.
                cancelled = true;
                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                // Stopping the IntentService makes it drop intents still waiting in its queue, and
                // onDestroy repeats the cancellation.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; when it reaches onHandleIntent it
        // matches no branch and is ignored.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty name fails at once without touching the loader; when the name
                // was null the error broadcast carries no file name extra.
                if(fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation is only checked after loadPlaylist returns, so a playlist that
                    // loaded fully is still discarded and lastPlaylist keeps its old value.
                    if(cancelled || (loader != null && loader.isCancelled())
                       || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        // A null result leaves the status loadPlaylist set: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the loader reported itself failed
                        // or cancelled; the not-loaded broadcast carries that status name so
                        // receivers can tell these cases apart.
                        if(playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Save this as the last playlist (so it can be expanded later)
                            lastPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                        else {
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read the static once so a concurrent setCurrentPlaylist cannot swap the playlist
                // partway through.
                Playlist origPlaylist = lastPlaylist;
                // With no prior load or setCurrentPlaylist there is nothing to expand, so the else
                // branch reports ERROR_EXPANDING with neither a file name nor an id.
                if (origPlaylist != null) {
                    final String playlistId = origPlaylist.id;
                    // Each missing resource-id extra falls back to 0; getStringArray below expects
                    // all four to name string-array resources.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);

                    // "".equals(null) is false, so a missing file name with the flag set still
                    // yields true; savePlaylist then rejects the null name and reports
                    // ERROR_SAVING after the expanded broadcast.
                    final boolean saveAfterExpanding = !"".equals(fileName)
                                                 && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist newPlaylist = null;
                    // A cancel that arrived before this point ends the request with no expansion
                    // and no change to lastPlaylist.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                        return;
                    }
                    else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Create an expander for this playlist
                            expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the remaining metadata from the loaded playlist onto the
                                // expander before the tracks from the four resource arrays are
                                // added.
                                expander.description = origPlaylist.description;
                                expander.link = origPlaylist.link;
                                expander.author = origPlaylist.author;
                                expander.imageUrl = origPlaylist.imageUrl;
                                expander.activityClassName = origPlaylist.activityClassName;

                                newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build returns, so a cancel during addTracks or build wins over
                    // a non-null result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is handed the original playlist, which is read before
                        // lastPlaylist is replaced a few lines below.
                        AudioService.onPlaylistExpanded(origPlaylist);
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Save this as the last playlist (so it can be expanded later)
                        lastPlaylist = newPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                        // Saving happens after the expanded broadcast, so receivers see
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever lastPlaylist holds at this moment, which after an expand is the
                // expanded copy; a null playlist or file name ends in ERROR_SAVING.
                savePlaylist(lastPlaylist, fileName);
            }
        }
    }

    /**
     * Memory and prefs are updated together; commit writes synchronously, so readStatus from
     * elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if(prefsEditor != null) {
                // Stored as the enum name so readStatus can turn it back into a constant with
                // valueOf.
                prefsEditor.putString(name, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sets SAVING before replacing the loader field with a save loader, so an onDestroy in between
     * leaves the save running; each path ends with either SAVED and a saved broadcast or
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean successfulSave = false;
        if(playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Create a temporary loader just so we can save the new playlist to persistent storage
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null) {
                // On a save we just make a quick attempt at a save (should be synchronous)
                try {
                    loader.save(this, fileName);
                    successfulSave = true;
                } catch (IOException e) {
                    // The exception is only printed; successfulSave stays false, which selects the
                    // error branch below.
                    e.printStackTrace();
                }
            }
        }
        if(successfulSave) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Error broadcasts carry the current status name, so each caller sets the status first; the
     * file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Create a temporary loader just so we can load the new playlist from persistent storage
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            // On a load we just make a quick attempt at a load (should be synchronous)
            try {
                // Time is read before the load, so the age compares the saved timestamp with the
                // moment loading began.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A loader that reports itself cancelled or failed without throwing yields null
                // and leaves the status as it was, LOADING on the load path.
                if(!loader.isCancelled() && !loader.isFailed()) {
                    long deltaSinceSave = now - loader.timestamp;
                    // Example: with the default max of 86400000 and a save made 90000000 ms
                    // earlier, the delta exceeds the max and the result is STALE; a negative
                    // delta, meaning a saved timestamp later than now, is also stale, and a max of
                    // 0 skips both tests.
                    if(maxAgeMillisecs > 0 && (deltaSinceSave < 0 || deltaSinceSave > maxAgeMillisecs)) {
                        // The saved playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static Intent createLoadIntent(android.content.Context context, String fileName) {
        // Explicit component intent, so starting a service with it queues the load on this class's
        // worker.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409695_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // Specify 0 age so that this stale play list will be loaded regardless if available
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Reads the status from prefs rather than the field, so any component holding a context can
     * query it; a missing key gives UNKNOWN, and a stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if(sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers all go through readStatus, so they reflect the last status committed by
     * whichever service instance ran most recently.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Every ACTION_ and BROADCAST_ string above starts with this prefix; the EXTRA_ keys use a
     * different one.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409695.PlaylistManager.";
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    /**
     * Sets the playlist that the next expand or save request will act on.
     */
    static void setCurrentPlaylist(Playlist lastPlaylist) {
        Audio409695_PlaylistManager.lastPlaylist = lastPlaylist;
    }
}
