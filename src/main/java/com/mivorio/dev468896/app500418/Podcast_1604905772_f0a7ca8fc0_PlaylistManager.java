/*
 * An IntentService that loads, expands and saves the shared current playlist on its worker thread,
 * one queued intent at a time, and reports each outcome through local broadcasts. A successful
 * LOAD or EXPAND stores its result in the static sCurrentPlaylist, and later EXPAND and SAVE
 * intents work on that playlist, so one of them (or setCurrentPlaylist) must come first. Each
 * state change goes through setStatus, which keeps the volatile field and a shared-preferences
 * copy in step; the static readStatus helpers let other components query progress without a
 * service instance. CANCEL is acted on in onStartCommand on the main thread: it sets the cancelled
 * flag and cancels the live loader or expander, and the worker checks for this after loading and
 * after expanding.
 */
package com.mivorio.dev468896.app500418;

import static com.mivorio.dev468896.app500418.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604905772_f0a7ca8fc0_PlaylistManager extends IntentService {
    
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.";
    
    /**
     * Dropping the trailing dot gives the same string that persistStatus passes literally, so
     * readStatus reads the file that setStatus writes; the two must stay equal.
     */
    private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    
    /**
     * Unlike the action prefix this has no class segment; onHandleIntent and broadcastError spell
     * out the same keys as literals.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";
    
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    
    private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.";
    
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    
    private static final String PROPERTY_STATUS = "STATUS";
    
    private LocalBroadcastManager broadcaster;
    
    /**
     * Written on the worker thread and read on the main thread in onDestroy; broadcastError and
     * the NOT_LOADED broadcast send its name, so it must be set before they run.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    
    /**
     * Set on the main thread by a CANCEL and never cleared, so every later LOAD or EXPAND handled
     * by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives any one service instance; it is replaced only after a successful load
     * or expand.
     */
    private static Playlist sCurrentPlaylist;
    
    /**
     * Kept in a field so that a CANCEL arriving on the main thread, or onDestroy, can cancel the
     * expansion while it runs.
     */
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Holds the loader for the current load or save, so CANCEL and onDestroy can mark it cancelled
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    
    public Podcast_1604905772_f0a7ca8fc0_PlaylistManager() {
        super("Podcast_1604905772_f0a7ca8fc0_PlaylistManager");
    }
    
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; an intent built without this
     * extra gets the one-day default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604905772_f0a7ca8fc0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns the playlist only when loading succeeds and the data is fresh enough; otherwise it
     * returns null and leaves STALE, NOT_FOUND or ERROR_LOADING in status. If the loader reports
     * cancelled or failed, no status is set and LOADING remains.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        PlaylistStatus status;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Taken before the load starts. For example, with maxAgeMillis 1000, a timestamp
                // 500 ms before now gives age 500 and FRESH, while 2000 ms before now gives STALE.
                // A timestamp after now gives a negative age, which also counts as STALE unless
                // maxAgeMillis is 0 or less.
                final long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (!(loadTask.isCancelled() || loadTask.isFailed())) {
                    long age = now - loadTask.timestamp;
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loadTask.getPlaylist(this);
                        setStatus(FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent runs its
                        // cancel check or sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                status = NOT_FOUND;
                setStatus(status);
            } catch (IOException e2) {
                e2.printStackTrace();
                status = ERROR_LOADING;
                setStatus(status);
            }
        }
        return playlist;
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored. Stored values come from name(), so valueOf
     * matches them only while the enum constants keep their names, and it throws
     * IllegalArgumentException for any other string.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PROPERTY_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PROPERTY_STATUS, UNKNOWN.name()));
        }
        return status;
    }
    
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename skips the save and goes straight to
     * ERROR_SAVING. An IOException from save falls through to the same path, so every failure
     * broadcasts an error carrying the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(SAVING);
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) {
                return;
            }
            try {
                loadTask.save(this, filename);
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(filename, (String)null);
    }
    
    /**
     * The field is set first and then persisted; callers send their broadcasts only after this
     * returns, so receivers and readStatus see the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PROPERTY_STATUS, status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * commit writes synchronously, so once setStatus returns, a readStatus call from elsewhere
     * sees the new value; blocking here is acceptable because this runs on the worker thread.
     */
    private void persistStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }
    
    /**
     * Every failure path uses this one ERROR action; receivers tell the cases apart by the STATUS
     * extra and by whichever of filename or playlist id was supplied.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }
    
    /**
     * These helpers read only the persisted status, so their answer reflects the last setStatus
     * call in any instance.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus read = readStatus(contextWrapper);
        return read == PlaylistStatus.LOADING || read == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus read = readStatus(contextWrapper);
        return read == PlaylistStatus.SAVING || read == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class goes through this, so it must exist before onHandleIntent
        // runs.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A loader is left alone while a save is in progress, so a save that has started is not
        // cut short by destruction; a running load is marked cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loadTask != null && (this.loadTask.isPending() || this.loadTask.isRunning())) {
            this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so even a request that is
                // rejected at once passes through this state.
                this.setStatus(LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // If the extra is missing, the default of 86,400,000 ms (24 hours) applies.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                PlaylistStatus playlistStatus;
                if (filename == null || "".equals(filename)) {
                    playlistStatus = ERROR_LOADING;
                    this.setStatus(playlistStatus);
                    this.broadcastError(filename, (String)null);
                    return;
                }
                final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                // Any of the three cancel sources wins over a successful load, and the loaded
                // playlist is then neither stored nor broadcast as loaded.
                if (this.cancelled || (this.loadTask != null && this.loadTask.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    playlistStatus = CANCELLED_LOADING;
                    this.setStatus(playlistStatus);
                    this.broadcastError(filename, (String)null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent intent2 = new Intent();
                        intent2.setAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        sCurrentPlaylist = playlist;
                        intent2.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                        intent2.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcaster.sendBroadcast(intent2);
                    }
                    return;
                }
                // When loading failed without a cancel, STATUS tells receivers why: STALE,
                // NOT_FOUND, ERROR_LOADING, or LOADING if the loader failed without throwing.
                final Intent intent3 = new Intent();
                intent3.setAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intent3.addCategory("android.intent.category.DEFAULT");
                intent3.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
                intent3.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                this.broadcaster.sendBroadcast(intent3);
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the playlist left by an earlier LOAD or setCurrentPlaylist;
                // without one it fails with ERROR_EXPANDING.
                this.setStatus(EXPANDING);
                final Playlist sCurrentPlaylist = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.sCurrentPlaylist;
                if (sCurrentPlaylist != null) {
                    final String playlistId = sCurrentPlaylist.id;
                    // All four resource ids default to 0 and are looked up without a check, so the
                    // sender must supply each of them.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving, but a missing (null) one passes this
                    // test; savePlaylist then rejects it with ERROR_SAVING after the expand
                    // succeeds.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    PlaylistStatus playlistStatus;
                    Playlist expandedPlaylist = null;
                    if (this.cancelled) {
                        playlistStatus = CANCELLED_EXPANDING;
                        this.setStatus(playlistStatus);
                        this.broadcastError((String)null, sCurrentPlaylist.id);
                        return;
                    }
                    else if (sCurrentPlaylist != null) {
                        final Resources res = this.getResources();
                        if (res != null) {
                            this.expander = new Playlist.PlaylistExpander(sCurrentPlaylist.id, sCurrentPlaylist.title);
                            if (this.expander != null) {
                                final Playlist.PlaylistExpander playlistExpander = this.expander;
                                // carry the playlist's own details over to the expanded copy
                                playlistExpander.author = sCurrentPlaylist.author;
                                playlistExpander.description = sCurrentPlaylist.description;
                                playlistExpander.imageUrl = sCurrentPlaylist.imageUrl;
                                playlistExpander.link = sCurrentPlaylist.link;
                                playlistExpander.activityClassName = sCurrentPlaylist.activityClassName;
                                // The four arrays are passed in a fixed order of files, titles,
                                // descriptions and track types.
                                expandedPlaylist = playlistExpander.addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId), res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId)).build();
                            }
                        }
                    }
                    // The expander can be cancelled from the main thread while addTracks and build
                    // run, so this is checked before reporting success.
                    if (this.expander != null && this.expander.isCancelled()) {
                        playlistStatus = CANCELLED_EXPANDING;
                        this.setStatus(playlistStatus);
                        this.broadcastError((String)null, playlistId);
                        return;
                    }
                    // expandedPlaylist stays null if getResources returned null or build returned
                    // null, and that leads to ERROR_EXPANDING below.
                    if (expandedPlaylist != null) {
                        this.setStatus(EXPANDED);
                        // AudioService receives the playlist as it was before expansion, because
                        // the static is replaced only afterwards.
                        AudioService.onPlaylistExpanded(sCurrentPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent intent4 = new Intent();
                            intent4.setAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent4.addCategory("android.intent.category.DEFAULT");
                            Podcast_1604905772_f0a7ca8fc0_PlaylistManager.sCurrentPlaylist = expandedPlaylist;
                            intent4.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcaster.sendBroadcast(intent4);
                        }
                        // When chained, the persisted status goes EXPANDED, then SAVING, then
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        playlistStatus = ERROR_EXPANDING;
                        this.setStatus(playlistStatus);
                        this.broadcastError((String)null, playlistId);
                    }
                }
                else {
                    final PlaylistStatus playlistStatus = ERROR_EXPANDING;
                    this.setStatus(playlistStatus);
                    this.broadcastError((String)null, (String)null);
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is current when this intent reaches the front of the
                // queue, not the one current when it was sent.
                this.setStatus(SAVING);
                this.savePlaylist(Podcast_1604905772_f0a7ca8fc0_PlaylistManager.sCurrentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
            }
            else {
                // CANCEL is handled in onStartCommand
                "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loadTask != null) {
                this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        flags = super.onStartCommand(intent, flags, startId);
        return flags;
    }
}
