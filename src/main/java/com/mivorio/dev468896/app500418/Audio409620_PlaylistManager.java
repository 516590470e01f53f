package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * This app assumes that only one Playlist will be loaded or manipulated at
 * any time. Therefore, any Intents which require a playlist to be provided (such as
 * EXPAND and SAVE) will assume that they are using the loadedPlaylist (unless it is
 * null). Also, loading a playlist will cause that loadedPlaylist to be discarded when
 * the new one finishes loading.
 */
public class Audio409620_PlaylistManager extends IntentService {
    /**
     * Set in onCreate. Every broadcast method relies on it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public static String getActionPrefix() {
        return "com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.";
    }

    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()
            + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = getActionPrefix()
            + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()
            + "broadcast.PLAYLIST_SAVED";

    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives each service instance. Every action reads or replaces this
     * one playlist.
     */
    private static Playlist loadedPlaylist;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set from onStartCommand on the main thread and read on the worker thread. It is never reset,
     * so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    public Audio409620_PlaylistManager() {
        super("Audio409620_PlaylistManager");
    }

    /**
     * The status is kept in the field for broadcasts and onDestroy, and in preferences so that
     * readStatus works from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(final String prefName, PlaylistStatus status) {
        SharedPreferences AudioPrefs = getSharedPreferences(
                "com.mivorio.dev468896.app500418.Audio409620.PlaylistManager", MODE_PRIVATE);
        final SharedPreferences prefs = AudioPrefs;
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString(prefName, status.name());
                // commit() writes synchronously. setStatus is only called from onHandleIntent's
                // worker thread, so the wait does not block the UI.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored. The stored value is an enum constant name, so
     * renaming a PlaylistStatus constant makes valueOf throw for values written earlier.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences AudioPrefs = contextWrapper.getSharedPreferences(
                "com.mivorio.dev468896.app500418.Audio409620.PlaylistManager", MODE_PRIVATE);
        final SharedPreferences prefs = AudioPrefs;
        if ( prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(statusName);
        }
        return playlistStatus;
    }

    /**
     * Clients will use this function to initiate the loading of a Playlist.
     * This will start a Service which will run in its own thread and load the
     * playlist from the specified filename, without any limit on the age of the file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio409620_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check in loadPlaylist.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Returns true if the PlaylistManager has been commanded to expand a playlist.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean expanding = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if(status == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }

    /**
     * Returns true if the PlaylistManager has been commanded to load a playlist or
     * if it has been commanded to expand a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean loading = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if(status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING
                ) {
            loading = true;
        }
        return loading;
    }

    /**
     * Returns true if the PlaylistManager has been commanded to save a playlist or if it
     * has been commanded to expand a playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean saving = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if(status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING
                ) {
            saving = true;
        }
        return saving;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename ends with ERROR_SAVING and an error
        // broadcast. Nothing is written.
        if((playlist == null) || (filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // onDestroy skips cancelling the loader while the status is SAVING, so this must be set
        // before the save starts.
        setStatus(PlaylistStatus.SAVING);
        // Replaces any loader left from a load, so cancel and onDestroy act on this one.
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        if(this.playlistLoader == null) {
            return;
        }
        try {
            this.playlistLoader.save(this, filename);
            /*
             * Tell others that the saving has finished. Clients will get this broadcast.
             */
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        // Constructs an Intent object with the Action PLAYLIST_SAVED. Puts the
        // filename in the extended data. Broadcasts the
        // Intent using the "broadcastManager" member variable.
        Intent localIntent =
                new Intent();
         // The Action sets the filter that the broadcast will match for internal
         // broadcasts
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        // Adds the default category to the broadcast Intent.
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        // Broadcasts the Intent to receivers in this app.
        broadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        // Constructs an Intent object with the Action ERROR. Puts the
        // status value, the filename and the playlistId in the extended data. Broadcasts the
        // Intent using the "broadcastManager" member variable.
        Intent localIntent =
                new Intent();
        // The Action sets the filter that the broadcast will match for internal
        // broadcasts
        localIntent.setAction(BROADCAST_ERROR);
        // Adds the default category to the broadcast Intent.
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This is the status set just before the call, so receivers can tell which stage failed,
        // for example ERROR_SAVING or CANCELLED_LOADING.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Broadcasts the Intent to receivers in this app.
        broadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gets a handle to the broadcast manager
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread. A loader that is only saving is left alone. One still opening
        // or loading is marked CANCELLED, so the worker's isCancelled() checks see it.
        if ( this.status != PlaylistStatus.SAVING && this.playlistLoader != null
                && (this.playlistLoader.isPending() || this.playlistLoader.isRunning()) ) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ( this.playlistExpander != null
                && (this.playlistExpander.isRunning() || this.playlistExpander.isPending()) ) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before validation, so isLoadingOrExpanding() already reports true while the filename
                // is checked.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L*60*60*24);
                if ( filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel that arrived during loading wins even if a playlist came back. In that
                // case loadedPlaylist keeps its previous value, and clients get an error broadcast
                // with CANCELLED_LOADING.
                if ( this.cancelled
                        || (this.playlistLoader != null && this.playlistLoader.isCancelled())
                    || (this.playlistExpander != null && this.playlistExpander.isCancelled()) ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                            return;
                }
                // EXTRA_STATUS carries the reason loadPlaylist left behind: STALE, NOT_FOUND,
                // ERROR_LOADING or LOADING.
                if ( playlist == null ) {
                    /*
                     * The playlist was stale or could not be loaded. Tell the
                     * caller about this so that they can take appropriate action.
                     */
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_STATUS, this.status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(localIntent);
                    return;
                } else {
                    /*
                     * The playlist was loaded. Make it available to others
                     * via the static member variable and also via a broadcast
                     * Intent.
                     */
                    if ( playlist != null ) {
                        /*
                         * Tell others that the loading has finished. Clients will get this broadcast.
                         */
                        Intent localIntent =
                                new Intent();
                         // The Action sets the filter that the broadcast will match for internal
                         // broadcasts
                        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        // Adds the default category to the broadcast Intent.
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static is replaced before the broadcast is sent, so a receiver
                        // calling getCurrentPlaylist() already sees the new playlist.
                        loadedPlaylist = playlist;
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        // Broadcasts the Intent to receivers in this app.
                        broadcastManager.sendBroadcast(localIntent);
                    }
                }
            }
            else if ( ACTION_EXPAND.equals(action) ) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on the playlist a previous LOAD left in the static field. With
                // none, it reports ERROR_EXPANDING.
                Playlist oldPlaylist = Audio409620_PlaylistManager.loadedPlaylist;
                Playlist newPlaylist = null;
                String oldPlaylistId = null;
                if ( oldPlaylist == null ) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                else {
                    oldPlaylistId = oldPlaylist.id;
                }

                /**
                 * Extract from the Intent the Extras info that is specific to this type of
                 * Intent (ACTION_EXPAND).
                 */
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // Only an empty filename forces saving off. A missing (null) filename still reads
                // the flag, and savePlaylist then reports ERROR_SAVING.
                if ( !"".equals(filename) ) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
                }

                if ( this.cancelled ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                }
                else if ( oldPlaylist != null ) {
                    Resources res = this.getResources();
                    if ( res != null ) {
                        this.playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                        if ( this.playlistExpander != null ) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // The id and name go through the constructor. These fields are copied
                            // so the expanded playlist keeps the old playlist's base URL and owner.
                            this.playlistExpander.link = oldPlaylist.link;
                            this.playlistExpander.activityClassName = oldPlaylist.activityClassName;
                            newPlaylist = this.playlistExpander.addTracks(files, titles, descriptions,
                                    trackTypes).build();
                        }
                    }
                }

                if ( this.playlistExpander != null && this.playlistExpander.isCancelled() ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }
                if ( newPlaylist == null ) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }

                /*
                 * The playlist was expanded. Make it available to others
                 * via the static member variable and also via a broadcast
                 * Intent.
                 */
                setStatus(PlaylistStatus.EXPANDED);

                // Called with the old playlist while loadedPlaylist still refers to it.
                AudioService.onPlaylistExpanded(oldPlaylist);

                if ( newPlaylist != null ) {
                    /*
                     * Tell others that the expanding has finished. Clients will get this broadcast.
                     */
                    Intent localIntent =
                            new Intent();
                     // The Action sets the filter that the broadcast will match for internal
                     // broadcasts
                    localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    // Adds the default category to the broadcast Intent.
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Same order as for loading: the static is replaced before sending, so
                    // receivers read the expanded playlist.
                    loadedPlaylist = newPlaylist;
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    // Broadcasts the Intent to receivers in this app.
                    broadcastManager.sendBroadcast(localIntent);
                }
                // Runs after the EXPANDED broadcast, so clients receive EXPANDED first and then
                // SAVED or an error.
                if ( saveAfterExpanding ) {
                    savePlaylist(newPlaylist, filename);
                }
            }
            else if ( ACTION_SAVE.equals(action) ) {
                // savePlaylist sets SAVING again or replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if ( ACTION_CANCEL.equals(action) ) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or failed while opening. The status this method leaves tells these cases apart; a cancelled
     * or failed open leaves it at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if(this.playlistLoader == null) {
            return playlist;
        }
        try {
            /*
             * Get the lastModified date on the playlist file before loading it. If 'maxAgeMillis' is non-zero, make sure the
             * file is not too old before reading it.
             */
            long now = System.currentTimeMillis();
            this.playlistLoader.load(this, filename);
            if(!this.playlistLoader.isCancelled() && !this.playlistLoader.isFailed()) {
                long ageMillisecs = now - this.playlistLoader.timestamp;
                // A zero or negative maxAgeMillis turns the age check off. A negative age means
                // the file's timestamp is later than now, and that file is treated as stale too.
                if(maxAgeMillis > 0L && (ageMillisecs < 0L || ageMillisecs > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = this.playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( ACTION_CANCEL.equals(action) ) {
                this.cancelled = true;
                if ( this.playlistLoader != null ) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if ( this.playlistExpander != null ) {
                    this.playlistExpander.cancel();
                }
                // Stopping leads to onDestroy, which cancels the loader and expander again if they
                // are still opening, loading or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
