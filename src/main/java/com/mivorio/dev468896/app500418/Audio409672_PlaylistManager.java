/*
 * Runs playlist load, expand, save and cancel requests one at a time on the IntentService worker
 * thread and reports each outcome as a local broadcast. onHandleIntent dispatches on the action: a
 * load goes through loadPlaylist and its age check, an expand builds a larger playlist from four
 * string-array resources on top of the static current playlist, and a save writes that playlist
 * through a PlaylistLoader. The static sCurrentPlaylist is shared across requests and service
 * instances, so an expand or save acts on whatever the last successful load or expand left there.
 * Each status change goes through setStatus into both a field and shared preferences, where the
 * static is* helpers read it. Cancel requests are caught in onStartCommand on the main thread,
 * before they are queued.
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

public class Audio409672_PlaylistManager extends IntentService {

  private static final String ACTION_LOAD_PLAYLIST = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.action.LOAD";
  
  private static final String ACTION_SAVE_PLAYLIST = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.action.SAVE";
  
  private static final String ACTION_EXPAND_PLAYLIST = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.action.EXPAND";
  
  private static final String ACTION_CANCEL_PLAYLIST = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.action.CANCEL";
  
  public static final String BROADCAST_PLAYLIST_LOADED = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.broadcast.PLAYLIST_LOADED";

  public static final String BROADCAST_PLAYLIST_SAVED = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.broadcast.PLAYLIST_SAVED";
  
  public static final String BROADCAST_PLAYLIST_EXPANDED = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  
  public static final String BROADCAST_PLAYLIST_ERROR = 
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.broadcast.ERROR";
  
  private static final String EXTRA_FILENAME = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
  
  private static final String EXTRA_PLAYLIST_ID = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
  
  private static final String EXTRA_FILES_RES_ID = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
  
  private static final String EXTRA_TITLES_RES_ID = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
  
  private static final String EXTRA_DESCRIPTIONS_RES_ID = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  
  private static final String EXTRA_TRACK_TYPES_RES_ID = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  
  private static final String EXTRA_SAVE_AFTER_EXPANDING = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  
  private static final String EXTRA_STATUS =
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
  
  private static final String EXTRA_MAX_AGE_MILLISECS = 
      "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

  private static final String PREFS_NAME =
      "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager";

  /**
   * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; used only as the default load age limit.
   */
  private static final long ONE_DAY_MILLISECS = 86400000L;
  
  /**
   * Static, so it outlives this service instance; set here after a successful load or expand and
   * by any caller of setCurrentPlaylist.
   */
  private static Playlist sCurrentPlaylist;
  
  /**
   * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
   * assigned only through setStatus, so it matches the persisted value.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  /**
   * Kept in fields so the main thread can cancel the task the worker is running, in onStartCommand
   * and onDestroy.
   */
  private volatile Playlist.PlaylistLoader loadTask;
  private volatile Playlist.PlaylistExpander expander;
  
  private LocalBroadcastManager broadcaster;
  
  /**
   * Written on the main thread in onStartCommand and read by the worker; nothing in this class
   * clears it, so it stays true for the rest of this service instance.
   */
  private volatile boolean cancelled;
  
  public Audio409672_PlaylistManager() {
    super("Audio409672_PlaylistManager");
  }

  static void setCurrentPlaylist(Playlist playlist) {
    sCurrentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist() {
    return sCurrentPlaylist;
  }
  
  /**
   * On a null playlist or a null or empty name it sets ERROR_SAVING and broadcasts an error
   * without trying to write; otherwise it moves from SAVING to SAVED or, on IOException, to
   * ERROR_SAVING, with the matching broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Stored in loadTask while status is SAVING, which tells onDestroy to leave this save running.
    loadTask = new Playlist.PlaylistLoader(playlist);
    if (loadTask != null) {
      try {
        loadTask.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  /**
   * Carries the current status name, so callers call setStatus first and receivers can tell which
   * failure happened, such as CANCELLED_LOADING versus ERROR_LOADING.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent messageIntent = new Intent();
    messageIntent.setAction(BROADCAST_PLAYLIST_ERROR);
    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
    messageIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      messageIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcaster.sendBroadcast(messageIntent);    
  }
  
  private void broadcastSaved(String filename) {
    Intent messageIntent = new Intent();
    messageIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
    messageIntent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(messageIntent);    
  }
  
  /**
   * Matches the start of the ACTION_ and BROADCAST_ constants, but not the EXTRA_ keys, which lack
   * the Audio409672 segment.
   */
  public static String getActionPrefix() {
    return "com.mivorio.dev468896.app500418.Audio409672.PlaylistManager.";
  }
    
  private static final String STATUS = "STATUS";
  
  /**
   * commit() writes synchronously, so a readStatus made after this returns sees the new value.
   */
  private void writeStatus(String statusName, PlaylistStatus statusValue) {
    SharedPreferences legacySettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (legacySettings != null) {
      SharedPreferences.Editor preferences = legacySettings.edit();
      if (preferences != null) {
        preferences.putString(statusName, statusValue.name());
        preferences.commit();
      }
    }
  }
  
  /**
   * Returns UNKNOWN when nothing has been stored yet; otherwise the stored text must be a
   * PlaylistStatus constant name, as writeStatus stores name().
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences legacySettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (legacySettings != null && legacySettings.contains(STATUS)) {
      status = PlaylistStatus.valueOf(legacySettings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    writeStatus(STATUS, status);
  }
  
  /**
   * EXPANDING counts as loading here and as saving in isSavingOrExpanding, because an expand can
   * end in a save.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /*
   * Lifecycle callbacks start here....
   */

  @Override
  public void onCreate() {
    super.onCreate();
    // Created before any intent is handled; every broadcast in this class depends on it.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A pending or running load is marked cancelled unless a save is in progress; a running expand
    // is always cancelled.
    if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
      loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  /**
   * IntentService callback | Worker thread
   * 
   * Implicitly stops itself once no more actions are passed to it via Intents.
   */  
  @Override
  protected void onHandleIntent(Intent intent) {
    
    if (intent == null) {
      return;
    }
    
    final String action = intent.getAction();
    if (ACTION_LOAD_PLAYLIST.equals(action)) {
      // Set before the filename check, so a missing name moves straight from LOADING to
      // ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Without the extra the limit is one day. createLoadIntent passes 0, which turns the age
      // check off in loadPlaylist.
      final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      // loadPlaylist has already set FRESH, STALE, NOT_FOUND or ERROR_LOADING by the time it
      // returns.
      Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
      // Cancellation takes precedence, so even a playlist that loaded fine is dropped and reported
      // as CANCELLED_LOADING.
      if (cancelled || (loadTask != null && loadTask.isCancelled())
          || (expander != null && expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
      } else if (newPlaylist == null) {
        // status set already
        Intent messageIntent = new Intent();
        // Its status extra tells why nothing loaded, for example STALE or NOT_FOUND; if the loader
        // reports failure without throwing, status stays LOADING and that is what is sent.
        messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(EXTRA_STATUS, status.name());
        messageIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(messageIntent);
      } else {
        if (newPlaylist != null) {
          Intent messageIntent = new Intent();
          messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Set before the broadcast so receivers that call getCurrentPlaylist get the new
          // playlist.
          setCurrentPlaylist(newPlaylist);
          messageIntent.putExtra(EXTRA_FILENAME, filename);
          messageIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
          broadcaster.sendBroadcast(messageIntent);
        }
      }
    } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist currentPlaylist = getCurrentPlaylist();
      if (currentPlaylist != null) {
        final String playlistId = currentPlaylist.id;
        // All four resource ids must be supplied; the default 0 is not a valid resource id, so
        // getStringArray would throw for it.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // An empty filename turns saving off, but a null one does not, so savePlaylist then
        // reports ERROR_SAVING.
        final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        Playlist newPlaylist = null;
        // Checked before any work, so an expand queued after a cancel never starts.
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylist.id);
          return;
        } else if (currentPlaylist != null) {
          final Resources resources = getResources();
          if (resources != null) {
            // Stored in the field before the tracks are added, so a cancel arriving during
            // addTracks can reach it.
            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
            if (expander != null) {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              Playlist.PlaylistExpander currentExpander = expander;
              // Carries author, link, description and image over so the expanded playlist keeps
              // them.
              currentExpander.author = currentPlaylist.author;
              currentExpander.link = currentPlaylist.link;
              currentExpander.description = currentPlaylist.description;
              currentExpander.imageUrl = currentPlaylist.imageUrl;
              currentExpander.activityClassName = currentPlaylist.activityClassName;
              newPlaylist = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // Checked again after building, because a cancel can arrive while addTracks runs.
        if (expander != null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        } else {
          if (newPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the playlist as it was before the expand; the new one becomes
            // current just below.
            AudioService.onPlaylistExpanded(currentPlaylist);
            if (newPlaylist != null) {
              Intent messageIntent = new Intent();
              messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(newPlaylist);
              messageIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
              broadcaster.sendBroadcast(messageIntent);
            }
            // Runs after the EXPANDED broadcast, so status then moves on to SAVING and finally
            // SAVED or ERROR_SAVING.
            if (save) {
              savePlaylist(newPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
      // savePlaylist sets SAVING again or ERROR_SAVING itself, depending on its checks.
      setStatus(PlaylistStatus.SAVING);
      final Playlist currentPlaylist = getCurrentPlaylist();      
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, filename);
    } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
      // do nothing: the cancel action has been recorded in onStartCommand()
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      /*
       * Cancel flag is set immediately (on main thread) so we can't miss a cancel request just
       * because the worker thread is running at the time onHandleIntent() is called.
       */
      if (ACTION_CANCEL_PLAYLIST.equals(action)) {
        // Marking both tasks lets work already running see the cancel; the intent still goes to
        // super below, is queued, and onHandleIntent ignores it.
        cancelled = true;
        if (loadTask != null) {
          loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns null on cancel, failure, a missing file, an I/O error or an expired file, and sets the
   * status for each of these except cancel and a failure reported without an exception.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    loadTask = new Playlist.PlaylistLoader();
    Playlist newPlaylist = null;
    if (loadTask != null) {
      try {
        // Taken before loading, so the time spent reading does not count toward the age.
        long loadStartTime = System.currentTimeMillis();
        loadTask.load(this, filename);
        boolean expired = false;
        if (!(loadTask.isCancelled() || loadTask.isFailed())) {
          final long lastModified = loadTask.timestamp;
          long playlistAge = loadStartTime - lastModified;
          // Example: a start of 1,000,000 and a timestamp of 900,000 give an age of 100,000, which
          // is fresh under one day but stale under a limit of 50,000; a timestamp later than the
          // start counts as stale; a limit of 0 or less turns the check off.
          expired = (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis));
          if (expired) {
            newPlaylist = null;
            setStatus(PlaylistStatus.STALE);
          } else {
            newPlaylist = loadTask.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent sends the LOADED broadcast.
            AudioService.onPlaylistLoaded(newPlaylist);
          }
        }
      } catch (FileNotFoundException e) {
        newPlaylist = null;
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        newPlaylist = null;
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return newPlaylist;
  }

  /*
   * Builds an intent that starts this service to load a playlist; the result
   * arrives as a broadcast when loading is finished.
   */

  static Intent createLoadIntent(Context context, final String filename) {
    Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audio409672_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

}
