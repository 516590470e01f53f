/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the intent action.
 * Every step goes through setStatus, which keeps the status in a volatile field and commits it to
 * private SharedPreferences, so static helpers such as readStatus and isLoadingOrExpanding can
 * answer without a service instance. The loaded or expanded playlist is kept in the static
 * sCurrentPlaylist, so EXPAND and SAVE only act on a playlist that an earlier LOAD or
 * setCurrentPlaylist call stored there. CANCEL is handled in onStartCommand on the main thread: it
 * flags and cancels the tasks that the worker thread checks later.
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

public class Podcast_1604926324_18f1a4fc06_PlaylistManager extends IntentService {
    /**
     * Name of the SharedPreferences file that holds the status under KEY_STATUS. readStatus and
     * writeStatus must both use this same name.
     */
    private static final String PREF_KEY          = "com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager";

    public static final String  ACTION_PREFIX     = "com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.";
    public static final String  ACTION_LOAD       = ACTION_PREFIX + "action.LOAD";
    public static final String  ACTION_EXPAND     = ACTION_PREFIX + "action.EXPAND";
    public static final String  ACTION_SAVE       = ACTION_PREFIX + "action.SAVE";
    public static final String  ACTION_CANCEL     = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extras use a shorter prefix than actions and broadcasts, so receivers must build extra keys
     * from these constants rather than from ACTION_PREFIX.
     */
    public static final String  EXTRA_PREFIX      = "com.mivorio.dev468896.app500418.PlaylistManager.";
    public static final String  EXTRA_FILENAME    = EXTRA_PREFIX + "extra.FILENAME",
                                EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    public static final String  BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String  BROADCAST_PLAYLIST_LOADED     = BROADCAST_PREFIX + "PLAYLIST_LOADED",
                                BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String  BROADCAST_ERROR   = BROADCAST_PREFIX + "ERROR";
    public static final String  EXTRA_STATUS      = EXTRA_PREFIX + "extra.STATUS";

    public static final String  BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public static final String  EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String  EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID",
                                EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
                                EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
                                EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
    public static final String  BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    
    /**
     * Private, so only createLoadIntent sets it. An intent built elsewhere lacks it, and
     * onHandleIntent then falls back to the one-day default.
     */
    private static final String  EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String KEY_STATUS        = "STATUS";


    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent assigns and uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;

    private LocalBroadcastManager broadcaster;
    
    /**
     * Set by a CANCEL intent and never reset in this class, so every later LOAD or EXPAND handled
     * by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the status. broadcastError and the NOT_LOADED broadcast read it, so
     * setStatus must run before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so that it outlives the service instance, which IntentService stops once its queue is
     * empty.
     */
    private static Playlist sCurrentPlaylist;

    public Podcast_1604926324_18f1a4fc06_PlaylistManager() {
        super("Podcast_1604926324_18f1a4fc06_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class goes through this instance, so it must exist before
        // onHandleIntent runs.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While saving, loadTask holds the saver, so it is left running. In any other state a
        // running or pending loader is marked cancelled.
        if(status != PlaylistStatus.SAVING &&
                loadTask != null &&
                (loadTask.isRunning()|| loadTask.isPending())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if(expandTask != null &&
                (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * Convenience method to create a playlist loading intent.
     * The playlist is loaded without an age limit.
     */
    
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Podcast_1604926324_18f1a4fc06_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A value of 0 turns off the age check in loadPlaylist, so a playlist of any age is
        // accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist if it's not too old (if maxAge > 0).
     * 
     * @param maxAge
     *          Maximum playlist age in milliseconds.
     */
    
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        loadTask = new Playlist.PlaylistLoader();

        if (loadTask != null) {
            try {
                // now is taken before the load, so the loading time does not add to the age.
                // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age
                // exceeds maxAge, the status becomes STALE and null is returned.
                long now = System.currentTimeMillis();

                loadTask.load(this, filename);
                
                // If the loader ends cancelled or failed without throwing, the playlist stays null
                // and the status is not changed here, so it remains LOADING.
                if(!loadTask.isCancelled() && !loadTask.isFailed()) {

                    long age = now - loadTask.timestamp;

                    if (maxAge > 0) {
                        // A negative age means the stored timestamp lies after now. That case is
                        // also reported as STALE.
                        if (age < 0 || age > maxAge) {
                            // Playlist is too old. Report status.
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }

                    playlist = loadTask.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    
                    // AudioService is told only about fresh loads. Stale, missing or failed loads
                    // never reach it.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from read errors, and it travels in
                // the NOT_LOADED broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    
    // static methods
    /**
     * Get the playlist manager's status directly from preferences.
     * This is an alternative to getting the status directly
     * from a Playlist Manager instance.
     * 
     * @return status
     */
    
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        
        if(prefs != null && prefs.contains(KEY_STATUS)) {
            String statusStr = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for text that is not a constant name, so
            // only names written by writeStatus may be stored under this key.
            status = PlaylistStatus.valueOf(statusStr);
        }
        
        return status;
    }
     
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }
    
    /**
     * Saves playlist to file
     */
    
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename fails at once with ERROR_SAVING
        // and an error broadcast carrying the filename.
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // The loader also does the saving. It is stored in loadTask so that onDestroy and CANCEL
        // can reach it.
        loadTask = new Playlist.PlaylistLoader(playlist);
        
        if(loadTask == null) {
            return;
        }
        
        try {
            loadTask.save(this, filename);
            // SAVED is committed before the broadcast, so receivers that call readStatus already
            // see it.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        
    }
    
    
    /**
     * Sets the playlist status and saves it to preferences
     */
    
    private void setStatus(PlaylistStatus status) {
        // The field is set first, so broadcasts built right after a call see the new status even
        // before the preferences write completes.
        this.status = status;
        writeStatus(KEY_STATUS, status);
    }
    
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    
    /**
     * Writes a playlist manager status property to preferences
     */
    
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            
            if(editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the job moves on,
                // and readStatus in other components reflects the current step.
                editor.commit();
            }
        }
    }
    
    
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status tells receivers which failure happened, for example ERROR_SAVING or
        // CANCELLED_EXPANDING.
        intent.putExtra(EXTRA_STATUS, status.name());
        
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        broadcaster.sendBroadcast(intent);
    }

    
    /**
     * Gets the last known loaded or expanded playlist
     */
    
    static Playlist getCurrentPlaylist() {
        // Returns null until a LOAD succeeds or setCurrentPlaylist is called.
        return sCurrentPlaylist;
    }
    
    /**
     * Determine whether the stored status says a playlist is being expanded
     * 
     * @return true if expanding, false otherwise
     */
    
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Determine whether the stored status says a playlist is being loaded or expanded
     * 
     * @return true if loading or expanding, false otherwise
     */
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING
                ||
                status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Determine whether the stored status says a playlist is being saved or expanded
     * 
     * @return true if saving or expanding, false otherwise
     */
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING
                ||
                status == PlaylistStatus.EXPANDING;
    }

    // end static methods
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, and the status is left as it was.
        if (intent != null) {
            String action = intent.getAction();
            
            if(ACTION_LOAD.equals(action)) {
                // LOADING is committed first, so isLoadingOrExpanding returns true for the whole
                // time the worker thread spends on this job.
                setStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age is one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;

                // Without a filename there is nothing to load. An error broadcast is sent instead
                // of NOT_LOADED.
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAge);
                
                // Stop if loading or expanding was cancelled
                if(cancelled || (loadTask != null && loadTask.isCancelled())
                        || (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                if(playlist != null) {
                    if(playlist != null) {
                        // Broadcast that the playlist loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before the broadcast is sent, so a receiver that
                        // calls getCurrentPlaylist gets the new one.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Broadcast that the playlist did not load
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells why loading failed: STALE, NOT_FOUND, ERROR_LOADING, or
                    // LOADING when the loader failed without throwing.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if(ACTION_EXPAND.equals(action)) {
                // EXPANDING is committed before the current playlist is checked, so a missing
                // playlist still moves through EXPANDING to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();

                String filename = null;
                boolean saveAfterExpanding = false;

                if(playlist != null) {
                    int filesResId = 0;
                    int titlesResId = 0, descriptionsResId = 0,
                            trackTypesResId = 0;
                    filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this check. If saving is requested, savePlaylist then
                    // rejects the null name with ERROR_SAVING.
                    if( ! "".equals(filename) ) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    
                    String playlistId = playlist.id;

                    Playlist newPlaylist = null;
                    // A cancel that arrived while this intent was queued is caught here, before
                    // any resources are read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if(playlist != null && res != null) {
                            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if(expandTask != null) {
                                // All four extras must name string array resources. Their defaults
                                // of 0 are not resource ids, and getStringArray throws
                                // Resources.NotFoundException for them.
                                String[] filesArray = res
                                        .getStringArray(filesResId);
                                String[] titlesArray = res
                                        .getStringArray(titlesResId);
                                String[] descriptionsArray = res
                                        .getStringArray(descriptionsResId);
                                String[] trackTypesArray = res
                                        .getStringArray(trackTypesResId);
                                
                                // Carry over the play modes and the owner screen of the current playlist
                                
                                expandTask.repeatMode = playlist.repeatMode;
                                expandTask.shuffleMode = playlist.shuffleMode;
                                expandTask.activityClassName = playlist.activityClassName;
                                
                                // addTracks pairs the four arrays into tracks, and build turns the
                                // expander into the new playlist that replaces the current one.
                                newPlaylist = expandTask.addTracks(filesArray,
                                        titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }

                    // A cancel that lands while tracks are being built takes precedence over a
                    // built playlist. The new playlist is dropped and is not stored.
                    if(expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if(newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expanding, not
                        // newPlaylist.
                        AudioService.onPlaylistExpanded(playlist);
                        
                        if(newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(newPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        
                        // Saving runs on the same worker thread after the EXPANDED broadcast, so
                        // SAVED or ERROR_SAVING always follows EXPANDED.
                        if(saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                } else {
                    // No current playlist exists, so there is nothing to expand. The error
                    // broadcast carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if(ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again. It turns this into ERROR_SAVING if no playlist
                // is current or the filename is null or empty.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = getCurrentPlaylist();
                savePlaylist(playlist, filename);
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();

            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                
                if(loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                
                if(expandTask != null) {
                    expandTask.cancel();
                }
                
                // Asks the service to stop. The resulting onDestroy cancels the tasks a second
                // time, except for a save in progress.
                stopSelf();
            }
        }
        
        // The CANCEL intent is still queued and later reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
