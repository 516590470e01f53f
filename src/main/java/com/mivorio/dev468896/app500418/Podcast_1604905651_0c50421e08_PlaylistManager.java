/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through in-process local broadcasts. The playlist is kept in a static
 * field between intents, so an expand or save works on whatever the last successful load, expand
 * or setCurrentPlaylist left there. Every status change is also written to private
 * SharedPreferences, so other components can poll progress through readStatus and the is… helpers.
 * Cancellation comes in through onStartCommand on the main thread and sets volatile flags and task
 * states that the worker checks after its long steps.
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
 */
public class Podcast_1604905651_0c50421e08_PlaylistManager extends IntentService {
    /**
     * The action strings are built from getActionPrefix during static initialization, so they
     * share one prefix with the broadcast actions below.
     */
    private static final String ACTION_LOAD = getActionPrefix() +
            "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() +
            "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() +
            "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() +
            "action.CANCEL";

    /**
     * Intent extra keys shared by the request intents and the outgoing broadcasts; EXTRA_STATUS
     * carries a PlaylistStatus constant name.
     */
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions, sent only through LocalBroadcastManager, so only receivers in this
     * process get them.
     */
    public static final String BROADCAST_ERROR = getActionPrefix() +
            "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() +
            "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() +
            "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() +
            "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() +
            "broadcast.PLAYLIST_SAVED";

    /**
     * Preferences file holding the status under the key "STATUS"; setStatus writes it and
     * readStatus reads it.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08." + "PlaylistManager";

    /**
     * Held across intents: ACTION_EXPAND and ACTION_SAVE read this rather than an intent extra. It
     * is replaced only after a successful load or expand, or through setCurrentPlaylist.
     */
    private static Playlist sharedPlaylist = null;

    /**
     * Volatile because the worker thread writes it while onDestroy and broadcastError read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader from loadPlaylist, but savePlaylist reuses the field for the saving loader,
     * so onDestroy looks at status to tell the two apart.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private LocalBroadcastManager localBroadcaster;
    /**
     * Set only by an ACTION_CANCEL intent in onStartCommand and stays true for the rest of this
     * service instance's life.
     */
    private volatile boolean cancelled;

    public Podcast_1604905651_0c50421e08_PlaylistManager() {
        super("Podcast_1604905651_0c50421e08_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the playlist from the
     * given file, regardless of its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit component is set along with the action, so the intent goes to this service;
        // a max age of 0 turns off the staleness check in loadPlaylist.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Podcast_1604905651_0c50421e08_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the load was cancelled, failed, stale or not
     * found. On a cancelled or failed load it sets no status, so the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is read before loading, so the time the load takes does not count
                // toward the file's age.
                long nowMillis = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (loadTask.isCancelled() || loadTask.isFailed()) {
                    result = null;
                } else {
                    long mruAge = nowMillis - loadTask.timestamp;
                    // Example: with maxAgeMillis 86400000 and a file saved 100000 ms before
                    // nowMillis, mruAge is 100000 and the result is FRESH; a timestamp later than
                    // nowMillis makes mruAge negative, and the result is STALE.
                    if (maxAgeMillis > 0 && (mruAge < 0 || mruAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent stores the result in
                        // sharedPlaylist.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                result = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                result = null;
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Gives UNKNOWN when no status has been stored yet; Enum.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPANDING counts as busy here and in isSavingOrExpanding, since an expand may end by saving.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only while an expand is in progress, according to the last stored status.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Public and static so the static field initializers and outside receivers can build the same
     * action strings.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast helper can rely on
        // localBroadcaster.
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save, loadTask holds the saving loader, so it is left alone; a pending or
        // running load is marked CANCELLED by writing its state directly.
        if (status != PlaylistStatus.SAVING && loadTask != null &&
                (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see the service as
                // busy at once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An intent built without this extra uses 86400000 ms (24 hours) as its maximum
                // age.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel from any source that arrives during the load wins over its result,
                    // even a successful one.
                    if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null &&
                            expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The NOT_LOADED broadcast carries the status that loadPlaylist left
                        // behind, such as STALE, NOT_FOUND or ERROR_LOADING.
                        if (playlist == null) {
                            Intent send1 = new Intent();
                            send1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            send1.addCategory(Intent.CATEGORY_DEFAULT);
                            send1.putExtra(EXTRA_STATUS, status.name());
                            send1.putExtra(EXTRA_FILENAME, filename);
                            localBroadcaster.sendBroadcast(send1);
                        } else if (playlist != null) {
                            Intent send1 = new Intent();
                            send1.setAction(BROADCAST_PLAYLIST_LOADED);
                            send1.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist see the new playlist.
                            sharedPlaylist = playlist;
                            send1.putExtra(EXTRA_FILENAME, filename);
                            send1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcaster.sendBroadcast(send1);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The status is set to EXPANDING before the precondition check, so the
                // ERROR_EXPANDING at the end of the branch replaces it.
                setStatus(PlaylistStatus.EXPANDING);
                // Expands the playlist left by a previous load or setCurrentPlaylist. If there is
                // none, ERROR_EXPANDING is broadcast with neither filename nor id.
                Playlist playlist = sharedPlaylist;
                if (playlist != null) {
                    String playlistID = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Each id must name a string array resource; the four arrays are read in
                    // parallel and passed to addTracks.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename passes this test, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before the expand starts ends the intent at once, without
                    // an expanded playlist or a save.
                    if (cancelled) {
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expandTask = new Playlist.PlaylistExpander(playlist.id,
                                playlist.title);
                            if (expandTask != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The id and title go to the constructor and the other metadata is
                                // copied here, so the expanded playlist keeps the source
                                // playlist's details.
                                Playlist.PlaylistExpander expander = expandTask;
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expander.link = playlist.link;
                                expander.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expander.addTracks(
                                    files,
                                    titles,
                                    descriptions,
                                    trackTypes)
                                    .build();
                            }
                        }
                    }
                    // A cancel during the expand is reported as CANCELLED_EXPANDING even when
                    // build returned a playlist.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expanding.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            Intent send1 = new Intent();
                            send1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            send1.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast,
                            // so receivers calling getCurrentPlaylist see it.
                            sharedPlaylist = expandedPlaylist;
                            send1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcaster.sendBroadcast(send1);
                        }
                        // The save runs on the same worker thread after the broadcast, so the
                        // stored status moves on from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever sharedPlaylist holds at this moment; if it is null, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = sharedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                // Asks the service to stop; onDestroy then applies its own cancellation checks to
                // any task still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Wraps the playlist in a PlaylistLoader stored in loadTask and writes it to the file. A null
     * playlist, a null or empty filename, or an IOException all fall through to an ERROR_SAVING
     * broadcast naming the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                loadTask = new Playlist.PlaylistLoader(playlist);
                if (loadTask == null) {
                    return;
                }
                try {
                    loadTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sends the current status, so receivers can tell which step failed; the filename and playlist
     * id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent send2 = new Intent();
        send2.setAction(BROADCAST_ERROR);
        send2.addCategory(Intent.CATEGORY_DEFAULT);
        send2.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) send2.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) send2.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcaster.sendBroadcast(send2);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent send1 = new Intent();
        send1.setAction(BROADCAST_PLAYLIST_SAVED);
        send1.addCategory(Intent.CATEGORY_DEFAULT);
        send1.putExtra(EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(send1);
    }

    /**
     * The field is updated first and then the preference, so broadcasts sent right after this call
     * carry the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref("STATUS", status);
    }

    private void saveStatusPref(String key, PlaylistStatus status)
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus on another thread sees the new
                // value once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Lets callers supply the playlist for a later ACTION_EXPAND or ACTION_SAVE without loading it
     * from a file.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
	}

    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }
}
