/*
 * Runs playlist work as a queued background service. Callers start it with LOAD, EXPAND, SAVE or
 * CANCEL intents, and onHandleIntent handles each on one worker thread, setting a PlaylistStatus
 * before and after the work. Loading reads a saved playlist through Playlist.PlaylistLoader and
 * rejects it as STALE when it is older than the requested max age. Expanding builds a new playlist
 * from the current one plus tracks from four string-array resources, and can then save it. A
 * loaded or expanded playlist becomes the static current playlist just before its broadcast is
 * sent, so receivers can fetch it with getCurrentPlaylist, while CANCEL is acted on in
 * onStartCommand on the main thread so it can flag the loader or expander in flight.
 */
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
 * Service that handles load, expand, save and cancel requests one at a time on its worker thread.
 * Results go out as local broadcasts, and the status is persisted in shared preferences so other
 * components can query it with readStatus.
 */
public class Podcast_1604906347_2f8f025579_PlaylistManager extends IntentService
{
    /**
     * Volatile because onDestroy reads it on the main thread while the worker thread writes it
     * through setStatus; the broadcast helpers copy its name into STATUS_EXTRA.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread and cancelled from the main thread in onStartCommand and
     * onDestroy; savePlaylist also stores its loader in this field.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set only by onStartCommand on a CANCEL intent, and checked by the LOAD and EXPAND handlers.
     */
    private volatile boolean cancelled;

    private static final String PACKAGE_NAME = "com.mivorio.dev468896.app500418";
    private static final String COMPONENT_NAME = "Podcast_1604906347_2f8f025579";
    private static final String ACTION_PREFIX = PACKAGE_NAME + "." + COMPONENT_NAME + ".PlaylistManager.";
    private static final String SHARED_PREFS_NAME = PACKAGE_NAME + "." + COMPONENT_NAME + ".PlaylistManager";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 fits in an int, so the product does not overflow before it
     * widens to long; it applies only when a LOAD intent carries no MAX_AGE_EXTRA.
     */
    private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24; // 24 hours in millisecs

    /* Actions sent to PlaylistManager */
    public static final String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
    public static final String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
    public static final String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
    public static final String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";

    /* Broadcasts sent by PlaylistManager */
    public static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the action and broadcast strings: they leave out the
     * component name.
     */
    public static final String FILENAME_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    public static final String MAX_AGE_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String FILES_RES_ID_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String TITLES_RES_ID_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String STATUS_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    public static final String PLAYLIST_ID_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String SAVE_AFTER_EXPANDING_EXTRA = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so the playlist outlives each service instance and is shared with setCurrentPlaylist and
     * getCurrentPlaylist callers.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent, so every
     * broadcast helper can use it.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    public Podcast_1604906347_2f8f025579_PlaylistManager()
    {
        super(Podcast_1604906347_2f8f025579_PlaylistManager.class.getSimpleName());
    }

    /**
     * Setting MAX_AGE_EXTRA to 0 turns off the staleness check in loadPlaylist, so any playlist
     * that loads is reported FRESH; leaving the extra out would apply the 24-hour default instead.
     */
    static Intent createLoadIntent(Context ctx, String playlistFilename)
    {
        Intent i = new Intent(LOAD_ACTION, null, ctx, Podcast_1604906347_2f8f025579_PlaylistManager.class);
        i.putExtra(FILENAME_EXTRA, playlistFilename);
        i.putExtra(MAX_AGE_EXTRA, 0L);
        return i;
    }

    /**
     * Returns the status last committed by setStatus, or UNKNOWN when nothing has been stored yet;
     * values are written with name(), so valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Returns the playlist only when the load finishes, is neither cancelled nor failed, and
     * passes the age check; every other path returns null and leaves a status that says why, which
     * the not-loaded or error broadcast then carries.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist rc = null;
        loadTask = new Playlist.PlaylistLoader();

        if (loadTask != null)
        {
            try
            {
                // The clock is read before loading, so the age is measured from when the request
                // started, not from when reading ended.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                long loadTime = loadTask.timestamp;

                // A loader that ends cancelled or failed without throwing sets no status here, so
                // the status stays at the LOADING set by onHandleIntent.
                if ((!loadTask.isCancelled()) && (!loadTask.isFailed()))
                {
                    long age = now - loadTime;

                    // With maxAge 86,400,000 and a playlist stamped 25 hours ago, age is
                    // 90,000,000, so it is STALE; a timestamp in the future gives a negative age
                    // and is stale too, while a maxAge of 0 or less skips the check.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        rc = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told only about a fresh load, never about a stale or
                        // failed one.
                        AudioService.onPlaylistLoaded(rc);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so its catch must come first to give
                // a missing file its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return rc;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the loader and is reported as
     * ERROR_SAVING; on every path exactly one of the saved or error broadcasts is sent.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Try to save it
        boolean success = false;

        if ((playlist != null) && ((filename != null) && (!"".equals(filename))))
        {
            setStatus(PlaylistStatus.SAVING);
            // Keeping the save loader in loadTask lets a CANCEL in onStartCommand reach it, while
            // onDestroy leaves it running as long as the status is SAVING.
            loadTask = new Playlist.PlaylistLoader(playlist);

            if (loadTask != null)
            {
                try
                {
                    loadTask.save(this, filename);
                    success = true;
                }
                catch (IOException e)
                {
                    // An IOException leaves success false, so the failure is reported below
                    // instead of reaching onHandleIntent.
                    e.printStackTrace();
                }
            }
        }

        if (success)
        {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() is synchronous, so once this returns readStatus sees the new value from any thread.
     */
    private void setStatus(PlaylistStatus s)
    {
        status = s;
        putStatus("STATUS", s);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    private void broadcastPlaylistSaved(String pls)
    {
        Intent newIntent = new Intent();

        newIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.putExtra(FILENAME_EXTRA, pls);

        localBroadcastManager.sendBroadcast(newIntent);
    }

    static boolean isExpanding(ContextWrapper ctx)
    {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING makes isLoadingOrExpanding, isSavingOrExpanding and isExpanding all return true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus s = readStatus(ctx);
        return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus s = readStatus(ctx);
        return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            // A null preferences object or editor skips the write, so readStatus keeps returning
            // the previous value while only the in-memory field changes.
            if (editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is not cancelled when the service is destroyed; any other pending or
        // running load is marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (loadTask != null))
        {
            if (loadTask.isPending() || loadTask.isRunning())
            {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is stopped through its cancel method, not by setting a state field as the
        // loader is.
        if ((expandTask != null) && ((expandTask.isPending()) || (expandTask.isRunning())))
        {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (LOAD_ACTION.equals(action))
            {
                // LOADING is stored before the filename is checked, so readStatus reports loading
                // briefly even for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra(FILENAME_EXTRA);
                long maxAge = intent.getLongExtra(MAX_AGE_EXTRA, DEFAULT_MAX_AGE);

                if (playlistFilename == null || "".equals(playlistFilename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(playlistFilename, maxAge);

                // A cancel that arrives while loading wins over the result: a loaded playlist is
                // dropped, and ERROR_BROADCAST goes out with CANCELLED_LOADING instead of the
                // loaded broadcast.
                if (cancelled || ((loadTask != null) && loadTask.isCancelled()) || ((expandTask != null) && expandTask.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                }
                else
                {
                    if (playlist != null)
                    {
                        // Tell everyone we found it
                        broadcastPlaylistLoaded(playlistFilename, playlist);
                    }
                    else
                    {
                        // The not-loaded broadcast carries whatever status loadPlaylist left, such
                        // as STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastPlaylistNotLoaded(playlistFilename);
                    }
                }
            }
            else if (EXPAND_ACTION.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a load or an earlier
                // expansion must have set it; with none, ERROR_EXPANDING is reported with no
                // playlist id.
                Playlist basePlaylist = getCurrentPlaylist();
                String expandedPlaylistId = null;

                if (basePlaylist != null)
                {
                    Resources res = getResources();
                    expandedPlaylistId = basePlaylist.id;
                    // Each id defaults to 0 when absent, and Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // supply all four.
                    int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);

                    String optionalExpandedPlaylistFilename = intent.getStringExtra(FILENAME_EXTRA);
                    boolean saveAfterExpanding = false;

                    // A null filename also passes this test; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(optionalExpandedPlaylistFilename))
                    {
                        saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    }

                    Playlist expandedPlaylist = null;

                    // A CANCEL received before expansion starts stops here with
                    // CANCELLED_EXPANDING and the base playlist id.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    }
                    else
                    {
                        if (basePlaylist != null)
                        {
                            if (res != null)
                            {
                                // The expander gets the base id and title, and the fields copied
                                // below carry the rest of the base metadata over to the new
                                // playlist.
                                expandTask = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);

                                if (expandTask != null)
                                {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);

                                    Playlist.PlaylistExpander expander = expandTask;
                                    expander.author = basePlaylist.author;
                                    expander.imageUrl = basePlaylist.imageUrl;
                                    expander.description = basePlaylist.description;
                                    expander.link = basePlaylist.link;
                                    expander.activityClassName = basePlaylist.activityClassName;
                                    expandedPlaylist = expander
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A cancel during addTracks or build shows up on the expander, so a playlist
                    // that was built anyway is dropped and reported with CANCELLED_EXPANDING.
                    if ((expandTask != null) && (expandTask.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                    else
                    {
                        if (expandedPlaylist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);

                            AudioService.onPlaylistExpanded(basePlaylist);

                            if (expandedPlaylist != null)
                            {
                                // Tell everyone we found it
                                broadcastPlaylistExpanded(expandedPlaylist);
                            }

                            // Saving comes after the expanded broadcast, which has already made
                            // the expanded playlist current, and its SAVED or ERROR_SAVING status
                            // replaces EXPANDED.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(expandedPlaylist, optionalExpandedPlaylistFilename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, expandedPlaylistId);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandedPlaylistId);
                }
            }
            else if (SAVE_ACTION.equals(action))
            {
                // SAVE stores the current playlist under FILENAME_EXTRA; savePlaylist sets SAVING
                // again and handles a missing playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(FILENAME_EXTRA));
            }
            else if (CANCEL_ACTION.equals(action))
            {
                // Just return, the loadTask will have been cancelled
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // IntentService passes intents to onHandleIntent one at a time, so a queued CANCEL would
        // only be handled after the work it is meant to stop; it is acted on here, on the main
        // thread, as soon as it arrives.
        if ((intent != null) && (CANCEL_ACTION.equals(intent.getAction())))
        {
            cancelled = true;

            if (loadTask != null)
            {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expandTask != null)
            {
                expandTask.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed on to the worker queue, where onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        Intent newIntent = new Intent();

        newIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Making the expanded playlist current before sending lets receivers fetch it with
        // getCurrentPlaylist, since the intent carries only its id.
        currentPlaylist = playlist;
        newIntent.putExtra(PLAYLIST_ID_EXTRA, currentPlaylist.id);

        localBroadcastManager.sendBroadcast(newIntent);
    }

    private void broadcastPlaylistLoaded(String pls, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent newIntent = new Intent();

            newIntent.setAction(PLAYLIST_LOADED_BROADCAST);
            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with expansion, the loaded playlist becomes current before the broadcast, and the
            // filename goes with the id so receivers can match it to their request.
            currentPlaylist = playlist;
            newIntent.putExtra(FILENAME_EXTRA, pls);
            newIntent.putExtra(PLAYLIST_ID_EXTRA, currentPlaylist.id);

            localBroadcastManager.sendBroadcast(newIntent);
        }
    }

    private void broadcastPlaylistNotLoaded(String pls)
    {
        Intent newIntent = new Intent();

        newIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);

        newIntent.putExtra(STATUS_EXTRA, status.name());
        newIntent.putExtra(FILENAME_EXTRA, pls);

        localBroadcastManager.sendBroadcast(newIntent);
    }

    /**
     * Filename and playlist id are added only when non-null: load and save errors pass a filename,
     * expand errors pass an id, and STATUS_EXTRA tells the cases apart.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent newIntent = new Intent();

        newIntent.setAction(ERROR_BROADCAST);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);

        newIntent.putExtra(STATUS_EXTRA, status.name());

        if (filename != null)
        {
            newIntent.putExtra(FILENAME_EXTRA, filename);
        }

        if (playlistId != null)
        {
            newIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        localBroadcastManager.sendBroadcast(newIntent);
    }
}
