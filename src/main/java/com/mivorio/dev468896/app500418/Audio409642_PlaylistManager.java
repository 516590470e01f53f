/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread. The current playlist lives in a static field that other classes read and replace through
 * getCurrentPlaylist and setCurrentPlaylist. Every step records a PlaylistStatus both in a
 * volatile field and in SharedPreferences, so readStatus and the isX helpers can report progress
 * from any component. Outcomes go out as local broadcasts through LocalBroadcastManager.
 * Cancellation is taken in onStartCommand on the main thread, before the intent is queued, and
 * onHandleIntent checks for it only after each piece of work returns.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service that helps with loading, expanding and saving playlists.
 */
public class Audio409642_PlaylistManager extends IntentService {
    /**
     * Actions accepted by onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent only through LocalBroadcastManager, so only receivers in this process
     * get them; each carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a different prefix from getActionPrefix, so they can't be built from it.
     */
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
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

    // The Playlist object representing the current playlist.
    private static Playlist sCurrentPlaylist;

    // To send local broadcast events.
    private LocalBroadcastManager broadcaster;

    /**
     * Mirrors the last value passed to setStatus; volatile because onDestroy and onStartCommand
     * read it on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader loadTask;
    private volatile PlaylistExpander expandTask;
    /**
     * Set only in onStartCommand and never reset, so once true every later LOAD or EXPAND handled
     * by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Ends with a dot; readStatus and saveStatusPref drop that last character to get the
     * SharedPreferences file name.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409642.PlaylistManager.";
    }
    public Audio409642_PlaylistManager() {
        super("Audio409642_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409642_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns the age check off, because loadPlaylist tests maxAgeMillis > 0
        // first.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the current playlist, or null if no playlist is loaded.
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * Replaces the shared playlist without changing the status or sending a broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING; otherwise
     * SAVING is recorded, then SAVED with a saved broadcast, or ERROR_SAVING if the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Overwrites any loader left from a load; while status is SAVING, onDestroy leaves this
        // loader alone, so a save that is under way is not marked cancelled.
        loadTask = new PlaylistLoader(playlist);
        if (loadTask != null) {
            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached after the write threw an IOException, whose stack trace has already been
        // printed.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component, even one
     * that holds no reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // EXPANDING counts as loading, and also as saving in isSavingOrExpanding.
        PlaylistStatus playlistStatus = Audio409642_PlaylistManager.readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Loaders are cancelled by setting their state directly, expanders through cancel(); a
        // loader is spared while a save is running.
        if (status != PlaylistStatus.SAVING && loadTask != null &&
            (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoadingOrExpanding is true
            // from the start of the request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default of 86400000 ms (24 × 60 × 60 × 1000) applies only when the extra is
            // absent; createLoadIntent always puts 0.
            final long maxAgeMillis = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 86400000);     // 1 day

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
            // Loading runs synchronously, so cancellation can only be checked after it returns; a
            // playlist that did load is then discarded and CANCELLED_LOADING overwrites the status
            // loadPlaylist set.
            if (cancelled || (loadTask != null && loadTask.isCancelled()) ||
                    (expandTask != null && expandTask.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            // sCurrentPlaylist changes only on success; the status stays FRESH as set in
            // loadPlaylist.
            if (loadedPlaylist != null) {
                if (loadedPlaylist != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sCurrentPlaylist = loadedPlaylist;
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcaster.sendBroadcast(localIntent);
                }
            } else {
                // No playlist loaded: notify listeners.
                Intent localIntent = new Intent();
                // EXTRA_STATUS holds what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                // still LOADING if the loader reported failure without throwing.
                localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra(EXTRA_STATUS, status.name());
                localIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(localIntent);
            }
            return;
        }

        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist loadedPlaylist = null;
            // The shared playlist is read once, so a setCurrentPlaylist call during the expansion
            // does not change the input.
            final Playlist playlist = sCurrentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            final String playlistId = playlist.id;
            // Absent resource ids default to 0, which getStringArray rejects with
            // Resources.NotFoundException, so callers must supply all four ids.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            boolean shouldSave = false;

            // An empty filename never saves; a null filename still reads the flag, and
            // savePlaylist then rejects it with ERROR_SAVING.
            if (!"".equals(filename)) {
                shouldSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            // This flag is checked before expanding; the expander's own cancel state is checked
            // once build() returns.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlist.id);
                return;
            } else if (playlist != null) {
                // Expand the playlist
                final Resources res = getResources();

                if (res != null) {
                    // The expander starts from the playlist's id and title and copies its other
                    // metadata; the tracks come from four resource arrays passed in the order
                    // files, titles, descriptions, track types.
                    expandTask = new PlaylistExpander(playlist.id, playlist.title);
                    if (expandTask != null) {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        expandTask.link = playlist.link;
                        expandTask.description = playlist.description;
                        expandTask.title = playlist.title;
                        expandTask.author = playlist.author;
                        expandTask.activityClassName = playlist.activityClassName;
                        loadedPlaylist = expandTask.addTracks(files, titles,
                                descriptions, trackTypes).build();
                    }
                }
            }

            if (expandTask != null && expandTask.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }

            // On success EXPANDED is persisted before the broadcast; an optional save then moves
            // the status on to SAVED or ERROR_SAVING.
            if (loadedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the playlist as it was before expansion, not the newly
                // built one.
                AudioService.onPlaylistExpanded(playlist);
                if (loadedPlaylist != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sCurrentPlaylist = loadedPlaylist;
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcaster.sendBroadcast(localIntent);
                }
                if (shouldSave) {
                    savePlaylist(loadedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
            return;
        }

        if (ACTION_SAVE.equals(action)) {
            // A null current playlist gives ERROR_SAVING in savePlaylist.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            return;
        }

        // All cancel work already happened in onStartCommand when this intent arrived.
        if (ACTION_CANCEL.equals(action)) {
            return;
        }
    }

    /**
     * The time is captured before loading, and age = now − timestamp; for example, a timestamp of
     * 1000 and a now of 5000 give an age of 4000, which passes a 1-day limit. A negative age,
     * meaning a timestamp in the future, counts as STALE. A cancelled or failed load returns null
     * without changing the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loadTask = new PlaylistLoader();
        if (loadTask != null) {
            try {
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (loadTask.isCancelled() || loadTask.isFailed()) {
                    return null;
                }
                long age = now - loadTask.timestamp;

                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                final Playlist playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void sendSavedBroadcast(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Returns UNKNOWN when no status has been stored; saveStatusPref writes only
     * PlaylistStatus.name(), so valueOf reads it back.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefsReader = context.getSharedPreferences(
                getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (prefsReader != null && prefsReader.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    prefsReader.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * The field is updated first, then persisted, so broadcasts that read the field and components
     * that call readStatus see the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref("STATUS", status);
    }

    private void saveStatusPref(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(
                getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so the new status is already stored when the
                // following broadcast is received.
                editor.commit();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = LoaderState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The status name is always included; filename and playlist id are added only when non-null,
     * so an expand with no current playlist sends just ERROR_EXPANDING.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {

        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(localIntent);
    }
}
