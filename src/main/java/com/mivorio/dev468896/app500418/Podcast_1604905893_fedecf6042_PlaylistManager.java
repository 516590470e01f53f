/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome to in-process receivers through LocalBroadcastManager. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so other
 * components can poll progress through readStatus and the is-helpers, while broadcasts carry the
 * same status name. A successful load or expand stores its result in the static currentPlaylist,
 * which later expand and save intents read, so a load or setCurrentPlaylist must come first. A
 * cancel intent is caught in onStartCommand on the main thread and flags the live loader or
 * expander before the queued work checks it.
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

public class Podcast_1604905893_fedecf6042_PlaylistManager extends IntentService {
    /**
     * Intent actions dispatched by onHandleIntent; cancel is also acted on in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Age limit for a loaded playlist; onHandleIntent defaults it to 86400000 ms, one day, and a
     * value of zero or less turns the staleness check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT, and failure broadcasts carry EXTRA_STATUS
     * with the PlaylistStatus name.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Also the shared prefix of every action and broadcast string, as returned by getActionPrefix.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance and is shared with the static accessors
     * below.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * One field serves both loading and saving; each operation replaces it with a new loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Podcast_1604905893_fedecf6042_PlaylistManager() {
        super("Podcast_1604905893_fedecf6042_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending loader is cancelled unless the status shows a save in progress.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Any age up to one day counts as fresh when the caller supplies no limit.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    final Playlist playlist = loadPlaylist(playlistFilename, maxAge);
                    // Cancellation is checked only after the load returns; the service flag or a
                    // cancelled loader or expander turns the result into CANCELLED_LOADING.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // A null playlist yields a NOT_LOADED broadcast carrying the status
                            // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastPlaylistLoaded(playlistFilename, playlist);
                        } else {
                            broadcastPlaylistLoaded(playlistFilename, null);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                } else {
                    // A missing or empty filename is reported as ERROR_LOADING without touching
                    // the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever playlist a previous load, expand or
                // setCurrentPlaylist stored.
                final Playlist playlist = Podcast_1604905893_fedecf6042_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    final String playlistName = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Each resource id defaults to 0 when the extra is absent.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String outputFiename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion also needs the SAVE_AFTER_EXPANDING flag set to true.
                    final boolean saveAfter = (!"".equals(outputFiename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before expansion starts ends the intent here without
                    // building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistName);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel it
                            // while addTracks runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // The four string arrays are handed to addTracks together as
                                // parallel per-track data.
                                final String[] fnames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander copies the playlist's metadata so the built
                                // playlist keeps the same author, image and activity.
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.title = playlist.title;
                                expander.imageUrl = playlist.imageUrl;
                                expander.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expander.addTracks(fnames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Also reached after a cancel, which then reports a second status
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistName);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before receivers get the EXPANDED broadcast.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfter) {
                            // savePlaylist moves the status on to SAVING and then SAVED or
                            // ERROR_SAVING, so the stored status ends as the save result.
                            savePlaylist(expandedPlaylist, outputFiename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the shared currentPlaylist; with none set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(Podcast_1604905893_fedecf6042_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps the in-memory status and the persisted copy in step; every state change in this class
     * goes through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * Returns the playlist only when it loaded, was not cancelled or failed and is fresh enough;
     * otherwise it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load so the time spent loading does not count toward the age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    // With maxAge 86400000 and a timestamp 90000000 ms before now, age 90000000
                    // exceeds the limit and the status becomes STALE; a timestamp in the future
                    // gives a negative age and is also stale, while maxAge 0 accepts any age.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before the LOADED broadcast is
                        // sent.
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

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist to be written, replacing any earlier loader.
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
        // Reached for a null playlist, a null or empty filename, or an IOException during save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is set before the broadcast so receivers can read it through
            // getCurrentPlaylist.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        } else {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String id) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failures apart by this status name, such as CANCELLED_LOADING or
        // ERROR_EXPANDING.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Lets other code supply the playlist that later expand and save intents use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Podcast_1604905893_fedecf6042_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        // Passing 0 as the age limit makes this load accept a playlist of any age.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604905893_fedecf6042_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(KEY_STATUS)) {
            // The stored name must match a PlaylistStatus constant for valueOf to succeed.
            return PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        // No stored status, as before any intent has run, reads as UNKNOWN.
        return PlaylistStatus.UNKNOWN;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Callers can match any of this service's action or broadcast strings by this prefix.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

}
