/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the resulting playlist in a static field that the rest of the process can read. Each
 * step records a PlaylistStatus in a volatile field and in a private preferences file, so other
 * components can query progress through readStatus and its helpers without binding to the service.
 * Results go out as local broadcasts for loaded, not loaded, expanded, saved or error, carrying
 * the status name and the filename or playlist id where known. EXPAND and SAVE work on
 * currentPlaylist, so a successful LOAD or a call to setCurrentPlaylist must come first; otherwise
 * they report ERROR_EXPANDING or ERROR_SAVING. A CANCEL intent is acted on in onStartCommand,
 * before it reaches the queue.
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
 * An {@link IntentService} subclass for handling multiple asynchronous requests for working
 * with playlists
 */
public class Audio409671_PlaylistManager extends IntentService {

    // The current Playlist
    private static Playlist currentPlaylist = null;

    // Status of the PlaylistManager. Persisted using a separate preferences file.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loader of the latest load or save, kept in a field so onStartCommand and onDestroy, which
     * run on the main thread, can mark it cancelled while the worker thread is using it; volatile
     * makes the worker's assignment visible there.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Expander of the latest EXPAND request, shared with the main thread for cancellation in the
     * same way as the loader.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a CANCEL intent and never cleared in this class, so any LOAD or EXPAND this instance
     * handles afterwards reports cancellation.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audio409671_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio409671_PlaylistManager");
    }

    /** Generates and returns a new Intent to load a playlist of a given filename. */
    static Intent createLoadIntent(Context contextWrapper, String filename) {
        Intent result = new Intent(
                "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.LOAD",
                null, contextWrapper, Audio409671_PlaylistManager.class);

        result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);

        // A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
        // however old it is; without this extra, onHandleIntent would fall back to 86400000 ms,
        // which is one day.
        result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);

        return result;
    }

    // Loads a playlist with the passed filename and max age (in milliseconds).
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // A new loader for each call replaces the earlier one in the field, so a cancel from the
        // main thread reaches the work in progress.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not add to
                // the computed age.
                long currentMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed loader leaves the status at LOADING and the method returns
                // null; onHandleIntent then reports the cancellation or sends PLAYLIST_NOT_LOADED.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long loaderMillis = loader.timestamp;
                    long ageMillis = currentMillis - loaderMillis;
                    // With maxAgeMillis 86400000 and a file stamped 90000000 ms ago, the age is
                    // over the limit, so the status becomes STALE and null is returned. A stamp in
                    // the future gives a negative age and is also stale. A max age of 0 or less
                    // skips the check.
                    if (maxAgeMillis > 0 &&
                            (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before onHandleIntent sends its
                        // PLAYLIST_LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must stay ahead of the IOException one because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field and the preferences are kept in step; broadcastError reads the field, and
        // other components read the preferences.
        status = newStatus;
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sp = getSharedPreferences(
                "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so a readStatus made right after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /** Reads the current status held in shared preferences. */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Gives UNKNOWN when no status has ever been stored.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(
                "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            String str =
                    sp.getString("STATUS",
                            PlaylistStatus.UNKNOWN.name());
            // valueOf accepts only an exact constant name; putStatus always stores a constant's
            // name().
            result = PlaylistStatus.valueOf(str);
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * These helpers read the persisted status, not the instance field, so callers need only a
     * context and no reference to a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /** Saves the passed Playlist to the given file and broadcasts the result. */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips straight to ERROR_SAVING and
        // an error broadcast that carries the filename when it is not null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is built around the playlist to be written and replaces the field;
            // onDestroy does not cancel it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps the error status and broadcast below for invalid input or
                // an IOException.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /** Gets the local broadcast manager when this service is created. */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, and it is set here before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called before the service is destroyed, this method cancels a pending or running
     * loader or expander before carrying out the rest of its clean up.
     */
    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled through its state field, except during a
        // save.
        if ((status != PlaylistStatus.SAVING) &&
                (loader != null) && (loader.isPending() || loader.isRunning())) {
            // saving cannot be cancelled
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Started by Intents containing the LOAD, EXPAND or SAVE action.
     * For LOAD, the intent extras also contain the filename of the playlist to be loaded
     * and the max number of milliseconds before the playlist should be reloaded from disk.
     * For EXPAND, the intent extras also contain resource ids that represent
     * a string array for each playlist item describing a filename of the file to be loaded,
     * the title of the track, an optional description for the track and the type of the track.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding is true for the whole time the
                // file is being read.
                setStatus(PlaylistStatus.LOADING);

                final String filename =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms, which is one day, applies only when the extra is
                // absent; createLoadIntent always passes 0.
                final long maxAgeMillis = intent.getLongExtra(
                        "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading after a CANCEL arrived is dropped and currentPlaylist keeps its old
                    // value.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(
                                "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes only on a successful load, and it becomes the
                        // base for later EXPAND and SAVE requests.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                                filename);
                        loadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(
                                "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent here is NOT_FOUND, STALE, ERROR_LOADING, or still
                        // LOADING after a failed load, depending on why loadPlaylist returned
                        // null.
                        notLoadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS",
                                status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                                filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // A local snapshot of the static field, so the rest of this branch works on one
                // playlist even if the field is replaced meanwhile.
                Playlist oldPlaylist = currentPlaylist;

                if (oldPlaylist != null) {
                    String playlistId = oldPlaylist.id;
                    Playlist newPlaylist = null;
                    boolean savePlaylist = false;

                    // Each resource id is 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFilename = intent.getStringExtra(
                            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test, so a null name with the save flag
                    // still leads to savePlaylist, which then reports ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        boolean savePlaylistFile = intent.getBooleanExtra(
                                "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        if (savePlaylistFile) {
                            savePlaylist = true;
                        }
                    }
                    // A CANCEL already received stops the request before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the old playlist's id and title, and then
                            // copies its description, image URL, author and activity class name,
                            // so the built playlist keeps the old one's identity with the tracks
                            // from the four arrays added.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                String[] newFilesArray = resources.getStringArray(filesResId);
                                String[] newTitlesArray = resources.getStringArray(titlesResId);
                                String[] newDescriptionsArray = resources.getStringArray(descriptionsResId);
                                String[] newTrackTypesArray = resources.getStringArray(trackTypesResId);
                                expander.description = oldPlaylist.description;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                expander.author = oldPlaylist.author;
                                expander.activityClassName = oldPlaylist.activityClassName;
                                newPlaylist = expander.addTracks(newFilesArray, newTitlesArray,
                                        newDescriptionsArray, newTrackTypesArray).build();
                            }
                        }
                    }
                    // The expander may be cancelled from the main thread while addTracks runs, so
                    // the check comes after build and a cancelled result is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the old playlist before currentPlaylist is switched to
                        // the new one below.
                        AudioService.onPlaylistExpanded(oldPlaylist);
                        if (newPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            expandedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID",
                                    newPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners see the
                        // expansion before SAVING and then SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(newPlaylist, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists to expand, so the error carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE always writes the current playlist, under the filename given in the intent.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Cancels the current loader and expander, if any, for a CANCEL intent
     * and then stops this service before returning the super onStartCommand.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each intent arrives, so a CANCEL takes effect while the
        // worker is still busy. The CANCEL intent is then queued as usual, and onHandleIntent does
        // nothing with it.
        if ((intent != null)
                && "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.CANCEL"
                .equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf ends the service, and onDestroy then runs its own cancellation checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastSaved(String filename) {
        // Broadcast the fact that the playlist has been saved.
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast the status as a string and optionally the filename
     * and playlist id of the playlist being processed.
     */
    private void broadcastError(String filename, String playlistId) {
        // The status comes from the field, so callers call setStatus first; all the callers in
        // this class do so.
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The field is static and shared by every instance; it is null until a load succeeds or
     * setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     *  Returns the prefix of this service's actions.
     */
    public static String getActionPrefix() {
        // Every action and broadcast string in this class begins with this prefix, for example
        // prefix + "action.LOAD".
        return "com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.";
    }

    /**
     * Set the current playlist to nextPlaylist.
     */
    static void setCurrentPlaylist(Playlist nextPlaylist) {
        // Replaces the base playlist that later EXPAND and SAVE requests use, without changing the
        // stored status.
        currentPlaylist = nextPlaylist;
    }
}
