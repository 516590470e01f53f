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

/**
 * IntentService that loads, expands and saves one shared playlist, handling queued intents one at
 * a time on a worker thread. Progress is stored as a PlaylistStatus in shared preferences and
 * reported through local broadcasts.
 */
public class Podcast_1604906145_52cc7ba1cc_PlaylistManager
extends IntentService
{
    private LocalBroadcastManager broadcaster;
    /**
     * Shared by all callers. It is set by a successful load or expand, or by setCurrentPlaylist.
     * The EXPAND and SAVE actions work on it.
     */
    private static Playlist sCurrentPlaylist = null;
    /**
     * These are volatile because onStartCommand and onDestroy read or change them on the main
     * thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expander;

    static Intent createLoadIntent(Context paramContext, String paramString)
    {
        // A max age of 0 turns off the age check in loadPlaylist, so intents built here accept a
        // file of any age. An intent without this extra gets the one-day default instead.
        long l = 0L;
        Intent localIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.LOAD", null, paramContext, Podcast_1604906145_52cc7ba1cc_PlaylistManager.class);
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        return localIntent;
    }

    /**
     * Reads the named file and returns its playlist, or null. Success sets FRESH, a missing file
     * NOT_FOUND, other I/O errors ERROR_LOADING, and an out-of-age file STALE. A cancelled or
     * failed read returns null and leaves the status unchanged.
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
                long l1 = System.currentTimeMillis();
                loadTask.load(this, paramString);
                if ((!loadTask.isCancelled()) && (!loadTask.isFailed()))
                {
                    // Age of the file in milliseconds. For example, a file stamped two hours ago
                    // gives 7,200,000, which is within the 86,400,000 default.
                    long l2 = l1 - loadTask.timestamp;
                    // a positive max age rejects files that are older than it or dated in the future
                    if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    localPlaylist = loadTask.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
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
            setStatus(localPlaylistStatus);
        }
        return localPlaylist;
    }

    public Podcast_1604906145_52cc7ba1cc_PlaylistManager()
    {
        super("Podcast_1604906145_52cc7ba1cc_PlaylistManager");
    }

    /**
     * Returns the status last written by setStatus, or UNKNOWN when nothing is stored. valueOf
     * throws if the stored string is not a PlaylistStatus name.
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

    public static String getActionPrefix()
    {
        return "com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.";
    }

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
     * Writes the playlist to the named file. A null playlist, a null or empty name, or an
     * IOException all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist paramPlaylist, String paramString)
    {
        if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
        {
            setStatus(PlaylistStatus.SAVING);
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
     * The field feeds the STATUS extra of broadcasts, and the preference feeds the static checks.
     * commit writes synchronously, so the stored value is current when this returns.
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
     * Reads the current status, so callers must call setStatus first. A null filename or id is
     * left out of the intent.
     */
    private void sendErrorBroadcast(String paramString1, String paramString2)
    {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
        if (paramString1 != null) {
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString1);
        }
        if (paramString2 != null) {
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", paramString2);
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
        // Every send method uses this instance, so it must be set before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running save is left to finish, and only loading is cancelled. A pending or running
        // expansion is cancelled in either case.
        if ((status != PlaylistStatus.SAVING) && (loadTask != null) && ((loadTask.isPending()) || (loadTask.isRunning()))) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent paramIntent)
    {
        if (paramIntent == null) {
            return;
        }
        String str1 = paramIntent.getAction();
        if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.LOAD".equals(str1))
        {
            // LOADING is stored before the filename is checked, so an empty name moves straight to
            // ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String str3 = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
            // Defaults to 86,400,000 ms, which is 24 hours, when the extra is absent.
            long l1 = paramIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if ((str3 == null) || ("".equals(str3)))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(str3, null);
                return;
            }
            Playlist localPlaylist1 = loadPlaylist(str3, l1);
            // Cancellation wins over a loaded result. This includes a cancelled expander left over
            // from an earlier EXPAND in this instance.
            if ((cancelled) || ((loadTask != null) && (loadTask.isCancelled())) || ((expander != null) && (expander.isCancelled())))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(str3, null);
            }
            else if (localPlaylist1 != null)
            {
                Intent localIntent3 = new Intent();
                localIntent3.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
                localIntent3.addCategory("android.intent.category.DEFAULT");
                // Set before the broadcast so that receivers calling getCurrentPlaylist already see
                // the new playlist.
                sCurrentPlaylist = localPlaylist1;
                localIntent3.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", str3);
                localIntent3.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
                broadcaster.sendBroadcast(localIntent3);
            }
            else
            {
                Intent localIntent2 = new Intent();
                localIntent2.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                localIntent2.addCategory("android.intent.category.DEFAULT");
                // STATUS tells receivers why nothing was loaded, for example STALE, NOT_FOUND or
                // ERROR_LOADING.
                localIntent2.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
                localIntent2.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", str3);
                broadcaster.sendBroadcast(localIntent2);
            }
        }
        else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.EXPAND".equals(str1))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist localPlaylist3 = sCurrentPlaylist;
            if (localPlaylist3 != null)
            {
                String str2 = localPlaylist3.id;
                boolean bool = false;
                // Each id must name a string array resource. A missing extra leaves 0, which
                // getStringArray cannot resolve.
                int i = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
                int j = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
                int k = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int m = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String str5 = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
                // A null filename still passes this check, and savePlaylist then rejects it with
                // ERROR_SAVING.
                if ((!"".equals(str5)) && (paramIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
                    bool = true;
                }
                Playlist localPlaylist1 = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, localPlaylist3.id);
                    return;
                }
                else
                {
                    Resources localResources = getResources();
                    if (localResources != null)
                    {
                        expander = new Playlist.PlaylistExpander(localPlaylist3.id, localPlaylist3.title);
                        if (expander != null)
                        {
                            String[] arrayOfString1 = localResources.getStringArray(i);
                            String[] arrayOfString2 = localResources.getStringArray(j);
                            String[] arrayOfString3 = localResources.getStringArray(k);
                            String[] arrayOfString4 = localResources.getStringArray(m);
                            Playlist.PlaylistExpander localPlaylistExpander = expander;
                            localPlaylistExpander.author = localPlaylist3.author;
                            localPlaylistExpander.imageUrl = localPlaylist3.imageUrl;
                            localPlaylistExpander.description = localPlaylist3.description;
                            localPlaylistExpander.link = localPlaylist3.link;
                            localPlaylistExpander.activityClassName = localPlaylist3.activityClassName;
                            localPlaylist1 = localPlaylistExpander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
                        }
                    }
                }
                // A cancel during building reports CANCELLED_EXPANDING even when a playlist was
                // built.
                if ((expander != null) && (expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, str2);
                }
                else if (localPlaylist1 != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(localPlaylist3);
                    Intent localIntent1 = new Intent();
                    localIntent1.setAction("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    localIntent1.addCategory("android.intent.category.DEFAULT");
                    // Stored before the broadcast, as for loads. A requested save runs only after
                    // EXPANDED has gone out.
                    sCurrentPlaylist = localPlaylist1;
                    localIntent1.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
                    broadcaster.sendBroadcast(localIntent1);
                    if (bool) {
                        savePlaylist(localPlaylist1, str5);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, str2);
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
            }
        }
        else if ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.SAVE".equals(str1))
        {
            // With no current playlist, savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(sCurrentPlaylist, paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
        }
        else
        {
            "com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.CANCEL".equals(str1);
        }
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
    {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // onHandleIntent is still busy with earlier work.
        if ((paramIntent != null) && ("com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
        {
            // Stays true for the rest of this instance, so later LOAD and EXPAND intents handled
            // by it report cancellation.
            cancelled = true;
            if (loadTask != null) {
                loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(paramIntent, paramInt1, paramInt2);
    }
}
