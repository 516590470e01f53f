/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * each chosen by the intent's action. Every step records a PlaylistStatus in a volatile field and
 * also commits it to private SharedPreferences, so other components can query progress through
 * readStatus and the is… helpers. Outcomes go out as local broadcasts: loaded, not loaded,
 * expanded, saved or error. A successful load or expand stores the playlist in the static
 * sCurrentPlaylist, and expand and save read it from there, so a load or setCurrentPlaylist call
 * must come before them. Cancel intents are caught in onStartCommand on the main thread, because
 * queued work would otherwise make them wait; the flags they set are checked by the worker.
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

public class Podcast_1604926000_38381f7c9f_PlaylistManager extends IntentService {
    /**
     * Prefix for the action and broadcast names below; getActionPrefix returns it.
     */
    private static final String PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.";

    // Name of the shared preferences file holding the playlist status
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager";

    /**
     * Extras use this shorter prefix, not PREFIX, so extra keys do not share the action namespace.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int arithmetic. It is the maximum age
     * used by a load intent that carries no max-age extra.
     */
    private static final long STALE_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    // Name of shared preference with playlist status
    private static final String STATUS = "STATUS";

    /**
     * Carries PlaylistStatus.name() in not-loaded and error broadcasts.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * The four resource-id extras name string arrays read during expand; a missing extra reads as
     * 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    // Flag that indicates to save after expanding
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Max age in milliseconds
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Actions of the local broadcasts sent through broadcaster.
     */
    private static final String ACTION_BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // Action to load playlist
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";

    // Action to expand playlist
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

    // Action to save playlist
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";

    // Action to cancel currently running operation
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Static, so it outlives each service instance. It is written on successful load or expand and
     * read by expand and save.
     */
    private static Playlist sCurrentPlaylist;


    /**
     * Volatile because onStartCommand and onDestroy read and write state on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and each save. The main thread marks it CANCELLED to stop a running
     * load.
     */
    private volatile Playlist.PlaylistLoader loadTask;

    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    /**
     * Set by a cancel intent and checked during load and expand; the shown code only ever sets it
     * to true.
     */
    private volatile boolean cancelled;

    /**
     * Reads the last committed status, or UNKNOWN when none was stored. A stored string that is
     * not a constant name would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences s = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (s != null && s.contains(STATUS)) {
            status = PlaylistStatus.valueOf(s.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Podcast_1604926000_38381f7c9f_PlaylistManager() {
        super("Podcast_1604926000_38381f7c9f_PlaylistManager");
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the field, so callers without a service
     * instance see the latest committed value.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /** Creates intent to load playlist file */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926000_38381f7c9f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so these intents accept a
        // cached file of any age; the 24-hour default applies only when the extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns null on any non-success. The status then gives the reason: STALE, NOT_FOUND or
     * ERROR_LOADING, or it stays LOADING when the loader reports cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Try to load cached playlist
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Taken before load, so age is measured from when the request started.
                final long now = System.currentTimeMillis();
                loadTask.load(this, filename);

                if (loadTask.isCancelled() || loadTask.isFailed()) {
                    return null;
                }

                final long age = now - loadTask.timestamp;
                // Example: maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now give
                // age > max, so the file is STALE. A timestamp later than now gives a negative age
                // and is also stale.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    // Stale file
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                playlist = loadTask.getPlaylist(this);
                // FRESH is set only after getPlaylist returns without throwing. AudioService is
                // told before the caller stores the playlist as current.
                setStatus(PlaylistStatus.FRESH);

                // Update shared playlist
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // before the next one.
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return playlist;
    }

    /**
     * The field is updated first, so broadcastError and the not-loaded broadcast report this
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Save latest status to shared preferences
        saveStatus(STATUS, status);
    }

    /**
     * commit() writes synchronously, so the status is stored before the request goes on.
     */
    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences s = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (s != null) {
            SharedPreferences.Editor editor = s.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING plus
     * an error broadcast. An IOException during the save ends the same way. Success returns early
     * after SAVED and the saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // New loader instance holding the playlist to save
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) return;

            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, (String)null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any intent is handled, because every broadcast helper uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not marked cancelled while status is SAVING, so a save still running when
        // the service is destroyed is left to finish.
        if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Cancel currently running expander too
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if we should cancel the currently running operation
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Signal cancellation and quit
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            // Cancel currently running expander too
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        // The cancel intent is still passed to super, so it also reaches onHandleIntent, which
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to 24 hours; intents from createLoadIntent carry 0
                // instead.
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, STALE_AGE_MILLISECS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String)null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading, so even a playlist read before the cancel arrived is
                    // dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (loadTask != null && loadTask.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String)null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Store playlist in-memory
                                setCurrentPlaylist(playlist);

                                localIntent.putExtra(EXTRA_FILENAME, filename);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(localIntent);
                            }
                        } else {
                            Intent localIntent = new Intent();
                            localIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here explains the failure, for example STALE or
                            // NOT_FOUND, as set by loadPlaylist.
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(localIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);

                // Read in-memory playlist
                Playlist cached = getCurrentPlaylist();

                // Expand needs a playlist already in memory; without one it ends in
                // ERROR_EXPANDING with no filename or id in the broadcast.
                if (cached != null) {
                    final String playlistId = cached.id;

                    // Get resource ids of files, titles, descriptions and track types
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename still passes this test,
                    // and savePlaylist then ends in ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expanding began is reported without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, cached.id);
                        return;
                    } else if (cached != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Create expander for the cached playlist
                            expander = new Playlist.PlaylistExpander(cached.id, cached.folder);

                            if (expander != null) {
                                // Read string resources
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descrResId);
                                final String[] types = res.getStringArray(typesResId);

                                // Take over the sources of the cached playlist
                                expander.link = cached.link;
                                expander.author = cached.author;
                                expander.imageUrl = cached.imageUrl;
                                expander.description = cached.description;
                                expander.activityClassName = cached.activityClassName;

                                // Add tracks and build the expanded playlist
                                playlist = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // Checked after build, so a cancel that arrives during addTracks or build is
                    // reported instead of the result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, playlistId);
                    } else {
                        if (playlist != null) {
                            // AudioService is given the cached playlist object; sCurrentPlaylist
                            // is then replaced by the newly built one.
                            setStatus(PlaylistStatus.EXPANDED);

                            // Update shared playlist
                            AudioService.onPlaylistExpanded(cached);

                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Store playlist in-memory
                                setCurrentPlaylist(playlist);

                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(localIntent);
                            }

                            // The save runs on the same worker thread, so status goes EXPANDED,
                            // then SAVING, then SAVED or ERROR_SAVING before the next intent is
                            // handled.
                            if (saveAfterExpanding) {
                                // Save expanded playlist
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String)null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, (String)null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is in memory; with no current playlist, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Read in-memory playlist
                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * The status extra comes from the field, so the broadcast reports whichever status was set
     * just before. A null filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) localIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Sent only after loadTask.save returned without throwing.
     */
    private void broadcastSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }
}
