/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome is reported through local broadcasts. A progress status is kept both in a field and
 * in private SharedPreferences, so other components can poll it through readStatus and the is*
 * helpers. A load reads a playlist file, rejects it when it is older than the requested age, and
 * on success stores it in the static currentPlaylist. Expand and save both start from that static
 * playlist, so a load or setCurrentPlaylist must come first. Cancel requests are caught on the
 * main thread in onStartCommand, which flags the running loader or expander and the volatile
 * cancelled field that the worker checks.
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
public class Audio409632_PlaylistManager extends IntentService {
    private static final String TAG = "Audio409632_PlaylistManager";

    /**
     * Every action string shares getActionPrefix(). Receivers must match these exact values to
     * hear the broadcasts, and onHandleIntent dispatches on the action names.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    /**
     * Extra keys use a fixed prefix of their own rather than getActionPrefix(), so changing one
     * does not change the other.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID  = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader and expander are replaced for each task on the worker thread and read from
     * onStartCommand and onDestroy on the main thread to request cancellation, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent. Nothing here clears it, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance between requests. It is written by the two
     * success broadcasts and by setCurrentPlaylist, and read as the input of EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    public Audio409632_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * The max age is set to 0, which turns off the staleness test in loadPlaylist, so a playlist
     * of any age is accepted. A LOAD intent without this extra would instead default to one day.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent byeIntent = new Intent(Audio409632_PlaylistManager.ACTION_LOAD, null, context,
                Audio409632_PlaylistManager.class);
        byeIntent.putExtra(Audio409632_PlaylistManager.EXTRA_FILENAME, playlistFileName);
        byeIntent.putExtra(Audio409632_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return byeIntent;
    }

    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409632.PlaylistManager";

    /**
     * Returns UNKNOWN when nothing has been written yet. valueOf needs the stored text to be an
     * exact constant name, which holds for values written by writeStatus because it stores name().
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences saved = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (saved != null) {
            if (saved.contains("STATUS")) {
                status = PlaylistStatus.valueOf(saved.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests are handled on the worker thread in arrival order, so a SAVE or EXPAND queued
        // after a LOAD sees the playlist that LOAD stored.
        if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String plFile = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) applies only when
                // the extra is absent. The int product fits below Integer.MAX_VALUE before
                // widening to long.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if(plFile != null && !"".equals(plFile)) {
                    final Playlist playlist = loadPlaylist(plFile, maxAge);
                    // Cancellation is checked after loading because a CANCEL can arrive on the
                    // main thread while load() runs. A cancelled load reports an error even if a
                    // playlist came back.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(plFile, null);
                    } else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(plFile, playlist);
                        } else {
                            // A null result carries its reason in the status loadPlaylist left:
                            // STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the loader was
                            // cancelled or failed without throwing.
                            broadcastPlaylistNotLoaded(status.name(), plFile);
                        }
                    }
                } else {
                    // A missing or empty file name is reported as a load error without touching
                    // the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(plFile, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copies the static playlist into a local, so the whole expansion works on one
                // object even if currentPlaylist is replaced meanwhile.
                Playlist starterPlaylist = currentPlaylist;
                if (starterPlaylist != null) {
                    String playlistId = starterPlaylist.id;
                    // These four resource ids name string arrays of track files, titles,
                    // descriptions and track types, which the expander receives side by side.
                    final int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String newPlaylistFile = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a non-empty name. A null name still passes
                    // this test and is then rejected by savePlaylist with ERROR_SAVING.
                    final boolean persistAfterExpand = !"".equals(newPlaylistFile) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion started ends the request here, before
                    // any resources are read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if(starterPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the starter's id and title and copies its
                            // link and activity class name, then appends the tracks read from
                            // resources.
                            playlistExpander = new Playlist.PlaylistExpander(starterPlaylist.id, starterPlaylist.title);
                            if (playlistExpander != null) {
                                final String[] tracks = resources.getStringArray(trackFilesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.link = starterPlaylist.link;
                                playlistExpander.activityClassName = starterPlaylist.activityClassName;
                                expandedPlaylist = playlistExpander.addTracks(tracks, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if(playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // AudioService is told first, and the broadcast then replaces
                            // currentPlaylist with the expanded playlist. The optional save runs
                            // last, so its SAVED or error broadcast follows the expanded one.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(starterPlaylist);
                            broadcastPlaylistExpanded(expandedPlaylist);
                            if (persistAfterExpand) {
                                savePlaylist(expandedPlaylist, newPlaylistFile);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No playlist has been loaded or set yet, so the error broadcast carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes currentPlaylist. savePlaylist itself reports an error when there is no
                // playlist or no file name.
                setStatus(PlaylistStatus.SAVING);
                final String plFile = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, plFile);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Keeps the field and the stored copy in step. writeStatus commits synchronously, so
     * readStatus in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    /**
     * Used both by SAVE and by EXPAND with the save flag. The loader is kept in the field so a
     * CANCEL or onDestroy can reach it. SAVED is set only when save() returns without an
     * IOException.
     */
    private void savePlaylist(Playlist playlistToSave, String plFile) {
        if(playlistToSave == null || plFile == null || "".equals(plFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(plFile, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, plFile);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(plFile);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(plFile, null);
            }
        }
    }

    /**
     * Returns a playlist only when the load finished, was neither cancelled nor failed, and passed
     * the age test. Every other path returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String plFile, final long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if(playlistLoader != null) {
            try {
                // The time is taken before load(), so age is measured from the moment the load
                // began.
                final long whenLoadedMillis = System.currentTimeMillis();
                playlistLoader.load(this, plFile);
                if(!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // Example: with maxAge 86,400,000 and a loader timestamp 90,000,000 ms before
                    // the load began, age 90,000,000 exceeds maxAge and gives STALE. A timestamp
                    // after the start gives a negative age, which is also STALE. A maxAge of 0
                    // skips both tests.
                    final long age = whenLoadedMillis - playlistLoader.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService hears of the playlist before the LOADED broadcast, and it
                        // is that broadcast which stores the playlist in currentPlaylist.
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException loadError) {
                loadError.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Public so other components can build the same action strings. The static field initializers
     * above call it too, which works because it only returns a literal.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409632.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onHandleIntent runs, so every broadcast helper can rely on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone, so the save is not marked
        // cancelled. Otherwise a running or pending loader is set to CANCELLED directly. The
        // expander is cancelled whatever the status.
        if(status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stores the playlist before sending, so a receiver calling getCurrentPlaylist gets this one.
     * A null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(String plFile, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, plFile);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Also replaces currentPlaylist. Only the id is sent, with no file name.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String plFile) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, plFile);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status arrives as its enum name, matching what broadcastError sends.
     */
    private void broadcastPlaylistNotLoaded(String status, String plFile) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_FILENAME, plFile);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status comes from the field, so callers must set it first. The file name and id are
     * added only when non-null, so receivers have to check whether each is present.
     */
    private void broadcastError(String plFile, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(plFile != null) {
            intent.putExtra(EXTRA_FILENAME, plFile);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, unlike apply(), so the value is on disk before setStatus
     * returns.
     */
    private void writeStatus(String name, PlaylistStatus status) {
        final SharedPreferences saved = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(saved != null) {
            SharedPreferences.Editor editor = saved.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller supply the playlist for EXPAND or SAVE without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the stored status, not the field, so they need no reference to the
     * service. The value is whatever was written last, possibly by an earlier run.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
