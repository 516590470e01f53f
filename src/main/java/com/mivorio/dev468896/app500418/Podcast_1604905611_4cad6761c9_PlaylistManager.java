/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a stored playlist and checks
 * its age, EXPAND builds a fuller playlist from string-array resources, and SAVE writes the
 * current playlist to a file. CANCEL is caught in onStartCommand on the main thread, where it
 * flags the running loader and expander. Every step records a PlaylistStatus in a volatile field
 * and in SharedPreferences under "STATUS", so other components can poll it through the static
 * readStatus helpers. Results go out as local broadcasts. The static currentPlaylist is set by a
 * successful load or expansion and read by EXPAND and SAVE, so one of those, or
 * setCurrentPlaylist, must come first.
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

public class Podcast_1604905611_4cad6761c9_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives one service instance; receivers of the LOADED and EXPANDED broadcasts
   * can read it through getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Written on the main thread by onStartCommand and read on the worker thread in onHandleIntent;
   * volatile makes the write visible there.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile so the main-thread cancel paths in onStartCommand and onDestroy see the instance the
   * worker most recently created.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
   * broadcast report its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Podcast_1604905611_4cad6761c9_PlaylistManager()
  {
    super("Podcast_1604905611_4cad6761c9_PlaylistManager");
  }
  
  /**
   * The max age of 0 makes loadPlaylist accept the stored playlist whatever its timestamp.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.LOAD", null, paramContext, Podcast_1604905611_4cad6761c9_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns the playlist only when the load completes and is fresh enough, and then also marks it
   * FRESH and hands it to AudioService. It returns null for a stale file (STALE), a missing file
   * (NOT_FOUND) or an IOException (ERROR_LOADING); if the loader ends cancelled or failed, it
   * returns null and leaves the status unchanged.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.loader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // Taken before the load, so the time spent loading adds nothing to the computed age.
        long l = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          // Turns the start time into the file's age. For example, a start of 5,000,000 and
          // timestamp of 3,200,000 gives 1,800,000 ms. A negative age, from a timestamp in the
          // future, also counts as stale.
          l -= this.loader.timestamp;
          // A max age of zero or less accepts a stored playlist of any age.
          if ((paramLong > 0L) && ((l < 0L) || (l > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // The playlist is fetched only after the age check passes, so a stale file never becomes
          // the current playlist.
          localPlaylist = this.loader.getPlaylist(this);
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
  
  /**
   * Static, so any component can read the last persisted status without binding to the service.
   * With no "STATUS" entry it yields UNKNOWN, and Enum.valueOf throws IllegalArgumentException if
   * the stored text is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      if (!localSharedPreferences.contains("STATUS")) {
        return localPlaylistStatus;
      }
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  /**
   * A null playlist or a null or empty file name skips the save and falls through to ERROR_SAVING
   * and an error broadcast. An IOException from the loader does the same. Success sets SAVED and
   * broadcasts PLAYLIST_SAVED with the file name.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
        this.broadcastManager.sendBroadcast(localIntent);
        // Returning here keeps the success path from reaching the error status below.
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * commit() writes synchronously, so the status is stored before the service moves to its next
   * step or broadcast.
   */
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager", Context.MODE_PRIVATE);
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
   * All status changes go through here, so the field and the stored preference stay in step.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  /**
   * Every action and broadcast string above begins with this prefix.
   */
  public static String getActionPrefix()
  {
    return "com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * Reports this.status, so callers must call setStatus with the error state first. File name and
   * playlist id are added only when non-null, so receivers must allow for either extra being
   * absent.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * True only while the persisted status is LOADING or EXPANDING.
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
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast sent by this class goes through this manager.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // An in-progress save is not cancelled. A pending or running expander is.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      // Marking the loader cancelled lets a load that is still in progress see isCancelled() and
      // stop.
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String action = paramIntent.getAction();
      if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        // This default applies only when the extra is absent; intents from createLoadIntent always
        // carry 0.
        long maxAgeMillis = paramIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
        // Checked after the load, so a CANCEL that arrives mid-load turns whatever status
        // loadPlaylist set into CANCELLED_LOADING.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        // Null covers stale, missing, unreadable and failed loads; the status extra lets receivers
        // tell them apart.
        if (loadedPlaylist == null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
          localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
          this.broadcastManager.sendBroadcast(localIntent);
          return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        // Assigned before sending, so a receiver that calls getCurrentPlaylist on PLAYLIST_LOADED
        // gets the new playlist.
        currentPlaylist = loadedPlaylist;
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
        this.broadcastManager.sendBroadcast(localIntent);
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works only on the playlist left by an earlier load or expansion; without one
        // it ends in ERROR_EXPANDING.
        Playlist playlistToExpand = currentPlaylist;
        if (playlistToExpand == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = playlistToExpand.id;
        // The four resource ids fall back to 0 when missing, and getStringArray throws
        // Resources.NotFoundException for an id that does not exist, so callers must supply all
        // four.
        int filesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        // Saving needs both a non-empty file name and the flag set to true.
        boolean saveAfterExpanding = (!"".equals(fileName)) && (paramIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        Playlist expandedPlaylist = null;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistToExpand.id);
          return;
        }
        else if (playlistToExpand != null)
        {
          Resources localResources = getResources();
          if (localResources != null)
          {
            // The expander takes id and title from the current playlist; the link, description,
            // author, image and activity fields are copied over so the built playlist keeps them.
            this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
            if (this.expander != null)
            {
              String[] files = localResources.getStringArray(filesResId);
              String[] titles = localResources.getStringArray(titlesResId);
              String[] descriptions = localResources.getStringArray(descriptionsResId);
              String[] trackTypes = localResources.getStringArray(trackTypesResId);
              this.expander.link = playlistToExpand.link;
              this.expander.description = playlistToExpand.description;
              this.expander.author = playlistToExpand.author;
              this.expander.imageUrl = playlistToExpand.imageUrl;
              this.expander.activityClassName = playlistToExpand.activityClassName;
              expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // A CANCEL that arrives during the build makes the expander report cancelled, and that
        // beats any playlist it produced.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (expandedPlaylist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the playlist as it was before expansion; the expanded one is
          // published through currentPlaylist and the broadcast.
          AudioService.onPlaylistExpanded(playlistToExpand);
          if (expandedPlaylist != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = expandedPlaylist;
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.broadcastManager.sendBroadcast(localIntent);
          }
          // The save runs after the EXPANDED broadcast and moves the status on to SAVING, then
          // SAVED or ERROR_SAVING.
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, fileName);
          }
          return;
        }
        // Reached when resources were unavailable or the build returned null.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves currentPlaylist, so an earlier LOAD or EXPAND must have set it.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
        return;
      }
      // Cancellation itself is handled in onStartCommand.
      "com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.CANCEL".equals(action);
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach a
    // load or expansion the worker is busy with. The loader and expander are flagged, then the
    // service is asked to stop.
    if ((paramIntent != null) && ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The superclass queues the intent for onHandleIntent, including CANCEL, which onHandleIntent
    // ignores.
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
