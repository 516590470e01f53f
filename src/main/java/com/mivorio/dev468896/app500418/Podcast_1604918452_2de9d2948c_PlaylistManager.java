/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step sets a PlaylistStatus that is also
 * written to private SharedPreferences, so the static queries such as isLoadingOrExpanding can
 * read progress without binding to the service. A loaded or expanded playlist is stored in the
 * static currentPlaylist, and expand and save requests read it as their input, so they report an
 * error until a load succeeds or setCurrentPlaylist supplies one. Cancel requests are handled in
 * onStartCommand as soon as they arrive, instead of waiting in the queue.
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
public class Podcast_1604918452_2de9d2948c_PlaylistManager extends IntentService {

    /**
     * Shared prefix for every action and broadcast name, so they cannot collide with other
     * components' intents; getActionPrefix exposes it to callers.
     */
    public static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    /**
     * Age limit in milliseconds for a loaded playlist. A value of 0 or less turns the check off,
     * and a missing value defaults to 24 hours in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Static, so it outlives a single service instance and stays readable through
     * getCurrentPlaylist after the service stops.
     */
    private static Playlist currentPlaylist = null;
    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both sides read and write them.
     */
    private volatile Playlist.PlaylistLoader loadTask = null;
    private volatile Playlist.PlaylistExpander expandTask = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing here resets this flag, so once a cancel arrives, every later request in the same
     * instance takes a cancelled branch.
     */
    private volatile boolean cancelled;
    
    /**
     * Returns null when the playlist is unusable. A cancelled or failed load leaves the status at
     * whatever the caller set; stale, not-found and I/O-error loads each set a matching status.
     * Only a fresh result is returned.
     */
    private Playlist loadPlaylist(String filename, long oldestAge) {
        // Load playlist
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        if (loadTask != null) {
            try {
                // The time is read before loading, so the time the load itself takes does not
                // count toward the playlist's age.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (loadTask.isCancelled() || loadTask.isFailed()) return playlist;
                // A non-positive maximum age disables the staleness check
                long age = now - loadTask.timestamp;
                // Example: with oldestAge 86,400,000 and a timestamp 25 hours old, age is
                // 90,000,000, so the playlist is STALE and null is returned. A timestamp in the
                // future gives a negative age and is also treated as stale.
                if (oldestAge > 0 && (age < 0 || age > oldestAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told about the playlist here, before onHandleIntent sends the
                // loaded broadcast.
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException e) {
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            // This is reached only after one of the two exceptions above, so newStatus is always
            // NOT_FOUND or ERROR_LOADING here.
            setStatus(newStatus);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        PlaylistStatus newStatus;
        // A null playlist, or a null or empty filename, is rejected before anything is written.
        // This sets ERROR_SAVING and broadcasts an error.
        if (playlist == null || filename == null || "".equals(filename)) {
            newStatus = PlaylistStatus.ERROR_SAVING;
            setStatus(newStatus);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing loadTask with a saving loader lets onDestroy see it. onDestroy skips
        // cancelling the loader while the status is SAVING, so a save in progress is not cut off.
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask != null) {
            try {
                loadTask.save(this, filename);
                newStatus = PlaylistStatus.SAVED;
                setStatus(newStatus);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_SAVING;
                setStatus(newStatus);
                broadcastError(filename, null);
            }
        }
    }
    
    /**
     * The age limit is set to 0 here, so loads started through this intent never come back STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604918452_2de9d2948c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L); // Always ignore max age
        return intent;
    }
    
    /**
     * Must use the same preferences file and "STATUS" key as putStatus. A stored name that is not
     * a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper con) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = con.getSharedPreferences(
                "com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String value = prefs.getString("STATUS", defaultStatus.name());
            defaultStatus = PlaylistStatus.valueOf(value);
        }
        return defaultStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Persisted on every change so readStatus, isLoadingOrExpanding and the other static queries stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    /**
     * commit() writes synchronously, so the new status is readable by readStatus before any
     * broadcast that follows setStatus is sent.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager", MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putString(key, value.name());
        editor.commit();
    }
    
    /**
     * The current status name is attached so receivers can tell which kind of failure happened.
     * The filename and id are added only when they are non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * Assigned in onCreate, which runs before any intent is handled, so the broadcast helpers can
     * rely on it.
     */
    private LocalBroadcastManager broadcaster;

    public Podcast_1604918452_2de9d2948c_PlaylistManager() {
        super("Podcast_1604918452_2de9d2948c_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper con) {
        return readStatus(con) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper con) {
        PlaylistStatus status = readStatus(con);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper con) {
        PlaylistStatus status = readStatus(con);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // The loader and expander are cancelled only while they are pending or running. A finished
        // task is left alone, and so is a loader that is saving.
        if (status != PlaylistStatus.SAVING && loadTask != null && 
                (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && 
                (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            // Get parameters
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default is 86,400,000 ms (24 hours) and applies only when the intent carries no
            // age limit.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 60*60*24*1000L); // 24 hours
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAge);
                // All three cancellation sources are checked: the service flag, the loader, and
                // any expander left over from an earlier request.
                if (!cancelled && 
                        (loadTask == null || !loadTask.isCancelled()) && 
                        (expandTask == null || !expandTask.isCancelled())) {
                    if (playlist != null) {
                        // Broadcast success
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on this success path, so a failed or
                            // stale load keeps the previous playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        // Broadcast not loaded
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status explains why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the loader was cancelled or failed.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // This takes a local copy of the shared static, so the rest of the expansion works on
            // one playlist even if setCurrentPlaylist is called meanwhile.
            final Playlist basePlaylist = currentPlaylist;
            if (basePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            Playlist newPlaylist = null;
            String id = basePlaylist.id;
            // Each ID must name a string-array resource. getStringArray throws
            // Resources.NotFoundException for an ID that is missing or 0.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test. savePlaylist then rejects it and reports
            // ERROR_SAVING.
            boolean save = !"".equals(filename) && 
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, basePlaylist.id);
                return;
            } else if (basePlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander starts from the base playlist's id and title. Its author,
                    // image, description, link and activity class are then copied over before the
                    // resource tracks are added and the new playlist is built.
                    expandTask = new Playlist.PlaylistExpander(
                        basePlaylist.id, basePlaylist.title);
                    if (expandTask != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titleResId);
                        String[] descriptions = resources.getStringArray(descrResId);
                        String[] types = resources.getStringArray(typesResId);
                        Playlist.PlaylistExpander emptyPlaylist = expandTask;
                        emptyPlaylist.author = basePlaylist.author;
                        emptyPlaylist.imageUrl = basePlaylist.imageUrl;
                        emptyPlaylist.description = basePlaylist.description;
                        emptyPlaylist.link = basePlaylist.link;
                        emptyPlaylist.activityClassName = basePlaylist.activityClassName;
                        newPlaylist = emptyPlaylist.addTracks(files, titles, descriptions, types).build();
                    }
                }
            }
            // A cancelled expander takes priority over a built result, so a playlist built just
            // before cancellation is thrown away.
            if (expandTask != null && expandTask.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
            } else if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the base playlist, while currentPlaylist below becomes the
                // newly built one.
                AudioService.onPlaylistExpanded(basePlaylist);
                // Store new playlist
                if (newPlaylist != null) {
                    // Broadcast success
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = newPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcaster.sendBroadcast(broadcast);
                }
                // The save runs after the expanded broadcast, so the status moves on from EXPANDED
                // to SAVING and then to SAVED or ERROR_SAVING.
                if (save) {
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again itself. It switches to ERROR_SAVING at once when
            // currentPlaylist or the filename is missing.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so it can flag the running loader and expander while the
        // worker thread is still busy with them.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            // stopSelf() without a start id stops the service even while intents are still queued,
            // so requests queued behind the cancel are not handled.
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent receives it but
        // takes no action.
        return super.onStartCommand(intent, flags, startId);
    }
}
