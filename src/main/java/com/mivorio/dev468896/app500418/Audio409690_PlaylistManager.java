/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread and reports each
 * outcome through local broadcasts. LOAD, EXPAND and SAVE requests are queued and handled one at a
 * time in onHandleIntent. CANCEL is also caught at once in onStartCommand on the main thread,
 * where it sets the volatile cancelled flag and cancels the current loader and expander. Each step
 * records its status both in a field and in shared preferences, so the static readStatus helpers
 * can answer without the service. A successful load or expansion replaces the static
 * sharedPlaylist before the broadcast goes out, so receivers read the playlist through
 * getCurrentPlaylist.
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

public class Audio409690_PlaylistManager extends IntentService {
    /**
     * Last status passed to setStatus; volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Most recent loader, created by a load or a save; the main thread sets its state to CANCELLED
     * to stop it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, by CANCEL in onStartCommand, so it stays set for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static so the playlist outlives the service instance, which an IntentService stops once its
     * queue is empty.
     */
    static private Playlist sharedPlaylist;

    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled only when the status is not SAVING, so teardown
        // does not cut a save short.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is acted on here because the serial queue would deliver it to onHandleIntent
            // only after the current load or expand had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on, so it is queued and reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    public Audio409690_PlaylistManager() {
        super("Audio409690_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default limit is one day: 1000 × 60 × 60 × 24 = 86,400,000 ms.
                // createLoadIntent always puts 0, which turns the age check off.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // The cancel flag, a cancelled loader or a cancelled expander each report
                // CANCELLED_LOADING, even when a playlist was read.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                } else {
                    broadcastPlaylistLoaded(playlist, filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist that is shared now, so a load or
                // setCurrentPlaylist must come first; otherwise the result is ERROR_EXPANDING.
                Playlist playlist = sharedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = expand(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    // When only the cancelled flag is set, this branch sends nothing; expand sends
                    // the error itself if the flag was already set on entry.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (!cancelled) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is given the original playlist, while the broadcast and
                            // the shared field carry the expanded one.
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastPlaylistExpanded(expandedPlaylist);
                            // The save runs after the broadcast, so receivers see EXPANDED before
                            // the status moves on to SAVING and then SAVED or ERROR_SAVING.
                            if (save) savePlaylist(expandedPlaylist, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the playlist that is shared now; a null playlist or a null or empty
                // filename ends in ERROR_SAVING.
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing (works by setting "cancelled" flag in onStartCommand)
            }
        }
    }

    /**
     * Builds a new playlist with the same id, title and metadata. Its tracks come from four
     * string-array resources, passed to addTracks in the order files, titles, descriptions, track
     * types. Returns null when cancelled on entry or when the playlist or resources are null.
     */
    private Playlist expand(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist expandedPlaylist = null;
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return expandedPlaylist;
        }
        Resources resources = getResources();
        if (playlist != null && resources != null) {
            // Stored in the field before tracks are added, so onStartCommand and onDestroy can
            // cancel it mid-build.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackinfos = resources.getStringArray(trackTypesResId);

                expander.description = playlist.description;
                expander.author = playlist.author;
                expander.imageUrl = playlist.imageUrl;
                expander.link = playlist.link;
                expander.activityClassName = playlist.activityClassName;

                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackinfos).build();
            }
        }
        return expandedPlaylist;
    }

    /**
     * Reads the file through a fresh loader and keeps the playlist only when its timestamp falls
     * within maxAgeMillis; a limit of 0 or less accepts any age. Returns null otherwise. A
     * cancelled or failed loader leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long timeNow = System.currentTimeMillis();
                loader.load(this, filename);
                if (!(loader.isCancelled() || loader.isFailed())) {
                    // loader.timestamp is taken here as a time in milliseconds. For example, with the
                    // one-day maximum, a value stamped 90,000,000 ms before timeNow gives an age
                    // above 86,400,000, so the playlist is STALE and is not created.
                    long age = timeNow - loader.timestamp;
                    // A negative age, meaning a timestamp later than timeNow, also counts as
                    // stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about a fresh playlist; the shared field is
                        // set later, in broadcastPlaylistLoaded.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file gives NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * On success it sends a saved broadcast and returns early. Rejected input or an IOException
     * falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null  && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, and the SAVING status set above makes onDestroy leave
            // this loader alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored copy in step; the static queries see only the stored copy.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(PREFS_STATUS, newStatus);
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            // putStatus stores the enum name, which valueOf turns back into the constant.
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes before returning, so the new status is stored before the next step
                // or broadcast.
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.";
    }

    /**
     * These read only the stored status, so callers can check it without a reference to the
     * service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is stored before the broadcast so receivers calling getCurrentPlaylist
            // get it. The intent carries only the id.
            sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Carries the current status name so receivers can tell which step failed; filename and id are
     * added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }

    private static final String ACTION_LOAD =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.action.EXPAND";

    private static final String EXTRA_FILENAME =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    private static final String PREFS_NAME =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager";
    static final String PREFS_STATUS = "STATUS";

    static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    static final String BROADCAST_ERROR =
            "com.mivorio.dev468896.app500418.Audio409690.PlaylistManager.broadcast.ERROR";

    /**
     * Builds an explicit LOAD intent for this service with a maximum age of 0, so a loaded
     * playlist is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409690_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Lets other code set the playlist that EXPAND and SAVE act on, without loading a file.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }
}
