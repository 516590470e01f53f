/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, one queued
 * request at a time, and reports each outcome as a local broadcast. Callers send intents whose
 * action picks the work: LOAD runs loadPlaylist, EXPAND builds a larger playlist from four
 * string-array resources, and SAVE runs savePlaylist. Each status change goes through setStatus,
 * which stores it in a volatile field and in a private SharedPreferences file, so static helpers
 * such as isExpanding can read it without a service instance. The loaded or expanded playlist
 * lives in a static field shared by every instance. CANCEL is handled in onStartCommand as the
 * intent arrives, so it can flag work already running on the worker.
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

import static com.mivorio.dev468896.app500418.PlaylistStatus.*;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1604926837_df3ebda95f_PlaylistManager extends IntentService
{
    /**
     * Action names compared in onHandleIntent and onStartCommand; in this class only
     * createLoadIntent builds one of them.
     */
    private static final String LOAD_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.action.LOAD";
    private static final String EXPAND_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.action.EXPAND";
    private static final String SAVE_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.action.SAVE";
    private static final String CANCEL_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.action.CANCEL";

    /**
     * Actions of the result broadcasts; each is sent through broadcaster with CATEGORY_DEFAULT.
     */
    private static final String SAVED_BROADCAST =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.ERROR";
    private static final String LOADED_BROADCAST =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String NOT_LOADED_BROADCAST =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXPANDED_BROADCAST =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys use a shorter prefix than the actions and broadcasts, without the
     * Podcast_1604926837_df3ebda95f segment, so they do not start with getActionPrefix.
     */
    private static final String FILENAME_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_MILLISECS_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String STATUS_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILES_RES_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA =
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file that keeps the last status under STATUS_PREF, read by the static
     * helpers as well as written by the service.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager";
    private static final String STATUS_PREF = "STATUS";

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; loadTask holds the loader for both loading and saving.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and not reset in this class, so it stays true for the rest of
     * this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Set in onCreate; every broadcast helper uses it, so none of them may run before onCreate.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives a single service instance and is reachable from static
     * callers.
     */
    private static Playlist currentPlaylist;

    public Podcast_1604926837_df3ebda95f_PlaylistManager()
    {
        super("Podcast_1604926837_df3ebda95f_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. The max age is sent as 0, which turns off
     * the staleness check in loadPlaylist, so the one-day default in onHandleIntent applies only
     * to intents sent without this extra.
     */
    static Intent createLoadIntent(Context ctx, String file)
    {
        Intent loadIntent = new Intent(LOAD_ACTION, null, ctx,
                Podcast_1604926837_df3ebda95f_PlaylistManager.class);
        loadIntent.putExtra(FILENAME_EXTRA, file);
        loadIntent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0l);
        return loadIntent;
    }

    /*
    This method must be invoked on the worker thread.
     */
    private Playlist loadPlaylist(String fileName, long maxAge)
    {
        // Returns a playlist only when the loader was neither cancelled nor failed and the file is
        // not stale. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
        // with the status left as set by the caller when the loader reports cancelled or failed.
        Playlist retVal = null;
        PlaylistStatus newStatus;
        // Kept in the field rather than a local so onStartCommand and onDestroy can mark it
        // cancelled while load runs.
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null)
        {
            try
            {
                long st = System.currentTimeMillis(); // start time
                loadTask.load(this, fileName);

                if (!loadTask.isCancelled() && !loadTask.isFailed())
                {
                    long lt = loadTask.timestamp;  // last modified
                    // check if the file is stale if we care about that
                    long asd = st - lt;
                    // asd is the file's age at the start of the load. With maxAge 86400000 and a
                    // file last modified 90000000 ms before the start, asd is 90000000 > maxAge,
                    // so the status is STALE and null is returned; a timestamp later than the
                    // start gives a negative asd and is also STALE.
                    if (maxAge > 0 && (asd < 0 || asd > maxAge))
                    {
                        setStatus(STALE);
                    }
                    else
                    {
                        // Only a fresh file is turned into a Playlist, and AudioService is told
                        // after the status is already FRESH.
                        retVal = loadTask.getPlaylist(this);
                        setStatus(FRESH);
                        AudioService.onPlaylistLoaded(retVal);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // This catch must stay ahead of the IOException one, which would otherwise also
                // take this subclass; a missing file is reported as NOT_FOUND, with no stack
                // trace.
                newStatus = NOT_FOUND;
                setStatus(newStatus);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                newStatus = ERROR_LOADING;
                setStatus(newStatus);
            }
        }
        return retVal;
    }

    /**
     * Returns UNKNOWN when no status was ever written. valueOf throws IllegalArgumentException if
     * the stored text is not the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS_PREF))
        {
            retVal = PlaylistStatus.valueOf(sp.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return retVal;
    }

    /**
     * Common prefix of the action and broadcast strings above; the extra keys do not start with
     * it.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.";
    }

    /**
     * Replaces the playlist seen by every caller; onHandleIntent calls it after a successful load
     * or expand.
     */
    static void setCurrentPlaylist(Playlist pl)
    {
        currentPlaylist = pl;
    }

    /*
    This method must be invoked on the worker thread.
     */
    private void savePlaylist(Playlist pl, String fn)
    {
        // A null playlist, such as SAVE before any load, or a null or empty name fails at once
        // with ERROR_SAVING and an error broadcast without a playlist id.
        if (pl == null || fn == null || "".equals(fn))
        {
            setStatus(ERROR_SAVING);
            broadcastError(fn, null);
            return;
        }
        setStatus(SAVING);
        // The loader wraps the given playlist and is stored in loadTask, so while status is
        // SAVING, onDestroy does not cancel it.
        loadTask = new Playlist.PlaylistLoader(pl);
        if (loadTask != null)
        {
            try
            {
                loadTask.save(this, fn);
                setStatus(SAVED);
                broadcastPlaylistSaved(fn);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(ERROR_SAVING);
                broadcastError(fn, null);
            }
        }
    }

    /**
     * All status changes go through here so the field and the stored preference change together;
     * commit writes synchronously on the calling thread.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        writeStatusPref(STATUS_PREF, newStatus);
    }

    private void broadcastPlaylistSaved(String fn)
    {
        Intent intent = new Intent();
        intent.setAction(SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, fn);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Stores the enum constant's name, which readStatus turns back into a constant with valueOf.
     */
    private void writeStatusPref(String pref, PlaylistStatus status)
    {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null)
        {
            SharedPreferences.Editor edit = sp.edit();
            if (edit != null)
            {
                edit.putString(pref, status.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers set the error status before calling. The file name
     * and the playlist id in pd are added only when non-null.
     */
    private void broadcastError(String fn, String pd)
    {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        if (fn != null)
        {
            intent.putExtra(FILENAME_EXTRA, fn);
        }
        if (pd != null)
        {
            intent.putExtra(PLAYLIST_ID_EXTRA, pd);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Like the other static checks, reads the stored status, so it works from any context and
     * reflects the last write by any instance.
     */
    static boolean isExpanding(ContextWrapper ctx)
    {
        return readStatus(ctx) == EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSavingOrExpanding, so a caller waiting on either
     * also waits for an expand.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus status = readStatus(ctx);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus status = readStatus(ctx);
        return status == SAVING || status == EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any intent is handled, since every broadcast goes through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running save is allowed to finish. A pending or running load is cancelled by setting
        // its state directly, and a pending or running expand is cancelled whatever the status.
        if (status != SAVING) // let it keep saving if it is saving
        {
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
            {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning()))
        {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action))
            {
                // LOADING is stored first so isLoadingOrExpanding is true for the whole load. If
                // the loader reports cancelled or failed, the status stays LOADING.
                setStatus(LOADING);

                // load the playlist
                String fileName = intent.getStringExtra(FILENAME_EXTRA);
                // The 86400000 ms (24 hour) default applies only when the extra is absent.
                long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000l);

                if (fileName == null || "".equals(fileName))
                {
                    setStatus(ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else
                {
                    Playlist result = loadPlaylist(fileName, maxAge);
                    // Cancellation takes priority over a result: a playlist loaded before the
                    // cancel was seen is dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (loadTask != null && loadTask.isCancelled()) ||
                            (expandTask != null && expandTask.isCancelled()))
                    {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if (result != null)
                    {
                        if (result != null)
                        {
                            Intent intent2 = new Intent();
                            intent2.setAction(LOADED_BROADCAST);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast goes out, so a
                            // receiver calling getCurrentPlaylist gets the new one.
                            setCurrentPlaylist(result);
                            intent2.putExtra(FILENAME_EXTRA, fileName);
                            intent2.putExtra(PLAYLIST_ID_EXTRA, result.id);
                            broadcaster.sendBroadcast(intent2);
                        }
                    }
                    else // non fatal error loading
                    {
                        // Reached after STALE, NOT_FOUND, ERROR_LOADING or a failed loader. The
                        // status extra tells receivers which, and it is still LOADING when the
                        // loader failed without throwing.
                        Intent intent2 = new Intent();
                        intent2.setAction(NOT_LOADED_BROADCAST);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        intent2.putExtra(STATUS_EXTRA, status.name());
                        intent2.putExtra(FILENAME_EXTRA, fileName);
                        broadcaster.sendBroadcast(intent2);
                    }
                }
            }
            else if (EXPAND_ACTION.equals(action))
            {
                // Expands the shared playlist, so a successful LOAD must come first; with no
                // current playlist this ends as ERROR_EXPANDING with no id in the broadcast.
                setStatus(EXPANDING);
                Playlist pl = getCurrentPlaylist();
                if (pl != null)
                {
                    String pid = pl.id;
                    // Resource ids of the four string arrays; each is 0 when its extra is missing.
                    int fid = intent.getIntExtra(FILES_RES_EXTRA, 0);
                    int tid = intent.getIntExtra(TITLES_RES_EXTRA, 0);
                    int did = intent.getIntExtra(DESCRIPTIONS_RES_EXTRA, 0);
                    int ttid = intent.getIntExtra(TRACK_TYPES_RES_EXTRA, 0);
                    String fn = intent.getStringExtra(FILENAME_EXTRA);
                    // Saving needs the flag and a file name that is not empty. A null name passes
                    // this test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean should_save = (!"".equals(fn) &&
                        intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false));

                    Playlist result = null;
                    // Checked once before building; a cancel that arrives during the build is
                    // caught through expandTask further down.
                    if (cancelled)
                    {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        return;
                    }
                    else if (pl != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Also stored in expandTask so onStartCommand and onDestroy can cancel
                            // it while the tracks are added.
                            Playlist.PlaylistExpander px =
                                    expandTask = new Playlist.PlaylistExpander(pl.id, pl.title);
                            if (px != null)
                            {
                                String[] files, titles, descriptions, types;
                                files = res.getStringArray(fid);
                                titles = res.getStringArray(tid);
                                descriptions = res.getStringArray(did);
                                types = res.getStringArray(ttid);
                                // Only id and title go through the constructor; the other metadata
                                // is copied from the current playlist here.
                                px.author = pl.author;
                                px.imageUrl = pl.imageUrl;
                                px.description = pl.description;
                                px.link = pl.link;
                                px.activityClassName = pl.activityClassName;
                                result = px.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // A cancel during the build wins over any result, just as for loading.
                    if (expandTask != null && expandTask.isCancelled())
                    {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    }
                    else if (result != null)
                    {
                        // EXPANDED is stored before the broadcast and before the optional save,
                        // which then moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(EXPANDED);

                        AudioService.onPlaylistExpanded(pl);

                        if (result != null)
                        {
                            Intent intent2 = new Intent();
                            intent2.setAction(EXPANDED_BROADCAST);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(result);
                            intent2.putExtra(PLAYLIST_ID_EXTRA, result.id);
                            broadcaster.sendBroadcast(intent2);
                        }
                        if (should_save)
                        {
                            savePlaylist(result, fn);
                        }
                    }
                    else
                    {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, pid);
                    }
                }
                else
                {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (SAVE_ACTION.equals(action))
            {
                // Set here too so the status reads SAVING before savePlaylist's own checks run.
                setStatus(SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(FILENAME_EXTRA));
            }
            else if (CANCEL_ACTION.equals(action))
            {
                // cancelling load or expand is handled in onStartCommand
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
        // so CANCEL reaches a load or expand that is already running. stopSelf ends the service,
        // which runs onDestroy; the CANCEL intent is still passed to the superclass, and
        // onHandleIntent does nothing with it.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (CANCEL_ACTION.equals(action))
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
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
