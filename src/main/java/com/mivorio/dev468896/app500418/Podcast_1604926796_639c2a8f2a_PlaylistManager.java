/*
 * Runs playlist work on the service's single worker thread: a LOAD intent reads a stored playlist,
 * EXPAND builds a fuller playlist from string-array resources, and SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus in a private preferences file, so the
 * static checks can tell other components what is happening. Each step reports its outcome as an
 * in-process local broadcast. The static lastPlaylist passes the result of one intent to the next,
 * so the usual order is load, then expand, then save. CANCEL is acted on in onStartCommand on the
 * main thread by setting flags that the worker checks.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604926796_639c2a8f2a_PlaylistManager extends IntentService {
    /**
     * Returned by getActionPrefix; the action and broadcast names below begin with this text, but
     * the extra keys use a shorter prefix and do not.
     */
    private static final String KEY_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.";
    /**
     * The status preferences file is named without the trailing dot, while getActionPrefix hands out
     * the dotted form.
     */
    private static final String KEY_PREFIX_MINUS_DOT = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager";
    /**
     * The status enum's name() is stored under this key, and readStatus turns it back into a
     * constant with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Request actions. onHandleIntent dispatches on them, and onStartCommand also watches for
     * CANCEL.
     */
    private static final String LOAD = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.action.LOAD";
    private static final String EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.action.EXPAND";
    private static final String SAVE = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.action.SAVE";
    private static final String CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.action.CANCEL";

    /**
     * Result actions, sent through the LocalBroadcastManager with CATEGORY_DEFAULT, so only
     * receivers in this process get them.
     */
    private static final String PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR = "com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by the request intents and the result broadcasts.
     */
    private static final String FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds; the default maximum age for a LOAD intent
     * that carries no age extra.
     */
    private static final long MILLISECONDS_PER_DAY = 86400000L;

    /**
     * The worker thread writes this field, and the main thread reads it in onDestroy; volatile
     * makes each write visible to the other thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Each load or save replaces the loader and each expand replaces the expander on the worker
     * thread; onStartCommand and onDestroy reach in from the main thread to cancel whichever is
     * current.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    // Store the latest playlist so we can pass it from the loader
    // to the expander, and the expander to the saver, for example.
    private static Playlist lastPlaylist = null;

    /**
     * Set only by CANCEL, and never cleared in this class, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled = false;

    /**
     * Assigned in onCreate; every broadcast this class sends goes through it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * The string becomes the name of the IntentService worker thread.
     */
    public Podcast_1604926796_639c2a8f2a_PlaylistManager() {
        super("Podcast_1604926796_639c2a8f2a_PlaylistManager");
    }

    /**
     * Builds an explicit intent aimed at this service; starting the service with it queues a LOAD
     * for the given file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(LOAD, null, context,
                Podcast_1604926796_639c2a8f2a_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // A max age of 0 turns off the staleness check, so the stored file is always used.
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only on the fresh path, else null. Example: with a one-day limit
     * (86,400,000) and a file stamped two days ago, millis is 172,800,000, which exceeds the
     * limit, so the result is STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist result = null;
        if (loader != null) {
            try {
                // The time is taken before loading, so the time the load itself takes does not
                // count toward the file's age.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // If the loader was cancelled or failed, the status stays LOADING and null is
                // returned; onHandleIntent then tells cancellation apart from failure.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long millis = currentTimeMillis - loader.timestamp;
                    // A negative age, meaning a timestamp later than now, also counts as stale.
                    if (maxAgeMillis > 0 && (millis < 0 || millis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the new playlist before the caller sends
                        // PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the same preferences file that persistStatus writes, so it works from outside the
     * service and after it stops. A missing key gives UNKNOWN, and a stored string that is no
     * constant's name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFIX_MINUS_DOT, MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String name = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    public static String getActionPrefix() {
        return KEY_PREFIX;
    }

    // Holds the playlist handed on from loading to expanding and from expanding to saving.
    static void setCurrentPlaylist(final Playlist playlist) {
        Podcast_1604926796_639c2a8f2a_PlaylistManager.lastPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING.
     * Setting SAVING before the new loader exists keeps onDestroy from cancelling this loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                // An early return on success, so the error status and broadcast below run only
                // after bad input or an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null here; sendErrorBroadcast then leaves the extra out.
        sendErrorBroadcast(filename, null);
    }

    /**
     * Every status change is written to preferences with a synchronous commit, so that readStatus,
     * isExpanding and the other static checks see it.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first, because the error and not-loaded broadcasts read status.name()
        // from it.
        this.status = status;
        persistStatus(KEY_STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(KEY_PREFIX_MINUS_DOT, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The name is stored rather than the ordinal, so readStatus can use valueOf.
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so receivers can tell which step failed or was cancelled;
     * filename and playlist id are added only when non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Static, so it is shared by every instance and can be null before any load, expand or
     * explicit set.
     */
    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    /**
     * These checks read the stored status, not the instance field, so they need no running
     * service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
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
        // Must run before any intent is handled, since every send method uses this manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    // Cancel work still in progress, unless a save is running
    @Override
    public void onDestroy() {
        // The check reads the instance status, which savePlaylist sets to SAVING before it creates
        // its loader.
        if (this.status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status, since expanding never takes the save
        // exemption.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time in arrival order, so a
     * LOAD queued behind an EXPAND waits for it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD.equals(action)) {
                // Set first, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME);
                // Intents from createLoadIntent always carry 0, so this one-day default applies only to
                // LOAD intents built elsewhere.
                final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, MILLISECONDS_PER_DAY);
                Playlist playlist = null;
                // A missing or empty filename never reaches the loader and ends in ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins even over a loaded playlist. Example: a CANCEL during the
                    // load marks the loader CANCELLED, loadPlaylist returns null with the status
                    // still LOADING, and this branch records CANCELLED_LOADING.
                    if (cancelled || ((loader != null && (loader.isCancelled()))) || ((expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        sendLoadedBroadcast(filename, playlist);
                        return;
                    }
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING. It stays LOADING when
                    // the loader reported failure without an exception.
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(PLAYLIST_NOT_LOADED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra(STATUS, status.name());
                    resultIntent.putExtra(FILENAME, filename);
                    broadcastManager.sendBroadcast(resultIntent);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever the last load, expand or setCurrentPlaylist stored. With
                // nothing stored, it ends in ERROR_EXPANDING with no playlist id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Missing ids default to 0. All four must name string-array resources, since
                    // getStringArray throws Resources.NotFoundException otherwise.
                    int resIdFiles = intent.getIntExtra(FILES_RES_ID, 0);
                    int resIdTitles = intent.getIntExtra(TITLES_RES_ID, 0);
                    int resIdDescriptions = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    String saveFilename = intent.getStringExtra(FILENAME);
                    // "".equals(null) is false, so a missing filename still allows the save.
                    // Example: no FILENAME and SAVE_AFTER_EXPANDING true gives true here, and
                    // savePlaylist then ends in ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    // A CANCEL that arrived before this point skips expanding and reports
                    // CANCELLED_EXPANDING with the playlist id.
                    if (!cancelled) {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The new expander starts from the stored playlist's id and title;
                                // the other metadata is copied before the tracks are added from
                                // the four arrays.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(resIdFiles);
                                    String[] titles = resources.getStringArray(resIdTitles);
                                    String[] descriptions = resources.getStringArray(resIdDescriptions);
                                    String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                    Playlist.PlaylistExpander builder = expander;
                                    builder.description = playlist.description;
                                    builder.imageUrl = playlist.imageUrl;
                                    builder.author = playlist.author;
                                    builder.link = playlist.link;
                                    builder.activityClassName = playlist.activityClassName;
                                    expandedPlaylist = builder
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    }
                    // Checked after the build, so a CANCEL that arrives during expanding wins over
                    // a built result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        // sendExpandedBroadcast makes the expanded playlist current, so the save
                        // below, or a later SAVE intent, writes the expanded version.
                        sendExpandedBroadcast(expandedPlaylist);
                        if (saveAfterExpanding) {
                            // Runs in the same intent, so PLAYLIST_EXPANDED is sent before
                            // PLAYLIST_SAVED, and the status goes from EXPANDED to SAVING, then to
                            // SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        // Reached when getResources returned null, leaving no expanded playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (SAVE.equals(action)) {
                // Saves whatever getCurrentPlaylist holds; a null playlist or missing filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(FILENAME);
                savePlaylist(playlist, filename);
            } else if (CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    private void sendLoadedBroadcast(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Podcast_1604926796_639c2a8f2a_PlaylistManager.PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // lastPlaylist is set before the broadcast, so receivers calling getCurrentPlaylist get
            // this playlist.
            Podcast_1604926796_639c2a8f2a_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(FILENAME, filename);
            // Only the id travels in the intent; receivers get the playlist object itself through
            // getCurrentPlaylist.
            intent.putExtra(PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Unlike the loaded broadcast, this one carries no filename.
     */
    private void sendExpandedBroadcast(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Podcast_1604926796_639c2a8f2a_PlaylistManager.PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Podcast_1604926796_639c2a8f2a_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Runs on the main thread as each intent arrives. The worker reaches a queued CANCEL only
     * after the current job, so cancelling here stops a running load or expand at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the loader and expander
                // cancel checks.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued for onHandleIntent, which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
