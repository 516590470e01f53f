/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and lets a cancel request reach the running job from onStartCommand. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static
 * readStatus helpers can report progress without a reference to the service. Results go out as
 * local broadcasts carrying the status name, the filename or the playlist id. A loaded or expanded
 * playlist is kept in a static field that later expand and save requests read, so those requests
 * only have input after a load or expand has succeeded in this process.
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

public class Podcast_1604903614_0260ba0b6e_PlaylistManager extends IntentService {
    static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager";
    public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile;
     * broadcastError sends its name to receivers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * Set by a cancel request on the main thread and checked by the worker; nothing here resets
     * it, so it holds for the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader ran last, either the one reading a file or the one savePlaylist
     * creates to write, so cancelling always targets the latest job.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcaster;
    /**
     * Shared by every service instance and by the static accessors; it is the input of expand and
     * save requests.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns UNKNOWN until a status has been stored. The preferences name is ACTION_PREFIX
     * without its trailing dot, which is the same string as PREFS_NAME, so this reads what
     * saveStatus wrote under the key "STATUS".
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (preferences != null) {
            // The stored value is an enum name written by saveStatus, so valueOf maps it back; a
            // name not in PlaylistStatus would make valueOf throw IllegalArgumentException.
            if (preferences.contains("STATUS"))
                result = PlaylistStatus.valueOf(preferences.getString("STATUS", result.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Podcast_1604903614_0260ba0b6e_PlaylistManager() {
        super("Podcast_1604903614_0260ba0b6e_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel anything that's cancellable
        if (status != PlaylistStatus.SAVING) {
            // A running save is left to finish: while status is SAVING the loader, which is then
            // the save loader, is not marked cancelled. An expander is cancelled whatever the
            // status.
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the maximum age is one day (24 × 60 × 60 × 1000 = 86,400,000
                // ms); createLoadIntent passes 0 instead, which turns off the age check in
                // loadPlaylist.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60 * 60 * 1000); // 1 day
                // A null or empty filename skips loading and reports ERROR_LOADING; a null
                // filename also leaves the filename extra out of the error broadcast.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation wins over a result: a cancel arriving during the load discards
                    // any returned playlist, even though loadPlaylist may already have set FRESH
                    // and notified AudioService.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            final Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the source for later expand and save
                            // requests before listeners hear about it.
                            setCurrentPlaylist(playlist);
                            result.putExtra(EXTRA_FILENAME, filename);
                            result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(result);
                        }
                    }
                    else {
                        // No playlist means loadPlaylist set STALE, NOT_FOUND or ERROR_LOADING, or
                        // left LOADING when the loader reported failure; the status name tells
                        // receivers which.
                        final Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        result.putExtra(EXTRA_STATUS, status.name());
                        result.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(result);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = null;
                String playlistId = null;
                // Read once into a local so a concurrent setCurrentPlaylist cannot swap the source
                // partway through the expansion.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.id;
                    // Each resource ID defaults to 0; getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist, so callers must
                    // supply all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename other than the empty string; a null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before expansion starts ends the request here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else if (sourcePlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expander also receives the source's description and activity
                                // class, so the built playlist keeps the identity of the one it
                                // extends.
                                expander.id = sourcePlaylist.id;
                                expander.title = sourcePlaylist.title;
                                expander.description = sourcePlaylist.description;
                                expander.activityClassName = sourcePlaylist.activityClassName;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during addTracks or build is seen through the expander; a null
                    // expander counts as not cancelled.
                    if ((expander == null) || !expander.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // send it to the audio service so it's available
                            AudioService.onPlaylistExpanded(sourcePlaylist);

                            if (playlist != null) {
                                final Intent result = new Intent();
                                result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                result.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replacing the current playlist before saving means a later save
                                // request writes the expanded version. When saving follows, status
                                // moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                                setCurrentPlaylist(playlist);
                                result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(result);
                            }
                            if (saveAfterExpanding)
                                savePlaylist(playlist, filename);
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist was last loaded or expanded; with none, savePlaylist
                // reports ERROR_SAVING.
                playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * called when the service is sent the startService intent - used for cancelling only
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued for onHandleIntent,
        // so a cancel takes effect while an earlier request is still running on the worker.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // The cancel intent is still passed to super below, and onHandleIntent has no work
                // for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        final Playlist result;
        Playlist _playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so a slow read does not add to the playlist's
                // measured age.
                final long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                boolean loadIt = !(loader.isCancelled() || loader.isFailed());
                if (loadIt) {
                    long playlistAge = currentTime - loader.timestamp;
                    // A max age of 0 or less accepts any age. Otherwise the age must lie in
                    // 0..maxAgeMilliSecs: a playlist saved 2 hours ago (7,200,000 ms) passes a
                    // one-day limit, while a timestamp later than now gives a negative age and
                    // counts as STALE.
                    loadIt = (maxAgeMilliSecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMilliSecs));
                    if (loadIt) {
                        _playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only a fresh playlist is passed to AudioService; a stale one is neither
                        // returned nor announced.
                        AudioService.onPlaylistLoaded(_playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass; a
                // missing file becomes NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null unless the load succeeded and passed the age check.
        result = _playlist;
        return result;
    }

    /**
     * The field serves this instance and its broadcasts; the preference copy serves readStatus
     * callers.
     */
    private void setStatus(PlaylistStatus newValue) {
        status = newValue;
        saveStatus("STATUS", status);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        boolean error = false;
        // A null playlist or a null or empty filename goes straight to the error path without
        // creating a loader.
        if ((playlist != null) && (filename != null) && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader with one wrapping the playlist lets onStartCommand cancel a save as
            // well; onDestroy leaves it alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if ((loader != null)) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    // SAVED is already stored when receivers get this broadcast.
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                    error = true;
                }
            }
        }
        else
            error = true;
        // Reached on invalid input or when save throws an IOException.
        if (!saved && error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent result = new Intent();
        result.setAction(BROADCAST_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(result);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent result = new Intent();
        result.setAction(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error carries the status name, so receivers can tell, for example, NOT_FOUND from
        // a cancel; filename and id are added only when non-null.
        result.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            result.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(result);
    }

    /**
     * Static, so the value is visible to any component in the process, not only to this service.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent result = new Intent(ACTION_LOAD, null, context, Podcast_1604903614_0260ba0b6e_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check, so a saved playlist loads whatever its
        // age.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    private void saveStatus(String key, PlaylistStatus newValue) {
        final SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, newValue.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
