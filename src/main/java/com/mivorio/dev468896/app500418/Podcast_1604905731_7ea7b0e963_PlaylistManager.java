/*
 * Runs playlist work on an IntentService worker thread: load reads a saved playlist file and keeps
 * it only if it is young enough, expand builds a fuller playlist from four string-array resources,
 * and save writes the current playlist to a file. Each step stores a PlaylistStatus in private
 * preferences, which readStatus and the static status checks poll, and each step reports its
 * outcome by local broadcast. A static field holds the current playlist, and load and expand
 * replace it before broadcasting. Cancel intents act in onStartCommand on the main thread,
 * flagging the loader and expander of the intent still running.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604905731_7ea7b0e963_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager.";
    /**
     * Extra keys use a prefix without the class-name segment that action names carry, so they do
     * not start with getActionPrefix().
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.";
    
    private static final String ACTION_LOAD =  ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
    
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    
    /**
     * Private preferences file whose single STATUS key holds the name of the latest PlaylistStatus
     * written by setStatus.
     */
    private static final String PREFS = "com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    
    /**
     * Static, so the playlist stays reachable after each service instance is destroyed; the
     * broadcast methods write it on the worker thread, and setCurrentPlaylist lets other code
     * replace it.
     */
    private static Playlist loadedPlaylist = null;
    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }
    
    static void setCurrentPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }
    
    /**
     * Set on the main thread in onStartCommand and read on the worker thread; it is never reset,
     * so after a cancel every load or expand this instance handles reports cancellation.
     */
    private volatile boolean cancelled = false;
    private volatile PlaylistLoader playlistLoader;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Mirrors the last value persisted by setStatus; the broadcast methods copy its name into
     * EXTRA_STATUS, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    
    /**
     * These checks read the persisted status, not an instance field, so any component with a
     * context can poll progress without reaching the service object.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper cm) {
        final PlaylistStatus status = readStatus(cm);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(final ContextWrapper cm) {
        return readStatus(cm) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper cm) {
        final PlaylistStatus status = readStatus(cm);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }
    
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Podcast_1604905731_7ea7b0e963_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero max age: the saved file is loaded regardless of its age
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored; a stored string that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper cm) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cm.getSharedPreferences(
                PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(
                            PREFS_STATUS, 
                            PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

	public Podcast_1604905731_7ea7b0e963_PlaylistManager() {
		super("Podcast_1604905731_7ea7b0e963_PlaylistManager");
	}
	
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // onCreate always runs before onHandleIntent, so every broadcast method can rely on this
        // manager; its broadcasts stay inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public int onStartCommand(
            final Intent intent, 
            final int flags, 
            final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is acted on here because onHandleIntent would only reach it after the current
            // intent finished; the loader is flagged by setting its state, the expander through
            // cancel(), and stopSelf ends the service.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        
        // Every intent, a cancel included, is still passed on so IntentService queues it;
        // onHandleIntent then does nothing for a cancel.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // While a save is running the loader is not marked cancelled, so stopping the service
        // leaves the write alone; an active expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null &&
                    (playlistLoader.isRunning() ||
                            playlistLoader.isPending())) {
                playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
        if (playlistExpander != null &&
                (playlistExpander.isRunning() ||
                        playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                // Intents from createLoadIntent carry a max age of 0, so the 24-hour default below
                // applies only when the extra is absent.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24 hours
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 
                        86400000L);
                // A null or empty name ends the request with ERROR_LOADING and an error broadcast,
                // before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(
                        filename, 
                        maxAgeMillis);
                // Cancellation is checked only after loadPlaylist returns, so it overrides even a
                // successful load and its FRESH status; an expander left over from an earlier
                // expand on this instance counts too.
                if (cancelled || 
                        (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistExpander != null && 
                                playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                    return;
                }
                // A null playlist without cancellation sends NOT_LOADED carrying the status
                // loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the
                // loader reported failure.
                broadcastPlaylistNotLoaded(filename);
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                // This local shadows the static field and stays the unexpanded playlist even after
                // the broadcast below replaces the static one.
                final Playlist loadedPlaylist = getCurrentPlaylist();
                if (loadedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                final String playlistId = loadedPlaylist.id;
                // None of the four ids has a real default; each is passed straight to
                // getStringArray in expandPlaylist, so the intent must carry all four.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null filename still reads the flag, and if
                // it is true savePlaylist reports ERROR_SAVING after the expansion succeeds.
                final boolean saveAfterExpanding = "".equals(filename) ?
                        false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                final Playlist expandedPlaylist;
                // A cancel that arrived before expansion starts skips the expander entirely and
                // reports CANCELLED_EXPANDING with the playlist id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    expandedPlaylist = null;
                    return;
                }
                else {
                    expandedPlaylist = expandPlaylist(
                            loadedPlaylist,
                            filesResId,
                            titlesResId,
                            descriptionsResId,
                            trackTypesResId);
                }
                // A cancel that reached the expander while it ran is detected only here, and
                // whatever expandPlaylist returned is discarded.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // EXPANDED is stored before anyone is told; AudioService receives the playlist as
                // it was before expansion, while the broadcast installs the expanded one as
                // current.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(loadedPlaylist);
                broadcastPlaylistExpanded(expandedPlaylist);
                // The optional save runs on the same worker thread after the expanded broadcast,
                // moving the status on to SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(
                        getCurrentPlaylist(),
                        filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    
    private Playlist loadPlaylist(
            final String filename, 
            final long maxAgeMillis) {
        // Each load installs a new loader in the shared field, so a cancel arriving mid-load
        // reaches this one.
        playlistLoader = new PlaylistLoader();
        if (playlistLoader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // The clock is read before loading, so the time spent reading the file is not counted
            // in the playlist's age.
            final long now = System.currentTimeMillis();
            playlistLoader.load(
                    this,
                    filename);
            // A cancelled or failed loader returns null without changing the status, which
            // therefore stays LOADING.
            if (playlistLoader.isCancelled() ||
                    playlistLoader.isFailed()) {
                return playlist;
            }
            // The loader's timestamp is taken as a millisecond time. Example: with a maximum of
            // 86,400,000, a value 90,000,000 ms old gives STALE and a null playlist.
            final long ageMillis = now - playlistLoader.timestamp;
            // A max age of zero or less disables the check; a negative age, from a timestamp after
            // now, falls to STALE, e.g. a timestamp 5,000 ms ahead gives -5,000.
            if (maxAgeMillis <= 0 ||
                    (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
            else {
                setStatus(PlaylistStatus.STALE);
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    
    private Playlist expandPlaylist(
            final Playlist loadedPlaylist, 
            final int filesResId,
            final int titlesResId,
            final int descriptionsResId,
            final int trackTypesResId) {
        Playlist expandedPlaylist = null;
        
        if (loadedPlaylist == null) {
            return null;
        }
        
        final Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        
        // A new expander per expansion replaces the field, giving onStartCommand and onDestroy the
        // one to cancel; it starts from the loaded playlist's id and title.
        playlistExpander = new PlaylistExpander(
                loadedPlaylist.id,
                loadedPlaylist.title);
        if (playlistExpander == null) {
            return null;
        }
        
        final String[] fileParts = resources.getStringArray(filesResId);
        final String[] titleParts = resources.getStringArray(titlesResId);
        final String[] descriptionParts = resources.getStringArray(descriptionsResId);
        final String[] trackTypeParts = resources.getStringArray(trackTypesResId);
        
        playlistExpander.description = loadedPlaylist.description;
        playlistExpander.link = loadedPlaylist.link;
        playlistExpander.author = loadedPlaylist.author;
        playlistExpander.imageUrl = loadedPlaylist.imageUrl;
        playlistExpander.activityClassName = loadedPlaylist.activityClassName;
        
        final PlaylistExpander expander = playlistExpander.addTracks(
                fileParts,
                titleParts,
                descriptionParts,
                trackTypeParts);
        
        expandedPlaylist = expander.build();
        
        return expandedPlaylist;
    }
    
    private void savePlaylist(
            final Playlist playlist,
            final String filename) {
        // A missing playlist or filename gives ERROR_SAVING and an error broadcast carrying the
        // filename when it is not null.
        if (playlist == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        // Wrapping the playlist in a fresh loader replaces the shared field; onDestroy leaves it
        // unflagged because the status is SAVING by now.
        playlistLoader = new PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * The field is set first because the broadcast methods read it for EXTRA_STATUS, so each
     * setStatus must precede the broadcast that reports it.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }
    
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                PREFS,
                Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        if (edit == null) {
            return;
        }
        edit.putString(key, status.name());
        // commit writes synchronously, so the new status is on disk before the next step or
        // broadcast.
        edit.commit();
    }
    
    private void broadcastPlaylistLoaded(
            final String filename,
            final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is set before sending, so receivers calling getCurrentPlaylist
            // get this one.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
    
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As for loading, the static current playlist is replaced before the broadcast so
            // receivers read the expanded one.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
    
    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing loaded, e.g. STALE when the file was older
        // than the allowed age.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(
            final String filename,
            final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers get the status every time but filename and playlist id only when known; an
        // expand with no current playlist sends just STATUS=ERROR_EXPANDING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
