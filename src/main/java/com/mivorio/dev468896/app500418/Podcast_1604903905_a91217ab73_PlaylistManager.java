/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result as a local broadcast. Each step records a PlaylistStatus both in a field
 * and in private shared preferences, so other components can query progress through the static
 * read helpers without binding to the service. The static currentPlaylist links the steps: a
 * successful load or expand stores its playlist there, and later EXPAND and SAVE requests work on
 * it, so a load or setCurrentPlaylist must come first. CANCEL intents are intercepted in
 * onStartCommand on the main thread, which sets flags that the running job checks.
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

public class Podcast_1604903905_a91217ab73_PlaylistManager extends IntentService {

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these from the main thread
     * while onHandleIntent creates them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * broadcastError and the not-loaded path send this field's name, so setStatus must run before
     * them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent; load and expand check it before and after their work.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static so it outlives one service instance. It is assigned only by the two success
     * broadcasts and setCurrentPlaylist, so a failed or cancelled run leaves the previous playlist
     * in place.
     */
    private static Playlist currentPlaylist;

    public Podcast_1604903905_a91217ab73_PlaylistManager() {
        super("Podcast_1604903905_a91217ab73_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, a pending or running loader is not marked cancelled, so a save in progress
        // is left alone on destroy.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                // A null or empty name fails at once with ERROR_LOADING; the error broadcast
                // carries the filename extra only when it is non-null.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A cancel that arrives during the load wins over the result, so even a loaded
                // playlist is dropped as CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, or LOADING when the loader ended cancelled or failed without
                    // throwing.
                    broadcastPlaylistNotLoaded(status, filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Expansion needs a loaded playlist; reading it once into a local keeps a
                // concurrent setCurrentPlaylist from changing it mid-run.
                final Playlist initialPlaylist = currentPlaylist;
                if (initialPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = initialPlaylist.id;
                // These four ids name string-array resources and default to 0 when absent, so
                // callers must supply every one, since getStringArray fails for an id that doesn't
                // exist.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // An empty filename disables the follow-up save; a null one passes this check, and
                // savePlaylist then rejects it with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (!cancelled) {
                    if (initialPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the initial playlist's id and title, copies
                            // its other metadata, and gets its tracks from the four parallel
                            // arrays before build creates the new playlist.
                            expander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
                            if (expander != null) {
                            	final String[] baseListArray = res.getStringArray(filesResId);
                            	final String[] titlesListArray = res.getStringArray(titlesResId);
                            	final String[] descriptionsListArray = res.getStringArray(descriptionsResId);
                            	final String[] trackTypeListArray = res.getStringArray(trackTypesResId);
                                expander.author = initialPlaylist.author;
                                expander.description = initialPlaylist.description;
                                expander.imageUrl = initialPlaylist.imageUrl;
                                expander.link = initialPlaylist.link;
                                expander.activityClassName = initialPlaylist.activityClassName;
                                expandedPlaylist = expander.addTracks(baseListArray, titlesListArray, descriptionsListArray, trackTypeListArray).build();
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // A cancel during addTracks takes precedence over a built playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the initial playlist before the broadcast
                    // replaces currentPlaylist with the expanded one.
                    AudioService.onPlaylistExpanded(initialPlaylist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    // The save comes after the broadcast, so the status runs EXPANDED, SAVING,
                    // then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is current; a null playlist ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here, because onHandleIntent would only see this intent after the running
            // job had finished. The intent still reaches super and is queued, and onHandleIntent
            // ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Rejects a null playlist or a null or empty name, then writes the playlist through a new
     * loader. It ends in SAVED with a saved broadcast, or in ERROR_SAVING with an error broadcast
     * when save throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so onStartCommand and onDestroy can see it; onDestroy skips it while
        // the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
    }

    /**
     * Returns the playlist only when the loader finished, did not fail and passed the age check,
     * setting FRESH. Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING, or leaves
     * LOADING unchanged if the loader was cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        long start;
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            start = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled()) {
            	if (!loader.isFailed()) {
                    // Age of the saved file against the load start. With maxAgeMillis 86400000 and
                    // a timestamp 100000 ms earlier, elapsed is 100000 and the playlist is fresh.
                    // A timestamp in the future gives a negative value and counts as stale.
                    long elapsed = start - loader.timestamp;
            	    // A max age of 0 or less skips the check, so any saved playlist is accepted.
            	    if (maxAgeMillis > 0) {
                        if (elapsed < 0 || elapsed > maxAgeMillis) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
            	    }
            		playlist = loader.getPlaylist(this);
            		setStatus(PlaylistStatus.FRESH);
                    // currentPlaylist is set later, by broadcastPlaylistLoaded.
                    AudioService.onPlaylistLoaded(playlist);
            	}
            }
        } catch (FileNotFoundException ex) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
        return playlist;
    }

    /**
     * Always carries the current status name. The filename and playlist id are added only when
     * non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the playlist as current before the broadcast is sent, so receivers that call
     * getCurrentPlaylist get the new one.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The parameter shadows the field; the caller passes the field's value.
     */
    private void broadcastPlaylistNotLoaded(PlaylistStatus status, String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
    
    /**
     * Updates the field and the stored copy together; commit writes synchronously, so readStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	writeStatus(PREFS_STATUS_KEY, status);
    }
    
    private void writeStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Returns UNKNOWN when nothing is stored. valueOf throws if the stored text is not a constant
     * name, which the writer never produces.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        if (prefs != null) {
        	if (prefs.contains(PREFS_STATUS_KEY)) {
        		status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the stored status, not a service field, so they work without a running
     * service and still report the last status written after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = readStatus(cw);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = readStatus(cw);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper cw) {
    	return readStatus(cw) == PlaylistStatus.EXPANDING;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Shared start of every action and broadcast name below.
     */
    public static String getActionPrefix() {
        return PLUGIN_ACTION;
    }

    /**
     * Actions are built as PLUGIN_ACTION plus "action.LOAD" and so on, and broadcasts as
     * PLUGIN_ACTION plus "broadcast." and a name. Extras use the package name plus
     * ".PlaylistManager.extra.".
     */
    private static final String PACKAGE_NAME = "com.mivorio.dev468896.app500418";
    private static final String PLUGIN_NAME = PACKAGE_NAME + ".Podcast_1604903905_a91217ab73";
    private static final String PLUGIN_ACTION = PLUGIN_NAME + ".PlaylistManager.";
    private static final String INTENT_ACTION_PREFIX = PLUGIN_ACTION + "action.";
    private static final String BROADCAST_ACTION_PREFIX = PLUGIN_ACTION + "broadcast.";
    static final String ACTION_LOAD = INTENT_ACTION_PREFIX + "LOAD";
    static final String ACTION_EXPAND = INTENT_ACTION_PREFIX + "EXPAND";
    static final String ACTION_SAVE = INTENT_ACTION_PREFIX + "SAVE";
    static final String ACTION_CANCEL = INTENT_ACTION_PREFIX + "CANCEL";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
    static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String PREFS_FILE_NAME = PLUGIN_NAME + ".PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * Sets a max age of 0, so loadPlaylist skips the freshness check and loads any saved playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604903905_a91217ab73_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}
