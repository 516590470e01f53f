/*
 * Runs playlist work as an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on the worker thread, while CANCEL is caught in onStartCommand so it can reach an operation
 * already running. Each step records a PlaylistStatus through setStatus, which keeps it in memory
 * and in shared preferences, so the static queries can read it from any context. Results go out as
 * local broadcasts whose action names start with ACTION_PREFIX and whose extras start with
 * EXTRA_PREFIX. The loaded or expanded playlist is kept in the static currentPlaylist, which
 * EXPAND and SAVE then work on, so a successful LOAD or a setCurrentPlaylist call must come first.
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

public class Podcast_1604924277_bf6e28895c_PlaylistManager extends IntentService {
    /**
     * Action strings are this prefix plus a suffix such as action.LOAD; with the final dot
     * removed, it is also the shared preferences file name used by readStatus and saveStatus.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
     * broadcast read it, so setStatus must run before them.
     */
    private volatile PlaylistStatus status;
    /**
     * Static, so it is shared across service instances and with setCurrentPlaylist and
     * getCurrentPlaylist; EXPAND and SAVE read it, and LOAD and EXPAND replace it on success.
     */
    private static Playlist currentPlaylist;
    private volatile Playlist.PlaylistLoader loader; // may be null if no loading or saving operation has been started yet
    private volatile Playlist.PlaylistExpander expander; // may be null if no expansion operation has been started yet
    /**
     * Set by a CANCEL intent in onStartCommand on the main thread and read on the worker thread,
     * hence volatile; nothing in this class clears it.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public Podcast_1604924277_bf6e28895c_PlaylistManager() {
        super("Podcast_1604924277_bf6e28895c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit, so any
     * saved timestamp is accepted; an intent without this extra gets the 24-hour default in
     * onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Podcast_1604924277_bf6e28895c_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", (long)0);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader is cancelled
     * or failed after load. The status set here tells callers which case occurred.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
        Playlist playlist = null;

        // A new loader for each call, stored in the field so onDestroy and onStartCommand can
        // cancel it from another thread.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The clock is read before loading, so the age counts from when this call started,
                // not from when the read finished.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A loader that ends cancelled or failed without throwing leaves playlist null and
                // does not change the status, so the caller's LOADING stays in place.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // A limit of 0 or less turns the check off. With the 24-hour default of
                    // 86,400,000 ms, a timestamp 90,000,000 ms old gives STALE, and a negative
                    // age, from a timestamp later than now, is stale too.
                    if (maxAgeMillisec > 0 && (age < 0 || age > maxAgeMillisec)) {
                        // then it's too old!
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only a fresh playlist reaches AudioService; stale, missing and failed
                        // loads never do.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException fnfex) {
                // Caught before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status rather than an instance field, so a caller holding only a context
     * can check progress; returns UNKNOWN when nothing has been stored yet. valueOf turns the
     * string back into the enum name that saveStatus wrote.
     */
    static PlaylistStatus readStatus(ContextWrapper caller) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String preferencesName = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
        SharedPreferences prefs = caller.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String sv = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(sv);
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Writes the playlist through a new loader. A null playlist, a null or empty filename, or an
     * IOException all end in ERROR_SAVING and an error broadcast, which carries the filename only
     * when it is not null. Success sets SAVED, broadcasts PLAYLIST_SAVED and returns before the
     * error path.
     */
    private void savePlaylist(Playlist playlist, String targetFilename) {
        if (playlist != null && targetFilename != null && !"".equals(targetFilename)) {

            setStatus(PlaylistStatus.SAVING);
            // Kept in the shared loader field; onDestroy does not cancel it while the status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) return;
            try {
                loader.save(this, targetFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(targetFilename);
                return;
            }
            catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(targetFilename, null);
    }

    /**
     * Every status change goes through here so the field and the preferences copy stay equal.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatus("STATUS", value);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {

        String preferencesName = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
        SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the current field, so call setStatus first; a null filename
     * or playlist ID is left out of the intent instead of being put as a null extra.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        }
        if(playlistID != null) {
            intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistID);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These queries read the persisted status, so they report the last state recorded even when no
     * service instance is at hand.
     */
    static boolean isExpanding(ContextWrapper caller) {
        PlaylistStatus status = readStatus(caller);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper caller) {
        PlaylistStatus status = readStatus(caller);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper caller) {
        PlaylistStatus status = readStatus(caller);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since every broadcast helper uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // if loader is in the middle of loading, stop it!
        if(status != PlaylistStatus.SAVING) {                        // if we are saving, just let it continue
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                // Cancels by setting the state directly; the worker notices through isCancelled
                // after load returns.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Unlike the loader, the expander is cancelled whatever the status is.
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     *               This may be null if the service is being restarted after
     *               its process has gone away; see
     *               {@link android.app.Service#onStartCommand}
     *               for details.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
                // LOADING is recorded before the extras are read, so isLoadingOrExpanding is true
                // for the whole load until a later status overwrites it.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // A missing extra means a 24-hour limit, 24*60*60*1000 = 86,400,000 ms;
                // createLoadIntent always supplies 0 instead.
                long maxage = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 24L * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxage);
                    // Cancellation from any source (the flag, the loader or an expander left from
                    // an earlier request) wins over whatever loadPlaylist returned, and is
                    // reported as CANCELLED_LOADING through the error broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast, so receivers that call getCurrentPlaylist
                        // already see the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
                        broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // The status here is what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                    // or still LOADING when the loader failed without throwing.
                    broadcastIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
                    broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if(playlist != null) {
                    // Kept because the error broadcasts below must name the playlist that was
                    // being expanded, not the one built from it.
                    final String originalPlaylistID = playlist.id;

                    // Each resource ID is 0 when its extra is absent; each must name a string
                    // array for getStringArray below.
                    final int filesArrayResID = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
                    final int titlesArrayResID = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayResID = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayResID = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
                    final String saveAfterExpandingTo = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");

                    // A null filename passes this test, since "".equals(null) is false, and
                    // savePlaylist then rejects it with ERROR_SAVING; only an empty string or a
                    // missing or false flag skips saving.
                    boolean saveAfterExpanding = !"".equals(saveAfterExpandingTo) && intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);

                    Playlist newPlaylist = null;
                    // A CANCEL received before this point stops the expansion before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] fileNamesArray = resources.getStringArray(filesArrayResID);
                                String[] trackTitlesArray = resources.getStringArray(titlesArrayResID);
                                String[] trackDescriptionsArray = resources.getStringArray(descriptionsArrayResID);
                                String[] trackTypesArray = resources.getStringArray(trackTypesArrayResID);
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                expander.author = playlist.author;
                                expander.link = playlist.link;
                                expander.activityClassName = playlist.activityClassName;
                                // The expander starts from the current playlist's id and title and
                                // copies its other metadata, so the new playlist keeps them and
                                // gains tracks from the four parallel arrays.
                                newPlaylist = expander.addTracks(fileNamesArray, trackTitlesArray, trackDescriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // The expander may have been cancelled from onStartCommand or onDestroy while
                    // addTracks or build ran; that outcome wins over a built playlist.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistID);
                        return;
                    }
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is handed the playlist as it was before expansion;
                        // currentPlaylist is replaced only afterwards.
                        AudioService.onPlaylistExpanded(playlist);
                        playlist = newPlaylist;
                        if(playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving comes after the EXPANDED broadcast, so receivers learn of the
                        // expansion even if the save then fails.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, saveAfterExpandingTo);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistID);
                    }
                } else {
                    // With no current playlist, for example before any LOAD has succeeded, the
                    // result is ERROR_EXPANDING with neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String saveTo = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, saveTo);
            } else if((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // already handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread because onHandleIntent would queue it
            // behind the running request. The loader is cancelled by setting its state directly,
            // and stopSelf asks the service to stop. The intent still passes to super below, and
            // onHandleIntent then ignores it.
            if((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancelled = true;
                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
