/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Every request moves a PlaylistStatus that is kept
 * in a field and also written to shared preferences, so static helpers such as isExpanding can
 * read it from other components. The playlist that was loaded or expanded is held in a static
 * field that other code reads and replaces through getCurrentPlaylist and setCurrentPlaylist. A
 * cancel intent is acted on in onStartCommand by flagging the running loader or expander, and the
 * handlers check those flags after their work returns.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604918090_ed342cdcb4_PlaylistManager extends IntentService {
    /**
     * The action decides which branch of onHandleIntent runs; ACTION_CANCEL is also caught
     * earlier, in onStartCommand.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.action.CANCEL";
    /**
     * These go out through LocalBroadcastManager with the DEFAULT category, so only receivers in
     * this app process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    /**
     * The resource-id extras name string arrays that ACTION_EXPAND reads; a missing id is read as
     * 0.
     */
    public static final String EXTRA_FILES_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RESID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read as a long; when absent, DEFAULT_MAX_PLAYLIST_AGE applies, and 0 or less turns off the
     * age check.
     */
    public static final String EXTRA_MAX_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Also the base of getActionPrefix, which appends a dot to it.
     */
    public static final String PREFS_FILENAME = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager";
    /**
     * Preference key under which setStatus stores the status's enum name.
     */
    public static final String STATUS = "STATUS";
    private static final long DEFAULT_MAX_PLAYLIST_AGE = 86400000; // in ms = 1 day
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Static so it outlives each service instance and can be read through the static getters; it
     * changes only on a successful load or expansion, or through setCurrentPlaylist.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread; once set it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader for both loading and saving, so onStartCommand and onDestroy can flag it
     * from another thread.
     */
    private volatile PlaylistLoader loadTask;
    private volatile PlaylistExpander expander;
    /**
     * Kept in step with the stored preference by setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name given to IntentService is used for its worker thread.
     */
    public Podcast_1604918090_ed342cdcb4_PlaylistManager() {
        super("Podcast_1604918090_ed342cdcb4_PlaylistManager");
    }

    /**
     * Builds an explicit ACTION_LOAD intent addressed to this service class.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(Podcast_1604918090_ed342cdcb4_PlaylistManager.ACTION_LOAD, null, context, Podcast_1604918090_ed342cdcb4_PlaylistManager.class);
        intent.putExtra(Podcast_1604918090_ed342cdcb4_PlaylistManager.EXTRA_FILENAME, playlistFilename);
        // A max age of 0 accepts the playlist regardless of its age
        intent.putExtra(Podcast_1604918090_ed342cdcb4_PlaylistManager.EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Loads a playlist file, treating it as stale if it is older than maxAge
     * (a maxAge of 0 or less accepts any age).
     */
    private Playlist loadPlaylistFile(String filename, long maxAge){
        Playlist playlist = null;
        loadTask = new PlaylistLoader();
        if (loadTask != null) {
            try {
                // Taken before the load so that the time spent reading the file does not count
                // toward the playlist's age.
                long loadTimeStamp = System.currentTimeMillis();
                loadTask.load(this, filename);
                // A cancelled or failed load returns null and leaves the status as the caller set
                // it, LOADING.
                if (loadTask.isCancelled() || loadTask.isFailed()) {
                    // FIXME notify user
                }
                else {
                    long timeStamp = loadTask.timestamp;
                    // Example: maxAge 86400000 and a file stamped 1000 ms before loading gives age
                    // 1000, which is accepted; a stamp later than the clock gives a negative age
                    // and counts as STALE.
                    long age = loadTimeStamp - timeStamp;
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        // Too old
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the value that storeStatus persisted and returns UNKNOWN when the key is absent;
     * valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * PREFS_FILENAME plus a dot begins every ACTION_ and BROADCAST_ constant above, but not the
     * EXTRA_ keys.
     */
    public static String getActionPrefix() {
        return PREFS_FILENAME + '.';
    }

    /**
     * Lets other components install the playlist that a later ACTION_EXPAND or ACTION_SAVE works
     * on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, ends with ERROR_SAVING and a
        // BROADCAST_ERROR carrying whatever filename was passed.
        if (playlist == null || filename == null || "".equals(filename)) {
            // FIXME notify user
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is stored before the write so that onDestroy leaves this loader alone while it
        // saves.
        setStatus(PlaylistStatus.SAVING);
        // The save reuses the loadTask field and replaces any loader left over from an earlier
        // load.
        loadTask = new PlaylistLoader(playlist);
        if (loadTask == null) {
            // FIXME notify user
        }
        else {
            try {
                loadTask.save(this, filename);
                // SAVED is set before the broadcast so that receivers reading the status see the
                // result.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                // FIXME notify user
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Every status change in this class goes through here, so the field and the stored preference
     * always agree after it returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so the new status is on disk before the
     * request goes on.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS takes the current field, so callers set the error status before calling; the
     * filename and playlist id extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * The three checks below read the stored status rather than the field, so they work from any
     * ContextWrapper without a service instance and report the last status stored.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that it exists before any intent reaches onHandleIntent, which uses it
        // for every broadcast.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; loading and expanding are cancelled
        if (status != PlaylistStatus.SAVING) {
            if (loadTask != null) {
                if (loadTask.isPending() || loadTask.isRunning()) {
                    loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // Unlike the loader, a pending or running expander is cancelled whatever the status is,
        // SAVING included.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so a missing filename goes
                // LOADING and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; createLoadIntent always supplies
                // 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_PLAYLIST_AGE);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylistFile(filename, maxAge);
                    // Cancellation is checked only after the load returns. A fresh playlist may
                    // already have been passed to AudioService.onPlaylistLoaded.
                    if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // FIXME notify user?
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // The static playlist is replaced before the broadcast so that
                            // receivers calling getCurrentPlaylist see the new one.
                            sCurrentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Reached for stale, missing or unreadable files and for failed loads;
                        // EXTRA_STATUS tells them apart as STALE, NOT_FOUND, ERROR_LOADING or
                        // LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // FIXME notify user
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding and isLoadingOrExpanding report it
                // while the tracks are built.
                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so that the whole expansion works on one playlist even if
                // sCurrentPlaylist is replaced meanwhile.
                Playlist currentPlaylist = sCurrentPlaylist;
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    Playlist expandedPlaylist = null;
                    // A missing id becomes 0, and getStringArray below throws
                    // Resources.NotFoundException for an id that names no resource.
                    int playlistFilesResId = intent.getIntExtra(
                            EXTRA_FILES_RESID, 0);
                    int playlistTitlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RESID, 0);
                    int playlistDescriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RESID, 0);
                    int playlistTrackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RESID, 0);
                    String playlistFilename = intent
                            .getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this empty-string test; savePlaylist then turns it
                    // down with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(playlistFilename)
                            && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point stops the work before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else {
                        if (currentPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander takes only id and title. Author, image, description
                                // and link are copied below so the expanded playlist keeps them.
                                expander = new PlaylistExpander(
                                        currentPlaylist.id,
                                        currentPlaylist.title);
                                if (expander != null) {
                                    String[] playlistFiles = res
                                            .getStringArray(playlistFilesResId);
                                    String[] playlistTitles = res
                                            .getStringArray(playlistTitlesResId);
                                    String[] playlistDescriptions = res
                                            .getStringArray(playlistDescriptionsResId);
                                    String[] playlistTrackTypes = res
                                            .getStringArray(playlistTrackTypesResId);
                                    expander.author = currentPlaylist.author;
                                    expander.imageUrl = currentPlaylist.imageUrl;
                                    expander.description = currentPlaylist.description;
                                    expander.link = currentPlaylist.link;
                                    expander.activityClassName = currentPlaylist.activityClassName;
                                    // The four parallel arrays are passed as read from resources,
                                    // and build produces the playlist that replaces the current
                                    // one.
                                    expandedPlaylist = expander.addTracks(
                                            playlistFiles, playlistTitles,
                                            playlistDescriptions,
                                            playlistTrackTypes).build();
                                }
                                else {
                                    // FIXME notify user
                                }
                            }
                            else {
                                // FIXME notify user
                            }
                        }
                        else {
                            // FIXME notify user
                        }
                    }

                    // Checked after build returns, so a cancel that came during expansion discards
                    // the result.
                    if (expander != null && expander.isCancelled()) {
                        // FIXME notify user
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast, as in the load branch.
                            sCurrentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // Runs after the expanded broadcast, so the status goes from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    } else {
                        // FIXME notify user
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // FIXME notify user
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist stores SAVING again on a valid request, or ERROR_SAVING when there
                // is no playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here because onHandleIntent runs requests one at a time, so a cancel queued
        // behind a running load or expansion would reach the worker only after that work had
        // ended.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
