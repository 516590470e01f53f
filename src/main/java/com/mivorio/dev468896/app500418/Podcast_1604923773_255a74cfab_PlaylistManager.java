/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. The playlist being worked on is kept in the static
 * currentPlaylist, which other classes read and write through getCurrentPlaylist and
 * setCurrentPlaylist. Every step goes through setStatus, which also writes the status to
 * SharedPreferences, so readStatus and the isLoading/isSaving checks work without a service
 * instance. A cancel request is acted on in onStartCommand on the main thread while a job may
 * still be running, so the worker re-checks the cancel flags after each long step.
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

public class Podcast_1604923773_255a74cfab_PlaylistManager extends IntentService {

    /**
     * Requests handled by onHandleIntent; ACTION_CANCEL is acted on earlier, in onStartCommand,
     * and is ignored once it reaches the worker queue.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts, each sent with CATEGORY_DEFAULT; every one of these and of the request
     * actions starts with getActionPrefix(), so a receiver can match them by prefix.
     */
    private static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * The extra keys use a shorter prefix without the Podcast_ segment, so getActionPrefix() does
     * not match them.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static so the playlist outlives one service instance; written by the load and expand
     * broadcasts and by setCurrentPlaylist, and read for expand and save.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced at the start of each load or save and reached from onStartCommand and onDestroy on
     * the main thread to cancel a running job.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once set by a cancel request it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Podcast_1604923773_255a74cfab_PlaylistManager() {
        super("Podcast_1604923773_255a74cfab_PlaylistManager");
    }

    /**
     * Creates an intent that loads the playlist from the given file, regardless of its age.
     */
    static Intent createLoadIntent(final Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604923773_255a74cfab_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 switches off the staleness test in loadPlaylist, which only applies when
        // maxAge > 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so the answer reflects the last setStatus call even after the
     * service has stopped; UNKNOWN if nothing was stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            // Enum.valueOf throws IllegalArgumentException if the stored string is not the name of
            // a PlaylistStatus constant.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSavingOrExpanding, because an expand
        // may end with a save.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Carries the current status name, so a receiver can tell ERROR_LOADING, CANCELLED_EXPANDING,
     * ERROR_SAVING and the other cases apart from one action.
     */
    private void broadcastError(String filename, String playlistId) {

        // Send local broadcast to any receivers
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {

        if (playlist != null) {
            // Send local broadcast to any receivers
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before the broadcast is sent, so a receiver that calls getCurrentPlaylist
            // already gets the expanded playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);

        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {

        if (playlist != null) {
            // Send local broadcast to any receivers
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);

        }
    }

    /**
     * Sent when loading produced no playlist; the status extra is then STALE, NOT_FOUND,
     * ERROR_LOADING, or still LOADING if the loader ended cancelled or failed without throwing.
     */
    private void broadcastLoadFailure(String filename) {

        // Send local broadcast to any receivers
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Send local broadcast to any receivers
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Don't cancel saving
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // An expand is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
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
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the default is 86,400,000 ms, which is 24 hours;
                // createLoadIntent always sets 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // An empty or missing filename fails at once with ERROR_LOADING and never creates
                // a loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);

                // Cancellation wins over any result: even if a playlist was loaded, a cancel flag
                // set meanwhile turns the outcome into CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    broadcastLoadFailure(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the playlist loaded or set earlier; with none there is
                // nothing to add tracks to.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String id = playlist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // For a null filename this is still true when the flag is set, and savePlaylist
                // then ends in ERROR_SAVING; only an empty string turns saving off here.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


                Playlist expandedPlaylist = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            // The four arrays are parallel, one entry per track, and come from the
                            // resource ids in the intent extras.
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copies the playlist metadata onto the builder so the expanded
                            // playlist keeps it alongside the new tracks.
                            expander.author = playlist.author;
                            expander.link = playlist.link;
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.activityClassName = playlist.activityClassName;

                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Checked before the result, so a cancel during addTracks or build reports
                // CANCELLED_EXPANDING even if a playlist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is told before the broadcast and is passed the playlist from
                    // before expansion.
                    AudioService.onPlaylistExpanded(playlist);

                    broadcastPlaylistExpanded(expandedPlaylist);
                    // The save runs on the same worker thread right after the expanded broadcast,
                    // so receivers see PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                    if (saveAfterExpanding) {

                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds now, which may be null; savePlaylist
                // reports that as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Writes the playlist through a PlaylistLoader and ends with exactly one broadcast:
     * PLAYLIST_SAVED on success, or ERROR with ERROR_SAVING on bad input or IOException; other
     * exceptions propagate out.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again here because the expand path calls this method while the status is still
        // EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so onStartCommand can mark it cancelled, while onDestroy leaves it
        // alone during SAVING.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only reached after an IOException, because the success path returns.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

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
                // The CANCEL intent is still passed to super and queued; onHandleIntent does
                // nothing for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the loaded playlist, or null when it is stale, missing, unreadable, cancelled or
     * failed; the reason is left in status for the caller's broadcast.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when loading began.
                final long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long diff = now - loader.timestamp;
                    // Example: maxAge 86,400,000, now 100,000,000, timestamp 10,000,000 gives diff
                    // 90,000,000, which is over the limit, so STALE; a timestamp later than now
                    // gives a negative diff and is also STALE.
                    if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is told only when the file was fresh enough to use.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }
        return playlist;
    }

    /**
     * commit() writes synchronously, so a readStatus call made right after setStatus returns
     * already sees the new value.
     */
    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory status, which goes into broadcast extras, and the persisted one, read by
     * the static checks, the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

}
