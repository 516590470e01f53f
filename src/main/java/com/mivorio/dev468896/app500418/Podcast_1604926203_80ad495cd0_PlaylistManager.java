/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once from onStartCommand on the main thread. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so static
 * helpers such as readStatus can report progress to other components. A playlist that loads or
 * expands successfully becomes the static current playlist, which EXPAND and SAVE then read.
 * EXPAND and SAVE therefore need a prior LOAD or setCurrentPlaylist call in the same process.
 * Outcomes are sent as local broadcasts carrying the file name, playlist id or status name as
 * extras.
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

public class Podcast_1604926203_80ad495cd0_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it is shared by every instance of the service and outlives one service run within
   * the process; it is written on the worker thread and read through the static getters.
   */
  private static Playlist sCurrentPlaylist;
  private LocalBroadcastManager broadcaster;
  /**
   * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
   * the worker thread; nothing here clears it again for the life of this instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Holds the loader for loading and also for saving, so cancel handling and onDestroy act on
   * whichever of the two is in progress.
   */
  private volatile Playlist.PlaylistLoader loadTask;
  /**
   * In-memory copy of the persisted status; sendError and the not-loaded broadcast read it for
   * their STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Podcast_1604926203_80ad495cd0_PlaylistManager()
  {
    super("Podcast_1604926203_80ad495cd0_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, because only positive ages are
   * compared.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.LOAD", null, context, Podcast_1604926203_80ad495cd0_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
   * or failed; in those last two cases the status is left at LOADING for onHandleIntent to report.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.loadTask = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loadTask != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // Taken before loading, so the time spent reading the file does not count toward the
        // playlist's age.
        long now = System.currentTimeMillis();
        this.loadTask.load(this, fileName);
        if ((!this.loadTask.isCancelled()) && (!this.loadTask.isFailed()))
        {
          // with a positive max age, a playlist saved too long ago (or in the future) is stale
          long age = now - this.loadTask.timestamp;
          // Example: with a max age of 86400000 and a playlist saved 90000000 ms before now, the
          // age exceeds the limit, so the status becomes STALE and null is returned.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loadTask.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told about the playlist before onHandleIntent publishes it through
          // sCurrentPlaylist and the loaded broadcast.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // This catch must come before the IOException one, because FileNotFoundException is a
        // subclass of it; in the reverse order the code would not compile.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }
  
  private void putStatus(String key, PlaylistStatus value)
  {
    // The preference file name must match the one readStatus uses, or status readers would see
    // nothing.
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously, so a readStatus call made right after this returns already
        // sees the new value.
        editor.commit();
      }
    }
  }
  
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      // valueOf throws IllegalArgumentException for a string that is not a constant name; this
      // class only stores values through name().
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    sCurrentPlaylist = playlist;
  }
  
  public static String getActionPrefix()
  {
    return "com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.";
  }
  
  static Playlist getCurrentPlaylist()
  {
    return sCurrentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = readStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = readStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Every rejection path, whether a null playlist, a null or empty file name, or an IOException,
   * ends in ERROR_SAVING and an error broadcast carrying the file name, which may be null.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces loadTask with a loader wrapping the given playlist, so cancel handling and
      // onDestroy see the save.
      this.loadTask = new Playlist.PlaylistLoader(playlist);
      if (this.loadTask == null) {
        return;
      }
      try
      {
        this.loadTask.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendError(fileName, null);
  }
  
  private void sendError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    // The status is read when the broadcast is sent, so receivers can tell which kind of failure
    // happened.
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(intent);
  }
  
  private void sendPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
    this.broadcaster.sendBroadcast(intent);
  }
  
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    putStatus("STATUS", newStatus);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any broadcast is sent, since every send method uses it without a null
    // check.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader that is saving is left alone, so destroying the service does not mark an
    // in-progress save as cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loadTask != null) && ((this.loadTask.isPending()) || (this.loadTask.isRunning()))) {
      this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
      // When the extra is absent, the default of 86400000 ms (24 hours) applies; intents built by
      // createLoadIntent always supply 0.
      long maxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Any cancellation, whether the flag, the loader, or an expander left over from an earlier
      // EXPAND, turns the outcome into CANCELLED_LOADING, even when a playlist was loaded.
      if ((!this.cancelled) && ((this.loadTask == null) || (!this.loadTask.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
      {
        if (playlist != null)
        {
          if (playlist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            sCurrentPlaylist = playlist;
            loadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcaster.sendBroadcast(loadedIntent);
          }
          return;
        }
        // Reached when loadPlaylist returned null; the STATUS extra is then STALE, NOT_FOUND,
        // ERROR_LOADING, or LOADING if the loader failed without throwing.
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        notLoadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
        notLoadedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(notLoadedIntent);
        return;
      }
      setStatus(PlaylistStatus.CANCELLED_LOADING);
      sendError(fileName, null);
      return;
    }
    if ("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Takes a local copy so the playlist read here stays the same even if the static field is
      // replaced during expansion.
      Playlist currentPlaylist = sCurrentPlaylist;
      if (currentPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendError(null, null);
        return;
      }
      // Captured before expansion so that error broadcasts name the playlist being expanded.
      String playlistId = currentPlaylist.id;
      boolean saveAfterExpanding = false;
      // The default 0 is not a valid resource id, so callers must pass all four array ids.
      int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
      // A null file name passes this check; savePlaylist later rejects it and reports
      // ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendError(null, currentPlaylist.id);
        expandedPlaylist = null;
        return;
      }
      else if (currentPlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander starts from the current id and title, and the metadata copied below
          // carries description, image, author, link and activity into the expanded playlist.
          this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander playlistExpander = this.expander;
            playlistExpander.description = currentPlaylist.description;
            playlistExpander.imageUrl = currentPlaylist.imageUrl;
            playlistExpander.author = currentPlaylist.author;
            playlistExpander.link = currentPlaylist.link;
            playlistExpander.activityClassName = currentPlaylist.activityClassName;
            expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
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
      // Discards the built playlist when a cancel arrived while the tracks were being added.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // Receives the playlist as it was before expansion, and is called before sCurrentPlaylist
        // is replaced.
        AudioService.onPlaylistExpanded(currentPlaylist);
        if (expandedPlaylist != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          sCurrentPlaylist = expandedPlaylist;
          expandedIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcaster.sendBroadcast(expandedIntent);
        }
        // Saving happens after the expanded broadcast, so the status moves from EXPANDED through
        // SAVING to SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, fileName);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendError(null, playlistId);
      }
      return;
    }
    if ("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.SAVE".equals(action))
    {
      // Saves the static current playlist; if none was loaded, savePlaylist reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(sCurrentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
      return;
    }
    // cancelling is handled in onStartCommand
    "com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.CANCEL".equals(action);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so a cancel takes effect
    // while the worker is still busy with an earlier request.
    if ((intent != null) && ("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loadTask != null) {
        this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The cancel intent is still queued for onHandleIntent, which takes no action for it.
    return super.onStartCommand(intent, flags, startId);
  }
}
