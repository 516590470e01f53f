/*
 * A background IntentService that loads, expands and saves a playlist, handling one queued request
 * at a time on its worker thread and keeping the result in a static field shared across the
 * process. onHandleIntent dispatches on the action. LOAD reads a file through a PlaylistLoader and
 * checks its age. EXPAND rebuilds the current playlist with tracks from string-array resources and
 * can save it afterwards. SAVE writes the current playlist to a file. Every step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll it through the static helpers, and outcomes are reported as local broadcasts. CANCEL is
 * acted on in onStartCommand on the main thread, before it is queued.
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

public class Audio409638_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile; each load and each save replaces it with a new loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set true by a CANCEL request; LOAD checks it after loading and EXPAND checks it before
     * building.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast
     * report this field, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Static so the playlist outlives the service instance, which IntentService stops once its
     * queue is empty; LOAD and EXPAND replace it only on success, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;


    /**
     * A max age of 0 turns off the staleness check in loadPlaylist (it requires maxAgeMillis > 0),
     * so a file of any age is accepted, whereas an intent without the extra gets the one-day
     * default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.action.LOAD", null, context, Audio409638_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
        return intent;
    }

    /**
     * The action and broadcast names in this class begin with this prefix; the extra keys use a
     * different prefix and do not.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the value that writeStatus stores under "STATUS" and falls back to UNKNOWN when the
     * key is absent; a stored string that is not an enum constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains("STATUS")) {
                status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * This helper and the two below read the persisted status, not the instance field, so any
     * component can query them without a live service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean b = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            b = true;
        }
        return b;
    }

    static boolean isExpanding(ContextWrapper context) {
        boolean b = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            b = true;
        }
        return b;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean b = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            b = true;
        }
        return b;
    }

    /**
     * Keeps the field and the preference in step; writeStatus uses commit, so the new status is on
     * disk before this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    public Audio409638_PlaylistManager() {
        super("Audio409638_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast from this service goes through this manager, so it reaches only
        // receivers registered in the same app process.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Do not cancel while saving.
        if (status != PlaylistStatus.SAVING) {
            // The loader is cancelled by writing its state field directly.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Unlike the loader, the expander is cancelled whatever the status, even during an EXPAND
        // that was going to save.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may deliver a null intent when the system restarts the service, so that
        // case does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written before the filename is validated, so a poller can briefly see
                // LOADING even for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename fails immediately; for null, the error broadcast
                // carries no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist sets the FRESH, STALE, NOT_FOUND or ERROR_LOADING status itself;
                // this method only routes the outcome.
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation wins over a loaded playlist, which then is not stored. The expander
                // check also catches an expander left cancelled by an earlier EXPAND, which makes
                // this LOAD report cancellation too.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent playlistLoaded = new Intent();
                        playlistLoaded.setAction("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored just before the broadcast so receivers can fetch it right away
                        // through getCurrentPlaylist.
                        currentPlaylist = playlist;
                        playlistLoaded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                        playlistLoaded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcastManager.sendBroadcast(playlistLoaded);
                    }
                } else {
                    // A null playlist without cancellation reports whatever status loadPlaylist
                    // left: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader
                    // reported failure without throwing.
                    Intent playlistNotLoaded = new Intent();
                    playlistNotLoaded.setAction("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoaded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                    playlistNotLoaded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(playlistNotLoaded);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // The current playlist is read once, so a later setCurrentPlaylist from another
                // thread does not change which playlist this request expands.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlistToExpand.id;
                // Each id defaults to 0 when absent. The caller must supply all four, because
                // getStringArray throws Resources.NotFoundException for an id that does not
                // resolve, and nothing here catches it.
                int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                int extraFilesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                boolean saveAfterExpanding = false;
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // A null filename passes this test because "".equals(null) is false; if saving is
                // requested, savePlaylist then rejects the null name with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveAfterExpanding);
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                } else {
                        if (playlistToExpand != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The new expander takes the current playlist's id and title, and
                                // its link and activity class name are copied over so the built
                                // playlist keeps them.
                                expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] extraFiles = resources.getStringArray(extraFilesResId);
                                    expander.link = playlistToExpand.link;
                                    expander.activityClassName = playlistToExpand.activityClassName;
                                    playlist = expander.addTracks(files, titles, descriptions, extraFiles).build();
                                }
                            }
                        }
                }
                // A CANCEL can reach the expander from the main thread while build runs, so
                // cancellation is checked again afterwards.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is told about the playlist as it was before expansion, and this
                    // happens before currentPlaylist is replaced.
                    AudioService.onPlaylistExpanded(playlistToExpand);

                    if (playlist != null) {
                        Intent playlistExpanded = new Intent();
                        playlistExpanded.setAction("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

                        currentPlaylist = playlist;
                        playlistExpanded.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcastManager.sendBroadcast(playlistExpanded);
                    }

                    // Saving runs on the same worker thread, so the persisted status moves from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // With no current playlist, savePlaylist sets ERROR_SAVING and broadcasts an
                // error.
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Creates a fresh loader and keeps it in the field so a CANCEL or onDestroy can reach it.
     * Returns null for any outcome other than FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.load(Audio409638_PlaylistManager.this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // The age is measured from the time taken before the load started. Example:
                    // with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now, age
                    // exceeds the limit, so the status becomes STALE and null is returned.
                    long age = now - loader.timestamp;
                    // A negative age, meaning a timestamp in the future, also counts as stale;
                    // with maxAgeMillis of 0 or less the check is skipped entirely.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // Ignore the old playlist
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService is notified here, before the caller checks for
                        // cancellation.
                        playlist = loader.getPlaylist(Audio409638_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This clause must stay before IOException, because FileNotFoundException is a
                // subclass of it and would otherwise never be reached.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * FILENAME and PLAYLIST_ID are added only when non-null, so receivers must treat both as
     * optional; STATUS is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            error.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            error.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(error);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // An empty filename counts as missing, the same as null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The new loader is stored in the field, and the SAVING status set just before it
            // makes onDestroy leave it alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(Audio409638_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent saved = new Intent();
        saved.setAction("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.broadcast.PLAYLIST_SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(saved);
    }

    /**
     * The only caller, setStatus, always passes "STATUS", the key that readStatus looks for.
     */
    private void writeStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL reach the request
     * currently in onHandleIntent instead of waiting behind it. The CANCEL intent is still passed
     * to super and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409638.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
