/*
 * Loads, expands and saves a playlist on the IntentService worker thread, handling one intent at a
 * time, and reports each outcome as a local broadcast. onHandleIntent branches on the action: LOAD
 * reads a file through a PlaylistLoader and checks its age, EXPAND builds a longer playlist from
 * four string-array resources, and SAVE writes the current playlist back to a file. The loaded or
 * expanded playlist is kept in a static field that callers read through getCurrentPlaylist. Every
 * status change is written to private shared preferences, so other components can poll it with
 * readStatus. A CANCEL intent is handled on the main thread in onStartCommand, which flags the
 * running tasks.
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

public class Podcast_1604926608_314b5efb78_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.action.SAVE";
    /**
     * NAME is the shared preferences file that holds the status, and it is also the base of
     * getActionPrefix.
     */
    private static final String NAME = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager";
    /**
     * These actions are sent through LocalBroadcastManager, so only receivers registered in this
     * app's process get them.
     */
    private static final String PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR = "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78.PlaylistManager.broadcast.ERROR";
    /**
     * EXTRA_FILENAME is read from request intents and echoed back in broadcasts; EXTRA_STATUS and
     * EXTRA_PLAYLIST_ID are only put on outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * This is the preferences key under which setStatus stores the status enum's name().
     */
    private static final String STATUS = "STATUS";
    /**
     * The field is static, so the playlist outlives each service instance, which stops once its
     * queue drains; EXPAND and SAVE act on whatever it holds.
     */
    private static Playlist currentPlaylist = null;
    /**
     * This equals 86,400,000 ms and is used only when a LOAD intent carries no max-age extra.
     */
    private static final long HOURS_24 = 1000 * 60 * 60 * 24;

    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread and
     * touch them while onHandleIntent works on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile Playlist.PlaylistLoader loadTask;
    /**
     * This is the in-memory copy of the status; the preferences copy is the one static readers
     * see.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A CANCEL intent sets this and nothing resets it, so it stays true for the rest of this
     * service instance's life.
     */
    private volatile boolean cancelled = false;

    public Podcast_1604926608_314b5efb78_PlaylistManager() {
        super("Podcast_1604926608_314b5efb78_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926608_314b5efb78_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only if the loader is neither cancelled nor failed and the file is young
     * enough. Otherwise it returns null and the status shows why: STALE, NOT_FOUND or
     * ERROR_LOADING. After a cancel or failure the status stays at the LOADING value set by the
     * caller.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before load(), so the time spent reading the file does not
                // count toward the file's age.
                final long now = System.currentTimeMillis();
                loadTask.load(this, fileName);
                if (!loadTask.isCancelled()) {
                    if (!loadTask.isFailed()) {
                        final long lastModified = loadTask.timestamp;
                        final long age = now - lastModified;
                        // A maxAge of zero or less means no limit. Example: with maxAge 86,400,000
                        // and a timestamp 90,000,000 ms before now, age exceeds the limit and the
                        // result is STALE. A timestamp in the future gives a negative age, which
                        // is also STALE.
                        if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                            playlist = loadTask.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told about the playlist before onHandleIntent
                            // broadcasts PLAYLIST_LOADED.
                            AudioService.onPlaylistLoaded(playlist);
                        }
                        else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this handler must stay
                // above the general one for NOT_FOUND to be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }
    
    /**
     * Any component with a ContextWrapper can read the last persisted status, whether or not the
     * service is running. valueOf throws IllegalArgumentException on a string that is not a
     * constant name; setStatus only ever writes name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper pContext) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = pContext.getSharedPreferences(NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            PlaylistStatus value = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            return value;
        }

        return defaultStatus;
    }

    /**
     * Every action and broadcast string above starts with this prefix, so a receiver can match
     * them all by prefix. The extra keys do not start with it.
     */
    public static String getActionPrefix() {
        return  NAME + ".";
    }

    /**
     * Fails at once with ERROR_SAVING on a null playlist or a null or empty file name. Otherwise
     * it wraps the playlist in a new PlaylistLoader, saves it, and broadcasts SAVED or ERROR. It
     * replaces loadTask, which is the field onDestroy looks at.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // While the status is SAVING, onDestroy leaves loadTask alone, so a save that is in
        // progress is not marked cancelled.
        setStatus(PlaylistStatus.SAVING);
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask != null) {
            try {
                loadTask.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Each change is persisted at once so that readStatus and the isLoading/isSaving helpers see
     * the same value as this instance.
     */
    private void setStatus(PlaylistStatus pStatus) {
        this.status = pStatus;
        saveStatus(STATUS, status);
    }

    

    /**
     * The broadcast carries the current status name so receivers can tell which stage failed. The
     * file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * commit() writes synchronously, which is acceptable here because setStatus is reached from
     * onHandleIntent on the worker thread.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }



    /**
     * Returns null until a LOAD succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * These checks read the persisted status, so they reflect the last value written even after
     * the service has stopped.
     */
    static boolean isExpanding(ContextWrapper pContext) {
    	return readStatus(pContext) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper pContext) {
        PlaylistStatus status = readStatus(pContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper pContext) {
        PlaylistStatus status = readStatus(pContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onHandleIntent and the broadcast helpers depend on this being set; onCreate runs before
        // any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending load is cancelled by setting the loader state directly, while the
        // expander is cancelled through cancel(). Both are skipped during SAVING.
        if (status != PlaylistStatus.SAVING && loadTask != null) {
            if (loadTask.isRunning() || loadTask.isPending()) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the file name is checked, so pollers see work under
                // way at once.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to 24 hours only when the extra is absent; createLoadIntent always sets 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, HOURS_24);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(fileName, maxAge);
                // This is checked after the load, so a cancellation wins even if a playlist was
                // read, and currentPlaylist is left unchanged. An expandTask left from an earlier
                // cancelled EXPAND on this instance also counts.
                if (cancelled ||
                        (loadTask != null && loadTask.isCancelled()) ||
                        (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is updated before the broadcast, so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                }
                else {
                    final Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if
                    // the loader failed or was cancelled without throwing.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a current playlist, normally left by an earlier LOAD.
                final Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // A missing extra leaves the id at 0, which getStringArray rejects with
                // Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes this test, so if the flag is set, savePlaylist is called
                // and reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expanded = null;
                if (cancelled) {
                    // no expanded playlist; the checks below report the outcome again
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else {
                    if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title, copies
                            // its metadata, and then appends tracks from the four arrays.
                            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expandTask != null) {
                                final String[] fileNames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expandTask.author = playlist.author;
                                expandTask.imageUrl = playlist.imageUrl;
                                expandTask.description = playlist.description;
                                expandTask.link = playlist.link;
                                expandTask.activityClassName = playlist.activityClassName;
                                expanded = expandTask.addTracks(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // A CANCEL that arrives in onStartCommand while the build is running is noticed
                // here, after build() returns.
                if (expandTask != null && expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (expanded != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing the current playlist means a later SAVE writes the expanded
                        // version.
                        currentPlaylist = expanded;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The save runs in the same worker pass, so its SAVED or ERROR broadcast comes
                    // after PLAYLIST_EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, fileName);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist to the file named in the intent.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect while another intent is being handled. The CANCEL intent itself is still queued
        // by super and then ignored by onHandleIntent.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
