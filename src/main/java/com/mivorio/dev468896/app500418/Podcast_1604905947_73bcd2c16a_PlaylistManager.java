/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a playlist file
 * and checks its age, EXPAND builds a larger playlist from the current one plus string-array
 * resources, and SAVE writes the current playlist to a file. The current playlist lives in a
 * static field, set by a LOAD, an EXPAND or setCurrentPlaylist and read through
 * getCurrentPlaylist, so SAVE and EXPAND need it filled first. Each step records a PlaylistStatus
 * both in a field and in private shared preferences, which the static is* helpers read without a
 * service instance. Results go out as local broadcasts carrying the status name, filename or
 * playlist id, while a CANCEL intent is handled on the main thread by flagging the running loader
 * or expander.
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
 * An {@link IntentService} subclass that loads, expands and saves the playlist
 * on a separate handler thread.
 */
public class Podcast_1604905947_73bcd2c16a_PlaylistManager extends IntentService {

    /**
     * Name of the private preferences file holding the persisted status; saveStatus writes it and
     * readStatus reads it, so both must use this same name.
     */
    private static final String PREF_NAME = "com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager";
    /**
     * Key under which the status enum's name() is stored.
     */
    private static final String PREF_STATUS = "STATUS";
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcasts report its name as the status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Task that loads or saves the playlist.
    private volatile Playlist.PlaylistLoader fileTask;
    // Option to cancel playlist loading or saving.
    private volatile boolean cancelled;
    // Playlist expander processor.
    private volatile Playlist.PlaylistExpander expander;
    // Message broadcaster.
    private LocalBroadcastManager broadcastManager;
    // Last successfully loaded playlist.
    private static Playlist loadedPlaylist;

    /**
     * Every action and broadcast name starts with this prefix, which getActionPrefix exposes; the
     * extra keys use their own shorter prefix.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.";
    // Actions
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent when a load ends without a playlist and without cancellation, for example a stale or
     * missing file.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Sent for a rejected or cancelled load, a failed save, or a cancelled or failed expansion;
     * its status extra tells which.
     */
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    // Extras
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    /**
     * Maximum playlist file age in milliseconds; 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Only read when the expand intent's filename is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Podcast_1604905947_73bcd2c16a_PlaylistManager() {
        super("Podcast_1604905947_73bcd2c16a_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Return the last successfully-loaded playlist.
     */
    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Plain static write with no locking; onHandleIntent calls it from the worker thread right
     * before broadcasting.
     */
    static void setCurrentPlaylist(Playlist loadedPlaylist) {
        Podcast_1604905947_73bcd2c16a_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * Create an intent for loading a playlist with the given filename.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // No data URI; the component class alone routes the intent to this service.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604905947_73bcd2c16a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist skip the staleness test, so any readable file is
        // accepted; an intent without this extra would instead get the one-day default of
        // 86,400,000 ms.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns true if the playlist manager is loading or expanding the playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Reads the persisted status, not the instance field, so it works from any component with
        // a context, even when the service is not running; the value stays whatever was last
        // written.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the playlist manager is saving or expanding the playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only while the persisted status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Retrieves the manager's status from the shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing has been written yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Read the status from the shared preferences.
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String statusStr = prefs.getString(PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                // valueOf throws if the stored string names no constant; saveStatus only ever
                // writes name() values, so the round trip holds while the enum keeps those names.
                result = PlaylistStatus.valueOf(statusStr);
            }
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here so it exists before any intent reaches onHandleIntent, whose broadcasts all
        // go through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless saving, cancel a pending or running file task.
        if ((status != PlaylistStatus.SAVING) && (fileTask != null)) {
            if (fileTask.isPending() || fileTask.isRunning()) {
                fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status.
        if ((expander != null) && (expander.isPending() ||
                expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles cancellation requests right away, before they reach the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread while the worker may still be busy with an earlier intent,
            // so cancellation reaches a job already in progress instead of waiting in the queue
            // behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileTask != null) {
                    fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id ends the service, which leads to onDestroy and its
                // cancellation of pending tasks.
                stopSelf();
            }
        }

        // CANCEL intents are still passed on and queued; onHandleIntent does nothing with them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads, expands or saves the playlist and broadcasts the result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status goes to LOADING before the filename is checked, so even a rejected
                // request passes through LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day fallback (24 × 60 × 60 × 1000 = 86,400,000 ms) applies only when the
                // intent lacks the extra; createLoadIntent always sets 0.
                long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename is reported as ERROR_LOADING with no filename extra,
                // since broadcastError skips a null filename.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Returns null for a stale, missing, unreadable, cancelled or failed file;
                    // stale, missing and unreadable files each set their own status first.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over any result, so a playlist loaded just before CANCEL
                    // arrived is dropped and not made current.
                    if (cancelled ||
                            ((fileTask != null) && fileTask.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Broadcast message that playlist was loaded.
                            Intent localIntent =
                                    new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so receivers that call getCurrentPlaylist
                            // see the new playlist.
                            setCurrentPlaylist(playlist);
                            localIntent.putExtra(Podcast_1604905947_73bcd2c16a_PlaylistManager.EXTRA_FILENAME, filename);
                            localIntent.putExtra(Podcast_1604905947_73bcd2c16a_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                    } else {
                        Intent localIntent =
                                new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra is whatever loadPlaylist left, such as STALE when the
                        // file was older than the max age or NOT_FOUND when it was absent.
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Get the filename.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static current playlist, not one carried by the intent; with none
                // loaded, savePlaylist reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the last loaded playlist.
                Playlist parentPlaylist = loadedPlaylist;
                // Declared outside the null check so the cancelled and error broadcasts below can
                // carry the id.
                String parentPlaylistId = null;
                Playlist resultPlaylist = null;
                if (parentPlaylist != null) {
                    // Get the resource values and filename from which to create and save the new playlist.
                    parentPlaylistId = parentPlaylist.id;
                    // Each id defaults to 0 when the extra is absent; the four string arrays are
                    // read from these ids below.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Do we want to save the new playlist?
                    boolean saveNewPlaylist = false;
                    // A null filename passes this test because "".equals(null) is false; if saving
                    // was asked for, savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveNewPlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // If cancelled, broadcast cancellation
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, parentPlaylist.id);
                        return;
                    } else if (parentPlaylist != null) {
                        Resources res = getResources();
                        // Expand the playlist.
                        if (res != null) {
                            expander =
                                    new Playlist.PlaylistExpander(parentPlaylist.id,
                                            parentPlaylist.title);
                            if (expander != null) {
                                // Each array is read whole from resources; addTracks receives them
                                // in the order files, titles, descriptions, types.
                                String[] trackFiles = res.getStringArray(filesResId);
                                String[] trackTitles = res.getStringArray(titlesResId);
                                String[] trackDescriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Copies the parent's metadata so the expanded playlist keeps its
                                // description, image, author, link and activity class; id and
                                // title went to the constructor.
                                expander.description = parentPlaylist.description;
                                expander.imageUrl = parentPlaylist.imageUrl;
                                expander.author = parentPlaylist.author;
                                expander.link = parentPlaylist.link;
                                expander.activityClassName = parentPlaylist.activityClassName;
                                resultPlaylist = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expander can be cancelled from the main thread during the expansion; a
                    // cancelled result is discarded.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, parentPlaylistId);
                    } else {
                        if (resultPlaylist != null) {
                            // Status becomes EXPANDED before the audio service is told and before
                            // the broadcast, so a receiver reading the status already sees it.
                            setStatus(PlaylistStatus.EXPANDED);
                            // The audio service receives the parent playlist, not the expanded
                            // result.
                            AudioService.onPlaylistExpanded(parentPlaylist);
                            if (resultPlaylist != null) {
                                // Broadcast message that playlist was expanded.
                                Intent localIntent =
                                        new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the current one before the
                                // broadcast, so receivers and any later SAVE use it.
                                setCurrentPlaylist(resultPlaylist);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
                                broadcastManager.sendBroadcast(localIntent);
                            }
                            // Saving follows the broadcast, so the status moves on from EXPANDED
                            // to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveNewPlaylist) {
                                savePlaylist(resultPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, parentPlaylistId);
                        }
                    }
                } else {     // Can't expand because it was not loaded.
                    // With no current playlist there is nothing to expand; the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, as the cancellation processing occurs in the UI thread
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field feeds the broadcast extras in this instance; the preference lets the static
        // readers see the same value.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Broadcast a message reporting that the playlist was saved.
     *
     * @param filename of the saved playlist.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent =
                new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Save the playlist to disk.
     *
     * @param playlist to save.
     * @param filename to use for the playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Got a playlist to save?
        if ((playlist == null) ||
                (filename == null) ||
                "".equals(filename)) {
            // Rejects a missing playlist or a null or empty filename before any loader is made.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Save the playlist to disk.
            setStatus(PlaylistStatus.SAVING);
            // A new loader wraps the playlist for writing and replaces any earlier fileTask, so
            // onStartCommand and onDestroy act on this save.
            fileTask = new Playlist.PlaylistLoader(playlist);
            if (fileTask != null) {
                try {
                    fileTask.save(this, filename);
                    // SAVED is set only when save returns without an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Broadcast a message indicating that an error occurred, used when processing of the
     * job failed or was cancelled
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast the error with the current status.
        Intent localIntent =
                new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status is read from the field, so each caller sets the status before calling this.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Save the status code.
     *
     * @param key    specifying the preference key to save.
     * @param status code to save.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        // Write the status to the shared preferences.
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call right after setStatus sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Loads the playlist from the given filename.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null unless the file loads, is neither cancelled nor failed, and passes the age
        // check.
        Playlist playlist = null;
        PlaylistStatus newStatus;

        // Use a PlaylistLoader to load the playlist data.
        fileTask = new Playlist.PlaylistLoader();
        if (fileTask != null) {
            try {
                // Figure out how old the playlist file is.
                long timestamp = System.currentTimeMillis();
                fileTask.load(this, filename);
                // Skip a cancelled or failed load.
                if (fileTask.isCancelled() ||
                        fileTask.isFailed()) {
                    // don't do anything
                } else {
                    // Example: with maxAgeMillis 86,400,000 and a file timestamp 90,000,000 ms
                    // before now, age is 90,000,000, above the limit, so the status is STALE and
                    // null is returned; a negative age, from a timestamp later than now, is stale
                    // too.
                    long age = timestamp - fileTask.timestamp;
                    if ((maxAgeMillis > 0) &&
                            ((age < 0) || (age > maxAgeMillis))) {
                        newStatus = PlaylistStatus.STALE;
                        setStatus(newStatus);
                    } else {
                        // Only a fresh file becomes a playlist; the audio service is told after
                        // the status is FRESH.
                        playlist = fileTask.getPlaylist(this);
                        newStatus = PlaylistStatus.FRESH;
                        setStatus(newStatus);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before the general IOException, so a missing
                // file is NOT_FOUND rather than ERROR_LOADING.
                newStatus = PlaylistStatus.NOT_FOUND;
                setStatus(newStatus);
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(newStatus);
            }
        }

        return playlist;
    }
}
