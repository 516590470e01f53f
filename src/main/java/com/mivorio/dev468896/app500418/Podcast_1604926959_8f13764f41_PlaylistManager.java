/*
 * Runs playlist load, expand, save and cancel requests as a background IntentService and reports
 * each outcome through local broadcasts. onHandleIntent takes one queued intent at a time on a
 * worker thread. onStartCommand sees every intent first on the main thread, which lets a cancel
 * request flag the loader or expander while they run. Each step records its PlaylistStatus both in
 * a field and in private SharedPreferences, so the static helpers can query progress from other
 * components. The current playlist is kept in a static field: a load fills it, an expand replaces
 * it with the expanded copy, and a save writes it out.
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

public class Podcast_1604926959_8f13764f41_PlaylistManager extends IntentService {
    /**
     * getActionPrefix returns this prefix to other code; every action and broadcast name below
     * starts with it.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926959_8f13764f41.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * These are sent through LocalBroadcastManager, so they reach only receivers registered in
     * this process.
     */
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * The default limit is 86,400,000 ms, or 24 hours, and applies only when a load intent lacks
     * the max-age extra; createLoadIntent always supplies 0, which turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
    private static final String SHARED_PREF_NAME = "com.mivorio.dev468896.app500418.Podcast_1604926959_8f13764f41.PlaylistManager";
    /**
     * setStatus stores the status name under this key, and readStatus reads it back.
     */
    private static final String SHARED_PREF_STATUS = "STATUS";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * An expand intent reads these string-array resource ids and passes each one to
     * Resources.getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * These are volatile because onHandleIntent writes them on the worker thread, while
     * onStartCommand and onDestroy read them on the main thread to cancel work.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a cancel request in onStartCommand sets this, and nothing here clears it, so later load
     * and expand intents on the same instance also see it as set.
     */
    private volatile boolean cancelled;
    /**
     * The static field outlives any one service instance and is reached through getCurrentPlaylist
     * and setCurrentPlaylist; the next expand or save reads it.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcastManager;

    public Podcast_1604926959_8f13764f41_PlaylistManager() {
        super("Podcast_1604926959_8f13764f41_PlaylistManager");
    }

    /**
     * Builds an explicit intent aimed at this service; the max age of 0 makes loadPlaylist accept
     * a stored file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926959_8f13764f41_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Returns the playlist read from filename, or null when the loader is cancelled or failed, or
     * when the file is stale, missing or unreadable. Every null outcome except cancellation or
     * failure sets a matching status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist res = null;
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // The clock is read before loading, so the age is measured from when this request
                // started.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                // A cancelled or failed loader returns null without changing the status, which
                // leaves the LOADING value set by onHandleIntent in place for its cancellation
                // check.
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    return res;
                }

                // With the default limit of 86,400,000 ms, a timestamp 25 hours old gives
                // 90,000,000 ms, which exceeds the limit and marks the file STALE. A negative gap,
                // meaning a timestamp later than now, also counts as stale, and a limit of 0 or
                // less skips the test.
                long timePassed = now - playlistLoader.timestamp;
                if (maxAgeMillis > 0 && (timePassed < 0 || timePassed > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return res;
                }

                // Only a playlist that passed both checks is marked FRESH and handed to
                // AudioService.onPlaylistLoaded.
                res = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(res);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                res = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                res = null;
            }
        }

        return res;
    }

    /**
     * These queries read the persisted status, so they report the last written value whether or
     * not a service instance is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status was ever written. A name written by writeStatus maps back
     * through valueOf, but any other string under this key would make valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(SHARED_PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static Playlist getCurrentPlaylist() {
        return Podcast_1604926959_8f13764f41_PlaylistManager.loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Podcast_1604926959_8f13764f41_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise the playlist is wrapped in a new loader, saved, and reported as SAVED
     * or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // The status must read SAVING before the loader is stored, because onDestroy leaves the
        // loader alone only while the status is SAVING.
        setStatus(PlaylistStatus.SAVING);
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

    /**
     * Keeps the field and the preference in step: the field feeds broadcast extras in this
     * instance, and the preference serves readStatus from any context.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(SHARED_PREF_STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the following
                // step, such as a broadcast, runs.
                edit.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before any intent is handled, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader keeps running so a write in progress is not
        // marked cancelled; a pending or running expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch sets its starting status first, so readStatus reflects the work while it
        // runs.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist;

                // An empty or missing filename fails with ERROR_LOADING; playlist stays null, so
                // the loaded broadcast below is skipped.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    playlist = null;

                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING through the error broadcast rather than through a
                    // not-loaded broadcast.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    } else if (playlist == null) {
                        // The not-loaded broadcast carries the status that loadPlaylist set, such
                        // as STALE or NOT_FOUND, so receivers can tell the reasons apart.
                        Intent broadIntent = new Intent();
                        broadIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadIntent.putExtra(EXTRA_STATUS, status.name());
                        broadIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadIntent);

                        return;
                    }
                }

                if (playlist != null) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction(ACTION_PLAYLIST_LOADED);
                    broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast so receivers can fetch it through
                    // getCurrentPlaylist.
                    Podcast_1604926959_8f13764f41_PlaylistManager.loadedPlaylist = playlist;
                    broadIntent.putExtra(EXTRA_FILENAME, filename);
                    broadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist res = null;
                // Expansion works on the playlist left by an earlier load or set through
                // setCurrentPlaylist; with none, it ends with ERROR_EXPANDING.
                Playlist playlist = Podcast_1604926959_8f13764f41_PlaylistManager.loadedPlaylist;
                String playlistId = null;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistId = playlist.id;
                    // Each id defaults to 0 when its extra is absent. The caller must supply valid
                    // string-array ids, since getStringArray throws Resources.NotFoundException
                    // for an id it cannot find.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the extra set to true and a filename that is not
                    // empty. A null filename passes this test, but savePlaylist then rejects it
                    // with ERROR_SAVING.
                    boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypeResId);
                                // Carries the play modes and the owner screen from the loaded
                                // playlist into the expanded one.
                                playlistExpander.shuffleMode = playlist.shuffleMode;
                                playlistExpander.repeatMode = playlist.repeatMode;
                                playlistExpander.activityClassName = playlist.activityClassName;
                                res = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that arrives during addTracks or build is caught here, after the
                    // work is done, and the result is not published.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (res != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        if (res != null) {
                            Intent broadIntent = new Intent();
                            broadIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As in the load branch, the expanded result replaces the static
                            // playlist before the broadcast, so receivers calling
                            // getCurrentPlaylist get the new one.
                            Podcast_1604926959_8f13764f41_PlaylistManager.loadedPlaylist = res;
                            broadIntent.putExtra(EXTRA_PLAYLIST_ID, res.id);
                            broadcastManager.sendBroadcast(broadIntent);
                        }

                        // The optional save runs within the same intent, so its SAVING, then SAVED
                        // or ERROR_SAVING, statuses follow EXPANDED.
                        if (saveAfterExpand) {
                            savePlaylist(res, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static field holds; savePlaylist reports an error when it is
                // null.
                savePlaylist(Podcast_1604926959_8f13764f41_PlaylistManager.loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }

        return;
    }

    /**
     * The status field is read at send time, so callers set the failing status before calling. The
     * filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String errorId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (errorId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, errorId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread for every start request, before the intent is queued for
        // onHandleIntent, so a cancel can reach work already running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // After the flags are set, stopSelf asks for the service to stop. super still
                // queues the cancel intent, and onHandleIntent does nothing with it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
