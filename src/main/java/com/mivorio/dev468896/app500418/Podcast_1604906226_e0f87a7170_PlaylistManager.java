/*
 * Runs playlist work on a background queue: LOAD reads a playlist file and keeps it only if its
 * timestamp is within a maximum age, EXPAND builds a fuller playlist from four string-array
 * resources and can then save it, and SAVE writes the current playlist to a file. Each step
 * updates a status that is also persisted in private shared preferences, so static helpers can
 * query it without a service instance. The result is kept in the static currentPlaylist and
 * announced through local broadcasts. A CANCEL intent is acted on as soon as it arrives, flagging
 * the running loader or expander.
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

public class Podcast_1604906226_e0f87a7170_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by callers of the static getter and setter; LOAD and EXPAND
     * replace it on success, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread by setStatus and read in onDestroy on the main thread, hence
     * volatile; it mirrors the last value persisted under STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread in onStartCommand and checked on the worker thread between steps;
     * nothing here resets it, so it holds for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest LOAD or SAVE so that cancellation and onDestroy can reach it
     * while it runs.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    public Podcast_1604906226_e0f87a7170_PlaylistManager() {
        super("Podcast_1604906226_e0f87a7170_PlaylistManager");
    }
    /**
     * Common prefix of the action and broadcast names used throughout this class.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.";
    }
    /**
     * Reads the persisted status, so it works from any component that has a context; returns
     * UNKNOWN when no STATUS key has been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }
    /**
     * commit writes synchronously, so the value is stored before the caller moves on and the
     * static readers see it at once.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager", Context.MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor settingEditor = settings.edit();
        if (settingEditor == null) {
            return;
        }
        settingEditor.putString(key, value.name());
        settingEditor.commit();
    }
    /**
     * A max age of 0 disables the freshness check in loadPlaylist, so a playlist of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.LOAD", null, context, Podcast_1604906226_e0f87a7170_PlaylistManager.class);
        result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return result;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService handles intents one at a time on a worker thread, so a queued CANCEL would
        // only run after the current job; handling it here on the main thread lets it reach the
        // running loader or expander. The intent is still passed to super and later ignored by
        // onHandleIntent.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        // A running save is left alone so a file write in progress is not cut off; only load work
        // and expansion are cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileNames = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms, one day, applies only when the extra is absent;
                // intents from createLoadIntent carry 0, meaning no limit.
                long maxAgeMS = 86400000L;
                Intent maxAgeIntent = intent;
                if (maxAgeIntent != null) maxAgeMS = maxAgeIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
                Playlist playlist = null;
                // A null or empty filename fails at once with ERROR_LOADING, and no loader is
                // created.
                if (fileNames != null && !"".equals(fileNames)) {
                    playlist = loadPlaylist(fileNames, maxAgeMS);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileNames, null);
                    return;
                }
                // Checked after loading, so a cancel that arrived mid-load discards any playlist
                // returned and leaves currentPlaylist unchanged.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileNames, null);
                    return;
                }
                if (playlist != null) {
                    Intent intentLoaded = new Intent();
                    intentLoaded.setAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    intentLoaded.addCategory("android.intent.category.DEFAULT");
                    // Stored before the broadcast is sent, so receivers calling getCurrentPlaylist
                    // already see the new playlist.
                    currentPlaylist = playlist;
                    intentLoaded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileNames);
                    intentLoaded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(intentLoaded);
                    return;
                }
                Intent intentError = new Intent();
                intentError.setAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intentError.addCategory("android.intent.category.DEFAULT");
                // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                // ERROR_LOADING, or still LOADING when the loader reported failure without
                // throwing.
                intentError.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                intentError.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileNames);
                broadcastManager.sendBroadcast(intentError);
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands the playlist held in currentPlaylist, so a LOAD or setCurrentPlaylist
                // must have run first; with none it fails with ERROR_EXPANDING.
                Playlist playlist2Expand = getCurrentPlaylist();
                if (playlist2Expand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist2Expand.id;
                Playlist expandedPlaylist = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filenameToSave = null;
                boolean saveAfterExpanding = false;
                Intent expIntent = intent;
                if (expIntent != null) {
                    filesResId = expIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = expIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = expIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = expIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filenameToSave = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                    // Only an empty filename string turns off saving; otherwise the
                    // SAVE_AFTER_EXPANDING extra, default false, decides.
                    boolean saveIfFilename = !"".equals(filenameToSave);
                    if (saveIfFilename) {
                        Intent saveIntent = intent;
                        if (saveIntent != null) {
                            saveAfterExpanding = saveIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        }
                    }
                }
                // A cancel that arrived before the expander exists ends here, reporting the id of
                // the unexpanded playlist.
                if (cancelled) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist2Expand.id);
                    return;
                } else {
                    Resources r = getResources();
                    if (playlist2Expand != null && r != null) {
                        expander = new PlaylistExpander(playlist2Expand.id, playlist2Expand.title);
                        if (expander != null)
                        {
                            // The four arrays come from resource ids passed as extras and reach
                            // addTracks in files, titles, descriptions, track-types order.
                            String[] rawFiles = r.getStringArray(filesResId);
                            String[] rawTitles = r.getStringArray(titlesResId);
                            String[] rawDescriptions = r.getStringArray(descriptionsResId);
                            String[] rawTrackTypes = r.getStringArray(trackTypesResId);
                            // Metadata of the current playlist is copied onto the expander so the
                            // built playlist keeps it.
                            expander.author = playlist2Expand.author;
                            expander.imageUrl = playlist2Expand.imageUrl;
                            expander.description = playlist2Expand.description;
                            expander.link = playlist2Expand.link;
                            expander.activityClassName = playlist2Expand.activityClassName;
                            expandedPlaylist = expander.addTracks(rawFiles, rawTitles, rawDescriptions, rawTrackTypes).build();
                        }
                    }
                }
                // A cancel during addTracks() wins over any result it returned.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist2Expand.id);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist2Expand);
                    Intent intentExpanded = new Intent();
                    intentExpanded.setAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    intentExpanded.addCategory("android.intent.category.DEFAULT");
                    // Replaced before broadcasting, as in LOAD, so receivers see the expanded
                    // playlist.
                    currentPlaylist = expandedPlaylist;
                    intentExpanded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    broadcastManager.sendBroadcast(intentExpanded);
                    // Saving runs after PLAYLIST_EXPANDED is sent, so listeners get that broadcast
                    // first and then PLAYLIST_SAVED or an ERROR broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filenameToSave);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filenameToSave = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds now; a null playlist or a missing filename
                // yields ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filenameToSave);
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    /**
     * Returns the playlist only when the file was read, neither cancelled nor failed, and fresh
     * enough; every other path returns null with the status saying why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {
        loader = new PlaylistLoader();
        Playlist result = null;
        if (loader != null) {
            try {
                // Captured before load() so time spent reading does not count toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long encounteredLM = loader.timestamp;
                    // Example: now 1,000,000 and a file timestamp of 900,000 give an age of
                    // 100,000 ms, accepted under the one-day default; a timestamp later than now
                    // gives a negative age, rejected as STALE unless the max age is 0 or less.
                    long ageMS = now - encounteredLM;
                    // a max age of zero or less accepts a playlist of any age
                    if (maxAgeMS <= 0 || ((ageMS >= 0) && (ageMS <= maxAgeMS))) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                        return result;
                    }
                    setStatus(PlaylistStatus.STALE);
                    return result;
                }
                return result;
            } catch (FileNotFoundException fnfex) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return result;
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    /**
     * Keeps the field and the persisted copy in step; each status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }
    /**
     * Based on the persisted value, so it reports the last status written, even if the service has
     * since stopped.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }
    /**
     * Used for failures and cancellations other than a LOAD that finished without a playlist; the
     * STATUS extra tells receivers which case, and filename and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.ERROR");
        intentError.addCategory("android.intent.category.DEFAULT");
        intentError.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intentError.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intentError.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intentError);
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent intentSaved = new Intent();
        intentSaved.setAction("com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intentSaved.addCategory("android.intent.category.DEFAULT");
        intentSaved.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intentSaved);
    }
    /**
     * Sets SAVING before writing so onDestroy leaves the loader running; the loader field is
     * replaced by one wrapping the given playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        Playlist playlist2Save = playlist;
        if (playlist2Save == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError( filename,null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new PlaylistLoader(playlist2Save);
        if (loader == null) {
            return;
        }
        try {
            // SAVED and the PLAYLIST_SAVED broadcast follow only when save returns without an
            // IOException.
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError( filename,null);
        }
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Lets other components set the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    /**
     * Like isExpanding, this reads the persisted status rather than any instance's field.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);

        return currentStatus == PlaylistStatus.LOADING
                || currentStatus == PlaylistStatus.EXPANDING;
    }
}
