/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through in-process local broadcasts. Each phase's status is written to
 * SharedPreferences under the key "STATUS", so the static readStatus helpers can query it from any
 * Context without a service instance. A loaded or expanded playlist is kept in the static
 * sCurrentPlaylist. Expand works on that playlist, so it needs an earlier load, and save writes it
 * to a file. A cancel intent is caught on the main thread in onStartCommand, which sets a flag and
 * cancels the running tasks; the worker checks these after or before its work.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604923692_929d30aa7b_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; the cancel action is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.action.CANCEL";

    /**
     * Preferences file shared by saveStatus and readStatus; getActionPrefix also builds on it.
     */
    public static final String PREFS_NAME_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager";
    /**
     * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered with
     * the local manager in this process get them.
     */
    public static final String BROADCAST_NAME_BASE = "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_NAME_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_NAME_BASE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_NAME_BASE + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_NAME_BASE + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_NAME_BASE + "ERROR";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * A value of zero or less turns off the age check in loadPlaylist; when the extra is missing,
     * a load uses one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This is static, so the loaded playlist outlives each service instance and is shared with
     * callers of getCurrentPlaylist.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * In-memory copy of the last status written by setStatus. It is volatile because onDestroy and
     * onStartCommand read it on the main thread while onHandleIntent writes it on the worker
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * savePlaylist also replaces this with a saver, which is why onDestroy skips it while status
     * is SAVING.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set by a cancel intent on the main thread; read on the worker after a load finishes and
     * before an expand starts.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every broadcast method depends on that having run.
     */
    private LocalBroadcastManager broadcastManager;

    public Podcast_1604923692_929d30aa7b_PlaylistManager() {
        super("Podcast_1604923692_929d30aa7b_PlaylistManager");
    }

    /**
     * Stores the enum's name under the given key. commit() writes synchronously, so a readStatus
     * call that follows sees the new value.
     */
    private void saveStatus(String extra, PlaylistStatus s) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME_PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(extra, s.name());
                ed.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus("STATUS", s);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Otherwise it parses the stored name back
     * into the enum; the only writer shown stores s.name().
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String stringStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            retval = PlaylistStatus.valueOf(stringStatus);
        }
        return retval;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Marks unfinished load or expand work as cancelled when the service is torn down. The SAVING
     * check keeps an in-progress save, which reuses loadTask, from being marked cancelled.
     */
    @Override
    public void onDestroy() {
        // if we're busy loading or expanding, cancel the process
        if (status != PlaylistStatus.SAVING &&
            loadTask != null &&
            (loadTask.isRunning() || loadTask.isPending())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null &&
            (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * whatever its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context c, String filename) {
        Intent r = new Intent(ACTION_LOAD, null, c, Podcast_1604923692_929d30aa7b_PlaylistManager.class);
        r.putExtra(EXTRA_FILENAME, filename);
        r.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return r;
    }

    /**
     * Returns null when the loader reports cancelled or failed, or when the file is stale, missing
     * or unreadable. A cancelled or failed result without an exception sets no status, so status
     * stays LOADING from onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist retval = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is captured before loading, so the age is measured from the moment
                // loading began.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (!loadTask.isCancelled() &&
                    !loadTask.isFailed()) {
                    // Worked example: with maxAgeMillis one day (86,400,000) and a timestamp
                    // 90,000,000 ms before now, dt exceeds the limit and the result is STALE. A
                    // timestamp later than now gives a negative dt, which is also STALE whenever a
                    // limit is set.
                    long dt = now - loadTask.timestamp;
                    if (maxAgeMillis <= 0L || (dt >= 0 && dt <= maxAgeMillis)) {
                        retval = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here; onHandleIntent stores the playlist in
                        // sCurrentPlaylist only afterwards.
                        AudioService.onPlaylistLoaded(retval);
                    }
                    else {
                        retval = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retval;
    }

    /**
     * Writes p through a PlaylistLoader wrapping it. A null playlist, a null or empty filename, or
     * an IOException ends in ERROR_SAVING plus an error broadcast; otherwise the status becomes
     * SAVED and a saved broadcast carries the filename.
     */
    private void savePlaylist(Playlist p, String filename) {
        boolean success = true;
        if (p == null ||
            filename == null ||
            "".equals(filename)) {
            success = false;
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Setting SAVING just before replacing loadTask is what stops onDestroy from
            // cancelling this saver.
            loadTask = new Playlist.PlaylistLoader(p);
            if (loadTask != null) {
                try {
                    loadTask.save(this, filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        if (success) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Each of these queries reads the persisted status, which stays in place after the service
     * stops. They reflect the last status written, not whether a service is running.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() {
        return PREFS_NAME_PREFIX + ".";
    }

    /**
     * @return  The playlist (if any) that has been most recently
     *          loaded by this service.
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * Sets the playlist that this service treats as the currently loaded one.
     *
     * @param p the loaded playlist
     */
    static void setCurrentPlaylist(Playlist p) {
        sCurrentPlaylist = p;
    }

    /**
     * Handles a load, expand or save intent in a background thread.
     *
     * @param intent the Intent
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit, while createLoadIntent passes 0 for no
                // limit.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (DateUtils.DAY_IN_MILLIS * 1L));
                Playlist p = null;
                if (filename != null &&
                    !"".equals(filename)) {
                    p = loadPlaylist(filename, maxAgeMillis);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Checked only after loading returns, so a cancel during loading reports
                // CANCELLED_LOADING even if a playlist was read. A cancelled expander left over
                // from an earlier expand in this instance also counts.
                if (cancelled ||
                    (loadTask != null && loadTask.isCancelled()) ||
                    (expandTask != null && expandTask.isCancelled())) {
                    // we have been cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    if (p != null) {
                        // if we loaded the playlist without error
                        // broadcast that we've loaded the file
                        if (p != null) {
                            Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_LOADED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast so that receivers
                            // calling getCurrentPlaylist see it.
                            sCurrentPlaylist = p;
                            bi.putExtra(EXTRA_FILENAME, filename);
                            bi.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(bi);
                        }
                    }
                    else {
                        // if we loaded the file but there was an error
                        // broadcast that we haven't loaded the file
                        Intent bi = new Intent();
                        bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, or LOADING when
                        // the loader failed without throwing.
                        bi.putExtra(EXTRA_STATUS, status.name());
                        bi.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(bi);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expansion builds on sCurrentPlaylist, so a load or an earlier expand must have
                // set it; otherwise an error broadcast without filename or id follows.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = null;
                Playlist pCurrent = sCurrentPlaylist;
                if (pCurrent == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String pCurrentId = pCurrent.id;
                // All four string-array ids are read from the intent and default to 0 when
                // missing.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpand = false;
                // Only an empty filename blocks the save flag. A null filename with the flag set
                // reaches savePlaylist, which rejects it with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pCurrentId);
                    return;
                }
                else {
                    final Resources r = getResources();
                    if (r != null) {
                        // The expander takes id, title and the other metadata from the current
                        // playlist; build() returns the new playlist with the resource tracks
                        // added.
                        expandTask = new Playlist.PlaylistExpander(pCurrent.id, pCurrent.title);
                        if (expandTask != null) {
                            final String[] files = r.getStringArray(filesResId);
                            final String[] titles = r.getStringArray(titlesResId);
                            final String[] desc = r.getStringArray(descResId);
                            final String[] types = r.getStringArray(typesResId);
                            expandTask.author = pCurrent.author;
                            expandTask.description = pCurrent.description;
                            expandTask.imageUrl = pCurrent.imageUrl;
                            expandTask.link = pCurrent.link;
                            expandTask.activityClassName = pCurrent.activityClassName;
                            p = expandTask.addTracks(files, titles, desc, types).build();
                        }
                    }
                }
                // Cancellation is checked again after build(), so a cancel that lands during
                // expansion discards the result.
                if (expandTask != null && expandTask.isCancelled()) {
                    // we have been cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pCurrentId);
                }
                else {
                    if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given pCurrent, the playlist before expansion;
                        // sCurrentPlaylist is replaced just after.
                        AudioService.onPlaylistExpanded(pCurrent);
                        if (p != null) {
                            Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            sCurrentPlaylist = p;
                            bi.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(bi);
                        }
                        // Saving comes after the expanded broadcast, so status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpand) {
                            savePlaylist(p, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pCurrentId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist keeps SAVING when its inputs are valid. A null current playlist or
                // an empty filename goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = sCurrentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * The status name tells receivers which phase failed. Filename and playlist id are added only
     * when non-null, so load errors carry a filename and expand errors carry an id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bi = new Intent();
        bi.setAction(BROADCAST_ERROR);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bi.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bi);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent bi = new Intent();
        bi.setAction(BROADCAST_PLAYLIST_SAVED);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bi);
    }
    
    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect even while the
     * worker is busy. super still queues the cancel intent, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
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
