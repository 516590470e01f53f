/*
 * Runs playlist load, expand and save requests as a service and keeps one playlist per process as
 * the current one. Every outcome is reported twice, as a status in a private preferences file and
 * as a local broadcast. LOAD reads a file through PlaylistLoader and checks its age. EXPAND builds
 * a new playlist from the current one plus four string-array resources and can save it afterwards.
 * SAVE writes the current playlist. CANCEL is acted on in onStartCommand, which flags the running
 * loader or expander and stops the service, and the worker checks those flags once a step returns.
 * Other components poll readStatus or the is… helpers, and after a broadcast they take the result
 * from getCurrentPlaylist.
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
 * Handles one intent at a time on a worker thread. Status is also written to SharedPreferences, so
 * other components can read it through the static helpers without binding to the service.
 */
public class Podcast_1604925715_ac21499fce_PlaylistManager extends IntentService
{
    static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.LOAD";
    /**
     * Extra keys use the prefix without the class segment, unlike the action and broadcast names,
     * so senders and receivers must use these exact strings.
     */
    static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Holds the status under the key "STATUS", written by putStatus and read by readStatus.
     */
    static final String PREF_FILE_NAME = "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager";
    /**
     * Static, so the load, expand and save requests share one playlist across the process. Load
     * and expand replace it on success.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent reads them on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared by loading and saving: loadPlaylist and savePlaylist each replace it, and onDestroy
     * and onStartCommand act on whichever one is present.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL in onStartCommand; nothing in this class clears it again.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate, which runs before any intent is handled. All results go out through
     * it, so they stay within the app's process.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Builds the intent other components start the service with to load a saved playlist file
     * without an age limit.
     */
    static Intent createLoadIntent(final Context ctx, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, ctx, Podcast_1604925715_ac21499fce_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
        // onHandleIntent uses a default of one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns null on a stale, cancelled, failed, missing or unreadable file. Only the stale,
     * missing and IO-error cases change status; otherwise it stays LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        final Playlist playlist = null;
        // A new loader for each call, so a CANCEL in onStartCommand reaches the load that is
        // running now.
        this.loader = new Playlist.PlaylistLoader();
        Playlist returnValue = playlist;
        if (this.loader != null) {
            try {
                final long now = System.currentTimeMillis();
                // now is read before the load starts, so the time the load takes does not count
                // toward the file's age.
                this.loader.load(this, filename);
                returnValue = playlist;
                if (!this.loader.isCancelled()) {
                    returnValue = playlist;
                    if (!this.loader.isFailed()) {
                        final long diff = now - this.loader.timestamp;
                        // A negative diff means the saved timestamp is later than now, and that
                        // counts as stale. For example, with maxAge 86400000 and a file saved 25 h
                        // ago, diff is 90000000, so the status is STALE and the file is never
                        // read.
                        if (maxAgeMilliseconds > 0L && (diff < 0L || diff > maxAgeMilliseconds)) {
                            this.setStatus(PlaylistStatus.STALE);
                        }
                        else {
                            // The playlist is built only when the file is fresh enough.
                            // AudioService receives it before this method returns.
                            returnValue = this.loader.getPlaylist(this);
                            this.setStatus(PlaylistStatus.FRESH);
                            // AudioService is told about the new playlist before the
                            // PLAYLIST_LOADED broadcast goes out.
                            AudioService.onPlaylistLoaded(returnValue);
                        }
                    }
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to give NOT_FOUND rather than ERROR_LOADING.
                returnValue = playlist;
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e2) {
                returnValue = playlist;
                e2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return returnValue;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored yet. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus getStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // contains is checked first, so the default passed to getString is used only if the
            // value is not a string.
            getStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return getStatus;
    }
    
    public static String getActionPrefix() {
        // The common start of every action and broadcast name here; for example, this prefix plus
        // "broadcast.ERROR" is the error broadcast's action.
        return "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.";
    }
    
    /**
     * Replaces the process-wide playlist that the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Podcast_1604925715_ac21499fce_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename writes nothing. It sets ERROR_SAVING and sends
     * an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // On the EXPAND path this moves the status from EXPANDED to SAVING, which onDestroy
            // checks so that it leaves the save running.
            this.setStatus(PlaylistStatus.SAVING);
            // The loader now wraps the playlist being saved, so onDestroy and CANCEL see this
            // saver instead of any earlier load.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    // SAVED is stored before the broadcast, so a receiver that calls readStatus
                    // sees it.
                    this.broadcastPlaylistSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filename, null);
                }
            }
        }
        else {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }
    
    /**
     * The field and the stored copy are updated together. broadcastError reads the field, so
     * callers must set the status before broadcasting.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // The same key that readStatus looks up.
        this.putStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        // The same key as EXTRA_FILENAME.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(intent);
    }
    
    private void putStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences prefs = this.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so readStatus from another component sees the new
                // value as soon as this returns.
                edit.commit();
            }
        }
    }
    
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // Receivers learn which failure occurred only from this status name.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            // A playlist id is passed only by the expand paths.
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return Podcast_1604925715_ac21499fce_PlaylistManager.currentPlaylist;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // These helpers read the stored status, not the field, so any component can call them
        // without the service. The stored value outlives the service, and an in-progress status
        // stays as written until the next setStatus.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    public Podcast_1604925715_ac21499fce_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Podcast_1604925715_ac21499fce_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only loading and expanding are cancelled here.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            // The loader is cancelled by setting its state directly, while the expander has its
            // own cancel method.
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
            if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so an empty filename goes
                // LOADING then ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // Defaults to one day (24 × 60 × 60 × 1000 ms) when the extra is absent.
                final long longExtra = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename sends the error broadcast, with no filename extra
                // when it is null.
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadPlaylist = this.loadPlaylist(filename, longExtra);
                    // Cancellation is checked after the load returns. A CANCEL handled in
                    // onStartCommand can arrive while the load is running.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (loadPlaylist != null) {
                            if (loadPlaylist != null) {
                                final Intent intent2 = new Intent();
                                intent2.setAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory("android.intent.category.DEFAULT");
                                // Set before the broadcast, so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                Podcast_1604925715_ac21499fce_PlaylistManager.currentPlaylist = loadPlaylist;
                                intent2.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                                // PLAYLIST_LOADED carries the filename and the loaded playlist's
                                // id.
                                intent2.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", loadPlaylist.id);
                                this.broadcaster.sendBroadcast(intent2);
                            }
                        }
                        else {
                            final Intent intent3 = new Intent();
                            intent3.setAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent3.addCategory("android.intent.category.DEFAULT");
                            // Lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                            intent3.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
                            intent3.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                            this.broadcaster.sendBroadcast(intent3);
                        }
                    }
                    else {
                        // A cancel overrides even a load that succeeded: currentPlaylist keeps its
                        // old value and only the error broadcast is sent.
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expanding requires a playlist that is already loaded; without one, the status
                // becomes ERROR_EXPANDING with no playlist id.
                final Playlist currentPlaylist = Podcast_1604925715_ac21499fce_PlaylistManager.currentPlaylist;
                Playlist expand = null;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    // All four array resource IDs must be supplied. getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist, such as the
                    // default 0.
                    final int intExtra = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int intExtra2 = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int intExtra3 = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int intExtra4 = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String stringExtra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Saving is considered only when the filename is not empty. A null filename
                    // still passes this check, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(stringExtra)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A CANCEL that arrived before this point stops the expansion before any
                    // resources are read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else {
                        expand = expand;
                        if (currentPlaylist != null) {
                            final Resources resources = this.getResources();
                            expand = expand;
                            if (resources != null) {
                                // The expanded playlist keeps the current id, title, author,
                                // image, description and link.
                                this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                                expand = expand;
                                if (this.expander != null) {
                                    final String[] stringArray = resources.getStringArray(intExtra);
                                    final String[] stringArray2 = resources.getStringArray(intExtra2);
                                    final String[] stringArray3 = resources.getStringArray(intExtra3);
                                    final String[] stringArray4 = resources.getStringArray(intExtra4);
                                    this.expander.author = currentPlaylist.author;
                                    this.expander.imageUrl = currentPlaylist.imageUrl;
                                    this.expander.description = currentPlaylist.description;
                                    this.expander.link = currentPlaylist.link;
                                    this.expander.activityClassName = currentPlaylist.activityClassName;
                                    // The arrays go in the same order as the extras: files,
                                    // titles, descriptions, track types.
                                    expand = this.expander.addTracks(stringArray, stringArray2, stringArray3, stringArray4).build();
                                }
                            }
                        }
                    }
                    // Cancellation wins even if the expander already built a result.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    else if (expand != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the playlist as it was before expanding, because
                        // currentPlaylist is still replaced only below.
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        if (expand != null) {
                            final Intent intent4 = new Intent();
                            intent4.setAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent4.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            Podcast_1604925715_ac21499fce_PlaylistManager.currentPlaylist = expand;
                            intent4.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expand.id);
                            this.broadcaster.sendBroadcast(intent4);
                        }
                        // The save runs after PLAYLIST_EXPANDED is sent, so a failed save still
                        // leaves the expansion in effect. It only moves the status on to
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // The filename comes from the same intent; if it is null, savePlaylist
                            // ends in ERROR_SAVING.
                            this.savePlaylist(expand, stringExtra);
                        }
                    }
                    else {
                        // Reached when the expander's build returned null.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is stored here and again in savePlaylist; readStatus sees SAVING in
                // either case until the save ends.
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current. A null playlist or a missing filename ends
                // in ERROR_SAVING.
                this.savePlaylist(Podcast_1604925715_ac21499fce_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
            }
            else {
                "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // CANCEL is handled here on the main thread, because the worker is busy with the running
        // intent. The flags set here are what the worker checks when the load or expand step
        // finishes.
        if (intent != null && "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // This flag makes the worker report the running load or expand as cancelled once it
            // returns, even if that step itself succeeded.
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service triggers onDestroy, which cancels any loader or expander still
            // pending or running.
            this.stopSelf();
        }
        // Every intent, CANCEL included, is passed to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
