/*
 * Runs playlist loading, expansion and saving one request at a time on an IntentService worker
 * thread, and reports each outcome as a local broadcast. LOAD reads a playlist file and makes it
 * the shared current playlist. EXPAND rebuilds that playlist with tracks from string-array
 * resources and can then save it, and SAVE writes it to a file. Each step records a PlaylistStatus
 * in a field and in private shared preferences, which the static queries read. CANCEL is caught in
 * onStartCommand on the main thread, so it can stop the loader or expander while the worker is
 * busy.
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

public class Podcast_1604918333_e361ffa76a_PlaylistManager
  extends IntentService
{
  /**
   * Shared by all instances and the static accessors. EXPAND and SAVE act on whatever it holds, so
   * a LOAD or setCurrentPlaylist must come first; otherwise they end in ERROR_EXPANDING or
   * ERROR_SAVING.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and cancel these objects
   * while onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never cleared. For the rest of this instance's life, a LOAD
   * ends as CANCELLED_LOADING and an EXPAND as CANCELLED_EXPANDING.
   */
  private volatile boolean cancelled;
  /**
   * Null until onCreate. Every broadcast helper depends on it, and intents are handled only after
   * onCreate has run.
   */
  private LocalBroadcastManager broadcastManager = null;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Podcast_1604918333_e361ffa76a_PlaylistManager()
  {
    super("Podcast_1604918333_e361ffa76a_PlaylistManager");
  }
  
  /**
   * Builds an explicit LOAD intent. Its max age of 0 turns off the staleness check in
   * loadPlaylist, whereas a LOAD intent without this extra gets 86400000 ms (24 hours).
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.action.LOAD", null, paramContext, Podcast_1604918333_e361ffa76a_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns the loaded playlist, or null when the file is stale, missing or unreadable, or when
   * the loader was cancelled or failed. Example: with paramLong 86400000 and a file timestamp
   * 90000000 ms before now, ageMillis is over the limit, so the status becomes STALE and null is
   * returned. With paramLong 0 the age is ignored.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.loader;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localStatus;
      try
      {
        // Taken before load() so the age is measured from when loading began.
        long currentTime = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          long ageMillis = currentTime - this.loader.timestamp;
          // with a positive max age, a playlist that is too old or dated in the future is stale
          if ((paramLong > 0L) && ((ageMillis < 0L) || (ageMillis > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // Only a playlist that passed the checks is built and handed to AudioService. The caller
          // decides whether to publish it.
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        // When load() ends cancelled or with an error, this returns null and leaves the status
        // unchanged.
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // This catch must precede the IOException one because FileNotFoundException is a subclass
        // of it.
        localStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Reads the persisted status so other components can query it without a service instance. A
   * missing key gives UNKNOWN, and a stored name that is not a PlaylistStatus constant makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager", Context.MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localStatus;
  }
  
  public static String getActionPrefix()
  {
    return "com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist, a null or empty file name, or an IOException all fall through to ERROR_SAVING
   * and an error broadcast carrying the file name. Success gives SAVED and a PLAYLIST_SAVED
   * broadcast.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing loader means a later CANCEL or onDestroy acts on this save loader, not the
      // earlier load one.
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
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
   * The field feeds the STATUS extra of outgoing broadcasts. The preference feeds readStatus and
   * the is* queries.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatusPref("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  /**
   * commit() writes synchronously, so the status is stored before the caller goes on to broadcast.
   */
  private void saveStatusPref(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    Object prefsOrEditor = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager", Context.MODE_PRIVATE);
    if (prefsOrEditor != null)
    {
      prefsOrEditor = ((SharedPreferences)prefsOrEditor).edit();
      if (prefsOrEditor != null)
      {
        ((SharedPreferences.Editor)prefsOrEditor).putString(paramString, paramPlaylistStatus.name());
        ((SharedPreferences.Editor)prefsOrEditor).commit();
      }
    }
  }
  
  /**
   * The STATUS extra comes from the field, so callers set the status first. A null id argument is
   * left out of the intent.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.broadcast.ERROR");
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
  
  /**
   * These queries read the persisted value, so they give the last status written, even after this
   * service has stopped.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return (localStatus == PlaylistStatus.LOADING) || (localStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return (localStatus == PlaylistStatus.SAVING) || (localStatus == PlaylistStatus.EXPANDING);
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
    // a save in progress is left to finish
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
    // Runs on the worker thread, one intent at a time, in the order the intents were queued.
    if (paramIntent != null)
    {
      String action = paramIntent.getAction();
      if ("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before any check, so a LOAD without a file name passes through LOADING
        // before reaching ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String fileName = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        // If the extra is absent, the limit falls back to 86400000 ms, which is 24 hours.
        long maxAgeMillis = paramIntent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
          // Any cancel outranks the result: the flag, the loader, or an expander still held from
          // an earlier EXPAND on this instance.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (loadedPlaylist != null)
            {
              if (loadedPlaylist != null)
              {
                Intent localIntent = new Intent();
                localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                localIntent.addCategory("android.intent.category.DEFAULT");
                // Set before the broadcast goes out, so a receiver that calls getCurrentPlaylist
                // gets this playlist.
                currentPlaylist = loadedPlaylist;
                localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
                localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                this.broadcastManager.sendBroadcast(localIntent);
              }
              return;
            }
            // A null result is reported along with why it failed: STALE, NOT_FOUND, ERROR_LOADING,
            // or still LOADING when load() failed quietly.
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
            localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(localIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // With no current playlist, the expansion skips to ERROR_EXPANDING, and the broadcast
        // carries no ids.
        Playlist playlistToExpand = currentPlaylist;
        if (playlistToExpand != null)
        {
          String playlistId = playlistToExpand.id;
          int saveAfterExpanding = 0;
          // Each id defaults to 0 when absent, and each must name a string-array resource for
          // getStringArray to return it.
          int filesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = paramIntent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
          // A null file name passes this test, so saving can be requested without one;
          // savePlaylist then reports ERROR_SAVING.
          if ((!"".equals(fileName)) && (paramIntent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = 1;
          }
          Playlist expandedPlaylist;
          // A CANCEL received before this intent ends the expansion before any resources are read.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            expandedPlaylist = null;
            return;
          }
          else if (playlistToExpand != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
              if (this.expander != null)
              {
                String[] files = localResources.getStringArray(filesResId);
                String[] titles = localResources.getStringArray(titlesResId);
                String[] descriptions = localResources.getStringArray(descriptionsResId);
                String[] trackTypes = localResources.getStringArray(trackTypesResId);
                // Copies the source playlist's author, image, description, link and activity class
                // onto the expander before build() runs.
                Playlist.PlaylistExpander localExpander = this.expander;
                localExpander.author = playlistToExpand.author;
                localExpander.imageUrl = playlistToExpand.imageUrl;
                localExpander.description = playlistToExpand.description;
                localExpander.link = playlistToExpand.link;
                localExpander.activityClassName = playlistToExpand.activityClassName;
                expandedPlaylist = localExpander.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // Checked before the result, so a cancel during expansion reports CANCELLED_EXPANDING
          // even if build() returned a playlist.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlistToExpand);
            if (expandedPlaylist != null)
            {
              Intent localIntent = new Intent();
              localIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent.addCategory("android.intent.category.DEFAULT");
              // Replaces the shared playlist before broadcasting, so receivers and any later SAVE
              // see the expanded one.
              currentPlaylist = expandedPlaylist;
              localIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(localIntent);
            }
            if (saveAfterExpanding != 0)
            {
              // Here the status goes from EXPANDED to SAVING, and then to SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again when its inputs are valid; otherwise the status goes
        // straight to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
        return;
      }
      // cancelling is handled in onStartCommand
      "com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.action.CANCEL".equals(action);
    }
  }
  
  /**
   * IntentService only queues intents here for the worker, so handling CANCEL at this point lets
   * it interrupt work still in progress. The loader state and expander cancel make both report
   * cancelled, and stopSelf asks the service to stop. The intent is still passed to super, so it
   * also reaches onHandleIntent, which takes no action for it.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    if ((paramIntent != null) && ("com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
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
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
