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
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. CANCEL is
 * handled in onStartCommand so that it can reach work already in progress.
 */
public class Podcast_1604905611_4cad6761c9_PlaylistManager
  extends IntentService
{
  /**
   * Shared by every instance. It is replaced only after a successful load or expand, or through
   * setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * setStatus also writes every change to shared preferences, and the static status checks read it
   * from there.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Podcast_1604905611_4cad6761c9_PlaylistManager()
  {
    super("Podcast_1604905611_4cad6761c9_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.LOAD", null, paramContext, Podcast_1604905611_4cad6761c9_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
    // Zero turns off the age check in loadPlaylist. If this extra is absent, onHandleIntent uses
    // 86,400,000 ms (24 hours).
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is missing, unreadable or too old, or when the loader fails or is
   * cancelled. In the last two cases the status is left unchanged.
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
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // This runs before onHandleIntent checks for cancellation, so AudioService can be told
          // about a playlist that is then discarded.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // FileNotFoundException is a subclass of IOException. Its catch must stay first, or a
        // missing file is reported as ERROR_LOADING.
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
  
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    // The preference file name must match the one used in saveStatus.
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      if (!localSharedPreferences.contains("STATUS")) {
        return localPlaylistStatus;
      }
      // valueOf throws IllegalArgumentException for a stored name that is no longer a constant.
      // Renaming a PlaylistStatus constant therefore breaks reading values stored earlier.
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      // SAVING also stops onDestroy from cancelling this loader in the middle of a save.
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
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    // Reached for a null playlist, a null or empty file name, or a failed save.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so readStatus sees the new value as soon as this returns.
        localEditor.commit();
      }
    }
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  /**
   * The action names in this class start with this prefix. The extra keys use a different, shorter
   * prefix.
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
   * The status comes from the field, so callers must set the error status first. Null arguments
   * are left out of the intent.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", paramString2);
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
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // An in-progress save is not cancelled. A pending or running expander is.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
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
      String str3 = paramIntent.getAction();
      if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.LOAD".equals(str3))
      {
        setStatus(PlaylistStatus.LOADING);
        String str1 = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        long l = paramIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str1 == null) || ("".equals(str1)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str1, null);
          return;
        }
        Playlist localPlaylist3 = loadPlaylist(str1, l);
        // Cancellation wins over the load result, even when a playlist was built.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str1, null);
          return;
        }
        if (localPlaylist3 == null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Carries the reason set by loadPlaylist: STALE, NOT_FOUND, ERROR_LOADING, or still
          // LOADING when the loader failed without an exception.
          localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
          localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", str1);
          this.broadcastManager.sendBroadcast(localIntent);
          return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = localPlaylist3;
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", str1);
        localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", localPlaylist3.id);
        this.broadcastManager.sendBroadcast(localIntent);
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.EXPAND".equals(str3))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding needs a playlist from an earlier load or from setCurrentPlaylist.
        Playlist localPlaylist1 = currentPlaylist;
        if (localPlaylist1 == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String str2 = localPlaylist1.id;
        // Missing ids default to 0, and getStringArray throws Resources.NotFoundException for 0.
        // All four extras are therefore required.
        int i = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
        int j = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
        int k = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int m = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String str4 = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        // A null file name passes this check, and savePlaylist then reports ERROR_SAVING.
        boolean bool = (!"".equals(str4)) && (paramIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        Playlist localPlaylist2 = null;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylist1.id);
          return;
        }
        else if (localPlaylist1 != null)
        {
          Resources localResources = getResources();
          if (localResources != null)
          {
            this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);
            if (this.expander != null)
            {
              String[] arrayOfString1 = localResources.getStringArray(i);
              String[] arrayOfString2 = localResources.getStringArray(j);
              String[] arrayOfString3 = localResources.getStringArray(k);
              String[] arrayOfString4 = localResources.getStringArray(m);
              this.expander.link = localPlaylist1.link;
              this.expander.description = localPlaylist1.description;
              this.expander.author = localPlaylist1.author;
              this.expander.imageUrl = localPlaylist1.imageUrl;
              this.expander.activityClassName = localPlaylist1.activityClassName;
              localPlaylist2 = this.expander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
            }
          }
        }
        // A cancel that arrives during the expand discards the expanded playlist.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, str2);
          return;
        }
        if (localPlaylist2 != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // Passes the playlist the expansion started from, not the expanded one.
          AudioService.onPlaylistExpanded(localPlaylist1);
          if (localPlaylist2 != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            // Set before the broadcast so that receivers calling getCurrentPlaylist get the
            // expanded playlist.
            currentPlaylist = localPlaylist2;
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
            this.broadcastManager.sendBroadcast(localIntent);
          }
          // The save runs after the EXPANDED broadcast, so the status then moves on to SAVING and
          // then to SAVED or ERROR_SAVING.
          if (bool) {
            savePlaylist(localPlaylist2, str4);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str2);
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.SAVE".equals(str3))
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
        return;
      }
      // Cancellation itself is handled in onStartCommand.
      "com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.CANCEL".equals(str3);
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Runs on the main thread as soon as the intent arrives, while onHandleIntent may still be
    // busy. The volatile fields make these flags visible to that work.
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
    // The CANCEL intent still goes into the queue, where onHandleIntent ignores it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
