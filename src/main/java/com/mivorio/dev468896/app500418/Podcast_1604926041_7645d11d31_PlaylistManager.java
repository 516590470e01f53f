/*
 * Loads, expands and saves a single playlist on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. Each step goes through
 * updateStatus, which sets a volatile field and also writes the status to private shared
 * preferences, so the static readStatus helpers can report progress to other components without a
 * service instance. The working playlist lives in a static field: LOAD and EXPAND replace it,
 * while EXPAND and SAVE read it, so a load or setCurrentPlaylist must come before either of them.
 * Cancel intents are acted on in onStartCommand on the main thread, which flags the active loader
 * and expander while the worker thread is still busy.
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

public class Podcast_1604926041_7645d11d31_PlaylistManager
extends IntentService {
    /**
     * All four actions start with the text returned by getActionPrefix, and dispatch compares them
     * with equals, so an intent with any other action is ignored.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.action.SAVE";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Static, so the playlist outlives each short-lived service instance and is shared with
     * callers through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * The loader and expander are volatile because onStartCommand and onDestroy run on the main
     * thread and cancel them while onHandleIntent is using them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only onStartCommand sets this, always to true, and nothing in this class clears it, so once
     * a cancel arrives every later LOAD or EXPAND on the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Holds the same value as the persisted status, and broadcasts read it for EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast_1604926041_7645d11d31_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Podcast_1604926041_7645d11d31_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without this
     * extra gets the one-day default of 86400000 ms instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926041_7645d11d31_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable or stale, or when the loader reports that
     * it was cancelled or failed. In the first three cases a matching status is recorded. If the
     * loader reports cancelled or failed without throwing, the status stays as the caller left it.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            PlaylistStatus failure;
            try {
                // The time is taken before loading starts, so the time spent reading the file does
                // not count toward the file's age.
                long currentTime = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    // Example: with maxAgeMillis 86400000 and a file timestamp 90000000 ms before
                    // currentTime, the age of 90000000 is over the limit, so the result is STALE
                    // and null. With maxAgeMillis 0 the file is always accepted.
                    long ageMillis = currentTime - this.loader.timestamp;
                    // A positive maximum age rejects files that are older or dated in the future
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        this.updateStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.getPlaylist(this);
                    this.updateStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist before onHandleIntent stores it in
                    // currentPlaylist and sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException fileNotFoundException) {
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            // This is reached only after one of the two catch blocks has chosen a failure status.
            this.updateStatus(failure);
        }
        return playlist;
    }

    /**
     * Reads the same preferences file and key that persistStatus writes, and returns UNKNOWN when
     * the key is absent. Enum valueOf throws IllegalArgumentException if the stored string is not
     * a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus retStatus = playlistStatus;
        if (sharedPreferences != null) {
            retStatus = playlistStatus;
            if (sharedPreferences.contains("STATUS")) {
                retStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return retStatus;
    }

    /**
     * This text also begins every broadcast action this service sends, such as the broadcast.ERROR
     * and broadcast.PLAYLIST_SAVED actions, so receivers can build the full action strings from
     * it.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty file name, or an IOException all end in ERROR_SAVING plus
     * an error broadcast. Only a save that completes sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.updateStatus(PlaylistStatus.SAVING);
            // This replaces the field that onDestroy inspects, but onDestroy leaves the loader
            // alone while the status is SAVING, so closing the service does not flag a save in
            // progress.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                this.updateStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                return;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        this.updateStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Every status change passes through here, which keeps the in-memory and persisted values in
     * step.
     */
    private void updateStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.persistStatus("STATUS", playlistStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcaster.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit blocks until the value is written, which is acceptable here because
                // callers run on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * The current status goes into every error broadcast, so one receiver can tell which stage
     * failed. The file name and playlist id are added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This and the two checks below read the persisted status rather than the instance field, so
     * any ContextWrapper can call them without a running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        if (readStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        if (playlistStatus != PlaylistStatus.LOADING && playlistStatus != PlaylistStatus.EXPANDING) {
            return false;
        }
        return true;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        if (playlistStatus != PlaylistStatus.SAVING && playlistStatus != PlaylistStatus.EXPANDING) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcast methods use this field. It is always set before any intent is handled,
        // because onCreate runs before onStartCommand and onHandleIntent.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only if it is pending or running and no save is under way. The
        // expander is cancelled whenever it is pending or running.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is saved before the file name is checked, so isLoadingOrExpanding
                // reports true for the whole request, including its failure path.
                this.updateStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 86400000 ms, which is 24 hours.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    this.updateStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                // Cancellation is checked even after a successful load, so a cancel that arrives
                // late still throws away the loaded playlist. An expander cancelled earlier on
                // this same instance also aborts the load.
                if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                    this.updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                // The status set by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING, or the
                // earlier status if the loader failed without throwing) is sent so receivers can
                // tell these cases apart.
                if (playlist == null) {
                    intent = new Intent();
                    intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra(EXTRA_STATUS, this.status.name());
                    intent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcaster.sendBroadcast(intent);
                    return;
                }
                intent = new Intent();
                intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_LOADED");
                intent.addCategory("android.intent.category.DEFAULT");
                // currentPlaylist changes only when the load succeeds. Failed or cancelled loads
                // keep the previous playlist.
                currentPlaylist = playlist;
                intent.putExtra(EXTRA_FILENAME, fileName);
                intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                this.broadcaster.sendBroadcast(intent);
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                this.updateStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the stored playlist, so a LOAD or setCurrentPlaylist must
                // come first. Otherwise the result is ERROR_EXPANDING.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand == null) {
                    this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                String playlistId = playlistToExpand.id;
                // A missing resource extra gives 0. getStringArray throws
                // Resources.NotFoundException for an id that does not exist, and nothing here
                // catches it.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes this test, because "".equals(null) is false. In that
                // case savePlaylist later records ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expanded = null;
                // This early check catches a cancel that arrived before expansion began. A cancel
                // that arrives during addTracks is caught by the expander check below.
                if (this.cancelled) {
                    this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistToExpand.id);
                    return;
                } else if (playlistToExpand != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // The expander keeps the id and title, and the remaining settings are
                        // copied below. This way the expanded playlist keeps its modes.
                        this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.title = playlistToExpand.title;
                            playlistExpander.link = playlistToExpand.link;
                            playlistExpander.shuffleMode = playlistToExpand.shuffleMode;
                            playlistExpander.repeatMode = playlistToExpand.repeatMode;
                            playlistExpander.activityClassName = playlistToExpand.activityClassName;
                            // The four arrays are handed to addTracks side by side, so each index
                            // is expected to describe one track.
                            expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // onStartCommand can cancel the expander from the main thread while addTracks
                // runs, so this check comes before expanded is used.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expanded == null) {
                    this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                this.updateStatus(PlaylistStatus.EXPANDED);
                // AudioService is passed the playlist as it was before expansion. currentPlaylist
                // is switched to the expanded result just below.
                AudioService.onPlaylistExpanded(playlistToExpand);
                intent = new Intent();
                intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926041_7645d11d31.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intent.addCategory("android.intent.category.DEFAULT");
                currentPlaylist = expanded;
                intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                this.broadcaster.sendBroadcast(intent);
                // The save runs only after PLAYLIST_EXPANDED has gone out, so a save failure shows
                // up as a separate ERROR broadcast after the expanded one.
                if (saveAfterExpanding) {
                    this.savePlaylist(expanded, fileName);
                }
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself, and for a null playlist or missing name
                // it reports ERROR_SAVING.
                this.updateStatus(PlaylistStatus.SAVING);
                this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            }
            if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests act immediately instead of waiting behind queued work
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf without a start id stops the service straight away, so onDestroy also runs
            // its own cancellation checks.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
