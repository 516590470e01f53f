/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each stage is recorded as a PlaylistStatus, both in a volatile field and in private shared
 * preferences, and each result is announced through LocalBroadcastManager. Static helpers read the
 * stored status, so other components can check progress without a reference to the service. LOAD
 * reads a file through a PlaylistLoader and rejects it as stale when it is too old; EXPAND builds
 * a new playlist from the shared playlist plus four string-array resources and can then save it;
 * SAVE writes the shared playlist. A CANCEL intent is acted on in onStartCommand on the main
 * thread, setting flags and task states that the worker checks after its long steps.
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

public class Audio409667_PlaylistManager extends IntentService
{
  /**
   * Set in onCreate and used by every broadcast method, so result intents stay inside the app
   * process.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onDestroy reads it on the main thread while the worker writes it; broadcasts
   * copy its name into the STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Volatile so that onStartCommand and onDestroy on the main thread see the task the worker is
   * running and can cancel it.
   */
  private volatile Playlist.PlaylistExpander expandTask;
  /**
   * savePlaylist also stores its saving loader here, so during SAVING this field holds a save and
   * not a load.
   */
  private volatile Playlist.PlaylistLoader loadTask;
  /**
   * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before
   * expanding.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it outlives the service instance. EXPAND and SAVE use whatever was last stored here
   * by setCurrentPlaylist or by a load or expand broadcast.
   */
  private static Playlist sharedPlaylist;

  public Audio409667_PlaylistManager()
  {
    super("Audio409667_PlaylistManager");
  }

  /**
   * Every action string used below begins with this prefix, followed by "action." and the action
   * name.
   */
  public static String getActionPrefix()
  {
    return "com.mivorio.dev468896.app500418.Audio409667.PlaylistManager.";
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so any readable file counts as
   * fresh; the one-day default of 86400000 ms applies only when the extra is missing.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager.action.LOAD", null, context, Audio409667_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Reads the value last committed by setStatus from the same preferences file and gives UNKNOWN
   * when none is stored; valueOf throws IllegalArgumentException if the stored name is not a
   * constant.
   */
  static PlaylistStatus readStatus(ContextWrapper ctx)
  {
    PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs == null) || (!prefs.contains("STATUS"))) 
      return retVal; 
    String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    retVal = PlaylistStatus.valueOf(name);
    return retVal;
  }

  static Playlist getCurrentPlaylist()
  {
    return sharedPlaylist;
  }

  static void setCurrentPlaylist(Playlist p)
  {
    sharedPlaylist = p;
  }

  /**
   * These predicates depend only on the persisted status, so they report the last stage committed
   * by whichever instance ran most recently.
   */
  static boolean isLoadingOrExpanding(ContextWrapper ctx)
  {
    PlaylistStatus ps = readStatus(ctx);
    return (ps == PlaylistStatus.LOADING) || (ps == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper ctx)
  {
    PlaylistStatus ps = readStatus(ctx);
    return ps == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper ctx)
  {
    PlaylistStatus ps = readStatus(ctx);
    return (ps == PlaylistStatus.SAVING) || (ps == PlaylistStatus.EXPANDING);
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
    // During SAVING, loadTask holds the saving loader, so it is not marked cancelled and the save
    // is left to carry on.
    if (this.status != PlaylistStatus.SAVING)
    {
      if ((this.loadTask != null) && ((this.loadTask.isPending()) || (this.loadTask.isRunning())))
      {
        // The loader is cancelled by writing its state field directly, the same way onStartCommand
        // does.
        this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((this.expandTask != null) && ((this.expandTask.isPending()) || (this.expandTask.isRunning())))
    {
      this.expandTask.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is committed before any work starts, so isLoadingOrExpanding reports true for
        // the whole load.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null name sends an ERROR broadcast with no FILENAME extra, while an empty name sends
        // one that includes it.
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          // A null result means stale, not found, failed, cancelled or an I/O error, and
          // loadPlaylist has already set the matching status where it sets one.
          Playlist p = loadPlaylist(filename, maxAgeMillisecs);
          // Cancellation is checked after the load, so a cancel that arrives mid-load overrides
          // the status loadPlaylist set; expandTask is checked too because a cancelled expander
          // from an earlier intent stays in the field.
          if ((this.cancelled) || ((this.loadTask != null) && (this.loadTask.isCancelled())) || ((this.expandTask != null) && (this.expandTask.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (p != null)
          {
            broadcastLoaded(p, filename);
          }
          else
          {
            // The broadcast carries whatever status loadPlaylist left, such as STALE or NOT_FOUND;
            // a failed or cancelled loader leaves LOADING in place.
            broadcastNotLoaded(filename);
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager.action.EXPAND".equals(action))
      {
        Playlist p = null;
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = getCurrentPlaylist();
        if (playlist != null)
        {
          String playlistId = playlist.id;
          // Each resource id defaults to 0, and getStringArray(0) throws
          // Resources.NotFoundException, so all four extras must be supplied.
          int filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int typesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
          // The flag also needs a non-empty name; a null name passes this test and is then
          // rejected by savePlaylist with ERROR_SAVING.
          boolean saveAfter = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources r = getResources();
            if (r != null)
            {
              // The expander starts with only the id and title, so the remaining metadata is
              // copied across below before the tracks are added and the playlist is built.
              this.expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (this.expandTask != null)
              {
                String[] files = r.getStringArray(filesResId);
                String[] titles = r.getStringArray(titlesResId);
                String[] descriptions = r.getStringArray(descriptionsResId);
                String[] types = r.getStringArray(typesResId);
                this.expandTask.description = playlist.description;
                this.expandTask.imageUrl = playlist.imageUrl;
                this.expandTask.author = playlist.author;
                this.expandTask.link = playlist.link;
                this.expandTask.activityClassName = playlist.activityClassName;
                Playlist.PlaylistExpander intermediatePlaylistTask = this.expandTask.addTracks(files, titles, descriptions, types);
                p = intermediatePlaylistTask.build();
              }
            }
          }
          // A cancelled run still reports the outcome of the expansion below
          if ((this.expandTask != null) && (this.expandTask.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (p != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is given the source playlist, while the broadcast below carries the
            // newly built one.
            AudioService.onPlaylistExpanded(playlist);
            // broadcastExpanded makes p the shared playlist, so a later SAVE without saveAfter
            // writes the expanded version.
            broadcastExpanded(p, playlistId);
            if (saveAfter)
            {
              // Saving moves the status on through SAVING to SAVED or ERROR_SAVING, so EXPANDED
              // remains only until this call returns.
              savePlaylist(p, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // With no shared playlist there is no id to report, so the error broadcast carries
          // neither a name nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again when its inputs are valid, or ERROR_SAVING when the
        // shared playlist is null.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = getCurrentPlaylist();
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
      }
      // Cancellation is handled in onStartCommand
      else if ("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    long xmlFileAgeMillisecs = 0L;
    Playlist playlist = null;

    // Keeping the loader in the field lets the main thread mark it cancelled while load runs.
    this.loadTask = new Playlist.PlaylistLoader();
    if (this.loadTask != null)
    {
      try
      {
        // The time is taken before loading, so the load's own duration does not count toward the
        // file's age.
        long now = System.currentTimeMillis();
        this.loadTask.load(this, filename);
        if (!this.loadTask.isCancelled())
        {
          if (!this.loadTask.isFailed())
          {
            // A file older than the allowed age (or dated in the future) is treated as stale
            xmlFileAgeMillisecs = now - this.loadTask.timestamp;
            // Example: with a max age of 86400000 and a file timestamp 90000000 ms before now, the
            // age 90000000 exceeds the limit, so the status is STALE and null is returned; a
            // timestamp after now gives a negative age, which is also STALE.
            if ((maxAgeMillisecs > 0L) && ((xmlFileAgeMillisecs < 0L) || (xmlFileAgeMillisecs > maxAgeMillisecs)))
            {
              setStatus(PlaylistStatus.STALE);
            }
            else
            {
              playlist = this.loadTask.getPlaylist(this);
              setStatus(PlaylistStatus.FRESH);
              AudioService.onPlaylistLoaded(playlist);
            }
          }
        }
      }
      catch (FileNotFoundException fe)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        // playlist is still null here, so a missing file gives a null result with NOT_FOUND.
        return playlist;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        // Unlike a missing file, this falls through and returns the null playlist after logging.
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void setStatus(PlaylistStatus status)
  {
    // The field is set first because the broadcast methods read this.status and not the
    // preferences.
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    android.content.SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so readStatus in any receiver of the broadcast that follows
        // already sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * The STATUS extra comes from this.status, so callers set the status before calling this.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager" + ".broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
    {
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastLoaded(Playlist playlist, String filename)
  {
    if (playlist != null)
    {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager" + ".broadcast.PLAYLIST_LOADED");
      intent.addCategory("android.intent.category.DEFAULT");
      // The playlist becomes the shared one before receivers are notified, so getCurrentPlaylist
      // returns it to them.
      sharedPlaylist = playlist;
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      this.broadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastNotLoaded(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager" + ".broadcast.PLAYLIST_NOT_LOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastExpanded(Playlist playlist, String playlistId)
  {
    if (playlist != null)
    {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager" + ".broadcast.PLAYLIST_EXPANDED");
      intent.addCategory("android.intent.category.DEFAULT");
      sharedPlaylist = playlist;
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      this.broadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastSaved(String filename)
  {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager" + ".broadcast.PLAYLIST_SAVED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
      this.broadcastManager.sendBroadcast(intent);
  }

  private void savePlaylist(Playlist p, String filename)
  {
    // A null shared playlist, or a null or empty name, reports ERROR_SAVING carrying whatever name
    // was given.
    if ((p != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // This replaces any loader from an earlier load, which is why onDestroy leaves loadTask
      // alone while the status is SAVING.
      this.loadTask = new Playlist.PlaylistLoader(p);
      if (this.loadTask != null)
      {
        try
        {
          this.loadTask.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
    else
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * This runs on the main thread when the intent arrives, so CANCEL takes effect at once instead
   * of waiting behind intents already queued for the worker.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.Audio409667.PlaylistManager.action.CANCEL".equals(action))
      {
        this.cancelled = true;
        if (this.loadTask != null)
        {
          this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expandTask != null)
        {
          this.expandTask.cancel();
        }
        // stopSelf leads to onDestroy, which cancels again any load or expansion still pending or
        // running.
        stopSelf();
      }
    }
    // The super call still queues every intent, including CANCEL, which then reaches
    // onHandleIntent and is ignored there.
    return super.onStartCommand(intent, flags, startId);
  }
}
