/*
 * Runs playlist work one intent at a time on the IntentService worker thread. A load intent reads
 * a playlist file through Playlist.PlaylistLoader, an expand intent rebuilds the current playlist
 * from four string-array resources through Playlist.PlaylistExpander, and a save intent writes the
 * current playlist to a file. Each step records a PlaylistStatus both in the status field and in
 * private SharedPreferences, so that the static readStatus-based helpers can check progress from
 * other components. Results go out as local broadcasts with filename, playlist id or status
 * extras, and a successful load or expand replaces the static sCurrentPlaylist. A cancel intent is
 * handled in onStartCommand, which flags the loader and the expander as cancelled.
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

/*==============================================================================
 * PlaylistManager - An IntentService to load, expand and save playlists in the background.
 *==============================================================================
 */
public class Podcast_1604903701_e4774edf39_PlaylistManager extends IntentService {
    /**
     * Every action, extra and preference name below is built from TAG. Changing it renames them
     * all, and a status stored under the old preference name would then read back as UNKNOWN.
     */
    private static final String TAG = "PlaylistManager";
    /**
     * Static, so it outlives each service instance. It is replaced by a successful load or expand
     * or by setCurrentPlaylist, and it is the playlist that expand and save act on.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * The loader and expander fields are written on the worker thread but read and cancelled from
     * onStartCommand and onDestroy on the main thread, so they are volatile for visibility.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Within this class it is only ever set to true, by a cancel intent. A new service instance
     * starts with it false.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last status written to preferences. broadcastError and the not-loaded broadcast
     * send its name to receivers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, so the broadcast methods must not run before the service is created.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Podcast_1604903701_e4774edf39_PlaylistManager() {
        super("Podcast_1604903701_e4774edf39_PlaylistManager");
    }

    /**
     * Builds an explicit load intent. The max age of 0 turns off the staleness check, because
     * loadPlaylist applies it only to positive values. Intents without this extra get the 86400000
     * ms (24 hour) default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String trackFilename) {
        Intent intent = new Intent(Podcast_1604903701_e4774edf39_PlaylistManager.ACTION_LOAD, null, context,
                Podcast_1604903701_e4774edf39_PlaylistManager.class);
        intent.putExtra(Podcast_1604903701_e4774edf39_PlaylistManager.EXTRA_FILENAME, trackFilename);
        intent.putExtra(Podcast_1604903701_e4774edf39_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /*
     * Loads and returns the playlist stored in the given file. Returns null if the load was
     * cancelled or failed, or if maxAgeInMilliSecs is positive and the stored playlist is older
     * than that (status STALE).
     */
    private Playlist loadPlaylist(String trackFilename, long maxAgeInMilliSecs) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before load() so the age is measured from when the request
                // began, not from when the file was read.
                long currentTimeInMillisecs = System.currentTimeMillis();
                loadTask.load(this, trackFilename);
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    // Example: with a file timestamp of 1000 and a request time of 90000000, the
                    // age is 89999000 ms, which exceeds the 86400000 default, so the status is
                    // STALE and null is returned. A negative age, meaning a timestamp later than
                    // the request, also counts as stale.
                    long loadAgeInMilliSecs = currentTimeInMillisecs - loadTask.timestamp;
                    if (maxAgeInMilliSecs > 0 && (loadAgeInMilliSecs < 0
                            || loadAgeInMilliSecs > maxAgeInMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only the fresh branch hands the playlist to AudioService. Every other
                        // outcome returns null, and onHandleIntent does the reporting.
                        playlist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, or UNKNOWN when there are no preferences or no STATUS key. A
     * stored string that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            result = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    // action to load a playlist from a file
    static public String getActionPrefix() {
        // The static final action fields call this during class initialisation. That works because
        // TAG is a compile-time constant and so is already available.
        return "com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39." + TAG + ".";
    }
    static private final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    static final private String PREF_NAME =
            "com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39." + TAG; // for SharedPreferences

    /**
     * Replaces the playlist that later expand and save intents use. There is no synchronisation
     * with a worker thread that is reading it.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
            sCurrentPlaylist = currentPlaylist;
    }

    // action to stop a load or expansion
    static private final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Saves only when the playlist is non-null and the filename is non-empty. Any other input, or
     * an IOException from save, ends in ERROR_SAVING and an error broadcast carrying the filename,
     * which may be null.
     */
    private void savePlaylist(Playlist overwrite, String newFileName) {
        boolean success = false;
        if (overwrite != null && newFileName != null && !("".equals(newFileName))) {
            // SAVING is set before the loader is stored in loadTask. onDestroy checks this status
            // and does not cancel a save in progress.
            setStatus(PlaylistStatus.SAVING);
            loadTask = new Playlist.PlaylistLoader(overwrite);
            if (loadTask != null) {
                try {
                    loadTask.save(this, newFileName);
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(newFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers both rejected arguments and a failed write.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(newFileName, null);
        }
    }

    // action to expand the current playlist from resource arrays
    static private final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    // action to save the current playlist to a file
    static private final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    // broadcast actions
    // action to indicate playlist finished loading
    private static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    // meta-info extras for broadcasts and intents
    // the file to be loaded or saved
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418." + TAG + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev468896.app500418." + TAG + ".extra.MAX_AGE_MILLISECS";

    /**
     * Updates the field and the preferences together. broadcastError reads the field, so the
     * status must be set before an error is broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastSaved(String newFileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, newFileName);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * commit() writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS lets receivers tell the failure kinds apart, such as ERROR_LOADING,
     * CANCELLED_LOADING, ERROR_SAVING or CANCELLED_EXPANDING. The filename and id are added only
     * when they are non-null.
     */
    private void broadcastError(String fileName, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }
    // action to indicate playlist finished saving
    private static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    // action to indicate playlist finished expanding
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * These checks read preferences rather than the field, so they work from any component even
     * when the service is not running. They report the last status written.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    // action to inform of the inability of one of the load/expand/save actions to complete
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418." + TAG + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418." + TAG + ".extra.PLAYLIST_ID";
    // action to indicate the playlist could not be loaded
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish. An active load is stopped by writing the CANCELLED
        // state straight into the loader, and an active expansion by cancel().
        if (status != PlaylistStatus.SAVING && loadTask != null
                && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread. Intents are handled one at a time, in the order they were
        // started.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is validated, so isLoadingOrExpanding reports
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String trackFilename =
                        intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                Playlist playlist = null;
                if (trackFilename == null || "".equals(trackFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(trackFilename, null);
                } else {
                    playlist = loadPlaylist(trackFilename, maxAgeInMilliSecs);
                    // Checked after the load returns. Any cancellation signal wins, so even a
                    // playlist that did load is discarded, and CANCELLED_LOADING is broadcast
                    // instead.
                    if (cancelled || (loadTask != null && loadTask.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(trackFilename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // sCurrentPlaylist is replaced before the broadcast is sent, so
                                // receivers that call getCurrentPlaylist get the new one.
                                sCurrentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, trackFilename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The status extra carries whatever loadPlaylist left, for example
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, trackFilename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String currentPlaylistId;
                // A local copy keeps the whole expansion on one playlist even if
                // setCurrentPlaylist runs during it.
                Playlist currentPlaylist = sCurrentPlaylist;
                if (currentPlaylist != null) {
                    currentPlaylistId = currentPlaylist.id;
                    // A missing resource extra gives id 0, which getStringArray cannot resolve, so
                    // callers must pass all four array ids.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID,
                                    0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID,
                                    0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                                    0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                                    0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    boolean save = false;
                    // A null filename passes this test. If save is requested with a null filename,
                    // savePlaylist then rejects it with ERROR_SAVING.
                    if (!("").equals(filename)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // An early cancel skips all resource work and returns straight away.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the id, title and metadata of the current
                            // playlist, so the rebuilt playlist keeps the same identity.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                String[] files =
                                        resources.getStringArray(filesResId);
                                String[] titles =
                                        resources.getStringArray(titlesResId);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypeDescriptions =
                                        resources.getStringArray(trackTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.author = currentPlaylist.author;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                expander.link = currentPlaylist.link;
                                expander.activityClassName = currentPlaylist.activityClassName;
                                playlist = expander.addTracks(files, titles,
                                        descriptions, trackTypeDescriptions)
                                        .build();
                            }
                        }
                    }
                    // The expander can be cancelled from onStartCommand during addTracks(), so this
                    // check comes before the result is used.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion.
                        // sCurrentPlaylist is switched to the built one just below.
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            sCurrentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        if (save) {
                            // Saves the newly built playlist, not the one that was expanded.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again and handles a null or empty filename itself.
                savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each startService call, even while onHandleIntent is busy.
        // That is why a cancel can reach a load or expansion already in progress.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service runs onDestroy, and intents still waiting in the queue are not
            // handled.
            stopSelf();
        }
        // The cancel intent is still queued by the superclass, and onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Extras for an expand intent: the ids of the four string-array resources and the flag that
     * asks for a save once expansion finishes.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev468896.app500418." + TAG + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev468896.app500418." + TAG + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev468896.app500418." + TAG + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev468896.app500418." + TAG + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev468896.app500418." + TAG + ".extra.SAVE_AFTER_EXPANDING";
}
