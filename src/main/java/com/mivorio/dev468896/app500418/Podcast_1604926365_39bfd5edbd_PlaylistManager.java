/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one intent at a
 * time. Each outcome goes out as a LocalBroadcastManager broadcast, and each step is recorded as a
 * status kept in memory and in shared preferences, so readStatus and the is... helpers can report
 * it even when the service is not running. LOAD reads a file through Playlist.PlaylistLoader and
 * stores the result in the static currentPlaylist. EXPAND builds a new playlist from string-array
 * resources with Playlist.PlaylistExpander and replaces currentPlaylist, and SAVE writes
 * currentPlaylist out. Cancellation arrives through onStartCommand on the main thread, which can
 * flip the loader, expander and flag while a job is running.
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

public class Podcast_1604926365_39bfd5edbd_PlaylistManager extends IntentService {
    /**
     * Replaced on each load or save. It is volatile because onStartCommand and onDestroy read it
     * on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so within this instance every later LOAD ends
     * as CANCELLED_LOADING, and every later EXPAND with a current playlist ends as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus; error and not-loaded broadcasts send
     * its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it, while SAVE and
     * EXPAND read it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    /**
     * Actions dispatched in onHandleIntent; CANCEL is acted on in onStartCommand instead.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast is sent through LocalBroadcastManager with CATEGORY_DEFAULT added.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.ERROR";

    /**
     * Resource ids of string arrays read by EXPAND, each defaulting to 0 when absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    /**
     * A value of 0 or less accepts any age; an intent without this extra gets 86400000 ms, that is
     * 24 hours.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Shared preferences file holding the persisted status under the STATUS key.
     */
    private static final String PREFERENCES = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager";
    private static final String PREFERENCES_STATUS = "STATUS";

    public Podcast_1604926365_39bfd5edbd_PlaylistManager() {
        super("Podcast_1604926365_39bfd5edbd_PlaylistManager");
    }

    /**
     * Passes 0 as the max age, so a playlist file of any age is accepted; the caller still has to
     * start the service with this intent.
     */
    static Intent createLoadIntent(Context context, String path) {
        Intent intent = new Intent(context, Podcast_1604926365_39bfd5edbd_PlaylistManager.class);
        intent.setAction(ACTION_LOAD);
        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null and leaves the status at LOADING when the loader reports cancelled or failed.
     * For example, with a max age of 86400000 and loader.timestamp two hours before now, the age
     * is 7200000, so the playlist is FRESH. A timestamp later than now gives a negative age, which
     * is STALE unless the max age is 0 or less. AudioService hears about a fresh playlist before
     * any broadcast goes out.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so the age is measured from when the load started, not
                // from when it finished.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // A max age of zero or less accepts a playlist of any age.
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, of which it is a subclass; a missing file gets its
                // own status and no stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. A stored name that is not a PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (settings != null && settings.contains(PREFERENCES_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ string above, but not the EXTRA_ keys,
     * which use a shorter prefix.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name fails at once with ERROR_SAVING, without
     * touching the loader. Otherwise a new loader wrapping the playlist writes it, and the result
     * is broadcast either as saved or as an error.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * The field is updated before the status is persisted, so a broadcastError right after this
     * call sends the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFERENCES_STATUS, status);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Stores the enum name, which readStatus turns back into a constant. commit writes
     * synchronously, so the status is on disk before the worker goes on.
     */
    private void saveStatus(String name, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Receivers tell failures apart by EXTRA_STATUS; the file name and playlist id are added only
     * when non-null, for example EXPAND errors pass no file name.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, which changes only through setStatus, so LOADING or
     * EXPANDING stays recorded if that work never reaches a later status.
     */
    static boolean isExpanding(ContextWrapper context) {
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
     * IntentService calls onCreate before delivering any intent, so broadcaster is set before
     * onHandleIntent needs it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A pending or running loader is marked cancelled unless a save is under way, so a save is
     * left to finish. The expander is cancelled through its own method.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, so load, expand and save never overlap within one
     * instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the file name is checked, so isLoadingOrExpanding is true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Checked after loadPlaylist returns, because a CANCEL can arrive during the
                    // load. A cancelled expander left over from an earlier EXPAND also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here tells why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the loader reported failure
                            // without throwing.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            broadcaster.sendBroadcast(broadcast);
                        } else {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, fileName);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcast);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.id;
                    // 0 is never a valid resource id, so an intent missing any of these makes
                    // getStringArray throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty-string test, so a null name with the flag
                    // set still reaches savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) &&
                                                 intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = null;
                    // A CANCEL that came in before this intent stops it here, before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = this.getResources();
                            if (resources != null) {
                                // Kept in the field so that onStartCommand or onDestroy can cancel
                                // it while tracks are being added.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // The expanded playlist carries over the source's author,
                                    // image, description, link and owner screen. Only id and title
                                    // go through the constructor.
                                    Playlist.PlaylistExpander pe = expander;
                                    pe.author = playlist.author;
                                    pe.imageUrl = playlist.imageUrl;
                                    pe.description = playlist.description;
                                    pe.link = playlist.link;
                                    pe.activityClassName = playlist.activityClassName;
                                    expanded = pe.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Checked after build because a cancel can land while the expander is working;
                    // a cancelled expander takes precedence over a built result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is passed the source playlist, not the expanded one.
                            AudioService.onPlaylistExpanded(playlist);
                            if (expanded != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast so receivers see the expanded
                                // playlist.
                                currentPlaylist = expanded;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                                broadcaster.sendBroadcast(broadcast);
                            }
                            if (saveAfterExpanding) {
                                // Runs after the expanded broadcast, so the status moves from
                                // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                                savePlaylist(expanded, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its inputs are valid; setting it here also
                // covers the invalid case before it becomes ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static currentPlaylist holds; if nothing has been loaded or
                // expanded it is null, and the save fails with ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a CANCEL takes effect at once instead of
     * waiting behind the job in progress. stopSelf then asks the service to stop, which leads to
     * onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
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
        // The superclass queues every intent for onHandleIntent, CANCEL included, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
