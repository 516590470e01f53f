/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Each step records a PlaylistStatus both
 * in a field and in private SharedPreferences, so the static status checks can tell other
 * components whether a load, expand or save is under way. The loaded or expanded playlist is kept
 * in a static field that later expand and save intents work on, so an expand or save needs a
 * playlist loaded or set first. Cancel intents are acted on in onStartCommand on the main thread,
 * which flags the running loader or expander through volatile fields.
 */
package com.mivorio.dev468896.app500418;

import static com.mivorio.dev468896.app500418.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409629_PlaylistManager extends IntentService {
    /**
     * Preferences file holding the persisted status under the key STATUS; setStatus writes it and
     * readStatus reads it.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager";

    /**
     * Request actions handled in onHandleIntent; CANCEL is also caught earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.action.CANCEL";

    /**
     * Outcomes are sent through LocalBroadcastManager, so only receivers in this app get them;
     * these action strings begin with getActionPrefix, unlike the extra keys below.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * One day in milliseconds; used only when a load intent lacks the max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static, so it outlives each service instance; getCurrentPlaylist returns it, and expand and
     * save intents work on it.
     */
    private static Playlist sCurrentPlaylist;

    /**
     * Written by the worker thread and read by the main thread in onDestroy, hence volatile;
     * setStatus also persists it.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Loader and expander of the current job, kept so onStartCommand and onDestroy can cancel them
     * from the main thread while the worker runs.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audio409629_PlaylistManager() {
        super("Audio409629_PlaylistManager");
    }

    /**
     * Builds a load request with a max age of 0, so the saved playlist is accepted however old it
     * is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audio409629_PlaylistManager.ACTION_LOAD, null, context, Audio409629_PlaylistManager.class);

        intent.putExtra(Audio409629_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audio409629_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the saved playlist only when it is young enough, otherwise null with the reason
     * stored as status. The time is read before loading and compared with the loader's timestamp:
     * with a max age of 86400000, a playlist saved 7200000 ms earlier gives FRESH, one saved
     * 90000000 ms earlier gives STALE, and a timestamp later than the read time gives a negative
     * age and STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long ts = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load returns null and leaves the status as the caller set
                // it, which is LOADING when called from onHandleIntent.
                if (loader.isCancelled() || loader.isFailed()) {
                    return playlist;
                }
                long age = ts - loader.timestamp;
                // A max age of zero or less accepts a saved playlist of any age.
                if ((maxAgeMillisecs <= 0L) || ((age >= 0L) && (age <= maxAgeMillisecs))) {
                    playlist = loader.getPlaylist(this);
                    setStatus(FRESH);
                    // The audio service is told before onHandleIntent sends the loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                } else
                    setStatus(STALE);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first; a missing file gets NOT_FOUND and no stack trace, while other I/O errors
                // give ERROR_LOADING.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Common start of the action strings above; the extra keys use a different start and do not
     * match it.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409629.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist p) {
        sCurrentPlaylist = p;
    }

    /**
     * Reads the persisted status, so callers outside the worker thread can check progress; gives
     * UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the stored name
     * is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS"))
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Writes the playlist through a new loader and reports SAVED or ERROR_SAVING both as status
     * and by broadcast; a null playlist or a null or empty name fails at once without creating a
     * loader.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(SAVING);
        // Replaces the field, so a later cancel reaches this loader; onDestroy leaves it alone
        // while the status is SAVING.
        loader = new Playlist.PlaylistLoader(p);
        if (loader == null)
            return;
        try {
            loader.save(this, filename);
            setStatus(SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously, so the stored status is persisted before the caller
                // goes on to broadcast.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends the current status as the reason, so receivers can tell load, expand, save and cancel
     * failures apart; the filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * These checks read the stored status, so they reflect the last setStatus even when called
     * from another component.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading, and also as saving in isSavingOrExpanding.
        return (status == LOADING) || (status == EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == SAVING) || (status == EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled; every broadcast helper uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks an unfinished load as cancelled when the service stops, except while saving, so a
        // write in progress is not flagged.
        if ((status != SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, so load, expand and save jobs
        // never overlap.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Set before validation, so isLoadingOrExpanding reports true at once.
            setStatus(LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra falls back to one day; createLoadIntent always sets 0.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if ((filename == null) || ("".equals(filename))) {
                setStatus(ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation wins over the load result, so a cancel during loading reports
            // CANCELLED_LOADING even if a playlist came back.
            if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                setStatus(CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // The broadcast carries the status left by loadPlaylist, for example STALE or
            // NOT_FOUND, as the reason.
            if (playlist == null) {
                final Intent playlistNotLoadedIntent = new Intent();
                playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                return;
            }
            if (playlist != null) {
                Intent i = new Intent();
                i.setAction(ACTION_PLAYLIST_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // Only a successful load replaces the shared playlist.
                sCurrentPlaylist = playlist;
                i.putExtra(EXTRA_FILENAME, filename);
                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(i);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expansion works on the shared playlist, so it must follow a load or
            // setCurrentPlaylist; with none it ends in ERROR_EXPANDING.
            setStatus(EXPANDING);
            final Playlist playlist = sCurrentPlaylist;
            if (playlist != null) {
                String playlistId = playlist.id;
                // Missing IDs default to 0, and getStringArray throws Resources.NotFoundException
                // for an ID that does not exist.
                int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a filename other than the empty string; savePlaylist
                // then turns away a null filename.
                boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist newPlaylist = null;
                if (cancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // A new expander starts from the playlist's id and title and replaces the
                        // field, so a cancel from onStartCommand reaches it.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            final String files[] = res.getStringArray(filesId);
                            final String titles[] = res.getStringArray(titlesId);
                            final String descs[] = res.getStringArray(descsId);
                            final String trackTypes[] = res.getStringArray(typesId);
                            // Carries the modes and the owner screen over to the expanded
                            // playlist.
                            expander.activityClassName = playlist.activityClassName;
                            expander.repeatMode = playlist.repeatMode;
                            expander.shuffleMode = playlist.shuffleMode;
                            newPlaylist = expander.addTracks(files, titles, descs, trackTypes).build();
                        }
                    }
                }
                // A cancel during expansion wins over the built result.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (newPlaylist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(EXPANDED);
                    // The service is passed the playlist from before expansion; the shared field
                    // takes the new one only afterwards.
                    AudioService.onPlaylistExpanded(playlist);
                    if (newPlaylist != null) {
                        Intent i = new Intent();
                        i.setAction(ACTION_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        sCurrentPlaylist = newPlaylist;
                        i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    // The expanded broadcast has already gone out; saving then moves the status on
                    // to SAVED or ERROR_SAVING and sends its own broadcast.
                    if (save) {
                        savePlaylist(newPlaylist, filename);
                        return;
                    }
                }
            } else {
                setStatus(ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever playlist is shared when this intent is handled; a null one ends in
            // ERROR_SAVING.
            setStatus(SAVING);
            final Playlist playlist = sCurrentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the running job
        // at once instead of waiting behind it; the super call still queues the cancel intent,
        // which does nothing in onHandleIntent.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which repeats its own cancel checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
