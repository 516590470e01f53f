/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome is reported as a local broadcast, and progress is kept as a PlaylistStatus held in
 * a field and written to shared preferences, so other components can poll it through readStatus.
 * LOAD reads a file through Playlist.PlaylistLoader and rejects it as STALE when it is older than
 * the requested maximum age. EXPAND builds a new playlist with the current one's id, title and
 * settings plus tracks from four string-array resources, and can save it afterwards; SAVE writes
 * the current playlist. Successful loads and expansions replace the static current playlist that
 * EXPAND and SAVE read from, while CANCEL is acted on in onStartCommand on the main thread.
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

public class Audio409698_PlaylistManager extends IntentService {
    /**
     * Used both as the shared preferences file name and, with a trailing dot, as the prefix
     * returned by getActionPrefix.
     */
    static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Audio409698.PlaylistManager";

    private LocalBroadcastManager broadcaster;
    /**
     * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast
     * read it, so a status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written from onStartCommand on the main thread and read on the worker, hence volatile;
     * nothing here resets it, so once set every later LOAD and EXPAND on this instance ends as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Shared by loading and saving: savePlaylist replaces it with a loader that wraps the playlist
     * to write, which is why onDestroy leaves it alone while SAVING.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;

    public Audio409698_PlaylistManager() {
        super("Audio409698_PlaylistManager");
    }

    /**
     * Static, so it outlives any one service instance; it changes only through setCurrentPlaylist.
     */
    private static Playlist sCurrentPlaylist;


    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A maximum age of 0 turns off the staleness check in loadPlaylist, because that check runs
     * only when maxAge > 0, so any file found is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.LOAD", null,
                context, Audio409698_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    @Override
    public void onDestroy() {
        // don't cancel the task if we're still saving
        if (status != PlaylistStatus.SAVING) {
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
            // defaults to one day
            final long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);
            // A null filename is sent as-is, so the error broadcast then carries no FILENAME
            // extra.
            if (filename == null || ("".equals(filename))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // loadPlaylist sets its own status (STALE, FRESH, NOT_FOUND or ERROR_LOADING) and
            // returns null unless it has a usable playlist.
            Playlist playlist = loadPlaylist(filename, maxAge);

            // Checked after loading, so a cancel that arrives mid-load overrides even a successful
            // result; by then loadPlaylist has already notified AudioService of a successful load.
            if (cancelled || ((loadTask != null) && loadTask.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                // notify anyone listening that the playlist is loaded
                broadcastLoaded(filename, playlist);

            } else {
                // broadcast that the playlist was not loaded
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The status name lets listeners tell STALE from NOT_FOUND or ERROR_LOADING.
                broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                broadcaster.sendBroadcast(broadcast);
            }
            return;
        }

        if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND builds on the current playlist; without one it fails at once with
            // ERROR_EXPANDING.
            Playlist current = getCurrentPlaylist();
            String currentPlaylistId = null;
            if (current != null) {
                currentPlaylistId = current.id;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Each id defaults to 0 when the extra is absent, and Resources.getStringArray throws
            // NotFoundException for an id that does not exist, so callers must supply all four.
            final int filesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int typesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
            final boolean saveAfterExpanding;
            // Saving happens only when the flag is set and the filename is not empty; a null
            // filename passes this test, and savePlaylist then reports ERROR_SAVING.
            saveAfterExpanding = !"".equals(filename)
                    && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist playlist;

            playlist = null;
            // Checked before any resources are read, so a cancel that is already pending skips the
            // whole expansion.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, current.id);
                return;
            } else if (current != null) {
                Resources resources = this.getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(current.id, current.title);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesId);
                        String[] titles = resources.getStringArray(titlesId);
                        String[] descriptions = resources.getStringArray(descriptionsId);
                        String[] trackTypes = resources.getStringArray(typesId);

                        // copy the current list's settings to the expander
                        expander.author = current.author;
                        expander.description = current.description;
                        expander.imageUrl = current.imageUrl;
                        expander.link = current.link;
                        expander.activityClassName = current.activityClassName;

                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel that lands during addTracks or build wins over whatever playlist was
            // produced.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the previous current playlist, because broadcastExpanded
                // only replaces it with the expanded one afterwards.
                AudioService.onPlaylistExpanded(current);

                // notify anyone listening that the playlist is expanded
                broadcastExpanded(playlist);

                // if the expand auto-save flag is set then need to save the expanded
                // playlist to disk.
                if (saveAfterExpanding) {
                    // Runs after the EXPANDED broadcast, so listeners hear about the expansion
                    // before SAVING and then SAVED or ERROR_SAVING.
                    savePlaylist(playlist, filename);
                }

            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, currentPlaylistId);
            }
            return;
        }

        if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
            // Saves whatever is current when the intent is handled; a null current playlist ends
            // as ERROR_SAVING.
            Playlist playlist = getCurrentPlaylist();
            savePlaylist(playlist, filename);
            return;
        }

        if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.CANCEL".equals(action)) {
            // cancelling is handled in onStartCommand
            return;
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored; otherwise it maps the stored enum name back to
     * a PlaylistStatus, which lets callers without a service reference see the last state.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((settings != null) && (settings.contains(PREFKEY_STATUS))) {
            String lastStatus = settings.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(lastStatus);
        }
        return status;
    }

    /**
     * The three predicates below each read the persisted status afresh, so they reflect the most
     * recent setStatus, even from another instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }
    static void setCurrentPlaylist(Playlist newPlaylist) {
        sCurrentPlaylist = newPlaylist;
    }

    private static final String PREFKEY_STATUS = "STATUS";

    /**
     * The field is updated first and then persisted; commit writes synchronously, so the stored
     * value is in place before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatusPref(PREFKEY_STATUS, newStatus);
    }

    private void saveStatusPref(String key, PlaylistStatus value) {
        // save last status so other parts of the app can read it
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the file is fresh
     * enough; a failed or cancelled load returns null without changing the status.
     */
    private Playlist loadPlaylist(final String filename, long maxAge) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask == null) {
            return null;
        }

        try {
            // Taken before the load, so the file's age is measured from the start of this call.
            long now = System.currentTimeMillis();
            loadTask.load(this, filename);
            if (!loadTask.isCancelled() && !loadTask.isFailed()) {
                final long fileAge = now - loadTask.timestamp;
                if (maxAge > 0) {
                    // A timestamp in the future gives a negative age and is also treated as stale;
                    // for example maxAge 86400000 and a file written 90000000 ms ago gives STALE.
                    if ((fileAge < 0) || (fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                }
                playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    private void savePlaylist(Playlist playlist, final String filename) {
        // Rejects the request before touching loadTask, so a running loader is not replaced on bad
        // input.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replacing loadTask with a writer is what makes onDestroy skip cancelling it while the
        // status is SAVING.
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask == null) {
            return;
        }
        try {
            loadTask.save(this, filename);
            // SAVED is reported only when save returns normally; an IOException falls through to
            // ERROR_SAVING below.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            // Set before the broadcast is sent, so a receiver that calls getCurrentPlaylist sees
            // the new playlist.
            setCurrentPlaylist(playlist);

            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            setCurrentPlaylist(playlist);

            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * The second parameter is a playlist id, not a Playlist; each optional extra is added only
     * when it is non-null.
     */
    private void broadcastError(String filename, String playlist) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist != null) {
            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass call is what queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
