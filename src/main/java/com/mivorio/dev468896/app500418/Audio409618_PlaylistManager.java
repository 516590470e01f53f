/*
 * Runs playlist load, expand, save and cancel requests as an IntentService. onHandleIntent takes
 * one intent at a time on a worker thread. onStartCommand sees each CANCEL intent on the main
 * thread before it is queued, and it sets the shared volatile cancelled flag, the loader state and
 * the expander. Each step is recorded through setStatus, which keeps the status in a field and
 * commits it to private SharedPreferences so the static helpers can read it from any context.
 * Outcomes go out as local broadcasts carrying the filename, the playlist id or the status name,
 * and a loaded or expanded playlist is kept in the static sCurrentPlaylist that EXPAND and SAVE
 * then work on.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409618_PlaylistManager extends IntentService {

    /**
     * Loader for the current load or save, kept in a field so onStartCommand and onDestroy can
     * mark it CANCELLED from another thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Last status set on this instance; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
     * its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set once a CANCEL intent arrives; checked after loading and before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Shared across instances: set by a successful load or expand or by setCurrentPlaylist, and
     * read by EXPAND and SAVE.
     */
    private static Playlist sCurrentPlaylist;


    public Audio409618_PlaylistManager() {
        super("Audio409618_PlaylistManager");
    }

    /**
     * Creates an intent that loads a playlist file without an age limit.
     *
     * @param context the context that will create the intent.
     * @param filename  the filename to load.
     * @return an intent to load the filename
     */
    static Intent createLoadIntent(Context context, String filename){
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.action.LOAD", null, context, Audio409618_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
        // onHandleIntent would apply its 24-hour default.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
        return intent;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * within maxAge; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
     * with the status unchanged when the loader ended cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Age is measured from when loading started, not from when it finished.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename );
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    // Check when the file was saved:
                    long age = now - loadTask.timestamp;
                    // Zero or less than zero max age means no limit:
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent decides whether to broadcast
                        // PLAYLIST_LOADED.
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
     * Reads the persisted status so other components can check progress without a handle to the
     * service; it gives UNKNOWN when nothing has been stored yet, and the stored text must be a
     * PlaylistStatus name because valueOf parses it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusText = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusText);
        }
        return status;
    }


    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.";
    }


    static void setCurrentPlaylist(Playlist playlist){
        sCurrentPlaylist = playlist;
    }


    /**
     * Saves playlist under filename and broadcasts PLAYLIST_SAVED; it sets ERROR_SAVING and
     * broadcasts ERROR for a null playlist, a null or empty filename, or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is replaced by one that holds the playlist, so a later CANCEL acts on
            // this save's loader.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) {
                return;
            }
            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Every status change goes through here so the field and the stored copy agree; callers must
     * set the status before calling broadcastError, which sends the field's value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }


    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }


    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, so readStatus sees the new
                // status as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * filename and playlistID are added only when non-null; load errors pass a filename and expand
     * errors pass a playlist id.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }


    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read the stored status rather than the field, so static callers with only a
     * context can use them.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * onCreate runs before any intent is handled, so broadcastManager is ready for every broadcast
     * below.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Get a Local Broadcast Manager:
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING so a save in progress is not cut short
        // when the service is destroyed; loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING ) {
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * Runs on the IntentService worker thread, one intent at a time; CANCEL does no work here
     * because onStartCommand has already acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // A missing extra means a 24-hour limit (24 * 60 * 60 * 1000 = 86,400,000 ms);
                // createLoadIntent sends 0 for no limit.
                long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // This is checked before the null test, so a cancelled run reports
                    // CANCELLED_LOADING even if a playlist came back, and sCurrentPlaylist is then
                    // left as it was.
                    if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // Broadcast the reason the playlist was not loaded:
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the reason left by loadPlaylist, such as STALE or
                        // NOT_FOUND.
                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcast);
                    } else if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        sCurrentPlaylist = playlist;
                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Taken as a local copy so a concurrent setCurrentPlaylist cannot change it partway
                // through.
                final Playlist currentPlaylist = sCurrentPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String currentPlaylistID = currentPlaylist.id;
                // Each extra names a string-array resource; the four arrays are read below and
                // handed to addTracks together.
                int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty check, and savePlaylist then ends with
                // ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // A CANCEL that arrived before expansion began stops here, before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else {
                    // Access the resources:
                    Resources res = getResources();
                    if (res != null) {
                        // The expander starts from the current playlist's id, title and other
                        // fields, so the built playlist keeps them and gains the tracks from the
                        // arrays.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descs = res.getStringArray(descResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.author = currentPlaylist.author;
                            expander.link = currentPlaylist.link;
                            expander.description = currentPlaylist.description;
                            expander.imageUrl = currentPlaylist.imageUrl;
                            expander.activityClassName = currentPlaylist.activityClassName;

                            playlist = expander.addTracks(files, titles, descs, trackTypes).build();
                        }
                    }
                }

                // Cancellation is checked first, so a cancel during addTracks or build is reported
                // as CANCELLED_EXPANDING whatever build returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                } else if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(currentPlaylist);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast, so
                        // receivers that call getCurrentPlaylist see it.
                        sCurrentPlaylist = playlist;
                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    if (saveAfterExpanding) {
                        // Saving runs on the same worker thread after the expand broadcast, and
                        // its result is reported separately through PLAYLIST_SAVED or ERROR.
                        savePlaylist(playlist, filename);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE works on whatever sCurrentPlaylist holds when this intent is handled.
                savePlaylist(sCurrentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Check if the intent indicates that the task should be cancelled,
        // and set the cancelled flag if necessary:
        if (intent != null && "com.mivorio.dev468896.app500418.Audio409618.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loadTask != null ) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the system to stop the service, which leads to onDestroy cancelling a
            // pending or running loader or expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
