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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604923813_ac7124366c_PlaylistManager extends IntentService {
    /**
     * These actions are matched in onHandleIntent and onStartCommand. CANCEL is acted on in
     * onStartCommand on the main thread, before it is queued, so it can reach a load or expand
     * already running on the worker thread.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604923813_ac7124366c.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604923813_ac7124366c.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604923813_ac7124366c.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604923813_ac7124366c.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604923813_ac7124366c.PlaylistManager.";
    private static final String PREFERENCES_NAME = "com.mivorio.dev468896.app500418.Podcast_1604923813_ac7124366c.PlaylistManager";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The status is persisted under this key in the private preferences file PREFERENCES_NAME, so
     * static queries such as readStatus can read it without a service instance.
     */
    private static final String PREFERENCE_STATUS = "STATUS";

    private LocalBroadcastManager broadcaster;
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Volatile because onHandleIntent writes it on the worker thread, while onDestroy and
     * broadcastError read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a CANCEL intent and never cleared in this class. For the rest of
     * this service instance, every LOAD ends as CANCELLED_LOADING and every EXPAND as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives each service instance. LOAD and EXPAND write it on the
     * worker thread, and the static getter reads it.
     */
    private static Playlist currentPlaylist;

    public Podcast_1604923813_ac7124366c_PlaylistManager() {
        super("Podcast_1604923813_ac7124366c_PlaylistManager");
    }

    /**
     * Creates and populates an Intent to load a playlist from the specified file name.
     * @param context the creating context.
     * @param filename the name of the playlist file.
     * @return the Intent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(context, Podcast_1604923813_ac7124366c_PlaylistManager.class);
        intent.setAction(ACTION_LOAD);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist, so these intents load
        // the file however old it is. Without this extra, onHandleIntent uses one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads an existing playlist from the repository if available and not stale.
     * @param filename String the filename.
     * @param maxAge long the maximum age of the playlist in milliseconds.
     * @return Playlist the existing playlist or null if not available or stale.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist result = null;
        // Held in the field rather than a local so onStartCommand and onDestroy can mark it
        // cancelled while load or getPlaylist runs.
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                final long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                // If load was cancelled or failed, no status is set here. The status stays LOADING
                // and the method returns null.
                if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                    // The age is now minus the loader's timestamp. For example, now 1,000,000
                    // and timestamp 400,000 give an age of 600,000 ms, which is fresh for a maximum
                    // of 86,400,000.
                    final long age = now - loadTask.timestamp;
                    // A maxAge of zero or less accepts any age. A negative age, meaning a stored
                    // time later than now, counts as stale.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        result = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // provide the loaded playlist to the audio service:
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Gets the playlist status from the given context.
     * @param context ContextWrapper the context.
     * @return PlaylistStatus
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // Returns UNKNOWN when nothing has been stored. valueOf throws if the stored text is not
        // the name of a current constant.
        if ((prefs != null) && prefs.contains(PREFERENCE_STATUS))
            result = PlaylistStatus.valueOf(prefs.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    /**
     * Gets the prefix of this service's action and broadcast names.
     * @return String.
     */
    public static String getActionPrefix() {
        return BROADCAST_PREFIX;
    }


    /**
     * Sets the class-level reference to the currently loaded playlist.
     * @param playlist the Playlist.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the given playlist to a named file.
     * @param playlist Playlist the playlist.
     * @param filename String the file name.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips the save and goes straight to
        // ERROR_SAVING with an error broadcast.
        boolean error = ((playlist == null) || (filename == null) || ("".equals(filename)));
        if (!error) {
            setStatus(PlaylistStatus.SAVING);
            // The save reuses loadTask. onDestroy leaves loadTask alone while the status is
            // SAVING, but a CANCEL intent still marks it cancelled.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask != null) {
                try {
                    loadTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    error = true;
                }
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the status value.
     * @param status the new status.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is updated first because broadcastError reads it to fill EXTRA_STATUS.
        this.status = status;
        saveStatus(PREFERENCE_STATUS, status);
    }

    /**
     * Broadcasts a playlist saved message.
     * @param filename String the playlist file name.
     */
    private void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Saves the given key-value into the preferences.
     * @param key the preference key.
     * @param value the status to store.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the stored status matches
                // the field once setStatus returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message.
     * @param filename the playlist file name, or null.
     * @param playlistId the playlist id, or null.
     */
    private void broadcastError(String filename, String playlistId) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_ERROR);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Reads the field, so callers must call setStatus before this method.
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            if (filename != null) {
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            }
            if (playlistId != null) {
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            }
            broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Gets the current playlist.
     * @return Playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Tests whether the current playlist is expanding.
     * @param context ContextWrapper the context.
     * @return boolean.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Tests whether the current playlist is loading or expanding.
     * @param context ContextWrapper the context.
     * @return boolean.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Tests whether the current playlist is being saved or expanded.
     * @param context ContextWrapper the context.
     * @return boolean.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this instance, and onCreate always runs before
        // onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Loads are not cancelled while SAVING, because savePlaylist keeps its save task in
        // loadTask.
        if ((status != PlaylistStatus.SAVING) && (loadTask != null) && (loadTask.isPending() || loadTask.isRunning())) {
            // cancel load task:
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expandTask != null) && (expandTask.isPending() || expandTask.isRunning())) {
            // cancel expand task:
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation wins even when getPlaylist succeeded and the audio service
                    // already received the result. In that case the playlist is not made current.
                    if (cancelled || ((loadTask != null) && loadTask.isCancelled()) || ((expandTask != null) && expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // broadcast success:
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is made current before the broadcast, so receivers that
                            // call getCurrentPlaylist see the new playlist.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // broadcast failure:
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This status is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader was cancelled or failed.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // Each resource id defaults to 0. getStringArray throws
                    // Resources.NotFoundException for an id that is not a string array, so callers
                    // must supply all four ids.
                    final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off save-after. A null filename does not, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfter = (("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expandTask != null) {
                                final String[] files = resources.getStringArray(files_res_id);
                                final String[] titles = resources.getStringArray(titles_res_id);
                                final String[] descriptions = resources.getStringArray(descriptions_res_id);
                                final String[] track_types = resources.getStringArray(track_types_res_id);
                                // Playback state is copied over so the expanded playlist keeps the
                                // same repeat mode and shuffle mode.
                                expandTask.repeatMode = playlist.repeatMode;
                                expandTask.shuffleMode = playlist.shuffleMode;
                                expandTask.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expandTask.addTracks(files, titles, descriptions, track_types).build();
                            }
                        }
                    }
                    if ((expandTask != null) && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // notify the audio service that this playlist was expanded:
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        boolean stopping = false;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // These flags take effect while the worker is still inside an earlier intent. The
                // CANCEL intent itself reaches onHandleIntent later and does nothing there.
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopping = true;
            }
        }
        if (stopping) {
            // stopSelf without a start id stops the service even if other intents are still
            // queued.
            stopSelf();
        }
        // The super call still queues this intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
