/*
 * Runs playlist LOAD, EXPAND and SAVE requests as an IntentService, so each request runs on one
 * worker thread, one intent at a time in arrival order, and each outcome is announced by a local
 * broadcast. The status lives in a volatile field and is copied into private SharedPreferences by
 * setStatus, so the static helpers such as readStatus can answer other components without a
 * service instance. The playlist that was loaded or expanded is kept in the static
 * sCurrentPlaylist, which EXPAND and SAVE read. As a result, they only have something to work on
 * after a successful LOAD or a setCurrentPlaylist call. CANCEL takes effect in onStartCommand on
 * the calling thread, before the intent is queued, so it can reach a loader or expander that the
 * worker is running at that moment.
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

public class Podcast_1604906145_52cc7ba1cc_PlaylistManager
extends IntentService
{
    /**
     * Obtained in onCreate, and every send helper uses it, so broadcasts go only to receivers
     * registered in this app's process.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Shared by all callers. It is set by a successful load or expand, or by setCurrentPlaylist.
     * The EXPAND and SAVE actions work on it.
     */
    private static Playlist sCurrentPlaylist = null;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onStartCommand and
     * onDestroy read it on the main thread. A new service instance starts at UNKNOWN, while the
     * stored preference keeps the last value written by any instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand, and nothing shown resets it, so it holds for
     * the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field so the main-thread cancel paths can reach the loader while the worker runs
     * it. savePlaylist reuses it to hold the saving loader.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The explicit max age of 0 turns the age check in loadPlaylist off, because that check needs
     * a positive value. An intent without this extra instead gets the one-day default read in
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context paramContext, String paramString)
    {
        long maxAgeMillis = 0L;
        Intent localIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.LOAD", null, paramContext, Podcast_1604906145_52cc7ba1cc_PlaylistManager.class);
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        return localIntent;
    }

    /**
     * Returns the playlist only when the load was neither cancelled nor failed and the age check
     * passed; otherwise it returns null. If the loader reports cancelled or failed without
     * throwing, the status is left as the caller's LOADING. STALE, NOT_FOUND and ERROR_LOADING are
     * set here.
     */
    private Playlist loadPlaylist(String paramString, long paramLong)
    {
        loadTask = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader localPlaylistLoader = loadTask;
        Playlist localPlaylist = null;
        if (localPlaylistLoader != null)
        {
            PlaylistStatus localPlaylistStatus;
            try
            {
                // Taken before the load, so the age is measured against the moment this load
                // started.
                long currentTime = System.currentTimeMillis();
                loadTask.load(this, paramString);
                if ((!loadTask.isCancelled()) && (!loadTask.isFailed()))
                {
                    // Example: currentTime 1,000,000 and timestamp 900,000 give an age of 100,000
                    // ms, which passes a max of 86,400,000. A timestamp of 1,100,000 gives
                    // -100,000 and is marked STALE.
                    long ageMillis = currentTime - loadTask.timestamp;
                    // a positive max age rejects files that are older than it or dated in the future
                    if ((paramLong > 0L) && ((ageMillis < 0L) || (ageMillis > paramLong)))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    // The playlist is built only after the age check, so a stale file yields null
                    // without a Playlist being created.
                    localPlaylist = loadTask.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before onHandleIntent stores it in
                    // sCurrentPlaylist and broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(localPlaylist);
                }
                return localPlaylist;
            }
            catch (FileNotFoundException localFileNotFoundException)
            {
                localPlaylistStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
                localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Reached only through one of the two catches, and the method then returns null.
            setStatus(localPlaylistStatus);
        }
        return localPlaylist;
    }

    public Podcast_1604906145_52cc7ba1cc_PlaylistManager()
    {
        super("Podcast_1604906145_52cc7ba1cc_PlaylistManager");
    }

    /**
     * Reflects the last status written by any instance, or UNKNOWN if none was ever stored.
     * valueOf throws IllegalArgumentException for a stored string that names no constant, so only
     * names written by writeStatus belong under this key.
     */
    static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
    {
        PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager", Context.MODE_PRIVATE);
        if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
            localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", localPlaylistStatus.name()));
        }
        return localPlaylistStatus;
    }

    static boolean isExpanding(ContextWrapper paramContextWrapper)
    {
        return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Every action and broadcast name used here begins with this string. The extra keys use a
     * different prefix.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.";
    }

    /**
     * Lets a caller seed the shared playlist so that EXPAND or SAVE can run without a LOAD first.
     */
    static void setCurrentPlaylist(Playlist paramPlaylist)
    {
        sCurrentPlaylist = paramPlaylist;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSavingOrExpanding, since an expand may end with a
     * save.
     */
    static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
    {
        PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
        return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
    {
        PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
        return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Needs a non-null playlist and a non-empty file name. Otherwise, or on an IOException, it
     * ends in ERROR_SAVING and an error broadcast carrying the given name, which may be null.
     */
    private void savePlaylist(Playlist paramPlaylist, String paramString)
    {
        if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
        {
            // Set here as well as in the SAVE branch, so a save that follows an expand also shows
            // SAVING.
            setStatus(PlaylistStatus.SAVING);
            // Replaces loadTask with a loader wrapping the playlist. onDestroy leaves a loader
            // alone while the status is SAVING.
            loadTask = new Playlist.PlaylistLoader(paramPlaylist);
            if (loadTask == null) {
                return;
            }
            try
            {
                loadTask.save(this, paramString);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(paramString);
                return;
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(paramString, null);
    }

    /**
     * The field is written first because sendErrorBroadcast and the PLAYLIST_NOT_LOADED intent
     * read it. commit writes synchronously, so static readers see the new value once this returns.
     */
    private void setStatus(PlaylistStatus paramPlaylistStatus)
    {
        status = paramPlaylistStatus;
        writeStatus("STATUS", paramPlaylistStatus);
    }

    private void sendSavedBroadcast(String paramString)
    {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_SAVED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Every call shown passes the key "STATUS". An editor or preferences object that comes back
     * null skips the write silently.
     */
    private void writeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
    {
        SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager", Context.MODE_PRIVATE);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString(paramString, paramPlaylistStatus.name());
                localEditor.commit();
            }
        }
    }

    /**
     * Carries the current status, so it must follow the matching setStatus call. A null file name
     * or id is left out of the intent, not stored as null.
     */
    private void sendErrorBroadcast(String fileName, String playlistId)
    {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(localIntent);
    }

    static Playlist getCurrentPlaylist()
    {
        return sCurrentPlaylist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader is marked cancelled only while the status is not SAVING, so a pending or running
     * save is not flagged. A pending or running expander is cancelled either way.
     */
    @Override
    public void onDestroy()
    {
        if ((status != PlaylistStatus.SAVING) && (loadTask != null) && ((loadTask.isPending()) || (loadTask.isRunning()))) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * A null intent is ignored. An action that matches no branch also does nothing here.
     */
    @Override
    protected void onHandleIntent(Intent paramIntent)
    {
        if (paramIntent == null) {
            return;
        }
        String action = paramIntent.getAction();
        if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.LOAD".equals(action))
        {
            // Written first, so isLoadingOrExpanding is already true during the early error path
            // below.
            setStatus(PlaylistStatus.LOADING);
            String fileName = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
            // The default applies only when the extra is absent: 86,400,000 ms is 24 hours.
            long maxAgeMillis = paramIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if ((fileName == null) || ("".equals(fileName)))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(fileName, null);
                return;
            }
            Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
            // Cancellation wins over the result: a playlist loaded just before a CANCEL is
            // dropped, and sCurrentPlaylist stays unchanged. The expander's flag is checked too,
            // so a cancelled expand on this instance also counts.
            if ((cancelled) || ((loadTask != null) && (loadTask.isCancelled())) || ((expander != null) && (expander.isCancelled())))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(fileName, null);
            }
            else if (loadedPlaylist != null)
            {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // Set before the broadcast so that receivers calling getCurrentPlaylist already see
                // the new playlist.
                sCurrentPlaylist = loadedPlaylist;
                loadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
                loadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                broadcaster.sendBroadcast(loadedIntent);
            }
            else
            {
                // Covers STALE, NOT_FOUND, ERROR_LOADING, and a loader failure that did not throw.
                // The status extra tells receivers which one happened.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                notLoadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
                broadcaster.sendBroadcast(notLoadedIntent);
            }
        }
        else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Read once into a local, so a setCurrentPlaylist call during the expand does not
            // change which playlist this run uses.
            Playlist playlistToExpand = sCurrentPlaylist;
            if (playlistToExpand != null)
            {
                String playlistId = playlistToExpand.id;
                boolean saveAfterExpanding = false;
                // A missing id defaults to 0, which names no resource, so callers must supply all
                // four array ids.
                int filesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // A null file name passes this check. savePlaylist then rejects it with
                // ERROR_SAVING after the expand has succeeded.
                if ((!"".equals(fileName)) && (paramIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
                    saveAfterExpanding = true;
                }
                Playlist expandedPlaylist = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistToExpand.id);
                    return;
                }
                else
                {
                    Resources localResources = getResources();
                    if (localResources != null)
                    {
                        // The expander starts from the source's id and title, then copies the
                        // remaining metadata. The tracks come from the four resource arrays, in
                        // the order passed, and build returns a new Playlist.
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                        if (expander != null)
                        {
                            String[] files = localResources.getStringArray(filesResId);
                            String[] titles = localResources.getStringArray(titlesResId);
                            String[] descriptions = localResources.getStringArray(descriptionsResId);
                            String[] trackTypes = localResources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander localPlaylistExpander = expander;
                            localPlaylistExpander.author = playlistToExpand.author;
                            localPlaylistExpander.imageUrl = playlistToExpand.imageUrl;
                            localPlaylistExpander.description = playlistToExpand.description;
                            localPlaylistExpander.link = playlistToExpand.link;
                            localPlaylistExpander.activityClassName = playlistToExpand.activityClassName;
                            expandedPlaylist = localPlaylistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Cancellation is checked again after the work, so a playlist built before a
                // CANCEL arrived is discarded.
                if ((expander != null) && (expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
                else if (expandedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the playlist as it was before expanding, while
                    // sCurrentPlaylist and the broadcast use the new one.
                    AudioService.onPlaylistExpanded(playlistToExpand);
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    sCurrentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    broadcaster.sendBroadcast(expandedIntent);
                    // Saving follows the EXPANDED broadcast, so the status goes EXPANDED, SAVING,
                    // then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            }
            else
            {
                // With no current playlist, the error broadcast carries neither a file name nor an
                // id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
            }
        }
        else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.SAVE".equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            // The file name comes from the intent and may be null, in which case savePlaylist
            // reports ERROR_SAVING.
            savePlaylist(sCurrentPlaylist, paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
        }
        else
        {
            "com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.CANCEL".equals(action);
        }
    }

    /**
     * Runs on the main thread, ahead of the worker queue. stopSelf leads to onDestroy, which
     * cancels again. The CANCEL intent is still handed to super, so it is queued but does nothing
     * further in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId)
    {
        if ((paramIntent != null) && ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
        {
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(paramIntent, flags, startId);
    }
}
