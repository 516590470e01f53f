/*
 * Runs playlist load, expand and save jobs, queued as intents, one after another on a single
 * worker thread, and reports each outcome as a local broadcast. onHandleIntent picks the job by
 * action. Load reads a file through a PlaylistLoader. Expand rebuilds the static currentPlaylist
 * from string-array resources through a PlaylistExpander and can then save it. Save writes
 * currentPlaylist to a file. Every status change goes through setStatus, which also stores it in
 * private shared preferences so the static readStatus-based checks work from any component; cancel
 * requests skip the queue in onStartCommand.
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

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * status change is written to shared preferences so the static isLoadingOrExpanding/isSavingOrExpanding/isExpanding
 * checks work from other components. Results go out as local broadcasts.
 */
public class Podcast_1604924601_c5cb3191a0_PlaylistManager extends IntentService
{
  // Actions this service responds to
  public static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.action.CANCEL";
  
  // Extra data for actions
  public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

  // Actions this service can broadcast
  public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.broadcast.ERROR";
  
  /**
   * Last playlist loaded or expanded; static, so it outlives this service instance and is what
   * expand and save start from. Other classes can also set it through setCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Set on the main thread by a cancel request in onStartCommand and read on the worker thread,
   * hence volatile; nothing clears it, so it stays set for this service instance.
   */
  private volatile boolean cancelled;
  /**
   * Latest status, read back when building error and not-loaded broadcasts; the static checks use
   * the copy kept in preferences instead.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  private LocalBroadcastManager broadcaster = null;

  /**
   * Hold the job in progress so onStartCommand and onDestroy, which run on the main thread, can
   * flag it cancelled.
   */
  private volatile Playlist.PlaylistLoader playlistFetcher;
  private volatile Playlist.PlaylistExpander playlistExpander;

  public Podcast_1604924601_c5cb3191a0_PlaylistManager()
  {
    super("Podcast_1604924601_c5cb3191a0_PlaylistManager");
  }


  /*
   * Creates an intent that asks PlaylistManager to load a playlist
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1604924601_c5cb3191a0_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 turns off the staleness check in loadPlaylist, so the file is used however
    // old it is; without this extra onHandleIntent defaults to one day.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
    return intent;
  }

  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;
    playlistFetcher = new Playlist.PlaylistLoader();

    if (playlistFetcher != null)
    {
      try
      {
        // The clock is read before loading, and age is this time minus the timestamp the loader
        // reports.
        long now = System.currentTimeMillis();
        playlistFetcher.load(this, filename);
        
        // A cancelled or failed load returns null without changing the status, which stays LOADING
        // as set by onHandleIntent.
        if (playlistFetcher.isCancelled() || playlistFetcher.isFailed())
          playlist = null;
        else
        {
          long age = (now - playlistFetcher.timestamp);

          // Staleness applies only when maxAge is positive, and a timestamp ahead of the clock
          // (negative age) also counts as stale. Example: maxAge 86400000 and a file stamped
          // 90000000 ms earlier gives age 90000000 > 86400000, so the status becomes STALE and
          // null is returned.
          if (maxAge > 0 && (age < 0 || age > maxAge))
          {
            setStatus(PlaylistStatus.STALE);
            playlist = null;
          }
          else
          {
            playlist = playlistFetcher.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            
            // AudioService is told only about fresh playlists, and before the caller sends its
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      }
      catch (FileNotFoundException ex)
      {
        // A missing file gets its own status. After either exception the playlist stays null, so
        // onHandleIntent sends PLAYLIST_NOT_LOADED carrying that status.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Reads the status that saveStatus writes to the same preferences file, so any component with a
   * context can call it; returns UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(
        "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager", Context.MODE_PRIVATE);
    
    if (prefs != null && prefs.contains("STATUS"))
    {
      String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(statusName);
    }

    return status;
  }

  public static String getActionPrefix()
  {
    return "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    boolean saved = false;

    // A null playlist or a null or empty filename skips the save and falls through to the error
    // branch below.
    if (playlist != null && filename != null && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);
      // The loader is built around the playlist for saving and kept in playlistFetcher; onDestroy
      // does not cancel it while the status is SAVING.
      playlistFetcher = new Playlist.PlaylistLoader(playlist);

      if (playlistFetcher != null)
      {
        try
        {
          playlistFetcher.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          saved = true;
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
      else
        return;
    }

    // Reached on bad input or an IOException; the error broadcast carries the filename, which may
    // be null.
    if (!saved)
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Every status change goes through here, so the field and the preferences copy hold the same
   * value.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcaster.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(
        "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0.PlaylistManager", Context.MODE_PRIVATE);
    
    if (prefs != null)
    {
      SharedPreferences.Editor ed = prefs.edit();
      
      if (ed != null)
      {
        ed.putString(key, status.name());
        // commit writes synchronously, so a readStatus call right after this sees the new value.
        ed.commit();
      }
    }
  }

  /**
   * Error broadcasts carry the current status name, so receivers tell failure kinds apart by
   * EXTRA_STATUS; filename and playlist id are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

    broadcaster.sendBroadcast(intent);
  }

  /**
   * These checks read the stored status, so after the service stops they keep reporting the last
   * value written until a later job changes it.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    
    return (status == PlaylistStatus.LOADING || 
        status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    
    return (status == PlaylistStatus.SAVING ||
        status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every job's outcome is sent through the broadcaster, so it must be set before any intent is
    // handled.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // Terminate any loader or expander in progress
    if (this.status != PlaylistStatus.SAVING)
    {
      if (playlistFetcher != null && (playlistFetcher.isPending() || playlistFetcher.isRunning()))
        playlistFetcher.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
      playlistExpander.cancel();

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      Playlist playlist = null;
      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action))
      {
        // LOADING is set before the filename is checked, so isLoadingOrExpanding reports true for
        // the whole job.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra, the maximum age defaults to one day (86400000 ms); createLoadIntent
        // passes 0 to turn the check off.
        final long maxAge = intent.getLongExtra(
            EXTRA_MAX_AGE_MILLISECS, 86400000);

        if (filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          playlist = loadPlaylist(filename, maxAge);

          // Results are broadcast only if no cancel arrived. The service flag, the loader and the
          // expander are all checked, because onStartCommand may have flagged any of them during
          // the load.
          if (!cancelled && (playlistFetcher == null || 
            !playlistFetcher.isCancelled()) && (playlistExpander == null ||
            !playlistExpander.isCancelled()))
          {
            if (playlist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The loaded playlist becomes the shared current playlist before the broadcast, so
              // receivers that call getCurrentPlaylist already see it.
              currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcaster.sendBroadcast(broadcastIntent);
            }
            else
              // Broadcast that there was no playlist
            {
              Intent errorIntent = new Intent();
              errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The status tells receivers why the load gave nothing: STALE, NOT_FOUND,
              // ERROR_LOADING, or LOADING when the loader reported a failure.
              errorIntent.putExtra(EXTRA_STATUS, this.status.name());
              errorIntent.putExtra(EXTRA_FILENAME, filename);
              broadcaster.sendBroadcast(errorIntent);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from the playlist left by an earlier load; with none, the job ends with
        // ERROR_EXPANDING and an error broadcast with no ids.
        playlist = currentPlaylist;

        if (playlist != null)
        {
          final String playlistId = playlist.id;
          // Each resource id defaults to 0 when its extra is absent, so callers supply all four
          // string-array ids.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(
              EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(
              EXTRA_TRACK_TYPES_RES_ID, 0);
          final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving after expanding needs the flag and a filename other than the empty string. A
          // null filename still passes this test and then fails in savePlaylist with ERROR_SAVING.
          final boolean saveAfterExpanding = 
              !"".equals(saveFilename) && intent.getBooleanExtra(
                  EXTRA_SAVE_AFTER_EXPANDING, false);

          Playlist expandedPlaylist = null;

          // A cancel that arrived before expansion began ends the job here, before any resources
          // are read.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else
          {
            Resources res = null;

            if (playlist != null && (res = getResources()) != null)
            {
              playlistExpander = new Playlist.PlaylistExpander(
                playlist.id, playlist.title);

              if (playlistExpander != null)
              {
                // Track data comes from string-array resources
                String[] filenames = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                
                // Carries the play modes and the owner screen over onto the expanded playlist.
              	playlistExpander.shuffleMode = playlist.shuffleMode;
              	playlistExpander.repeatMode = playlist.repeatMode;
              	playlistExpander.activityClassName = playlist.activityClassName;
                // build returns a separate playlist; currentPlaylist keeps the loaded one until
                // the success branch below replaces it.
                expandedPlaylist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();
              }
            }
          }
            
          // The expander may have been cancelled while expanding
          if (playlistExpander != null && playlistExpander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else
            if (expandedPlaylist != null)
          {
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(playlist);

              if (expandedPlaylist != null)
              {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The expanded playlist replaces the loaded one as current before receivers are
                // told, so they read the new one.
                currentPlaylist = expandedPlaylist;
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcaster.sendBroadcast(broadcastIntent);
              }
              
              // The save runs on this same worker thread, so its SAVED or ERROR_SAVING status
              // comes after EXPANDED, and PLAYLIST_SAVED comes after PLAYLIST_EXPANDED.
              if (saveAfterExpanding)
                savePlaylist(expandedPlaylist, saveFilename);
            }
            else
            {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is set again inside savePlaylist when the input is valid; bad input moves
        // straight to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      // onStartCommand runs on the main thread as each intent arrives, before the intent is
      // queued, so a cancel reaches the job that is running now instead of waiting behind it.
      if (ACTION_CANCEL.equals(intent.getAction()))
      {
        cancelled = true;
        
        if (playlistFetcher != null)
          playlistFetcher.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if (playlistExpander != null)
          playlistExpander.cancel();
          
        // End the service
        stopSelf();
      }
    }

    // The superclass still queues the cancel intent, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }

}
