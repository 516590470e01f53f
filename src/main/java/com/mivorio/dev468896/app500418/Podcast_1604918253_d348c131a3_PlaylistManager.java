/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus in a field
 * and in private SharedPreferences, so the static helpers can query progress from any
 * ContextWrapper without reaching the service. A successful load or expand becomes the static
 * currentPlaylist before its broadcast goes out. Expand and save work on whatever currentPlaylist
 * holds, so a load or setCurrentPlaylist must come first. Cancel requests are handled on the main
 * thread in onStartCommand: they set volatile flags and cancel the active loader or expander, and
 * onHandleIntent checks these after its work returns.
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

public class Podcast_1604918253_d348c131a3_PlaylistManager extends IntentService
{
    /**
     * Set in onCreate and used by every broadcast helper, so results reach only receivers
     * registered through LocalBroadcastManager in this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.action.CANCEL";
    /**
     * One error broadcast covers load, expand and save failures and cancellations; the intent
     * carries the status name under EXTRA_STATUS to tell them apart.
     */
    static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent when a load is not cancelled but yields no playlist, for example because the file is
     * stale, missing or unreadable.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
    /**
     * Private, so only this class references the constant: createLoadIntent sets it to 0, and
     * onHandleIntent falls back to 86400000 when it is absent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Static, so it outlives any one service instance. broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setCurrentPlaylist write it, and the expand and save actions
     * read it.
     */
    private static Playlist currentPlaylist;

    private static final String SHARED_PREFS_FILE = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager";
    /**
     * Key under which setStatus stores the enum name; readStatus maps a missing key to UNKNOWN.
     */
    private static final String SHARED_PREF_STATUS = "STATUS";

    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";

    /**
     * These fields are written on the worker thread and read or changed on the main thread by
     * onStartCommand and onDestroy; volatile makes those writes visible across the two threads.
     * playlistStorage holds the loader for both loading and saving.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Holds the last value passed to setStatus. onDestroy uses it to leave a running save alone,
     * and the broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set from the main thread by a cancel request; onHandleIntent checks it after loading and
     * before expanding.
     */
    private volatile boolean cancelled;

    /**
     * Common prefix of the ACTION_ and BROADCAST_ strings, but not of the EXTRA_ keys, which use a
     * shorter prefix.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so the answer reflects the last status any instance wrote, even
     * after the service has stopped. For example, LOADING or EXPANDING gives true, while FRESH or
     * SAVED gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here too, because an expand with EXTRA_SAVE_AFTER_EXPANDING goes on to call
     * savePlaylist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preferences are unavailable or the key is absent. A stored value
     * goes through PlaylistStatus.valueOf, which needs an exact enum constant name such as
     * writeStatus stores.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = contextWrapper.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        if (pref != null)
        {
            String value = pref.contains(SHARED_PREF_STATUS) ?
                    pref.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()) :
                    PlaylistStatus.UNKNOWN.name();
            status = PlaylistStatus.valueOf(value);
        }

        return status;
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * regardless of its age.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604918253_d348c131a3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // Zero switches off the age test in loadPlaylist, which only runs when maxAgeMillis is
        // greater than 0, so any successfully read file counts as FRESH.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    public Podcast_1604918253_d348c131a3_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Podcast_1604918253_d348c131a3_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Fetched before any intent is handled, because every broadcast helper depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread for each start request before the intent is queued, so a cancel
        // takes effect while onHandleIntent is still busy with an earlier request.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Marking the loader CANCELLED and cancelling the expander signals whichever one
                // is active; onHandleIntent inspects their states and this flag once the work
                // returns.
                cancelled = true;
                if (playlistStorage != null)
                    playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf leads to onDestroy, which cancels anything still pending or running.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, so onHandleIntent has an empty
        // ACTION_CANCEL branch for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // A loader is left alone while the status is SAVING so the save can finish; otherwise a
        // pending or running load is marked CANCELLED.
        if (status != PlaylistStatus.SAVING &&
                playlistStorage != null &&
                (playlistStorage.isPending() || playlistStorage.isRunning()))
        {
            playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each branch sets an in-progress status first, so status queries see LOADING, EXPANDING or
     * SAVING while the work runs.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit is 86400000 ms (24 hours); createLoadIntent passes
                // 0 instead.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A null or empty name ends as ERROR_LOADING. With a null name, the error
                // broadcast has no filename extra, because broadcastError skips null values.
                if (fileName == null || "".equals(fileName))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

                // Cancellation takes priority over the result: even a playlist that loaded is
                // dropped, and the request ends as CANCELLED_LOADING.
                if (cancelled ||
                        (playlistStorage != null &&
                                playlistStorage.isCancelled()) ||
                        (playlistExpander != null &&
                                playlistExpander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
                else if (playlist == null)
                {
                    // The status extra carries whatever loadPlaylist last set, for example STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    final Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                }
                else
                {
                    // broadcastPlaylistLoaded also makes this playlist current.
                    broadcastPlaylistLoaded(fileName, playlist);
                }

            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Expands the playlist made current by an earlier load, expand or
                // setCurrentPlaylist; if there is none, the request ends as ERROR_EXPANDING.
                final Playlist playlist = currentPlaylist;
                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // The ID is captured before expanding so the error broadcasts below can name the
                // playlist.
                final String playlistID = playlist.id;
                final int resIDFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int resIDTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int resIDDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int resIDTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves only when requested and the name is not empty; savePlaylist itself turns a
                // null name into ERROR_SAVING.
                final boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                final Playlist expandedPlaylist;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    expandedPlaylist = null;
                    return;
                }
                else
                {
                    // expandPlaylist stores its expander in playlistExpander, where onStartCommand
                    // can cancel it while it runs.
                    expandedPlaylist = expandPlaylist(playlist, resIDFiles, resIDTitles, resIDDescriptions, resIDTrackTypes);
                }

                // As with loading, a cancellation seen after expanding overrides a successfully
                // built playlist.
                if (playlistExpander != null &&
                        playlistExpander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                }
                else if (expandedPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
                else
                {
                    // Status becomes EXPANDED before the notifications. broadcastPlaylistExpanded
                    // replaces currentPlaylist with the expanded playlist, and an optional save
                    // then moves the status through SAVING to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    if (save)
                    {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // Saves currentPlaylist; a null playlist or a null or empty name ends as
                // ERROR_SAVING inside savePlaylist.
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the file is read without cancellation or failure and passes
     * the age test. Every other outcome returns null, with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING, or left at LOADING when the loader reports cancelled or failed.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist result = null;

        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage == null)
            return result;

        try
        {
            // Taken before load, so the time spent reading does not add to the age.
            final long now = System.currentTimeMillis();
            playlistStorage.load(this, fileName);

            if (playlistStorage.isCancelled() || playlistStorage.isFailed())
                return result;

            final long age = now - playlistStorage.timestamp;
            // Example: with maxAgeMillis 3600000 and a timestamp 7200000 ms before now, the age of
            // 7200000 exceeds the limit and the status becomes STALE. A timestamp after now gives
            // a negative age, which is also STALE. In both cases the file is read but getPlaylist
            // is not called.
            if (maxAgeMillis > 0L &&
                    (age < 0L || age > maxAgeMillis))
            {
                setStatus(PlaylistStatus.STALE);
            }
            else
            {
                result = playlistStorage.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);

                // AudioService is told about the playlist here, before onHandleIntent broadcasts
                // it.
                AudioService.onPlaylistLoaded(result);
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

        return result;
    }

    /**
     * Builds a new playlist that keeps the source's ID, title, description, image URL, author,
     * link and activity class name, with tracks taken from four string-array resources. Returns
     * null when the playlist or Resources is null.
     */
    private Playlist expandPlaylist(Playlist playlist, int resIDFiles, int resIDTitles, int resIDDescriptions, int resIDTrackTypes)
    {
        Playlist playlistExpanded = null;

        if (playlist != null)
        {
            final Resources res = getResources();

            if (res != null)
            {
                playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                if (playlistExpander != null)
                {
                    // The resource IDs come straight from the intent extras, whose default is 0
                    // when an extra is missing.
                    final String[] files = res.getStringArray(resIDFiles);
                    final String[] titles = res.getStringArray(resIDTitles);
                    final String[] descriptions = res.getStringArray(resIDDescriptions);
                    final String[] trackTypes = res.getStringArray(resIDTrackTypes);
                    final Playlist.PlaylistExpander expander = playlistExpander;
                    expander.description = playlist.description;
                    expander.imageUrl = playlist.imageUrl;
                    expander.author = playlist.author;
                    expander.link = playlist.link;
                    expander.activityClassName = playlist.activityClassName;
                    playlistExpanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }

        return playlistExpanded;
    }

    /**
     * Wraps the playlist in a new PlaylistLoader held in playlistStorage, so onDestroy can see
     * that a save is running, and writes it to the file. Success gives SAVED and a saved
     * broadcast. A null playlist, a null or empty name, or an IOException falls through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist != null &&
                fileName != null && !"".equals(fileName))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new Playlist.PlaylistLoader(playlist);
            if (playlistStorage == null)
            {
                return;
            }
            try
            {
                playlistStorage.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // This return keeps a successful save from reaching the error lines below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void setStatus(PlaylistStatus status)
    {
        // Updates the field and the preferences together: the field feeds the broadcasts and
        // onDestroy in this instance, and the stored copy serves readStatus.
        this.status = status;

        writeStatus(SHARED_PREF_STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus value)
    {
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is in place before the caller
                // sends its broadcast.
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistID)
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn which failure happened from the status name, for example
        // CANCELLED_LOADING or ERROR_SAVING.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistID != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist result)
    {
        if (result != null)
        {
            final Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so a receiver calling getCurrentPlaylist already gets this
            // playlist.
            currentPlaylist = result;
            playlistLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
            broadcastManager.sendBroadcast(playlistLoadedIntent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist result)
    {
        if (result != null)
        {
            final Intent playlistExpandedIntent = new Intent();
            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, in the same order as for a load.
            currentPlaylist = result;
            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
            broadcastManager.sendBroadcast(playlistExpandedIntent);
        }
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        final Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(playlistSavedIntent);
    }
}
