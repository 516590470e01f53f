/*
 * Runs playlist load, expand and save requests from intents and reports each outcome through
 * LocalBroadcastManager broadcasts that carry the filename, the playlist id or the status name.
 * onHandleIntent picks one of loadPlaylist, expandPlaylist or savePlaylist by action. Each step
 * goes through setStatus, which keeps the volatile field used by the broadcasts and the stored
 * value used by the static status helpers in step. Results meet in the static loadedPlaylist,
 * which is set only when a loaded or expanded broadcast is sent, so EXPAND and SAVE need an
 * earlier successful LOAD, EXPAND or setCurrentPlaylist. onCreate must run first because every
 * broadcast sender uses broadcastManager.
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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on a worker thread. CANCEL takes
 * effect in onStartCommand, so it can reach a task already running. Every status change is
 * persisted, so readStatus works without binding to the service.
 */
public class Podcast_1604925374_3fe4896ae4_PlaylistManager extends IntentService {
    /**
     * Serves as the SharedPreferences file name and as the prefix of every action and broadcast
     * name, which is why getActionPrefix is just this value plus a dot.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager";

    /**
     * These keys tag both incoming intents and outgoing broadcasts; in an EXPAND intent
     * KEY_FILENAME names the file that receives the expanded playlist, not a file to read.
     */
    private static final String KEY_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String KEY_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Used only as the preference key for the stored status; broadcasts carry the status under
     * KEY_STATUS2 instead.
     */
    private static final String KEY_STATUS = "STATUS";
    private static final String KEY_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String KEY_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String KEY_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String KEY_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String KEY_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String KEY_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String KEY_STATUS2 = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    private static final String ACTION_LOAD = PREFS_NAME + ".action.LOAD";
    private static final String ACTION_SAVE = PREFS_NAME + ".action.SAVE";
    private static final String ACTION_EXPAND = PREFS_NAME + ".action.EXPAND";
    private static final String ACTION_CANCEL = PREFS_NAME + ".action.CANCEL";

    /**
     * All are sent with CATEGORY_DEFAULT through LocalBroadcastManager, so only receivers
     * registered in this app's process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFS_NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_ERROR = PREFS_NAME + ".broadcast.ERROR";

    /**
     * Equals 86,400,000 ms, small enough that the int product does not overflow before it widens
     * to long. It is only the default for a LOAD intent that has no max-age extra;
     * createLoadIntent always supplies 0.
     */
    private static final long ONE_DAY = 1 * 24 * 60 * 60 * 1000;

    /**
     * Static, so it survives between intents and service instances. EXPAND and SAVE act on
     * whatever was last loaded, expanded or passed to setCurrentPlaylist.
     */
    static private Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark these objects
     * cancelled while the worker thread uses them. Each field keeps its object after the task
     * ends, until the next task replaces it.
     */
    private volatile com.mivorio.dev468896.app500418.Playlist.PlaylistLoader loader;
    private volatile com.mivorio.dev468896.app500418.Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent; it is read after a load finishes and before an expand starts.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every send method dereferences it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Error and not-loaded broadcasts copy this name, so a caller sets the status before it sends
     * them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast_1604925374_3fe4896ae4_PlaylistManager() {
        super("Podcast_1604925374_3fe4896ae4_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * without an age limit. If the service is already performing a task this
     * action will be queued.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(context, Podcast_1604925374_3fe4896ae4_PlaylistManager.class);

        intent.setAction(ACTION_LOAD);
        intent.putExtra(KEY_FILENAME, filename);
        // A zero age makes loadPlaylist skip the staleness test, which runs only for a positive
        // limit; an intent without this extra would get ONE_DAY instead.
        intent.putExtra(KEY_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Load a playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        // Stays null unless loading neither fails nor is cancelled and the data passes the age
        // test; a null return makes onHandleIntent send a not-loaded or cancelled broadcast.
        com.mivorio.dev468896.app500418.Playlist p = null;
        PlaylistStatus newStatus;

        // A fresh loader per request replaces the field so that a CANCEL arriving in
        // onStartCommand marks this loader and not an older one.
        loader = new com.mivorio.dev468896.app500418.Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load() so time spent reading the file does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    // loader was cancelled or failed and does not have a valid playlist
                    p = null;
                } else {
                    // Example: with a limit of 86,400,000 and a timestamp 90,000,000 ms before
                    // now, the age exceeds the limit, so the status becomes STALE and null is
                    // returned. A timestamp later than now gives a negative age and is also STALE,
                    // while a limit of zero or less accepts any age.
                    long ageInMillis = now - loader.timestamp;
                    if (maxAgeInMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeInMillis)) {
                        newStatus = PlaylistStatus.STALE;
                        p = null;
                        setStatus(newStatus);
                    } else {
                        // FRESH is stored before AudioService hears of the playlist; the shared
                        // loadedPlaylist is set later, in sendLoadedBroadcast.
                        p = loader.getPlaylist(this);
                        newStatus = PlaylistStatus.FRESH;
                        setStatus(newStatus);
                        AudioService.onPlaylistLoaded(p);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must precede the IOException catch, since FileNotFoundException is a
                // subclass and Java rejects a subclass catch placed after its superclass.
                newStatus = PlaylistStatus.NOT_FOUND;
                setStatus(newStatus);
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(newStatus);
            }
        }

        return p;
    }

    /**
     * Updates the field read by the broadcast senders and persists the same value. commit() writes
     * synchronously, so readStatus sees the value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }


    /**
     * Static so callers that only hold a Context can query progress. With no stored value it
     * returns UNKNOWN; a stored string matching no constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(KEY_STATUS)) {
            // The default applies only if the key disappears between contains() and getString().
            String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Receivers can match every action and broadcast of this class by this prefix.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist p) {
        // Replaced on the caller's thread; the worker reads the field when it handles an EXPAND or
        // SAVE intent.
        Podcast_1604925374_3fe4896ae4_PlaylistManager.loadedPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Stores the status under the given key in the shared preferences
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stores the enum name so readStatus can turn it back with valueOf.
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the stored status, so they answer from the last value written, which
        // can come from a task that has already ended.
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

    /**
     * Saves a playlist
     */
    private void savePlaylist(Playlist pl, String filename) {
        // Stays false unless save() returns normally, so a failed guard or an IOException both end
        // in ERROR_SAVING and an error broadcast.
        boolean saved = false;

        // Example: a SAVE intent without a filename extra gives null here, skips the save and
        // reports ERROR_SAVING with no filename in the broadcast.
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // While the status is SAVING, onDestroy leaves this loader uncancelled, so stopping
            // the service does not mark a save in progress as cancelled.
            loader = new com.mivorio.dev468896.app500418.Playlist.PlaylistLoader(pl);

            if (loader != null) {
                try {
                    // keeps the IOException handler valid whatever save() declares
                    if (false) {
                        throw (IOException) null;
                    }
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // SAVED is stored before the broadcast goes out, so a receiver that calls
                    // readStatus sees the final value.
                    sendSavedBroadcast(filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Sends a broadcast indicating the playlist was saved
     */
    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(KEY_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Expands the playlist with the tracks from the given string-array resources
     * and saves the result if requested.
     */
    private void expandPlaylist(com.mivorio.dev468896.app500418.Playlist pl, int filesResourceId, int titlesResourceId,
                                int descriptionsResourceId, int trackTypesResouceId, String saveIntoFilename, boolean saveExpandedPlaylist) {

        // Stays null when cancelled, when pl is null or when no Resources are available, which
        // leads to the error branch below.
        com.mivorio.dev468896.app500418.Playlist expandedPlaylist = null;

        // The flag is checked only before starting. Cancellation during addTracks() is detected
        // through expander.isCancelled() below.
        if (cancelled) {
            // An early cancel reports CANCELLED_EXPANDING and returns before any expander is
            // built.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, pl != null ? pl.id : null);
            return;
        } else if (pl != null) {
            Resources res = getResources();
            if (res != null) {
                // Stored in the field before addTracks runs so that CANCEL and onDestroy can reach
                // it during the long call.
                expander = new com.mivorio.dev468896.app500418.Playlist.PlaylistExpander(pl.id, pl.title);
                if (expander != null) {
                    // Each id must name a string-array resource, or getStringArray throws
                    // Resources.NotFoundException; onHandleIntent passes 0 for any missing extra.
                    String[] files = res.getStringArray(filesResourceId);
                    String[] titles = res.getStringArray(titlesResourceId);
                    String[] descriptions = res.getStringArray(descriptionsResourceId);
                    String[] trackTypes = res.getStringArray(trackTypesResouceId);

                    // The playlist's metadata is copied onto the expander so the built playlist
                    // keeps it alongside the new tracks.
                    expander.description = pl.description;
                    expander.imageUrl = pl.imageUrl;
                    expander.author = pl.author;
                    expander.link = pl.link;
                    expander.activityClassName = pl.activityClassName;

                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }

        // Cancellation outranks a built result: if the expander was cancelled during addTracks,
        // anything it returned is discarded.
        if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, pl != null ? pl.id : null);
        } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // AudioService receives the original playlist, while the broadcast and the shared
            // loadedPlaylist receive the expanded one.
            AudioService.onPlaylistExpanded(pl);
            if (expandedPlaylist != null) {
                sendExpandedBroadcast(expandedPlaylist);
            }
            // Saving happens after the expanded broadcast, so receivers hear EXPANDED before SAVED
            // or the save error, and the stored status moves on to SAVING and then SAVED or
            // ERROR_SAVING.
            if (saveExpandedPlaylist) {
                savePlaylist(expandedPlaylist, saveIntoFilename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, pl.id);
        }

    }

    /**
     * Sends a broadcast indicating the playlist was expanded
     */
    private void sendExpandedBroadcast(Playlist expandedPlaylist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Replacing the shared playlist here means a later SAVE intent writes the expanded
        // version.
        loadedPlaylist = expandedPlaylist;

        if (expandedPlaylist != null) {
            intent.putExtra(KEY_PLAYLIST_ID, expandedPlaylist.id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast indicating an error, with the current status
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Takes the name from the status field, so it reports whatever setStatus last stored.
        intent.putExtra(KEY_STATUS2, status.name());
        if (filename != null) {
            intent.putExtra(KEY_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(KEY_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast indicating the playlist was loaded
     */
    private void sendLoadedBroadcast(String filename, Playlist loadedPlaylist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The parameter hides the static field, hence the class-qualified name. A load that ends
        // stale, missing, failed or cancelled never reaches here, so the previous shared playlist
        // stays in place.
        Podcast_1604925374_3fe4896ae4_PlaylistManager.loadedPlaylist = loadedPlaylist;

        intent.putExtra(KEY_FILENAME, filename);
        if (loadedPlaylist != null) {
            intent.putExtra(KEY_PLAYLIST_ID, loadedPlaylist.id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast indicating the playlist was not loaded
     */
    private void sendNotLoadedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the loader reports failure
        // without throwing.
        intent.putExtra(KEY_STATUS2, status.name());
        intent.putExtra(KEY_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before any intent reaches onStartCommand or onHandleIntent, so the senders always
        // find a manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only outside a save, while a running expander is cancelled in
        // every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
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
            if (ACTION_LOAD.equals(action)) {
                // Each branch stores its in-progress status first, so readStatus reports the task
                // while it runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(KEY_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(KEY_MAX_AGE_MILLISECS, ONE_DAY);

                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after load() returns: any of the three flags discards a loaded
                    // playlist and reports CANCELLED_LOADING. An expander left from an earlier
                    // cancelled EXPAND in this instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (loadedPlaylist != null) {
                        sendLoadedBroadcast(filename, loadedPlaylist);
                    } else {
                        sendNotLoadedBroadcast(filename);
                    }

                } else {
                    // A missing or empty filename is reported as ERROR_LOADING without touching
                    // the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands the shared playlist, so a LOAD or setCurrentPlaylist must come first.
                // Otherwise the error broadcast carries neither filename nor id.
                Playlist playlist = loadedPlaylist;

                if (playlist != null) {
                    // Missing resource-id extras default to 0 and reach getStringArray unchanged.
                    final int filesResourceId = intent.getIntExtra(KEY_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(KEY_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(KEY_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(KEY_TRACK_TYPES_RES_ID, 0);
                    final String saveExpandedIntoFilename = intent.getStringExtra(KEY_FILENAME);
                    // Saving needs the flag and a filename other than the empty string. Example:
                    // the flag set with no filename extra gives null, which passes this test, so
                    // the expansion succeeds and savePlaylist then reports ERROR_SAVING.
                    final boolean saveExpandedPlaylist = !"".equals(saveExpandedIntoFilename) && intent.getBooleanExtra(KEY_SAVE_AFTER_EXPANDING, false);

                    expandPlaylist(playlist, filesResourceId, titlesResourceId, descriptionsResourceId, trackTypesResourceId, saveExpandedIntoFilename, saveExpandedPlaylist);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(KEY_FILENAME);
                // Writes whatever playlist is currently shared; null leads to ERROR_SAVING.
                Playlist pl = loadedPlaylist;

                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread as each intent arrives, before it is queued,
            // so CANCEL can reach the loader or expander the worker is using right now.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service makes onDestroy run, which cancels the loader and expander
                // again through their state checks.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it when
        // it comes up.
        return super.onStartCommand(intent, flags, startId);
    }

}
