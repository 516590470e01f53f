/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action. Each step records its progress through updateStatus, which keeps
 * the value in a field and in private SharedPreferences, so the static helpers can read it from
 * any context. Results go out as local broadcasts carrying filename, playlist id or status extras,
 * and a successful load or expand replaces the static loadedPlaylist before its broadcast is sent.
 * EXPAND and SAVE work on whatever loadedPlaylist holds, so they depend on an earlier LOAD, EXPAND
 * or setCurrentPlaylist. CANCEL is caught in onStartCommand, which flags the running loader and
 * expander and stops the service.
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

public class Podcast_1604906307_2a9192d975_PlaylistManager extends IntentService
{
    /**
     * Set in onCreate; every broadcast this service sends goes through it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance and is shared by getCurrentPlaylist,
     * setCurrentPlaylist and the LOAD, EXPAND and SAVE handlers.
     */
    private static Playlist loadedPlaylist;
    /**
     * Holds the loader for both loading and saving. It is volatile because onStartCommand and
     * onDestroy run on the main thread and mark it cancelled while the worker thread uses it.
     */
    private volatile Playlist.PlaylistLoader storeTask;
    /**
     * Expander from the most recent EXPAND in this instance; it stays set afterwards, so later
     * LOAD checks also see its cancelled state.
     */
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set only by CANCEL and never cleared, so every later LOAD or EXPAND handled by this same
     * instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written. Error and not-loaded broadcasts copy it into
     * their STATUS extra, and onDestroy reads it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast_1604906307_2a9192d975_PlaylistManager()
    {
        // The name passed to IntentService names its worker thread.
        super("Podcast_1604906307_2a9192d975_PlaylistManager");
    }

    /**
     * Builds a LOAD request that treats data as the playlist filename, ready to pass to
     * startService.
     */
    static Intent createLoadIntent(final Context context, final String data)
    {
        Intent localService = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.LOAD",
                                         null,
                                         context,
                                         Podcast_1604906307_2a9192d975_PlaylistManager.class);
        localService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", data);
        // A max age of 0 turns off the age check in loadPlaylist, so any file that loads counts as
        // fresh. Without this extra, onHandleIntent falls back to one day.
        localService.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
        return localService;
    }

    /**
     * Returns the playlist only when the loader finishes without cancel or failure and the file is
     * young enough. Otherwise it returns null, and the cause is left in status (STALE, NOT_FOUND,
     * ERROR_LOADING, or still LOADING when the loader reports failure without throwing).
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
    {
        Playlist playlist = null;
        storeTask = new Playlist.PlaylistLoader();

        if (storeTask != null)
        {
            long loadStartedAt = 0;
            try
            {
                // Taken before load runs, so the time spent loading does not add to the file's
                // age.
                loadStartedAt = System.currentTimeMillis();

                storeTask.load(this, filename);

                if (!storeTask.isCancelled() && !storeTask.isFailed())
                {
                    // Example: with maxAgeMillis 86400000 and a file stamped two hours before the
                    // load started, fileAge is 7200000 and the list is FRESH.
                    long fileAge = loadStartedAt - storeTask.timestamp;

                    // A negative age, meaning a timestamp later than the load start, counts as
                    // stale.
                    if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis))
                    {
                        playlist = storeTask.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent stores the list in
                        // loadedPlaylist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // Caught ahead of IOException, its superclass, so a missing file gets its own
                // status instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status last stored by putStatus, which uses the same preferences file, so it works
     * from any context even while this service is not running. It returns UNKNOWN when nothing has
     * been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager",
                                                               Context.MODE_PRIVATE);

        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant.
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * Prefix shared by this service's action and broadcast strings. The extra keys use a different
     * prefix.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist()
    {
        return loadedPlaylist;
    }

    /**
     * Replaces the list that the next EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. writtenOk turns true only after save
     * returns without throwing, so any missing input or IOException ends in ERROR_SAVING plus an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean writtenOk = false;

        if (playlist != null && filename != null && !"".equals(filename))
        {
            updateStatus(PlaylistStatus.SAVING);

            storeTask = new Playlist.PlaylistLoader(playlist);

            if (storeTask != null)
            {
                try
                {
                    storeTask.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    writtenOk = true;
                    // SAVED is stored before the broadcast, so receivers that call readStatus
                    // already see it.
                    broadcastSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (!writtenOk)
        {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            // No playlist id is passed, so the error carries only the filename, when there is one,
            // and the STATUS extra.
            broadcastError(filename, (String)null);
        }
    }

    /**
     * Stores the status both in the field, for this instance's broadcasts and onDestroy, and in
     * preferences, for the static readers.
     */
    private void updateStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        putStatus("STATUS", newStatus);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the value is in the preferences file before updateStatus
     * returns and the next step runs.
     */
    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager",
                                                       Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra takes the field's value at send time, so callers must call updateStatus
     * before this to report the right cause. Null filename or id extras are left out.
     */
    private void broadcastError(String filename, String id)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
        {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
        }

        if (id != null)
        {
            intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * All three checks read the stored status, which keeps its last value, for example LOADING,
     * until a later update overwrites it.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus current = readStatus(context);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus current = readStatus(context);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained here because onCreate always runs before any intent reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While saving, the loader is left alone so a save in progress is not marked cancelled.
        // Otherwise a pending or running loader is cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING && storeTask != null)
        {
            if (storeTask.isPending() || storeTask.isRunning())
            {
                storeTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expandTask != null)
        {
            if (expandTask.isPending() || expandTask.isRunning())
            {
                expandTask.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is stored before the filename check, so a missing filename moves the
                // status from LOADING to ERROR_LOADING.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // 86400000 ms is one day. It applies only when the extra is absent;
                // createLoadIntent always sends 0.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);

                if (filename == null || "".equals(filename))
                {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String)null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
                    if (cancelled || (storeTask != null && storeTask.isCancelled()) || (expandTask != null && expandTask.isCancelled()))
                    {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String)null);
                    }
                    else if (playlist == null)
                    {
                        // Reached when the load returned null without a cancellation. The STATUS
                        // extra tells receivers which of the loadPlaylist outcomes occurred.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before sending so receivers calling getCurrentPlaylist see the
                            // new list.
                            loadedPlaylist = playlist;

                            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
                            broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.EXPAND".equals(action))
            {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expands whatever LOAD or setCurrentPlaylist last stored. With nothing stored it
                // fails at once.
                Playlist sourceList = loadedPlaylist;
                String playlistId;
                Playlist playlist = null;
                // Each id is read from the intent below and names a string-array resource.
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename;
                boolean saveAfterExpanding = false;

                if (sourceList == null)
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, (String)null);
                    return;
                }
                else
                {
                    playlistId = sourceList.id;

                    // Each id defaults to 0 when its extra is missing. getStringArray throws
                    // Resources.NotFoundException for an id that names no array.
                    filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");

                    // An empty filename turns off saving. A null filename still reads the flag,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL handled before this point skips building altogether.
                    if (cancelled)
                    {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, sourceList.id);
                        return;
                    }
                    else if (sourceList != null)
                    {
                        Resources r = getResources();
                        if (r != null)
                        {
                            // The expander is created with the source id and title, and the
                            // remaining metadata is copied from the source list.
                            expandTask = new Playlist.PlaylistExpander(sourceList.id, sourceList.title);

                            if (expandTask != null)
                            {
                                // Track data comes from the string-array resources named in the intent
                                final String[] files = r.getStringArray(filesResId);
                                final String[] titles = r.getStringArray(titlesResId);
                                final String[] descriptions = r.getStringArray(descriptionsResId);
                                final String[] trackTypes = r.getStringArray(trackTypesResId);

                                expandTask.author = sourceList.author;
                                expandTask.imageUrl = sourceList.imageUrl;
                                expandTask.description = sourceList.description;
                                expandTask.link = sourceList.link;
                                expandTask.activityClassName = sourceList.activityClassName;
                                playlist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // A cancel that arrived while the tracks were being added wins over a built
                // playlist.
                if (expandTask != null && expandTask.isCancelled())
                {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String)null, playlistId);
                }
                else if (playlist != null)
                {
                    updateStatus(PlaylistStatus.EXPANDED);

                    // AudioService is handed sourceList. The expanded list reaches everyone else
                    // through loadedPlaylist and the broadcast.
                    AudioService.onPlaylistExpanded(sourceList);

                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set before sending, so receivers see the expanded list. It also becomes
                        // the list that a later SAVE writes.
                        loadedPlaylist = playlist;

                        broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }

                    if (saveAfterExpanding)
                    {
                        // Runs after the EXPANDED broadcast, so the status moves on to SAVING and
                        // then to SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                }
                else
                {
                    // Reached without a cancel when no playlist was built, for example when
                    // getResources returned null.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, playlistId);
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.SAVE".equals(action))
            {
                // savePlaylist sets SAVING again. With no loadedPlaylist or no filename, it ends
                // in ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.CANCEL".equals(action))
            {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;

            if (storeTask != null)
            {
                storeTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expandTask != null)
            {
                expandTask.cancel();
            }

            // Asks the service to stop; onDestroy then cancels any loader or expander that is
            // still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
