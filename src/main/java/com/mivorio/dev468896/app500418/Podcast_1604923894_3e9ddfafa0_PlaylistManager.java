/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each step records a PlaylistStatus in the status
 * field and in private SharedPreferences, so the static readStatus helpers let other components
 * check progress without holding the service. A successful load or expansion stores its playlist
 * in the static currentPlaylist, which later expand and save requests read, so a load or
 * setCurrentPlaylist call must come first. Cancel intents are acted on at once in onStartCommand
 * on the main thread, which flags the worker and the running loader or expander through volatile
 * fields.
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

public class Podcast_1604923894_3e9ddfafa0_PlaylistManager extends IntentService
{
    /**
     * Every action and broadcast name is built on this prefix, and getActionPrefix exposes it to
     * other classes.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0"
        + ".PlaylistManager.";

    /**
     * Extra keys use this shorter prefix without the class segment, so they never equal an action
     * or broadcast name.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418"
        + ".PlaylistManager.";
 
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX
        + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX
        + "action.CANCEL";

    private static final String PLAYLIST_LOADED = ACTION_PREFIX
        + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX
        + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = ACTION_PREFIX
        + "broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String PLAYLIST_SAVED = ACTION_PREFIX
        + "broadcast.PLAYLIST_SAVED";

    /**
     * Drops the trailing dot, so the preferences file is named after the prefix itself, for
     * example "...PlaylistManager." becomes "...PlaylistManager".
     */
    private static final String PREFS_NAME = ACTION_PREFIX.substring(0,
        ACTION_PREFIX.length() - 1);
    /**
     * Applies only when a load intent carries no max-age extra; createLoadIntent always sets the
     * extra to 0, so its loads never use this default.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 24hrs
    
    private static final String EXTRA_FILENAME = EXTRA_PREFIX
        + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
        + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
        + "extra.PLAYLIST_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
        + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
        + "extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
        + "extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
        + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
        + "extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Key under which the status enum name is stored, so readStatus can rebuild it with valueOf.
     */
    private static final String PREF_STATUS = "STATUS";
    
    private LocalBroadcastManager broadcaster;

    /**
     * Static, so every service instance and the static accessors share it; the load and expand
     * broadcasts and setCurrentPlaylist write it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread; it
     * mirrors the value persisted under PREF_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;    
    /**
     * Set on the main thread by a cancel intent while the worker may be mid-request; it is checked
     * after a load and before an expansion.
     */
    private volatile boolean cancelled;
    
    /**
     * Load and save both put a new loader here, so after a save it holds the saving loader, which
     * onDestroy leaves alone while status is SAVING.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    public Podcast_1604923894_3e9ddfafa0_PlaylistManager()
    {
        super("Podcast_1604923894_3e9ddfafa0_PlaylistManager");
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Passing a max age of 0 makes loadPlaylist accept a stored playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intentLoad = new Intent(ACTION_LOAD, null, context,
            Podcast_1604923894_3e9ddfafa0_PlaylistManager.class);
        intentLoad.putExtra(EXTRA_FILENAME, filename);
        intentLoad.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intentLoad;
    }
    
    /**
     * Returns UNKNOWN when no status has been written yet; a stored string that is not an enum
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME,
            MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper cw)
    {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Updates the field before persisting, so a broadcast sent after this call reports the new
     * status. commit writes synchronously, so readStatus sees the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }
    
    private void persistStatus(String pref, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(pref, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Returns the playlist only when the loader finishes without cancel or failure and the stored
     * timestamp is within maxAgeMillis; otherwise it returns null. If the loader ends cancelled or
     * failed without throwing, no status is set here and the caller's LOADING status stays.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        
        loader = new Playlist.PlaylistLoader();
        
        if (loader != null) {
            try
            {
                // Taken before load so the time spent loading does not count toward the playlist's
                // age.
                long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    // Example: with the 86400000 ms default, a timestamp 90000000 ms old fails and
                    // gives STALE, and a timestamp in the future gives a negative age, which also
                    // fails unless maxAgeMillis is 0 or less.
                    long ageMillis = nowMillis - loader.timestamp;
                    // A maximum age of zero or less means any age is accepted.
                    if (maxAgeMillis <= 0
                        || (ageMillis >= 0 && ageMillis <= maxAgeMillis))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told before the status broadcast goes out;
                        // onHandleIntent sends that broadcast once this method returns.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return (playlist);
    }

    /**
     * A null playlist, or a null or empty filename, skips writing and goes straight to
     * ERROR_SAVING with an error broadcast. An IOException from the loader ends the same way, and
     * only a completed write sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean error = false;

        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    error = true;
                    e.printStackTrace();
                }
            }
        }
        else
        {
            error = true;
        }
        
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Cancels a pending or running loader unless a save is in progress, so an unfinished write is
     * not marked cancelled, and always cancels a pending or running expander.
     */
    @Override
    public void onDestroy()
    {
    	if (status != PlaylistStatus.SAVING && loader != null
    	    && (loader.isPending() || loader.isRunning()))
        {
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * IntentService handles queued intents one by one, so a cancel placed in the queue would wait
     * behind the running request; checking it here on the main thread lets it reach the worker at
     * once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
                    
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                
                // Asks the service to stop; onDestroy then runs the same loader and expander
                // checks.
                stopSelf();
            }
        }
        
        // The cancel intent is still queued by the superclass and later reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Runs on the worker thread, one intent at a time, so a load, expand and save never overlap
	 * within one service instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
                // Set before the filename is checked, so isLoadingOrExpanding reports true for the
                // whole request, even one that is rejected.
                setStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    
                    // Checked before the null test because a cancelled load also returns null;
                    // this keeps it from being reported as a plain not-loaded result.
                    if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        broadcastPlaylistLoaded(filename, playlist);
                    }
                    else
                    {
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Set first so isExpanding and isSavingOrExpanding report true while the tracks
                // are built.
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist playlist = null;
                // A local copy, so a setCurrentPlaylist call during expansion does not change
                // which playlist is expanded.
                Playlist original = currentPlaylist;

                if (original != null) {
                    String playlistId = original.id;
                    int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
                        0);
                    int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: an empty filename turns saving off, but a null filename with the
                    // flag set turns it on, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);
                    
                    // Cancellation is checked here only once, before any work; a later cancel is
                    // caught through expander.isCancelled below.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    }
                    else if (original != null)
                    {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(
                                original.id, original.title);
                            if (expander != null) {
                                // Each of the four resource id extras must name a string-array
                                // resource, because missing extras default to 0.
                                String[] descriptions = resources
                                    .getStringArray(descriptionsResId);
                                String[] titles = resources
                                    .getStringArray(titlesResId);
                                String[] files = resources
                                    .getStringArray(filesResId);
                                String[] trackTypes = resources
                                    .getStringArray(trackTypesResId);
                                expander.description = original.description;
                                expander.imageUrl = original.imageUrl;
                                expander.author = original.author;
                                expander.link = original.link;
                                expander.activityClassName = original.activityClassName;
                                playlist = expander.addTracks(files, titles,
                                    descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation wins over a built playlist, so a cancel that lands during
                    // addTracks is reported as CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(original);
                        // The broadcast makes the expanded playlist current before the optional
                        // save writes it to the file.
                        broadcastPlaylistExpanded(playlist);
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);                
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again and reports ERROR_SAVING when currentPlaylist is
                // still null.
                setStatus(PlaylistStatus.SAVING);
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Handled in onStartCommand method.
            }
        }
    }
    
    /**
     * Reads status from the field, so callers set the final status first, as every call site here
     * does.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Besides broadcasting, this makes the loaded playlist the shared currentPlaylist; a null
     * playlist sends nothing and leaves it unchanged.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
        // when the loader failed without throwing.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Like the load broadcast, this replaces currentPlaylist with the expanded playlist before
     * sending.
     */
    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

}
