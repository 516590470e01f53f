/*
 * Loads, expands and saves one app-wide playlist on the IntentService worker thread, one queued
 * request at a time, and reports each outcome as a local broadcast carrying a status name. Cancel
 * requests do not wait in the queue: onStartCommand handles them on the main thread by setting a
 * flag and stopping the active loader or expander, which is why those fields are volatile. A
 * successful load or expand stores its result in the static currentPlaylist, and expand and save
 * read that same slot, so an expand or save needs a prior load or a call to setCurrentPlaylist.
 * Every step goes through setStatus, and the persisted value is what readStatus and the is* checks
 * read.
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

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. The status
 * is kept both in a field and in SharedPreferences, so the static isLoadingOrExpanding/isSavingOrExpanding/isExpanding
 * checks can read it without a service instance.
 */
public class Podcast_1604926162_43d7aa7377_PlaylistManager extends IntentService {

    // Actions handled by this IntentService
    static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.action.CANCEL";
    /**
     * Broadcasts go out through LocalBroadcastManager only, so receivers must register with that
     * manager in this process; each broadcast also carries CATEGORY_DEFAULT.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.ERROR";

    /**
     * The filename extra is the input path for load, the output path for expand-and-save and save,
     * and the echoed path in the loaded, not-loaded, saved and error broadcasts.
     */
    static final String EXTRA_PLAYLIST_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    /**
     * A value of zero or less turns off the staleness check. createLoadIntent passes 0, and a load
     * intent with no such extra gets one day (86,400,000 ms).
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Private preferences file whose STATUS key holds a PlaylistStatus constant name, written by
     * setStatus.
     */
    static final String STATUS_PREFNAME = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager";
    static final String STATUS_PREF_STATUS = "STATUS";

    /**
     * Assigned in onCreate; every broadcast helper depends on onCreate having run first.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager = null;

    /**
     * Written on the worker thread but also read and cancelled from onStartCommand and onDestroy
     * on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never reset here, so once set it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Static so it outlives service instances: written by a successful load, a successful expand
     * and setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist = null;

    public Podcast_1604926162_43d7aa7377_PlaylistManager() {
        super("Podcast_1604926162_43d7aa7377_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926162_43d7aa7377_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, playlistFileName);
        // Zero means the file is accepted whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the loader was cancelled or failed, the file is
     * stale, missing or unreadable. In the last three cases the status is set here; for cancel or
     * failure it is left as the caller set it.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) return playlist;

        try {
            long loadStartTime = System.currentTimeMillis();
            playlistLoader.load(this, playlistFileName);

            if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                // Example: loading starts at 10,000 ms and the file timestamp is 4,000, so the age
                // is 6,000. With a maximum of 5,000 the result is STALE and null is returned. A
                // timestamp later than the start time, which gives a negative age, also counts as
                // stale.
                long ageMillisecs = loadStartTime - playlistLoader.timestamp;
                if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService learns of the playlist here, before onHandleIntent sends the
                    // loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * A missing key gives UNKNOWN. A stored string that names no PlaylistStatus constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(android.content.ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sprefs = context.getSharedPreferences(STATUS_PREFNAME, Context.MODE_PRIVATE);
        if (sprefs != null && sprefs.contains(STATUS_PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sprefs.getString(STATUS_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ constant in this class; the EXTRA_ and
     * STATUS_PREFNAME strings do not all share it.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist and ends with status SAVED plus a saved broadcast, or ERROR_SAVING plus
     * an error broadcast. A null playlist or a null or empty file name fails at once without
     * touching the loader.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces playlistLoader with one built from the playlist. Because the status is SAVING
        // at this point, onDestroy leaves this loader uncancelled.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if(playlistLoader == null) {
            return;
        }

        try {
            playlistLoader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Keep the field and the preference in step. Broadcasts read the field, while the static
     * checks read the preference.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPreference(STATUS_PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously and blocks the worker, so static readers see the new status
     * once setStatus returns.
     */
    private void saveStatusPreference(String name, PlaylistStatus status) {
        SharedPreferences sprefs = getSharedPreferences(STATUS_PREFNAME, Context.MODE_PRIVATE);
        if (sprefs != null) {
            SharedPreferences.Editor editor = sprefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status sent is the field's value at send time, so callers call setStatus before this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_PLAYLIST_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoadingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSavingOrExpanding.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) ? true : false;
    }

    static boolean isExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before onHandleIntent runs, since every broadcast in this class goes through
        // it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On destroy, a pending or running loader is marked cancelled unless a save is in
        // progress, so a save in flight is left to finish. The expander is cancelled either way.
        if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Each action ends in exactly one broadcast, except an expand with saving, which can add a
        // saved or error broadcast after the expanded one. A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // Load the playlist given by the intent data set by createLoadIntent()
                String playlistFileName = intent.getStringExtra(Podcast_1604926162_43d7aa7377_PlaylistManager.EXTRA_PLAYLIST_FILENAME);
                // The one-day default applies only when the intent has no such extra;
                // createLoadIntent always sets it to 0.
                long maxAgeMillisecs = intent.getLongExtra(Podcast_1604926162_43d7aa7377_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                if (playlistFileName != null && !"".equals(playlistFileName)) {

                    Playlist newPlaylist = loadPlaylist(playlistFileName, maxAgeMillisecs);
                    // Any of the three cancel signals turns the outcome into CANCELLED_LOADING
                    // with an error broadcast, even when a playlist was loaded. In that case
                    // currentPlaylist is not replaced.
                    if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if(newPlaylist != null) {
                            if (newPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only on this successful, uncancelled
                                // path.
                                currentPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, playlistFileName);
                                broadcastIntent.putExtra(Podcast_1604926162_43d7aa7377_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // A null result that was not cancelled reports its status in the
                            // broadcast: STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or
                            // still LOADING if the loader failed.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(Podcast_1604926162_43d7aa7377_PlaylistManager.EXTRA_PLAYLIST_FILENAME, playlistFileName);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    }
                } else {
                    // A missing or empty file name is reported as ERROR_LOADING without any load
                    // attempt.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Takes a local snapshot so a concurrent setCurrentPlaylist cannot change the
                // playlist partway through expanding.
                final Playlist playlist = currentPlaylist;
                Playlist newPlaylist = null;

                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String saveFilename = null;
                boolean saveAfterExpanding = false;
                String playlistId = null;

                if (playlist != null) {
                    playlistId = playlist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    saveFilename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                    // A null file name also passes this test. It then reaches savePlaylist after
                    // expanding, which ends in ERROR_SAVING.
                    if(!"".equals(saveFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before expansion began returns early with
                    // CANCELLED_EXPANDING; the later checks are skipped.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                // All four ids must name string-array resources. getStringArray
                                // throws Resources.NotFoundException for any other id, including
                                // the default 0.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Carry the playlist's own properties over to the expanded playlist
                                playlistExpander.description = playlist.description;
                                playlistExpander.author = playlist.author;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.link = playlist.link;
                                playlistExpander.activityClassName = playlist.activityClassName;
                                // The expanded playlist keeps the original id and title passed to
                                // the expander, plus the fields copied above, and takes its tracks
                                // from the four arrays.
                                newPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // Cancellation found after building takes precedence, so a built playlist is
                // dropped and currentPlaylist keeps the old one.
                if(playlist != null && playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is given the snapshot taken before expansion, not newPlaylist.
                    AudioService.onPlaylistExpanded(playlist);

                    if (newPlaylist != null) {
                        Intent broadcastIntent = new Intent()
                                .setAction(BROADCAST_PLAYLIST_EXPANDED)
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving runs on the same worker right away, so the status goes from EXPANDED
                    // to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, saveFilename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String fileName = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                // Saves whatever currentPlaylist holds when the request runs; if it is null,
                // savePlaylist reports ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Stop loading/expanding the playlist
                cancelled = true;
                if(playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
