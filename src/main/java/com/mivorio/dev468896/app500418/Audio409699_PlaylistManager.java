/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. ACTION_LOAD
 * reads a playlist file through a PlaylistLoader and keeps it only if it is fresh enough.
 * ACTION_EXPAND rebuilds the current playlist with tracks from string-array resources, and
 * ACTION_SAVE writes the current playlist to a file. All three use the static currentPlaylist, so
 * an expand or save acts on whatever the last load, expand or setCurrentPlaylist left there. Each
 * step is written to shared preferences through setStatus so other components can poll it with
 * readStatus, and results go out as local broadcasts. ACTION_CANCEL is handled in onStartCommand
 * on the main thread, so it can reach work that is already running.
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
 * Service which loads, expands and saves the playlist in the background.
 */
public class Audio409699_PlaylistManager extends IntentService {

    /**
     * Set by ACTION_CANCEL on the main thread and read on the worker thread, which is why it is
     * volatile. Nothing in this class resets it, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives any one service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist. A successful load or expand writes it, and expand
     * and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrored into shared preferences by setStatus so other components can read it through
     * readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each load and each save. onStartCommand and onDestroy can mark it cancelled from
     * the main thread while the worker is still using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Holds the expander from the most recent expand until the next one replaces it, so its
     * cancelled state is still visible to later loads.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Obtained in onCreate, before any intent is handled. Every result and error goes out through
     * it, so broadcasts stay inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Used only when a load intent has no EXTRA_MAX_AGE_MILLISECS; 1000 * 60 * 60 * 24 =
     * 86,400,000 ms, which fits in an int before widening.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 1 day


    /**
     * The same preferences file is used by saveStatus for writing and by readStatus for reading.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409699.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * Begins every action and broadcast name below, and getActionPrefix returns it. The extra keys
     * use EXTRA_PREFIX instead.
     */
    private static final String SERVICE_PREFIX = "com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";

    public static final String ACTION_LOAD = SERVICE_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = SERVICE_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = SERVICE_PREFIX + "action.CANCEL";
    public static final String ACTION_EXPAND = SERVICE_PREFIX + "action.EXPAND";

    /**
     * Carries EXTRA_STATUS, the status at the moment of sending, which tells receivers which
     * failure happened. EXTRA_FILENAME and EXTRA_PLAYLIST_ID are added only when they are known.
     */
    public static final String BROADCAST_ERROR = SERVICE_PREFIX + "broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_LOADED = SERVICE_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = SERVICE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent when a load was not cancelled but produced no playlist. Its status extra is then STALE,
     * NOT_FOUND or ERROR_LOADING, or still LOADING when the loader reported failure without
     * throwing.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = SERVICE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = SERVICE_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * A long. A value of zero or less accepts a playlist of any age, and createLoadIntent passes
     * 0.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Takes effect only when EXTRA_FILENAME is not the empty string. A null filename passes that
     * test and then ends in ERROR_SAVING inside savePlaylist.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * These four extras are string-array resource ids read by ACTION_EXPAND, and each defaults to
     * 0 when missing.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Updates the in-memory field and the persisted copy together, so the broadcasts that follow
     * and any readStatus caller report the same value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREFS_KEY_STATUS, newStatus);
    }

    /**
     * Reads the status field, so setStatus must run before this call for the broadcast to carry
     * the right cause.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(final String filename) {

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }


    /**
     * The name is passed to IntentService for its worker thread.
     */
    public Audio409699_PlaylistManager() {
        super("Audio409699_PlaylistManager");
    }


    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a playlist loaded this way
     * is kept however old its timestamp is.
     */
    static Intent createLoadIntent(
            final Context context,
            final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audio409699_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    public static String getActionPrefix() {
        return SERVICE_PREFIX;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These checks read the persisted status, not an instance field, so they work without a
     * service instance and report the last status written.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistManagerStatus = readStatus(contextWrapper);
        return playlistManagerStatus == PlaylistStatus.LOADING || playlistManagerStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistManagerStatus = readStatus(contextWrapper);
        return playlistManagerStatus == PlaylistStatus.SAVING || playlistManagerStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException for a stored
     * name that is not a PlaylistStatus constant, so renaming a constant breaks values saved under
     * the old name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * commit writes synchronously, so the new status is stored before setStatus returns and before
     * any broadcast that follows it.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {

        final SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * During a save the loader is left alone, so a save in progress is not marked cancelled. A
     * pending or running expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is stored before the filename is checked, so pollers see the load as started
            // even when it fails at once.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                // A null or empty filename fails here without touching the loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // loadPlaylist records its own outcome status, such as FRESH, STALE, NOT_FOUND
                    // or ERROR_LOADING.
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Any of three signals counts as a cancel: the service flag, the loader's
                    // state, or the expander left over from an earlier expand in this instance.
                    if ((! cancelled) && (loader == null || ! loader.isCancelled()) && (expander == null || ! expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before the broadcast is sent, so receivers that call
                                // getCurrentPlaylist get the new list.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local once, so a later change to the static through
                // setCurrentPlaylist does not affect this expansion part-way through.
                final Playlist playlistToExpand = currentPlaylist;

                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.id;

                    // A missing extra gives 0. getStringArray rejects 0 with
                    // Resources.NotFoundException, which is not caught here.
                    final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // For example, an empty filename with the flag true gives no save, while a
                    // non-empty filename with the flag true saves after the broadcast.
                    final boolean save = (!"".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before expansion began ends here, before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    }
                    else {

                        if (playlistToExpand != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(
                                        playlistToExpand.id,
                                        playlistToExpand.title);
                                if (expander != null) {
                                    final String[] filenames = resources.getStringArray(filesArrayResId);
                                    final String[] titles = resources.getStringArray(titlesArrayResId);
                                    final String[] descriptions = resources.getStringArray(descriptionArrayResId);
                                    final String[] trackTypeNames = resources.getStringArray(trackTypesArrayResId);
                                    // Copies the owner screen so the expanded playlist keeps it.
                                    expander.activityClassName = playlistToExpand.activityClassName;

                                    // The four arrays are passed side by side, one entry per
                                    // track, and build produces the new Playlist.
                                    expandedPlaylist = expander.addTracks(
                                            filenames,
                                            titles,
                                            descriptions,
                                            trackTypeNames).build();
                                }
                            }
                        }
                    }
                    // Checked after build, because onStartCommand or onDestroy may cancel the
                    // expander while addTracks is running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // replacing the old playlist with the newly expanded one
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the playlist as it was before expansion, because
                        // currentPlaylist has not been swapped yet at this point.
                        AudioService.onPlaylistExpanded(playlistToExpand);

                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Swapped before the broadcast so receivers that call
                            // getCurrentPlaylist() get the expanded list.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Saving moves the status on to SAVING and then to SAVED or ERROR_SAVING,
                        // so EXPANDED does not remain the final stored status.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With nothing loaded there is no playlist id, so the error carries neither
                    // extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; this early call also covers the case
                // where it rejects its arguments.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a loader or
     * expander while the worker is busy. The cancel intent is still queued by super, but
     * onHandleIntent has no branch for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Needs a non-null playlist and a non-empty filename, or it goes straight to ERROR_SAVING. The
     * new loader replaces the field, so onDestroy sees SAVING and does not mark it cancelled.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave != null && filename != null && (! "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);

                // Returning here skips the error tail, so only a rejected argument or an
                // IOException reaches ERROR_SAVING.
                return;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns a playlist only when the load succeeded and passed the freshness check. Otherwise it
     * returns null and leaves a status describing why.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // the time of this load is used to work out whether the loaded playlist is 'fresh'
                final long serviceStartedAtMillisecs = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // a max age of zero or less means any age is accepted
                    final long ageMillisecs = serviceStartedAtMillisecs - loader.timestamp;
                    // For example, with a max age of 86,400,000, a timestamp 2 h before the start
                    // gives an age of 7,200,000, which is fresh. A timestamp 25 h before gives
                    // 90,000,000, which is stale, and a timestamp later than the start gives a
                    // negative age, which is also stale.
                    final boolean fresh =
                            !(maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs));

                    if (fresh) {
                        playlist = loader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // Notifies AudioService before onHandleIntent stores currentPlaylist and
                        // broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException exception) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }
}
