/*
 * Loads, expands and saves playlists one intent at a time on the IntentService worker thread. It
 * keeps a single static current playlist that outlives each service instance, so an EXPAND or SAVE
 * handled by a later instance works on the result of an earlier LOAD. Each status change is
 * written to SharedPreferences, and the static is/read helpers rely on that stored value rather
 * than on a live instance. Results and errors go out as local broadcasts. A CANCEL intent is
 * caught in onStartCommand on the main thread, and the worker checks the flags it sets after
 * loading or expanding.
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
 * Playlist manipulation service.
 * <br>
 * Note that the service currently operates with a single current Playlist,
 * and does not support multiple concurrent playlist operations. New playlist
 * loading or expansion replaces the current playlist.
 */
public class Podcast_1604923442_d89b57e798_PlaylistManager extends IntentService {
    /**
     * Obtained in onCreate, before any intent reaches onHandleIntent; every result and error
     * broadcast goes through it, so only receivers in this process get them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * setStatus also persists each change.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it survives the service stopping once its queue drains; it is replaced only after
     * a successful load or expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * The main thread cancels these two from onStartCommand and onDestroy while the worker thread
     * may be using them, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by a CANCEL intent and never cleared by this class, so any later LOAD or EXPAND
     * handled by the same instance also reports cancellation.
     */
    private volatile boolean cancelled;

    public Podcast_1604923442_d89b57e798_PlaylistManager() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Podcast_1604923442_d89b57e798_PlaylistManager");
    }

    /**
     * The ACTION_ and BROADCAST_ strings below all start with this prefix; the EXTRA_ keys do not.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is only saving is left alone, so stopping the service does not cancel a
        // save that is in progress.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Only LOAD, EXPAND and SAVE do work here; any other action, CANCEL included, falls
        // through with no effect.
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(
                    Podcast_1604923442_d89b57e798_PlaylistManager.EXTRA_FILENAME);
            // With no extra the default is 24 * 60 * 60 * 1000 = 86,400,000 ms (one day);
            // createLoadIntent always sends 0, which turns the age check in loadPlaylist off.
            final long maxAgeMilliSecs = intent.getLongExtra(
                    Podcast_1604923442_d89b57e798_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                    24 * 60 * 60 * 1000);
            // A null or empty name fails before any loader is created; broadcastError leaves the
            // filename extra out for null but sends "" as given.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(
                    filename, maxAgeMilliSecs);

            // Cancellation is checked after loading, and a cancelled expander left from an earlier
            // EXPAND in this instance also counts, so the outcome is CANCELLED_LOADING even if a
            // playlist was read.
            if ((cancelled ||
                    (loader != null && loader.isCancelled()) ||
                    expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // A playlist comes back only when it is fresh. The NOT_LOADED broadcast carries the
            // status name so receivers can tell the cases apart: STALE, NOT_FOUND or
            // ERROR_LOADING, or LOADING when the loader failed without throwing.
            if (null != playlist) {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before the broadcast is sent, so a receiver that calls getCurrentPlaylist
                // sees the new playlist.
                currentPlaylist = playlist;
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                broadcastManager.sendBroadcast(broadcast);
            } else {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);

                broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // The static is read once into a local so the whole expansion works on one base, even
            // if setCurrentPlaylist runs meanwhile.
            final Playlist basePlaylist = currentPlaylist;
            final String baseId;
            Playlist expandedPlaylist = null;
            if (basePlaylist != null) {
                baseId = basePlaylist.id;
                // The caller must supply all four array resource ids; each defaults to 0 when its
                // extra is missing.
                final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save is done only when the flag is set and the filename is not empty; a null
                // filename gets through here, but savePlaylist then rejects it with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseId);
                    return;
                } else if (basePlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The expander takes the base id and title and copies the base metadata;
                        // addTracks is fed the four resource arrays, and build yields the expanded
                        // playlist.
                        expander = new Playlist.PlaylistExpander(
                                basePlaylist.id,
                                basePlaylist.title);
                        if (expander != null) {
                            final String[] audioFiles =
                                    res.getStringArray(filesArrayId);
                            final String[] titles =
                                    res.getStringArray(titlesArrayId);
                            final String[] descriptions =
                                    res.getStringArray(descriptionsArrayId);
                            final String[] trackTypes =
                                    res.getStringArray(trackTypesArrayId);
                            expander.author = basePlaylist.author;
                            expander.imageUrl = basePlaylist.imageUrl;
                            expander.description = basePlaylist.description;
                            expander.link = basePlaylist.link;
                            expander.activityClassName = basePlaylist.activityClassName;

                            expandedPlaylist = expander.addTracks(audioFiles, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancellation during expansion wins over a built playlist, which is then thrown
                // away and currentPlaylist is left unchanged.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseId);
                } else if (null != expandedPlaylist) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is handed the base playlist, not the expanded one, before
                    // currentPlaylist is replaced.
                    AudioService.onPlaylistExpanded(basePlaylist);

                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                    broadcastManager.sendBroadcast(broadcast);

                    // The save runs after the EXPANDED broadcast, so receivers get EXPANDED first
                    // and then SAVED or an error.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, baseId);
                }
            } else {
                // With no current playlist there is neither a filename nor an id to report, so the
                // error broadcast carries only the status.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again and fails with ERROR_SAVING if no playlist has been
            // loaded or expanded.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * onStartCommand runs on the main thread when an intent arrives, before the intent is queued,
     * so CANCEL can reach a load or expansion that is running on the worker.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }

                // Stopping leads to onDestroy, which repeats the loader and expander cancellation.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, but onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

//region Playlist expand actions
// Intent parameters
private static final String ACTION_EXPAND =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.action.EXPAND";

private static final String EXTRA_FILES_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
private static final String EXTRA_TITLES_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
//endregion

//region Playlist load actions
// Intent parameter
private static final String ACTION_LOAD =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.action.LOAD";

//endregion

//region Playlist save actions
// Intent parameters
private static final String ACTION_SAVE =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.action.SAVE";
//endregion

//region Playlist cancel actions
// Intent parameter
private static final String ACTION_CANCEL =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.action.CANCEL";
//endregion

//region Extras
// Extra intent parameters for broadcasts

private static final String EXTRA_FILENAME =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
private static final String EXTRA_STATUS =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
private static final String EXTRA_PLAYLIST_ID =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
//endregion

//region Broadcast actions
private static final String BROADCAST_PLAYLIST_LOADED =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_LOADED";
private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
private static final String BROADCAST_PLAYLIST_SAVED =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_SAVED";
private static final String BROADCAST_ERROR =
        "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.ERROR";
//endregion

    static Intent createLoadIntent(final Context context, final String filename) {
        // An explicit component intent, so only this service receives the LOAD.
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Podcast_1604923442_d89b57e798_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 means loadPlaylist accepts a saved playlist of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private Playlist loadPlaylist(final String filename,
                                  final long maxAge) {
        Playlist playlist = null;
        // A new loader replaces any earlier one, so a CANCEL or onDestroy acts on this load.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, and age = now - loader.timestamp. With maxAge
                // 86,400,000 and a timestamp 90,000,000 ms old, the age is over the limit, so the
                // status is STALE and null is returned. A future timestamp gives a negative age
                // and is also stale unless maxAge <= 0.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If the load was cancelled or failed without an exception, the status stays
                // LOADING and null is returned.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    if (maxAge <= 0 || age >= 0 && age <= maxAge) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // Stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status, apart from other I/O errors, and
                // no stack trace is printed.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader now wraps the playlist being saved; while the status is SAVING, onDestroy
            // leaves it running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * These accessors let other classes read or replace the playlist that EXPAND and SAVE work on.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Both the in-memory field and the preference are written, so readStatus from other components
     * sees the change even after this instance is gone.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Returns UNKNOWN when nothing has been stored; otherwise the stored name(), written by
     * saveStatus, is mapped back with valueOf.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
                context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            currentStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return currentStatus;
    }

    /**
     * commit writes synchronously, so the stored status is up to date before the broadcast that
     * follows it is sent.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs =
                this.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private static final String PREF_FILENAME =
            "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager";
    /**
     * The single key under which saveStatus and readStatus keep the status name.
     */
    private static final String PREF_STATUS = "STATUS";

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status extra takes the field's value at call time, so every caller sets the status
     * before calling this.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * These helpers read the stored status, not the instance field, so callers can query without a
     * running service.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
