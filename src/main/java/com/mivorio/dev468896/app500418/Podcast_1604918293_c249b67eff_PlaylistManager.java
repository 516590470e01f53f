/*
 * Runs playlist load, expand and save requests one at a time on a worker thread and reports each
 * outcome through local broadcasts. Every stage change goes through setStatus, which updates the
 * in-memory status field and writes the same value to private shared preferences, so the static
 * query helpers can answer from any context. A load reads a file into a Playlist. An expand builds
 * a longer playlist from the current one plus four string-array resources, and a save writes the
 * current playlist to a file. The loaded or expanded playlist is kept in a static field shared by
 * all instances, so an expand or save works on whatever a previous load or expand left there.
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

public class Podcast_1604918293_c249b67eff_PlaylistManager extends IntentService {
    /**
     * Every BROADCAST_ and ACTION_ string begins with getActionPrefix(), and the broadcasts are
     * sent only through LocalBroadcastManager, so they stay inside this app's process.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.action.CANCEL";
    /**
     * Extra keys use a shorter prefix without the podcast segment, so unlike the actions and
     * broadcasts they do not begin with getActionPrefix().
     */
    static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read by an expand unless its filename extra is exactly the empty string; an absent flag
     * means no save.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Zero or a negative value turns off the age check in loadPlaylist; when the extra is absent,
     * a load uses one day, 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Preferences file that holds the last status under the key STATUS, written by setStatus and
     * read by the static helpers.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager";
    /**
     * Returns UNKNOWN until some instance has stored a status; after that it returns the enum
     * whose name was stored by the most recent setStatus call.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }
    /**
     * EXPANDING counts too because an expand can end by calling savePlaylist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.";
    }
    /**
     * Max age 0 turns off the staleness check, so a playlist loaded through this intent is
     * accepted whatever its saved timestamp.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(Podcast_1604918293_c249b67eff_PlaylistManager.ACTION_LOAD, null, context, Podcast_1604918293_c249b67eff_PlaylistManager.class);
        intent.putExtra(Podcast_1604918293_c249b67eff_PlaylistManager.EXTRA_FILENAME, playlistFilename);
        intent.putExtra(Podcast_1604918293_c249b67eff_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    /**
     * Mirrors the last value passed to setStatus; the error and not-loaded broadcasts copy it into
     * EXTRA_STATUS, so the status must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader for both loading and saving; volatile because onStartCommand and onDestroy
     * read and cancel it on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loadTask = null;
    private volatile Playlist.PlaylistExpander expandTask = null;
    /**
     * Set by a cancel request in onStartCommand and not cleared anywhere in this class, so it
     * stays set for the rest of this instance's life.
     */
    private volatile boolean cancelled = false;
    /**
     * Static, so the playlist outlives a single intent or service instance; a successful load or
     * expand replaces it.
     */
    private static Playlist sCurrentPlaylist = null;
    private LocalBroadcastManager broadcaster;
    public Podcast_1604918293_c249b67eff_PlaylistManager() {
        super(Podcast_1604918293_c249b67eff_PlaylistManager.class.getSimpleName());
    }
    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the age check
     * passed. Otherwise it returns null after setting STALE, NOT_FOUND or ERROR_LOADING, or, for a
     * cancelled or failed loader, without setting any status here.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before loading, so the age is measured from when this request
                // started, not from when the read finished.
                long now = System.currentTimeMillis();
                loadTask.load(this, playlistFilename);
                boolean cancelled = loadTask.isCancelled() || loadTask.isFailed();
                if (!cancelled) {
                    // A positive max age rejects playlists saved too long ago or in the future.
                    long age = now - loadTask.timestamp;
                    // Example: now 10,000, timestamp 3,000 and max 5,000 give age 7,000 > 5,000,
                    // so STALE. A timestamp of 12,000 gives age -2,000, which is also STALE.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before onHandleIntent stores it in
                        // sCurrentPlaylist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Ends either in SAVED with a PLAYLIST_SAVED broadcast or in ERROR_SAVING with an error
     * broadcast. A null playlist or a null or empty filename goes straight to the error without
     * touching loadTask.
     */
    private void savePlaylist(Playlist playlist, String outputFileName) {
        boolean success = false;
        if ((playlist != null) && (outputFileName != null) && (!"".equals(outputFileName))) {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the loadTask field for the save, which is why onDestroy leaves it alone while
            // the status is SAVING.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask != null) {
                try {
                    loadTask.save(this, outputFileName);
                    success = true;
                } catch (IOException io) {
                    io.printStackTrace();
                }
                if (success) {
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSaved(outputFileName);
                } else {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(outputFileName, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFileName, null);
        }
    }
    /**
     * Keeps the field and the stored preference in step, so a query through readStatus matches
     * what this instance reports.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref("STATUS", status);
    }
    private void sendPlaylistSaved(String filePath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filePath);
        broadcaster.sendBroadcast(intent);
    }
    /**
     * commit() writes synchronously, so the new status is already in the preferences file when
     * this method returns.
     */
    private void putStatusPref(String prefName, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }
    /**
     * The current status name tells receivers which stage failed; filename and playlist id extras
     * are added only when non-null.
     */
    private void broadcastError(String filePath, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filePath != null) {
            intent.putExtra(EXTRA_FILENAME, filePath);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }
    /**
     * The broadcaster is obtained here because every send happens later, from onHandleIntent or
     * its helpers.
     */
    @Override public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    /**
     * A pending or running load is marked cancelled, except while saving, because loadTask then
     * holds the saver; a pending or running expand is cancelled as well.
     */
    @Override public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (loadTask != null) &&
                (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expandTask != null) && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }
    /**
     * Handles one queued intent at a time on the worker thread; the action selects load, expand or
     * save.
     */
    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any check, so isLoadingOrExpanding reports true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if ((playlistFilename == null) || ("".equals(playlistFilename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    Playlist result = loadPlaylist(playlistFilename, maxAgeMillisecs);
                    // Cancellation wins over the result: even if a playlist was read, a set flag
                    // or a cancelled task reports CANCELLED_LOADING and the playlist is dropped.
                    if (cancelled ||
                            ((loadTask != null) && loadTask.isCancelled()) ||
                            ((expandTask != null) && expandTask.isCancelled())
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (result == null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, playlistFilename);
                        broadcaster.sendBroadcast(i);
                    } else {
                        if (result != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast, so a receiver that
                            // calls getCurrentPlaylist gets the new one.
                            sCurrentPlaylist = result;
                            intent2.putExtra(EXTRA_FILENAME, playlistFilename);
                            intent2.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcaster.sendBroadcast(intent2);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist result = null;
                boolean saveAfterExpanding = false;
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = sCurrentPlaylist;
                // An expand needs a current playlist from an earlier load or expand; without one
                // it fails at once.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is captured first, so error broadcasts name the playlist that was being
                // expanded.
                String currentPlaylistId = playlist.id;
                // Each resource id is 0 when its extra is missing.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                if (!("".equals(saveFilename))) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                // A cancel that arrived before this point stops the expand before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the current playlist's id and title, and the
                        // copied fields below carry over its other details.
                        expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expandTask != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expanded playlist keeps the original playlist's link, author,
                            // description, image URL and owner screen.
                            expandTask.link = playlist.link;
                            expandTask.author = playlist.author;
                            expandTask.description = playlist.description;
                            expandTask.imageUrl = playlist.imageUrl;
                            expandTask.activityClassName = playlist.activityClassName;
                            result = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Checked after build because onStartCommand or onDestroy can cancel the expander
                // from the main thread while it runs.
                boolean expandCancelled = (expandTask != null) && expandTask.isCancelled();
                if (expandCancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                } else if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the playlist as it was before expansion;
                    // sCurrentPlaylist is replaced with the result only afterwards.
                    AudioService.onPlaylistExpanded(playlist);
                    if (result != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        sCurrentPlaylist = result;
                        intent2.putExtra(EXTRA_PLAYLIST_ID, result.id);
                        broadcaster.sendBroadcast(intent2);
                    }
                    // The save runs after the EXPANDED broadcast, so the stored status then moves
                    // on to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(result, saveFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the filename is checked; savePlaylist then ends in SAVED or
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(sCurrentPlaylist, saveFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
    /**
     * Runs on the main thread as each intent arrives, while onHandleIntent waits behind the
     * current job, so a cancel can reach a task that is still running.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            // stopSelf stops the service, which leads to onDestroy.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
