/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one request at a
 * time, and reports each outcome through local broadcasts. Each stage is recorded as a
 * PlaylistStatus, both in a volatile field and in SharedPreferences, so the static helpers can
 * check progress from any ContextWrapper. A load reads a named file through
 * Playlist.PlaylistLoader and rejects results that are too old. Loaded and expanded playlists are
 * published in the static sCurrentPlaylist, which expand and save then read. Cancel requests are
 * caught in onStartCommand on the main thread, which marks in-flight tasks cancelled before the
 * intent is queued.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409633_PlaylistManager extends IntentService {

    /**
     * Result actions (this line through ACTION_ERROR) are sent with LocalBroadcastManager, so only
     * receivers in this process get them.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.ERROR";
    /**
     * Request actions dispatched by onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.action.CANCEL";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    /**
     * Maximum playlist age in milliseconds; loadPlaylist skips the age check when the value is 0
     * or less.
     */
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Preferences file that stores the last status under STATUS_KEY; readStatus reads from it,
     * while the status field is seen only by this instance.
     */
    private static final String STATUS_PREFS = "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Volatile because these are written on the worker thread and read on the main thread in
     * onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile Playlist.PlaylistLoader playlistIoTask;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status;
    /**
     * Static, so it outlives a single service instance; load and expand write it, and expand and
     * save read it.
     */
    private static Playlist sCurrentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * Matches the start of the action constants only; the extras and STATUS_PREFS use a different
     * prefix.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.";
    }

    /**
     * These checks read the persisted status, so they reflect the last setStatus from any
     * instance; if nothing was ever written they see UNKNOWN and return false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    public Audio409633_PlaylistManager() {
        super("Audio409633_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Sets max age to 0, which turns off the staleness check; a LOAD intent without this extra
     * gets the 86400000 ms (24 hour) default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String playlistName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409633_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Needs a non-null playlist and a non-empty name; if either is missing, or on an IOException,
     * it ends in ERROR_SAVING with an error broadcast carrying the name.
     */
    private void savePlaylist(Playlist playlist, String playlistName) {
        Playlist p = playlist;
        if (p != null && playlistName != null && !"".equals(playlistName)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so onStartCommand can mark it cancelled, though onDestroy
            // leaves it alone while the status is SAVING.
            playlistIoTask = new Playlist.PlaylistLoader(p);
            if (playlistIoTask == null) {
                return;
            }
            try {
                playlistIoTask.save(this, playlistName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistName);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistName, (String) null);
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an I/O error; the status it
     * sets tells these apart, and a cancelled or failed loader leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String playlistName, long maxAgeMillis) {
        PlaylistStatus playlistStatus;
        Playlist result = null;
        playlistIoTask = new Playlist.PlaylistLoader();
        if (playlistIoTask == null) return result;
        try {
            // The time is taken before loading, so the age is measured from the start of the
            // request.
            long currentTimeMillis = System.currentTimeMillis();
            playlistIoTask.load(this, playlistName);
            if (!playlistIoTask.isCancelled() && !playlistIoTask.isFailed()) {
                // Example: a timestamp 1000 ms before the start with maxAgeMillis 500 gives j=1000
                // > 500, so STALE; a negative j (a future timestamp) is also treated as stale.
                long j = currentTimeMillis - playlistIoTask.timestamp;
                if (maxAgeMillis > 0 && (j < 0 || j > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return result;
                }
                result = playlistIoTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService hears of the playlist here, but sCurrentPlaylist is only set later
                // by onHandleIntent, after the cancellation check.
                AudioService.onPlaylistLoaded(result);
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException because it is a subclass, which lets a missing file report
            // NOT_FOUND instead of ERROR_LOADING.
            playlistStatus = PlaylistStatus.NOT_FOUND;
            setStatus(playlistStatus);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            playlistStatus = PlaylistStatus.ERROR_LOADING;
            setStatus(playlistStatus);
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    private void writeStatusPref(String key, PlaylistStatus status) {
        String str = STATUS_PREFS;
        // commit() writes synchronously, so a readStatus on another thread sees the new value once
        // this returns.
        SharedPreferences sharedPrefs = getSharedPreferences(str, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the field and the preference in step; the field is what broadcastError and the
     * NOT_LOADED broadcast report.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPref(STATUS_KEY, status);
    }

    /**
     * Returns UNKNOWN when the key is absent; otherwise it parses the enum name stored by
     * writeStatusPref.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_KEY)) {
            String value = sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }
        return status;
    }

    private void broadcastPlaylistSaved(String playlistName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, playlistName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the current status name so receivers can tell which stage failed; the
     * filename and id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // A loader that is pending or running is marked cancelled unless a save is under way, so
        // an interrupted service does not abort a save; an active expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistIoTask != null && (playlistIoTask.isPending() || playlistIoTask.isRunning())) {
            playlistIoTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch sets LOADING, EXPANDING or SAVING first, so the static is* checks report the
        // work while it runs.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load and overrides any result, including a
                    // cancelled expandTask left from an earlier expand.
                    if (cancelled || (playlistIoTask != null && playlistIoTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String) null);
                        return;
                    } else if (playlist == null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        resultIntent.addCategory("android.intent.category.DEFAULT");
                        resultIntent.putExtra(EXTRA_STATUS, status.name());
                        resultIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(resultIntent);
                        return;
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(ACTION_PLAYLIST_LOADED);
                        resultIntent.addCategory("android.intent.category.DEFAULT");
                        // Published before the broadcast so receivers calling getCurrentPlaylist
                        // see the new playlist.
                        sCurrentPlaylist = playlist;
                        resultIntent.putExtra(EXTRA_FILENAME, filename);
                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(resultIntent);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String) null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on whatever was last loaded, expanded or passed to
                // setCurrentPlaylist.
                Playlist playlist = sCurrentPlaylist;
                if (playlist != null) {
                    Playlist playlist2;
                    boolean saveAfterExpanding;
                    String playlistId = playlist.id;
                    // Missing resource-id extras default to 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename2 = intent.getStringExtra(EXTRA_FILENAME);
                    // A save is only requested for a non-empty name; a null name passes this
                    // check, and savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(filename2)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER, false);
                    } else {
                        saveAfterExpanding = false;
                    }
                    // The cancelled flag is checked before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.id);
                        playlist2 = null;
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            String[] items;
                            // The expander starts with the source id and title; the other metadata
                            // is copied below, and the tracks come from the four string arrays.
                            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            Playlist expandedPlaylist = null;
                            if (expandTask != null) {
                                items = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(typesResId);
                                expandTask.description = playlist.description;
                                expandTask.imageUrl = playlist.imageUrl;
                                expandTask.author = playlist.author;
                                expandTask.link = playlist.link;
                                expandTask.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expandTask
                                    .addTracks(items, titles, descriptions, trackTypes)
                                    .build();
                            }
                            playlist2 = expandedPlaylist;
                        } else {
                            playlist2 = null;
                        }
                    } else {
                        playlist2 = null;
                    }
                    // A cancellation that happens during the build overrides the built playlist.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                        return;
                    } else if (playlist2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the source playlist, and sCurrentPlaylist is then
                        // replaced by the expanded one before the broadcast.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist2 != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            resultIntent.addCategory("android.intent.category.DEFAULT");
                            sCurrentPlaylist = playlist2;
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist2.id);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                        // The save uses the filename from the same EXPAND intent.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist2, filename2);
                            return;
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                        return;
                    }
                } else {
                    // With no current playlist there is no id to report, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                /* no-op */
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind earlier requests; the intent still goes to super and reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistIoTask != null) {
                playlistIoTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
