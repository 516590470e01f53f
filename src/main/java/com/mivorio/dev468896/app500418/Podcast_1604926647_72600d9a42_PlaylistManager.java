/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, which is always the shared prefix plus "action.LOAD",
 * "action.EXPAND" or "action.SAVE". A CANCEL intent is intercepted earlier in onStartCommand on
 * the main thread, so it can flag and cancel work already running. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so static helpers can query
 * progress without a service instance. Results go out as local broadcasts, and the static shared
 * playlist carries the loaded or expanded playlist between the broadcast receivers and later
 * EXPAND or SAVE requests.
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

public class Podcast_1604926647_72600d9a42_PlaylistManager extends IntentService {

    /**
     * Mirrors the last value written by setStatus; the broadcasts copy its name into their STATUS
     * extra, so it must be set before any broadcast is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * which is why these fields are volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Process-wide playlist: set just before the loaded and expanded broadcasts, and read by
     * EXPAND and SAVE as their input.
     */
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;

    public Podcast_1604926647_72600d9a42_PlaylistManager() {
        super(Podcast_1604926647_72600d9a42_PlaylistManager.class.getSimpleName());
    }

    /**
     * Every action and broadcast string is built by appending to this prefix, so senders and
     * receivers must use the same concatenation.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604926647_72600d9a42.PlaylistManager.";
    }

    /**
     * These checks read the persisted status rather than the field, so they give an answer even
     * when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise the stored enum name is
     * parsed back with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926647_72600d9a42.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text matches no PlaylistStatus
            // name.
            return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Passes a max age of 0, which loadPlaylist treats as no age limit, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Podcast_1604926647_72600d9a42_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Don't cancel the loader while saving
        if (status != PlaylistStatus.SAVING) {
            // The CANCELLED state is set directly on the loader and is checked again by
            // onHandleIntent after load returns.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the current status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if (i != null) {
            // Runs on the main thread before the intent is queued; the flag and the direct cancels
            // let a request already in progress see the cancel when its post-work checks run.
            if ((getActionPrefix() + "action.CANCEL").equals(i.getAction())) {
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
        // The CANCEL intent is still handed to super and queued; it later reaches onHandleIntent,
        // where it matches no action branch.
        return super.onStartCommand(i, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            final String action = workIntent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = workIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // When the extra is missing the limit is 86400000 ms, that is 24 hours.
                final long maxAge = workIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist = null;

                // An empty or null filename stops at once with ERROR_LOADING and an error
                // broadcast carrying no playlist id.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAge);
                // Checked after loading, so a cancel that arrived mid-load overrides a successful
                // result and only CANCELLED_LOADING is reported.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result covers stale, not-found and read errors; the not-loaded broadcast
                // carries the status that loadPlaylist set, so receivers can tell these apart.
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }

            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                Playlist outputPlaylist = null;
                Resources res;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured up front so every later error broadcast can name the playlist.
                final String playlistId = playlist.id;
                final int filesResId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = workIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = workIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty-string test; savePlaylist then rejects it and
                // reports ERROR_SAVING.
                final boolean saveAfterExpansion = !"".equals(filename)
                        && workIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                // A cancel received before expansion starts stops here with CANCELLED_EXPANDING.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if ((res = getResources()) != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander == null) {
                        outputPlaylist = null;
                    } else {
                        files = res.getStringArray(filesResId);
                        titles = res.getStringArray(titlesResId);
                        descriptions = res.getStringArray(descriptionsResId);
                        trackTypes = res.getStringArray(trackTypesResId);
                        expander.author = playlist.author;
                        expander.imageUrl = playlist.imageUrl;
                        expander.description = playlist.description;
                        expander.link = playlist.link;
                        expander.activityClassName = playlist.activityClassName;
                        outputPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }

                // The cancel check comes before the success check, so an expander cancelled during
                // addTracks reports CANCELLED_EXPANDING even if build produced a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (outputPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // broadcastPlaylistExpanded swaps the shared playlist to the expanded output
                // before sending, so a later SAVE request saves the expanded version.
                if (outputPlaylist != null) {
                    broadcastPlaylistExpanded(outputPlaylist);
                }

                // Saving moves the status on to SAVING and then SAVED or ERROR_SAVING, so EXPANDED
                // is only the stored status until the save begins.
                if (saveAfterExpansion)
                {
                    savePlaylist(outputPlaylist, filename);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                String filename = null;
                filename = workIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");

                // Saves whatever playlist is shared at this moment; a null shared playlist or
                // missing filename ends in ERROR_SAVING.
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Writes the playlist to the named file and broadcasts either PLAYLIST_SAVED or an error
     * carrying the filename; errorSaving stays true unless save returns without throwing.
     */
    private void savePlaylist(final Playlist playlist, String filename) {
        boolean errorSaving = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so onDestroy, seeing status SAVING, leaves this loader
            // running instead of cancelling it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                errorSaving = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (errorSaving) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the playlist only when the load is neither cancelled nor failed and its timestamp is
     * within maxAge; in every other case it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the file is read, so age is measured against the time the load
                // started.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // With now 10000, timestamp 4000 and maxAge 5000, age is 6000 and the result
                    // is STALE with a null playlist; a timestamp later than now gives a negative
                    // age, which is also stale unless maxAge is 0 or less.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is told apart from other read errors so receivers can react to
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Field first, then preferences, so in-process broadcasts and out-of-process readers see the
     * same value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        storeStatus("STATUS", newStatus);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926647_72600d9a42.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus called right after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending so receivers can fetch the playlist with getCurrentPlaylist.
            setCurrentPlaylist(playlist);
            i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
            i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }

    /**
     * Carries the current status so receivers learn why no playlist arrived, for example STALE or
     * NOT_FOUND.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent i = new Intent();
        i.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending so receivers of the expanded broadcast can fetch the playlist
            // with getCurrentPlaylist.
            setCurrentPlaylist(playlist);
            i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Shared by every failure path; callers set the error status first because its name is copied
     * into the STATUS extra, and filename or playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(getActionPrefix() + "broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }
}
