/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * recording each step's status both in a volatile field and in private SharedPreferences so other
 * components can query it through readStatus and its helpers. A LOAD intent reads a file through a
 * PlaylistLoader, checks its age, stores the result in the static currentPlaylist and announces it
 * with a local broadcast. EXPAND builds a new playlist from currentPlaylist plus four string-array
 * resources and can chain into a save, while SAVE writes out whatever currentPlaylist holds.
 * CANCEL is caught in onStartCommand on the main thread, which flags the running loader or
 * expander and stops the service. Outcomes and failures go out as LocalBroadcastManager intents
 * carrying the status name.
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
public class Audio409621_PlaylistManager extends IntentService {
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class clears it, so only a new service instance starts with it false.
     */
    private volatile boolean cancelled;
    /**
     * Hold the job in flight so CANCEL and onDestroy can mark it from the main thread while the
     * worker thread runs it; save also reuses the loader field.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Static, so it outlives the service instance and is shared with callers of getCurrentPlaylist
     * and setCurrentPlaylist; EXPAND and SAVE read it, and a successful LOAD or EXPAND replaces
     * it.
     */
    private static Playlist currentPlaylist;

    /**
     * Set in onCreate, which runs before any intent reaches onHandleIntent; every broadcast in
     * this class stays inside the app process through it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audio409621_PlaylistManager() {
        super("Audio409621_PlaylistManager");
    }

    /**
     * Matches the start of every action and broadcast string in this class, but not the extra
     * keys, which lack the Audio409621 segment.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.";
    }

    /**
     * The max age is written as 0, so the 24-hour default in onHandleIntent never applies and load
     * skips its staleness test, accepting any stored timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.action.LOAD",
                null,
                context,
                Audio409621_PlaylistManager.class
        );

        result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        result.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the same preferences file and STATUS key that setStatus writes; an absent key gives
     * UNKNOWN, and the stored string must be a PlaylistStatus constant name for valueOf to accept
     * it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev468896.app500418.Audio409621.PlaylistManager",
                Context.MODE_PRIVATE
        );

        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(
                            "STATUS",
                            PlaylistStatus.UNKNOWN.name()
                    )
            );
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio409621_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, the file is missing or reading
     * throws; the status field then tells which case happened.
     */
    private Playlist load(String filename, long maxAge) {
        Playlist result = null;
        // Stored in the field before loading starts so a CANCEL arriving mid-read can mark this
        // same loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                long start = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Age of the stored playlist. Example: with the 24-hour default of 86,400,000
                    // ms and a timestamp 25 hours before start, delta is 90,000,000, which exceeds
                    // maxAge, so the result is STALE and null; a timestamp later than start gives
                    // a negative delta and is stale too.
                    long delta = start - loader.timestamp;

                    if (maxAge > 0
                            && (delta < 0 || delta > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService hears of the playlist here, before onHandleIntent swaps
                        // currentPlaylist and broadcasts.
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // Must come before the IOException catch, since FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(
                this
        );
    }

    /**
     * Runs when the queue drains or after stopSelf from CANCEL; a loader is left alone while the
     * status is SAVING so a save in progress is not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread, one intent at a time in arrival order, so LOAD, EXPAND and SAVE
     * never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted first so isLoadingOrExpanding reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist;
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // The default of 24 × 60 × 60 × 1000 = 86,400,000 ms applies only when the extra
                // is absent.
                final long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);

                if (filename != null && !"".equals(filename)) {
                    playlist = load(filename, maxAge);

                    // Checked after load returns because the main thread can mark the loader at
                    // any time; any of the three flags discards a loaded playlist, including an
                    // expander left cancelled by an earlier EXPAND in this instance.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending so receivers calling getCurrentPlaylist see
                            // the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            // The status carried here is whatever load left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or still LOADING if the loader reported failure
                            // without throwing.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                } else {
                    // Reached for a missing or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.action.EXPAND".equals(action)) {
                String stationsId;
                Playlist stations;
                Playlist expanded;

                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND needs a playlist already loaded or set; without one it ends with
                // ERROR_EXPANDING and no id.
                stations = currentPlaylist;

                if (stations != null) {
                    stationsId = stations.id;
                    // All four resource ids default to 0, which is not a valid resource id, so
                    // callers must supply each of them for getStringArray to succeed.
                    int stationsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    int namesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int streamsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, but save then rejects it and reports
                    // ERROR_SAVING.
                    boolean pleaseSave = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Cancellation is tested before any work, and the early return leaves
                    // currentPlaylist untouched.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stations.id);
                        expanded = null;
                        return;
                    } else if (stations != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Kept in the field before tracks are added so a CANCEL can reach it
                            // during the build; the source playlist's metadata is copied over
                            // next.
                            expander = new Playlist.PlaylistExpander(stations.id, stations.title);

                            if (expander != null) {
                                String[] stationIds = res.getStringArray(stationsResId);
                                String[] stationTitles = res.getStringArray(namesResId);
                                String[] stationDescriptions = res.getStringArray(streamsResId);
                                String[] stationFormats = res.getStringArray(typesResId);

                                expander.link = stations.link;
                                expander.title = stations.title;
                                expander.imageUrl = stations.imageUrl;
                                expander.description = stations.description;
                                expander.activityClassName = stations.activityClassName;

                                expanded = expander.addTracks(stationIds, stationTitles, stationDescriptions, stationFormats).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }

                    // The cancel flag wins over a built result, so a playlist finished after
                    // cancellation is dropped.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stationsId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(stations);

                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces currentPlaylist before the broadcast
                            // and is the one saved below.
                            currentPlaylist = expanded;
                            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // Runs on the same worker thread after the broadcast; the status then
                        // moves on from EXPANDED to SAVING and SAVED or ERROR_SAVING.
                        if (pleaseSave) {
                            save(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, stationsId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds when this intent is handled, which may
                // differ from when it was sent.
                setStatus(PlaylistStatus.SAVING);
                save(currentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL reaches a job
     * still running in onHandleIntent; the intent is still passed to super and later ignored by
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.action.CANCEL".equals(action)) {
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

    /**
     * Reuses the loader field for writing, which is why onDestroy checks for SAVING before marking
     * the loader cancelled.
     */
    private void save(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Reports the current status field, so every caller sets the status first; filename and id are
     * added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcast = new Intent();

        broadcast.setAction("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }

        if (id != null) {
            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", id);
        }

        broadcastManager.sendBroadcast(broadcast
        );
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously, so once setStatus returns, readStatus from another component
     * sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409621.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The field feeds broadcasts and onDestroy inside the service, the preferences feed readStatus
     * outside it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Volatile because onDestroy reads it on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
}
