/*
 * Runs playlist jobs for other parts of the app on the IntentService worker thread, one request at
 * a time: loading a playlist from a file, expanding the current playlist with tracks taken from
 * string-array resources, and saving it back to a file. onHandleIntent picks the job from the
 * intent action and passes it to loadPlaylist, an inline expand step or savePlaylist. Each stage
 * records its progress through setStatus, which keeps both the status field and a
 * SharedPreferences copy that the static readStatus and is* helpers read from any component.
 * Results go out as local broadcasts. EXPAND and SAVE act on the static currentPlaylist, so a
 * successful LOAD or a setCurrentPlaylist call must come before them. CANCEL is caught in
 * onStartCommand on the main thread, which can run while the worker is busy, and it flags the
 * loader, the expander and the cancelled field that the worker checks.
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

public class Podcast_1604926756_6d64b2eaf5_PlaylistManager extends IntentService
{
    // Also used as the name of the preferences file holding the status.
    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_PLAYLIST_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PREF_STATUS = "STATUS";
    /**
     * 86400000 ms is 24 hours. It is used only when a LOAD intent carries no
     * EXTRA_MAX_PLAYLIST_AGE, and createLoadIntent always supplies one.
     */
    private static final long DEFAULT_PLAYLIST_REFRESH_MILLISECS = 86400000L;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * broadcastError and PLAYLIST_NOT_LOADED send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives this service instance; IntentService instances stop once
     * their queue is empty. EXPAND and SAVE read it and replace it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Holds the most recent load or save loader so that onStartCommand and onDestroy can mark it
     * cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Holds the most recent expander. It is not cleared after use, so LOAD's cancel check at the
     * end still sees an earlier expansion that was cancelled.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and not reset in this class, so every later LOAD or EXPAND handled by the
     * same instance takes its cancelled branch.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns ACTION_PREFIX with a trailing dot, so a caller can append "broadcast.ERROR" and get
     * exactly the action that broadcastError sends.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.";
    }

    public Podcast_1604926756_6d64b2eaf5_PlaylistManager()
    {
        super("Podcast_1604926756_6d64b2eaf5_PlaylistManager");
    }

    /**
     * The max age of 0 makes loadPlaylist skip the age check, so any file the loader reads is
     * accepted as FRESH.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604926756_6d64b2eaf5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_PLAYLIST_AGE, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the loader finishes without being cancelled or failing and the
     * file passes the age check. It then also sets FRESH and notifies AudioService. Otherwise it
     * returns null and leaves STALE, NOT_FOUND or ERROR_LOADING, or leaves the status unchanged if
     * the loader was cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return null;
        try
        {
            // Taken before the load, so the time spent reading the file does not count toward the
            // playlist's age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.isFailed())
            {
                // loader.timestamp is treated as a millisecond timestamp. With maxAge 86400000 and a
                // file 25 hours old, age is 90000000 and the playlist counts as STALE. A timestamp
                // in the future gives a negative age, which is also stale unless maxAge is 0 or
                // less.
                long age = now - loader.timestamp;
                if (maxAge <= 0 || age >= 0 && age <= maxAge)
                {
                    Playlist playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                else
                    setStatus(PlaylistStatus.STALE);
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
        return null;
    }

    /**
     * Reads the persisted value, so it reflects the last status written by any instance, even
     * after the service has stopped. It returns UNKNOWN when nothing was written yet. Enum valueOf
     * throws if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Replaces the shared playlist that the next EXPAND or SAVE will act on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING plus an error broadcast
     * carrying the filename, which may be null. Otherwise a new loader wraps the playlist and
     * writes it. Success gives SAVED and PLAYLIST_SAVED, and an IOException gives ERROR_SAVING and
     * an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String) null);
            return;
        }
        // Setting SAVING here also covers saves started from EXPAND. While this status holds,
        // onDestroy leaves the loader running.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;
        try
        {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String) null);
        }
    }

    /**
     * The field and the preference are updated together. commit() writes synchronously, so
     * readStatus on another thread sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void writeStatus(String name, PlaylistStatus status)
    {
        SharedPreferences pref = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries whatever status was set just before, which tells receivers which stage
     * failed. Null filename or id extras are left out.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + ".broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The value passed in is sent under EXTRA_FILENAME; savePlaylist passes the filename.
     */
    private void broadcastPlaylistSaved(String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast method uses this manager, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // When the status is SAVING, the loader is not touched and the write is allowed to finish.
        // Only a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Set first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default applies only when the extra is absent. A value of 0 or less
                // disables the age check.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE, DEFAULT_PLAYLIST_REFRESH_MILLISECS);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String) null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after the load returns, so a cancellation during loading reports
                // CANCELLED_LOADING instead of a result. A cancelled flag or expander left over
                // from earlier requests also lands here.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, (String) null);
                    return;
                }
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                }
                else
                {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This status is the one left by loadPlaylist: STALE, NOT_FOUND,
                    // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a snapshot of the shared playlist, so the rest of the expansion works on
                // one object even if setCurrentPlaylist is called meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }
                final String errorPlaylistId = playlist != null ? playlist.id : (String) null;
                // A missing extra gives id 0, and Resources.getStringArray throws
                // NotFoundException for an id that does not exist.
                final int fileArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titleArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypeArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off. A null filename with the flag set gives
                // true, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlist.id);
                    return;
                }
                else if (playlist != null)
                {
                    final Resources resources = this.getResources();
                    if (resources != null)
                    {
                        // The expander starts from the current playlist's id, title and other
                        // metadata. The four resource arrays are then passed to addTracks, and
                        // build() produces the new playlist.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null)
                        {
                            expander.link = playlist.link;
                            expander.description = playlist.description;
                            expander.title = playlist.title;
                            expander.imageUrl = playlist.imageUrl;
                            expander.activityClassName = playlist.activityClassName;

                            expandedPlaylist = expander.addTracks(resources.getStringArray(fileArrayId), resources.getStringArray(titleArrayId), resources.getStringArray(descArrayId), resources.getStringArray(trackTypeArrayId)).build();
                        }
                    }
                }

                // Don't update the current playlist if the expansion was cancelled.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, errorPlaylistId);
                }
                else if (expandedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (expandedPlaylist != null)
                    {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the shared one before the broadcast and
                        // before the optional save, so a save writes exactly what receivers were
                        // told about.
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // This save goes through savePlaylist like SAVE does, so the EXPANDED status
                    // is then overwritten by SAVING and then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, errorPlaylistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist may move this straight to ERROR_SAVING when there is no current
                // playlist or no filename.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // handled during onStartCommand
            }
        }
    }
}
