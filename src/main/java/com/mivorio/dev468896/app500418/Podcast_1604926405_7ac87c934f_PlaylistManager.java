/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager broadcasts named by the ACTION_
 * constants. Each step records a PlaylistStatus in a volatile field and in private
 * SharedPreferences, so static helpers such as readStatus and isLoadingOrExpanding can query
 * progress from any ContextWrapper without a service instance. The loaded or expanded playlist
 * lives in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD or setCurrentPlaylist
 * must come first. CANCEL is acted on in onStartCommand, which flags the live loader and expander;
 * onHandleIntent checks those flags after loading or expanding.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * Typical use sequence is as follows:
 * <ol>
 * <li>Client launches a SAVE or LOAD intent</li>
 * <li>On completion of a load playlist fires a PLAYLIST_LOADED broadcast with the playlist id</li>
 * <li>Activities register to receive the broadcast and retrieve the playlist from PlaylistManager</li>
 * </ol>
 */
public class Podcast_1604926405_7ac87c934f_PlaylistManager extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy read and write these fields on the main thread
     * while onHandleIntent updates them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled = false;
    /**
     * Static so the playlist outlives each service instance; it is set after a successful LOAD or
     * EXPAND or by setCurrentPlaylist, and read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate; every broadcast helper depends on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager.";

    /**
     * Creates the service; its worker thread is named after the class.
     */
    public Podcast_1604926405_7ac87c934f_PlaylistManager() {
        super("Podcast_1604926405_7ac87c934f_PlaylistManager");
    }

    /**
     * Request actions handled in onHandleIntent, except CANCEL, which takes effect in
     * onStartCommand.
     */
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Result broadcasts; ERROR and PLAYLIST_NOT_LOADED carry EXTRA_STATUS with the status name at
     * the time of sending.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * The *_RES_ID extras are string-array resource IDs read by EXPAND; EXTRA_MAX_AGE_MILLISECS
     * limits a loaded playlist's age, with 0 or less turning the age check off.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Convenience method for creating a LOAD intent
     * @return The intent
     */
    static Intent createLoadIntent(Context context,
                                                String filename){
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Podcast_1604926405_7ac87c934f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero age limit fails the milage_allowance > 0 test in loadPlaylist, so a file loaded
        // through this intent is never reported STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a Playlist from a file. If it is older than milage_allowance it is
     * reported as stale and not returned.
     *
     * @param milage_allowance milliseconds, how long a playlist is fresh for.
     */
    private Playlist loadPlaylist(String filename,
                                  long milage_allowance) {
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if(playlistLoader != null) {
            try {
                // Time is taken before loading, so the time spent reading the file does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // On cancel or failure the result stays null and the status is left as the caller
                // set it, normally LOADING.
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    /* loadFromFile cancelled or failed */
                } else {
                    // Example: with a one-day limit of 86,400,000 ms and a timestamp 90,000,000 ms
                    // before now, milage exceeds the limit and the playlist is STALE; a negative
                    // milage, meaning a timestamp after now, is also treated as stale.
                    long milage = now - playlistLoader.timestamp;
                    // If milage allowance is exceeded, report the playlist as stale
                    if (milage_allowance > 0
                        && (milage < 0 || milage > milage_allowance)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the fresh playlist before onHandleIntent
                        // sends the PLAYLIST_LOADED broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Return the current status of the Playlist
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when no status has been written yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;
        // Same preferences file and "STATUS" key that writeStatusPreference writes; the value is
        // the enum constant's name.
        prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Podcast_1604926405_7ac87c934f_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING without touching
        // storage.
        if (playlist == null || filename == null || "".equals(filename)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistLoader with a saving loader matters for onDestroy, which leaves
            // the loader alone while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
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
     * Updates the field for broadcasts in this instance and the preference for the static status
     * helpers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPreference("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent info = new Intent();
        String action = Podcast_1604926405_7ac87c934f_PlaylistManager.ACTION_PLAYLIST_SAVED;
        info.setAction(action);
        info.addCategory(Intent.CATEGORY_DEFAULT);
        info.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(info);
    }

    private void writeStatusPreference(String name, PlaylistStatus value) {
            SharedPreferences prefs;
            prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926405_7ac87c934f.PlaylistManager",
                    Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                if (editor != null) {
                    editor.putString(name, value.name());
                    // commit writes synchronously, so once setStatus returns, readStatus on any
                    // thread sees the new value.
                    editor.commit();
                }
            }
    }

    private void broadcastError(String filename, String id) {
        Intent info = new Intent();
        info.setAction(Podcast_1604926405_7ac87c934f_PlaylistManager.ACTION_ERROR);
        info.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn which step failed from the status name, for example ERROR_SAVING or
        // CANCELLED_EXPANDING.
        info.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist id are added only when known, so receivers must allow for either
        // being absent.
        if (filename != null) {
            info.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            info.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(info);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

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


    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING, so a save still in progress is not
        // marked cancelled as the service stops.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
            && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null
            && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        long milage_allowance;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before loading so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always supplies 0.
                int DEFAULT_MILAGE_ALLOWANCE = 86400 * 1000; // one day
                milage_allowance = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MILAGE_ALLOWANCE);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, milage_allowance);
                    // Cancellation is checked first, so a playlist returned just before a cancel
                    // is discarded and CANCELLED_LOADING is broadcast instead.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent info = new Intent();
                            info.setAction(Podcast_1604926405_7ac87c934f_PlaylistManager.ACTION_PLAYLIST_LOADED);
                            info.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast so receivers calling
                            // getCurrentPlaylist find the new playlist.
                            Podcast_1604926405_7ac87c934f_PlaylistManager.currentPlaylist = playlist;
                            info.putExtra(EXTRA_FILENAME, filename);
                            info.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(info);
                        }
                    } else {
                        // A null result reaches here with the status loadPlaylist left: STALE,
                        // NOT_FOUND, ERROR_LOADING, or still LOADING when the loader failed.
                        Intent info = new Intent();
                        info.setAction(Podcast_1604926405_7ac87c934f_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
                        info.addCategory(Intent.CATEGORY_DEFAULT);
                        info.putExtra(EXTRA_STATUS, status.name());
                        info.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(info);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on currentPlaylist, so it needs a prior successful LOAD or
                // setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if(playlist != null) {
                    final Playlist original = playlist;
                    String playlistId = playlist.id;
                    // Callers must supply all four string-array resource IDs; 0 is only the
                    // fallback when an extra is missing.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // Saving after expansion is considered only when a non-empty filename is
                    // supplied.
                    if (!"".equals(filename))
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    // A cancel seen before expansion starts ends the request with
                    // CANCELLED_EXPANDING and the playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // The expander starts from the current id and title, copies the
                            // remaining metadata, then appends tracks built from the four resource
                            // arrays.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id,
                                    playlist.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expander.link = playlist.link;
                                expander.description = playlist.description;
                                expander.activityClassName = playlist.activityClassName;
                                playlist = expander
                                        .addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            } else playlist = null;
                        } else playlist = null;
                    } else playlist = null;
                    // A cancel during expansion takes priority over any playlist the expander
                    // returned.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion, while
                        // currentPlaylist is replaced by the expanded one just below.
                        AudioService.onPlaylistExpanded(original);
                        if (playlist != null) {
                            Intent info = new Intent();
                            info.setAction(Podcast_1604926405_7ac87c934f_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                            info.addCategory(Intent.CATEGORY_DEFAULT);
                            Podcast_1604926405_7ac87c934f_PlaylistManager.currentPlaylist = playlist;
                            info.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(info);
                        }
                        // The save runs on this same worker thread, before the next queued intent,
                        // using the filename from the EXPAND intent.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is no id to report, so the error broadcast
                    // carries neither id nor filename.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs as soon as the intent is delivered rather than waiting behind
            // the request in progress, so it can flag the running loader and expander.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
        // nothing.
        return super.onStartCommand(intent,flags,startId);
    }
}
