/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. Progress is kept as a PlaylistStatus both in the
 * status field and in SharedPreferences under "STATUS", so the static readStatus and is* checks
 * can query it without a service instance. The static sCurrentPlaylist connects the operations: a
 * successful load or expand replaces it, a save request writes it, and an expand reads it as
 * input. Cancel intents are handled at once in onStartCommand on the main thread by flagging the
 * loader and expander, and the worker checks those flags after each operation returns.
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

public class Podcast_1604905490_98cb90a0b8_PlaylistManager extends IntentService {
  /**
   * Gets the status of the playlist persisted in preferences 
   */
  static com.mivorio.dev468896.app500418.PlaylistStatus readStatus(ContextWrapper context) {
    com.mivorio.dev468896.app500418.PlaylistStatus status = com.mivorio.dev468896.app500418.PlaylistStatus.UNKNOWN;
    String statusName = com.mivorio.dev468896.app500418.PlaylistStatus.UNKNOWN.name();
    // This preferences file name must stay identical to the one in writeStatus, or the readers
    // will never see the written status.
    final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager", Context.MODE_PRIVATE);

    if (prefs != null) {
      if (prefs.contains("STATUS")) {
        // The default here matters only if the key disappears between the contains check and the
        // read.
        statusName = prefs.getString("STATUS", status.name());
        status = com.mivorio.dev468896.app500418.PlaylistStatus.valueOf(statusName);
      }
    }

    return status;
  }
  
  /**
   * Return true if the playlist is currently being loaded
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    com.mivorio.dev468896.app500418.PlaylistStatus status  = readStatus(context);
    // EXPANDING counts as loading here and as saving in isSavingOrExpanding, so an expand reports busy to
    // both checks.
    return status == com.mivorio.dev468896.app500418.PlaylistStatus.LOADING 
      || status == com.mivorio.dev468896.app500418.PlaylistStatus.EXPANDING;
  }

  /**
   * Return true if the playlist is currently being saved
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    com.mivorio.dev468896.app500418.PlaylistStatus status  = readStatus(context);
    return status == com.mivorio.dev468896.app500418.PlaylistStatus.SAVING 
      || status == com.mivorio.dev468896.app500418.PlaylistStatus.EXPANDING;
  }

  /**
   * Return true if the playlist is currently being expanded
   */
  static boolean isExpanding(ContextWrapper context) {
    final com.mivorio.dev468896.app500418.PlaylistStatus status  = readStatus(context);
    return status == com.mivorio.dev468896.app500418.PlaylistStatus.EXPANDING;
  }
  
    public static final String PACKAGE_NAME =
            "com.mivorio.dev468896.app500418";

  /**
   * Every action and broadcast name appends a suffix such as "action.LOAD" to this prefix, so
   * senders and receivers must build names through the same prefix to match.
   */
  public static String getActionPrefix() { 
    return PACKAGE_NAME + ".Podcast_1604905490_98cb90a0b8.PlaylistManager."; 
  }

  private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

  private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
  
  private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

  private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

  private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

  private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

  private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
  
  private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

  private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

  /**
   * Extras use a separate ".PlaylistManager.extra." prefix rather than the action prefix.
   */
  private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  // 24 hours
  private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 1000 * 60 * 60 * 24;   

  /**
   * This is volatile because onStartCommand and onDestroy change its state on the main thread
   * while onHandleIntent uses it on the worker thread. savePlaylist also reuses this field.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * This field is static, so it outlives a single service instance and is shared with callers of
   * getCurrentPlaylist and setCurrentPlaylist.
   */
  private static Playlist sCurrentPlaylist;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * The only assignment sets this to true, so once a cancel arrives every later load or expand
   * handled by this instance takes the cancelled branch.
   */
  private volatile boolean cancelled;
  /**
   * broadcastError and the NOT_LOADED broadcast copy this value into EXTRA_STATUS, so setStatus
   * must run before either of them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  
  static Intent createLoadIntent(Context ctx, String mediaPath) {
    // Create the intent for loading the playlist
    Intent loadIntent = new Intent(ACTION_LOAD, null, ctx, Podcast_1604905490_98cb90a0b8_PlaylistManager.class);
    
    // Add the media path to the intent
    loadIntent.putExtra(EXTRA_FILENAME, mediaPath);
    // A max age of 0 skips the staleness test in loadPlaylist, which only checks when the value is
    // above 0. Any file timestamp is therefore accepted, unlike the 24-hour default used when the
    // extra is absent.
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
    
    return loadIntent;
  }
  
  public Podcast_1604905490_98cb90a0b8_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super("Podcast_1604905490_98cb90a0b8_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Get a broadcast manager that uses local broadcast intents
    broadcastManager = LocalBroadcastManager.getInstance(this);

  }
  
  @Override
  public void onDestroy() {
    
    // Cancel loader if loading or saving 
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    // Cancel expander if expanding
    if (expander != null) {
      if (expander.isRunning() || expander.isPending()) {
        expander.cancel();
      }
    }

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // Cancel is handled here instead of in onHandleIntent because the IntentService queue would
      // deliver it only after the running operation had finished.
      if (ACTION_CANCEL.equals(action)) {
        // Set the cancelled flag
        cancelled = true;
        // Request cancelling the load operation if one is in progress
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Request cancelling the expand operation if one is in progress
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }

    // The cancel intent is still queued here and later reaches the empty ACTION_CANCEL branch of
    // onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Load the playlist
   * @param fileName the filename to load
   * @param maxAgeMillis the maximum age of the playlist file before the playlist is considered to be stale
   * @return the loaded playlist, null if unable to load the file
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    // This returns the playlist and sets FRESH on success. It sets STALE when the file is too old,
    // and NOT_FOUND or ERROR_LOADING on exceptions. If the loader reports cancelled or failed, it
    // returns null and leaves the status as LOADING, so the caller decides how to report that
    // case.
    final String fname = fileName;
    Playlist result = null;

    // Create the loader
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      PlaylistStatus failureStatus = null;
      try {
        // Time before loading, compared against the playlist's timestamp
        final long loadTime = System.currentTimeMillis();
        loader.load(this, fname);


        // Check if the load was cancelled or there was an error
        if (loader.isCancelled() || loader.isFailed()) {
          return result;
        }
        
        final long playlistStamp = loader.timestamp;
        
        // Check the timestamp
        if (maxAgeMillis > 0) {
          // For example, with a max age of 86,400,000, loadTime 100,000,000 and timestamp
          // 10,000,000, the age is 90,000,000, which exceeds the limit, so the result is STALE. A
          // timestamp later than loadTime gives a negative age and is also treated as STALE.
          final long lastUpdateAge = loadTime - playlistStamp;
          if (lastUpdateAge < 0 || lastUpdateAge > maxAgeMillis) {
            setStatus(PlaylistStatus.STALE);
            return result;
          }
        }
        
        // Get the loaded playlist
        result = loader.getPlaylist(this);

        // Set the status
        setStatus(PlaylistStatus.FRESH);

        // Notify the audio service of the loaded playlist
        AudioService.onPlaylistLoaded(result);
        return result;
      }
      catch (FileNotFoundException e) {
        // File not found
        failureStatus = PlaylistStatus.NOT_FOUND;
      } catch (IOException e) { 
        e.printStackTrace();
        // Any other error
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }

      // Set the status
      setStatus(failureStatus);
    }

    return result;
  }

  /**
   * Expand the playlist
   * @param playlist the playlist to expand
   * @return the expanded playlist, null if unable to expand
   */
  private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
    Playlist result = null;

    final Resources res = getResources();
    if (res != null) {
      // Create the expander
      expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
      if (expander != null) {
        final String[] files = res.getStringArray(filesResId);
        final String[] titles = res.getStringArray(titlesResId);
        final String[] descriptions = res.getStringArray(descriptionsResId);
        final String[] types = res.getStringArray(typesResId);
        // Copy the playlist properties to the expander
        final Playlist.PlaylistExpander playlistExpander = expander;
        playlistExpander.author = playlist.author;
        playlistExpander.imageUrl = playlist.imageUrl;
        playlistExpander.description = playlist.description;
        playlistExpander.link = playlist.link;
        playlistExpander.activityClassName = playlist.activityClassName;
        // Expand the playlist
        result = playlistExpander.addTracks(files, titles, descriptions, types).build();
      }
    }

    return result;
  }

  /**
   * Set the status both in memory and persistent storage
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    writeStatus("STATUS", status);
  }
  
  private void writeStatus(String key, com.mivorio.dev468896.app500418.PlaylistStatus status) {
    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager", Context.MODE_PRIVATE);;
    if (prefs != null) { 
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so a readStatus call made after setStatus returns sees this
        // value.
        editor.commit();
      }
    }
  }
  
  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    // Broadcast status
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * The filename and playlist id are added only when they are non-null. The status extra always
   * reflects the most recent setStatus.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    // Broadcast status
    broadcastManager.sendBroadcast(intent);
  }
  

  /**
   * This has no synchronization; it is written from the worker thread and may be read from other
   * threads.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    sCurrentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return sCurrentPlaylist;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      // Called when expand is requested
      if (ACTION_EXPAND.equals(action)) {
        // EXPANDING is set before anything else, so isLoadingOrExpanding and isSavingOrExpanding both report busy for
        // the whole expand.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        Playlist playlistToExpand = getCurrentPlaylist();
        String playlistId = null;
        boolean expanded = false;
        if (playlistToExpand != null) {
          playlistId = playlistToExpand.id;
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this check. If the flag is set, savePlaylist then rejects the
          // null and reports ERROR_SAVING.
          final boolean save = !"".equals(filename) &&  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 

          // If a cancel arrived before this intent was handled, the expand is skipped completely.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          }
          else if (playlistToExpand != null) {
            playlist = expandPlaylist(playlistToExpand, filesResId, titlesResId, descriptionsResId, trackTypesResId);
          }
            
          // Check if the expander was cancelled
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (playlist != null) {
            expanded = true;
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          
          if (expanded) {
            // Set the status
            setStatus(PlaylistStatus.EXPANDED);
            
            // AudioService receives the playlist as it was before expansion, while
            // sCurrentPlaylist is replaced with the expanded one just below.
            AudioService.onPlaylistExpanded(playlistToExpand);
            
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Set current playlist
              setCurrentPlaylist(playlist);
              // Broadcast playlist expanded
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
            if (save) {
              // The save runs after the EXPANDED broadcast, so the status then moves on to SAVING
              // and finally SAVED or ERROR_SAVING.
              savePlaylist(playlist, filename);
            }
          }
        }
        else {
          // With no current playlist there is nothing to expand, so the error carries neither a
          // filename nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } 
      // Called when load is requested
      else if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // createLoadIntent always puts 0 here; the 24-hour default applies only to intents built
        // without the extra.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);

        if (filename != null && !"".equals(filename)) {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

          // loadPlaylist returns null without changing the status when it is cancelled, so this
          // branch sets CANCELLED_LOADING itself.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {
            Playlist newPlaylist = playlist;
            if (newPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Set current playlist
              setCurrentPlaylist(newPlaylist);
              // Broadcast the playlist filename and id
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
          else {
            // EXTRA_STATUS here is STALE, NOT_FOUND or ERROR_LOADING. It stays LOADING when the
            // loader failed without throwing.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
        }
        else {
          // This branch covers a filename that is null or empty.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      // Called when playlist save is requested
      else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // This saves whatever sCurrentPlaylist holds at this moment. A null playlist or filename
        // ends in ERROR_SAVING.
        savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      // Called when playlist load or expand request has been cancelled
      else if (ACTION_CANCEL.equals(action)) {

      }
    }
  }
  
  private void savePlaylist(Playlist playlist, String filename) {
    boolean saved = false;
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // A loader wrapping the playlist does the writing. Storing it in the shared field is why
      // onDestroy checks for SAVING before cancelling the loader.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null) {
        try {
          loader.save(this, filename);
          saved = true;
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Every failure path reaches this point: a null playlist, a null or empty filename, or an
    // IOException from save. Each one sets ERROR_SAVING and broadcasts an error.
    if (!saved) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }

  }
}
