/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * intent at a time. Each step's PlaylistStatus is kept in a volatile field and also written to a
 * private SharedPreferences file, so other components can poll it through the static readStatus
 * helpers. Successful loads and expansions replace the static current playlist and are announced
 * through LocalBroadcastManager intents that carry the filename, playlist id or status name.
 * Cancel requests arrive in onStartCommand on the main thread, which sets flags and cancels the
 * active loader or expander while onHandleIntent may still be running; onHandleIntent checks those
 * flags once the work returns. Expand and save act on the current playlist, so a load or
 * setCurrentPlaylist must come first.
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

public class Audio409615_PlaylistManager extends IntentService
{
    /**
     * Builds an explicit load request for the given file. The max age of 0 turns off the freshness
     * check in loadPlaylist, so a playlist that reads successfully is accepted whatever its
     * timestamp.
     */
    static Intent createLoadIntent( Context context, String filename )
    {
        Intent intent = new Intent( ACTION_LOAD, null, context, Audio409615_PlaylistManager.class );
        intent.putExtra( EXTRA_FILENAME, filename );
        intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
        return intent;
    }

    /**
     * Name of the preferences file that holds only the status key, shared by the running service
     * and the static readers.
     */
    private static final String PREFS_FILENAME = "com.mivorio.dev468896.app500418.Audio409615.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String PREFIX = "com.mivorio.dev468896.app500418.Audio409615.PlaylistManager.";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use a different prefix from the actions and broadcasts, so receivers must use
     * these exact strings.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Mirrors the last status written to preferences. broadcastError and
     * broadcastPlaylistNotLoaded read this field, so setStatus has to run before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader for loads and also for saves. The volatile fields are written on the worker
     * thread and read on the main thread in onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Nothing here clears this flag once a cancel sets it, so later load or expand intents handled
     * by the same instance report a cancelled outcome.
     */
    private volatile boolean cancelled;

    /**
     * Shared across service instances and callers. The broadcast helpers and setCurrentPlaylist
     * write it, and expand and save read it.
     */
    private static Playlist sCurrentPlaylist;
    private LocalBroadcastManager broadcaster;

    public static String getActionPrefix()
    {
        return PREFIX;
    }

    /**
     * Returns UNKNOWN when the key is absent. The stored text is written only via name(), and
     * valueOf throws IllegalArgumentException for a string that names no constant.
     */
    static PlaylistStatus readStatus( ContextWrapper context )
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences( PREFS_FILENAME, Context.MODE_PRIVATE );
        if ( prefs != null && prefs.contains( PREF_STATUS ) )
        {
            result = PlaylistStatus.valueOf( prefs.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) );
        }
        return result;
    }

    static boolean isExpanding( ContextWrapper context )
    {
        return ( readStatus( context ) == PlaylistStatus.EXPANDING );
    }

    static boolean isLoadingOrExpanding( ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );
        return ( ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING ) );
    }

    static boolean isSavingOrExpanding( ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );
        return ( ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING ) );
    }

    static Playlist getCurrentPlaylist()
    {
        return sCurrentPlaylist;
    }

    static void setCurrentPlaylist( Playlist playlist )
    {
        sCurrentPlaylist = playlist;
    }

    public Audio409615_PlaylistManager()
    {
        // The string passed here names the worker thread.
        super( "Audio409615_PlaylistManager" );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast helper uses this instance, so they can only run after onCreate.
        broadcaster = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy()
    {
        // A load still in progress is marked cancelled, but not while saving, because during a
        // save loadTask holds the saver. A pending or running expander is cancelled in every case.
        if ( ( status != PlaylistStatus.SAVING ) && ( loadTask != null ) && ( loadTask.isPending() || loadTask.isRunning() ) )
        {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ( ( expander != null ) && ( expander.isPending() || expander.isRunning() ) )
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        if ( intent != null )
        {
            final String action = intent.getAction();
            if ( ACTION_LOAD.equals( action ) )
            {
                setStatus( PlaylistStatus.LOADING );
                String filename = intent.getStringExtra( EXTRA_FILENAME );
                // The 24-hour default (86,400,000 ms) applies only when the extra is absent;
                // createLoadIntent always passes 0.
                final long maxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000 );
                // A null or empty filename ends in ERROR_LOADING. The error broadcast then carries
                // no filename for null, or an empty one for "".
                if ( filename == null || "".equals( filename ) )
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
                else
                {
                    Playlist playlist = loadPlaylist( filename, maxAgeMillisecs );
                    // Cancellation is checked after loading returns, so a cancel that arrives
                    // during the load wins over a loaded playlist. An expander left cancelled by
                    // an earlier expand request also makes this load report cancellation.
                    if ( cancelled
                            || ( loadTask != null && loadTask.isCancelled() )
                            || ( expander != null && expander.isCancelled() ) )
                    {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                    else if ( playlist != null )
                    {
                        broadcastPlaylistLoaded( playlist, filename );
                    }
                    else
                    {
                        // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING. It stays LOADING if the loader ended cancelled or failed
                        // without throwing.
                        broadcastPlaylistNotLoaded( status, filename );
                    }
                }
            }
            else if ( ACTION_EXPAND.equals( action ) )
            {
                setStatus( PlaylistStatus.EXPANDING );
                Playlist playlist = null;
                // Reads the static playlist once into a local, so a concurrent setCurrentPlaylist
                // cannot swap it partway through the expansion.
                Playlist currentPlaylist = sCurrentPlaylist;
                if ( currentPlaylist == null )
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
                else
                {
                    String playlistId = currentPlaylist.id;
                    // Missing resource ids default to 0, and getStringArray then throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                    int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                    int descrsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    int typesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                    String saveFilename = intent.getStringExtra( EXTRA_FILENAME );
                    // saveAfter is false for an empty filename or a missing flag. A null filename
                    // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfter = !"".equals( saveFilename )
                            && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
                    if ( cancelled )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, currentPlaylist.id );
                        // Returning here skips the result checks below; CANCELLED_EXPANDING is
                        // already set and broadcast.
                        return;
                    }
                    else
                    {
                        Resources res = getResources();
                        if ( res != null )
                        {
                            // The built playlist keeps the current playlist's id, title and the
                            // metadata copied below, and takes its tracks from the four resource
                            // arrays.
                            expander = new Playlist.PlaylistExpander( currentPlaylist.id, currentPlaylist.title );
                            if ( expander != null )
                            {
                                String[] files = res.getStringArray( filesResId );
                                String[] titles = res.getStringArray( titlesResId );
                                String[] descrs = res.getStringArray( descrsResId );
                                String[] types = res.getStringArray( typesResId );
                                Playlist.PlaylistExpander se = expander;
                                se.description = currentPlaylist.description;
                                se.imageUrl = currentPlaylist.imageUrl;
                                se.author = currentPlaylist.author;
                                se.link = currentPlaylist.link;
                                se.activityClassName = currentPlaylist.activityClassName;
                                playlist = se.addTracks( files, titles, descrs, types ).build();
                            }
                        }
                    }

                    // A cancel during the build takes priority over a null result, so the status
                    // is CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if ( expander != null && expander.isCancelled() )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                    else if ( playlist == null )
                    {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                    else
                    {
                        setStatus( PlaylistStatus.EXPANDED );
                        // AudioService is given the playlist as it was before expansion, while
                        // broadcastPlaylistExpanded stores and announces the newly built one.
                        AudioService.onPlaylistExpanded( currentPlaylist );
                        broadcastPlaylistExpanded( playlist );
                        if ( saveAfter )
                        {
                            // The save runs on the same worker thread right after the broadcast,
                            // moving the status from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist( playlist, saveFilename );
                        }
                    }
                }
            }
            else if ( ACTION_SAVE.equals( action ) )
            {
                setStatus( PlaylistStatus.SAVING );
                // Saves whatever the static playlist holds at this moment; a null playlist or a
                // missing filename ends in ERROR_SAVING.
                savePlaylist( sCurrentPlaylist, intent.getStringExtra( EXTRA_FILENAME ) );
            }
            else if ( ACTION_CANCEL.equals( action ) )
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is still busy with an earlier intent. The cancel intent is still passed
        // to super and later reaches the empty branch in onHandleIntent. stopSelf leads to
        // onDestroy.
        if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) )
        {
            cancelled = true;
            if ( loadTask != null )
            {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if ( expander != null )
            {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * A loaded playlist is accepted when maxAge <= 0 or 0 <= age <= maxAge. For example, with a
     * timestamp of 1,000 and a start of 90,000,000, the age is 89,999,000, which exceeds the
     * 86,400,000 default, so the result is STALE and null. A timestamp in the future gives a
     * negative age and is also STALE unless maxAge <= 0.
     */
    private Playlist loadPlaylist( final String filename, final long maxAgeMillisecs )
    {
        Playlist result = null;

        loadTask = new Playlist.PlaylistLoader();
        if ( loadTask != null )
        {
            try
            {
                // The time is taken before reading, so the age is measured from when the request
                // began.
                long loadStartTime = System.currentTimeMillis();
                loadTask.load( this, filename );
                if ( loadTask.isCancelled() || loadTask.isFailed() )
                {
                }
                else
                {
                    long loadedTime = loadTask.timestamp;
                    long age = loadStartTime - loadedTime;
                    if ( ( maxAgeMillisecs <= 0 ) || ( ( age >= 0 ) && ( age <= maxAgeMillisecs ) ) )
                    {
                        result = loadTask.getPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                        AudioService.onPlaylistLoaded( result );
                    }
                    else
                    {
                        setStatus( PlaylistStatus.STALE );
                    }
                }
            }
            catch ( FileNotFoundException e )
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first;
                // a missing file maps to NOT_FOUND rather than ERROR_LOADING.
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return result;
    }

    /**
     * Success depends only on save returning without an exception. Every other path, including a
     * null playlist or an empty filename, broadcasts ERROR_SAVING, with the filename when it is
     * non-null.
     */
    private void savePlaylist( Playlist playlist, String filename )
    {
        boolean saved = false;
        if ( playlist != null && filename != null && !"".equals( filename ) )
        {
            setStatus( PlaylistStatus.SAVING );
            // Replaces loadTask with a loader that wraps the playlist. While the status is SAVING,
            // onDestroy leaves this loader alone.
            loadTask = new Playlist.PlaylistLoader( playlist );
            if ( loadTask != null )
            {
                try
                {
                    loadTask.save( this, filename );
                    // SAVED is stored before the broadcast, so receivers that call readStatus see
                    // it.
                    setStatus( PlaylistStatus.SAVED );
                    broadcastSaved( filename );
                    saved = true;
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }

        if ( !saved )
        {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
    }

    /**
     * commit() writes synchronously, so the preference is stored before any broadcast that follows
     * this call.
     */
    private void setStatus( PlaylistStatus status )
    {
        this.status = status;
        saveStatusPref( PREF_STATUS, status );
    }

    private void saveStatusPref( final String key, final PlaylistStatus value )
    {
        SharedPreferences prefs = getSharedPreferences( PREFS_FILENAME, Context.MODE_PRIVATE );
        if ( prefs != null )
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null )
            {
                editor.putString( key, value.name() );
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded( Playlist playlist, String filename )
    {
        if ( playlist != null )
        {
            Intent intent = new Intent();
            intent.setAction( BROADCAST_PLAYLIST_LOADED );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            // The static playlist is updated before sending, so receivers that call
            // getCurrentPlaylist get the new one.
            sCurrentPlaylist = playlist;
            intent.putExtra( EXTRA_FILENAME, filename );
            intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
            broadcaster.sendBroadcast( intent );
        }
    }

    private void broadcastPlaylistNotLoaded( PlaylistStatus status, String filename )
    {
        Intent intent = new Intent();
        intent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( EXTRA_STATUS, status.name() );
        intent.putExtra( EXTRA_FILENAME, filename );
        broadcaster.sendBroadcast( intent );
    }

    private void broadcastPlaylistExpanded( Playlist playlist )
    {
        if ( playlist != null )
        {
            Intent intent = new Intent();
            intent.setAction( BROADCAST_PLAYLIST_EXPANDED );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            sCurrentPlaylist = playlist;
            intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
            broadcaster.sendBroadcast( intent );
        }
    }

    private void broadcastSaved( String filename )
    {
        Intent intent = new Intent();
        intent.setAction( BROADCAST_PLAYLIST_SAVED );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( EXTRA_FILENAME, filename );
        broadcaster.sendBroadcast( intent );
    }

    private void broadcastError( String filename, String playlistId )
    {
        Intent intent = new Intent();
        intent.setAction( BROADCAST_ERROR );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        // The status comes from the field, so every caller sets the error status first.
        intent.putExtra( EXTRA_STATUS, status.name() );
        if ( filename != null )
        {
            intent.putExtra( EXTRA_FILENAME, filename );
        }
        if ( playlistId != null )
        {
            intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }
        broadcaster.sendBroadcast( intent );
    }

}
