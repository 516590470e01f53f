/*
 * An IntentService that loads, saves and expands podcast playlists on its worker thread, one
 * request at a time, and takes cancel requests at once in onStartCommand on the main thread. Each
 * step writes a PlaylistStatus both to a volatile field and to SharedPreferences, so the static
 * helpers can read it from any Context. Results go out as local broadcasts. A successful load or
 * expand also replaces the static current playlist, which SAVE and EXPAND then read. EXPAND builds
 * a new playlist from four string-array resources and can save it straight away. The loader and
 * expander fields hold the work in progress so that cancel and onDestroy can reach it.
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

public class Podcast_1609844831_40d19fc2be_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with this prefix; getActionPrefix exposes it so
     * receivers can build matching filters.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.";
    /**
     * Name of the SharedPreferences file that holds only the status entry.
     */
    private static final String STORE_NAME = "com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    static final String BROADCAST_ON_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_ON_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_ON_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ON_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ON_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Key under which the status enum's name() is stored.
     */
    static final String STORE_CURRENT_STATUS = "STATUS";
    static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    /**
     * Static, so it outlives any one service instance and is shared with every caller of the
     * static accessors. broadcastPlaylistLoaded, broadcastPlaylistExpanded and setCurrentPlaylist
     * set it.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;
    /**
     * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile. setStatus keeps it in step with the stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, so it always refers to the most recent operation's loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by ACTION_CANCEL. Once set, later LOAD requests on this instance end as
     * CANCELLED_LOADING and EXPAND requests end as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status rather than the field, so they work without a
     * reference to a running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException if
     * the stored name matches no enum constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences storage = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        if (storage != null && storage.contains(STORE_CURRENT_STATUS)) {
            String name = storage.getString(STORE_CURRENT_STATUS, PlaylistStatus.UNKNOWN.name());
            ret = PlaylistStatus.valueOf(name);
        }
        return ret;
    }

    public Podcast_1609844831_40d19fc2be_PlaylistManager() {
        // The name passed here becomes the name of the IntentService worker thread.
        super(Podcast_1609844831_40d19fc2be_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress its loader is left alone. Otherwise a pending or running
        // loader is marked cancelled, as is an expander.
        if (status != PlaylistStatus.SAVING) {
            if(loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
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
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 24*60*60*1000 = 86,400,000 ms.
                // createLoadIntent passes 0, which turns the age check off in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                Playlist playlist = null;
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked only after the load returns. A playlist that was
                    // read is still discarded if any of the three flags is set.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result covers stale, not-found, failed and I/O-error cases. The
                // not-loaded broadcast carries the status so receivers can tell these apart.
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE has no playlist in the intent; it always writes the static current
                // playlist.
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist original = getCurrentPlaylist();
                // Expanding needs a loaded playlist; without one the status becomes
                // ERROR_EXPANDING and the error broadcast carries neither filename nor id.
                if (original == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String originalId = (original != null ? original.id : null);
                Playlist expanded = null;
                // Each id must name a string-array resource; an absent extra yields 0.
                int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test. savePlaylist then reports ERROR_SAVING after
                // the expansion has already succeeded.
                boolean saveAfterExpanding = !"".equals(filename) && intent
                        .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    return;
                } else if (original != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander reuses the original id and title and copies the remaining
                        // metadata below. Only the tracks come from the resource arrays.
                        expander = new Playlist.PlaylistExpander(original.id, original.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(fileResId);
                            String[] titles = resources.getStringArray(titleResId);
                            String[] descriptions = resources.getStringArray(descriptionResId);
                            String[] trackTypes = resources.getStringArray(trackTypeResId);
                            Playlist.PlaylistExpander playlistExpander = expander;
                            playlistExpander.description = original.description;
                            playlistExpander.imageUrl = original.imageUrl;
                            playlistExpander.author = original.author;
                            playlistExpander.link = original.link;
                            playlistExpander.activityClassName = original.activityClassName;
                            // The expander is built from the three-argument addTracks chain; a
                            // cancel from the main thread can arrive while this runs.
                            expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel that arrived during the build turns even a completed build into
                // CANCELLED_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalId);
                    return;
                }

                // On success AudioService gets the original playlist, and the broadcast then makes
                // the expanded one current. The optional save afterwards moves the status on to
                // SAVING and then SAVED or ERROR_SAVING.
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(original);
                    broadcastPlaylistExpanded(expanded);
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalId);
                }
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
                // Stopping the service leads to onDestroy, which cancels any expander that is
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null without touching the status when the loader ends cancelled or failed, so the
     * status stays LOADING for the caller's checks.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            // The time is taken before the load, so the load's own duration does not count toward
            // the age.
            long timeNow = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled() || loader.isFailed()) {
                return playlist;
            }
            long ageMilliseconds = timeNow - loader.timestamp;
            //discard if older than given maxAgeMillisecs
            if (maxAgeMillisecs > 0 && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService hears of the new playlist before the loaded broadcast is sent.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Both SAVE and expand-then-save come through here; a null playlist or a null or empty
     * filename ends as ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The save loader replaces the loader field, so a cancel or onDestroy during the save
        // reaches it through that field.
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

    /**
     * Builds a LOAD request with a maximum age of 0, so the file is accepted however old its
     * timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1609844831_40d19fc2be_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * The field and the stored copy are updated together, so readStatus in other components
     * matches what this service broadcasts.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STORE_CURRENT_STATUS, this.status);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences storage = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        if (storage != null) {
            SharedPreferences.Editor editor = storage.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the next step or
                // broadcast runs.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ON_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Includes the current status so receivers can tell stale, not-found and error cases
        // apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ON_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is replaced before sending, so a receiver calling
            // getCurrentPlaylist sees the new playlist. Only its id travels in the intent.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ON_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the expanded playlist becomes current before the broadcast goes
            // out.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ON_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the status; the filename and the playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ON_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

}
