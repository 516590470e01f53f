/*
 * Shows a podcast's episode list in a RecyclerView and connects it to AudioService for playback
 * and AudioCacheService for downloads, each reached through a bound connection and a local
 * broadcast receiver. The playlist comes either from resource arrays or from the playlist manager
 * service, which answers LOAD, EXPAND and SAVE requests with broadcasts and passes lists through
 * its static current playlist. Each broadcast handler replaces the playlist field, syncs it with
 * the audio service and redraws the adapter. onStart binds both services and registers every
 * receiver; onStop saves, cancels the cache sync, unbinds and unregisters, so the two callbacks
 * must stay paired.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * onClick serves the transport buttons in the activity layout, while the two PlaylistAdapter2
 * listener interfaces deliver row taps and row context-menu requests back to this activity.
 */
public class Podcast_1604924277_bf6e28895c extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

  /**
   * Background pass that reconciles each playlist track's cache record with the file on disk and,
   * when the audio service is bound, with what the service is playing. It returns true if any
   * record changed, so onPostExecute redraws the list once per pass instead of once per track.
   */
  private class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean
    doInBackground(Void... params) {
      // The fields are copied into locals once, so the whole loop works with the same service
      // objects even if onStop or onDestroy clears the fields while the task is still running.
      final AudioCacheService cache = cacheService;
      final AudioService audioService = Podcast_1604924277_bf6e28895c.this.audioService;
      boolean changed = false;

      if ((null != playlist) && (null != cache)) {
        // Both storage checks are read once per pass. If external storage is unavailable,
        // fileExists stays false below, so every record marked downloaded is reset during this
        // pass.
        boolean extStorageEnabled = StorageUtils.isStorageAvailable();
        boolean downloadingAllowed = StorageUtils.isStreamAllowed();

        if (null != audioService) {
          // If there is an audio service running, get its status
          boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
          AudioItem currentItem = null;

          // When this list is not the one the service holds, the empty item keeps isCurrentTrack
          // from mattering: every later test pairs it with isPlaylistActive, so no branch here
          // depends on its value.
          if (isPlaylistActive) {
            currentItem = audioService.getCurrentItem();
          } else {
            currentItem = AudioItem.empty();
          }

          int n = playlist.size();
          // isCancelled is checked on each iteration, so the cancel(true) in onStop ends the pass
          // between tracks and not only at the end.
          for (int ii = 0; (ii < n) && !isCancelled(); ++ii) {
            AudioItem item = playlist.getItem(ii);
            if (null != item) {
              String trackName = item.uri;
              boolean isCurrentTrack = item.isSameAs(currentItem);
              if (cache.contains(trackName)) {
                CacheItem cacheItem = cache.getCacheItem(trackName);
                // A record flagged as downloaded whose file name is null or empty, or whose file
                // is gone, loses its downloaded flag. For example, a track deleted outside the app
                // is flagged as not downloaded on the next pass.
                if (cacheItem.downloaded) {
                  // Check if the file exists
                  boolean fileExists = false;
                  if (extStorageEnabled && (null != cache) && (null != cacheItem.fileName) &&
                      (cacheItem.fileName.length() > 0)) {
                    File file = new File(cache.getFilePath(cacheItem.fileName));
                    fileExists = file.exists();
                  }

                  if (!fileExists) {
                    // No cached file, so reset the status
                    cache.setDownloaded(trackName, false);
                    changed = true;
                  }
                } else if (CacheItem.CacheStatus.DOWNLOADED == cacheItem.status) {
                  boolean fileExists = false;

                  if (extStorageEnabled && (null != cache) && (null != cacheItem.fileName) &&
                      (cacheItem.fileName.length() > 0)) {
                    File file = new File(cache.getFilePath(cacheItem.fileName));
                    fileExists = file.exists();
                  }

                  if (fileExists) {
                    cache.setDownloaded(trackName, true);
                  } else {
                    // No cached file, so reset the status
                    cache.setStatus(trackName, CacheItem.CacheStatus.NONE);
                  }

                  changed = true;
                }

                // Queued entries are handed to the cache again, but only when streaming is allowed
                // and the item is remote and not a live stream, since a live stream has no finite
                // file to download.
                if ((CacheItem.CacheStatus.QUEUED == cacheItem.status) && downloadingAllowed) {
                  if (item.isRemote() && !item.type.isLiveStream()) {
                    // Queue it for download
                    cache.download(item.uri, false);
                  }
                } else if ((CacheItem.CacheStatus.PLAYING == cacheItem.status) ||
                    (CacheItem.CacheStatus.STREAMING == cacheItem.status)) {
                  // A PLAYING or STREAMING marker left on a track the service is not on, or on a
                  // playlist the service does not hold, is turned into STOPPED so the row no
                  // longer looks active.
                  if (!isPlaylistActive || !isCurrentTrack) {
                    // The playlist is not active or it's not the current
                    // track, so stop it
                    cache.setStatus(trackName, CacheItem.CacheStatus.STOPPED);
                    changed = true;
                  }
                }
              }

              // The current track's status is copied from the live service state. This runs
              // whether or not the cache already had an entry for the track, and a stopped service
              // leaves the status untouched.
              if (isPlaylistActive && isCurrentTrack) {
                // Sync status with what the audio service is doing
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming()) {
                    cache.setStatus(trackName, CacheItem.CacheStatus.STREAMING);
                  } else {
                    cache.setStatus(trackName, CacheItem.CacheStatus.PLAYING);
                  }

                  changed = true;
                } else if (audioService.isPaused()) {
                  cache.setStatus(trackName, CacheItem.CacheStatus.PAUSED);

                  changed = true;
                }
              }
            }
          }
        } else {
          // If there isn't an audio service running, we can still monitor the
          // cache state
          int n = playlist.size();

          // Without a bound audio service only the file-existence checks run. QUEUED, PLAYING and
          // STREAMING markers are left as they are, and nothing is resubmitted for download.
          for (int ii = 0; (ii < n) && !isCancelled(); ++ii) {
            AudioItem item = playlist.getItem(ii);
            if (null != item) {
              String trackName = item.uri;
              if (cache.contains(trackName)) {
                CacheItem cacheItem = cache.getCacheItem(trackName);
                if (cacheItem.downloaded) {
                  // Check if the file exists
                  boolean fileExists = false;
                  if (extStorageEnabled && (null != cache) && (null != cacheItem.fileName) &&
                      (cacheItem.fileName.length() > 0)) {
                    File file = new File(cache.getFilePath(cacheItem.fileName));
                    fileExists = file.exists();
                  }

                  if (!fileExists) {
                    // No cached file, so reset the status
                    cache.setDownloaded(trackName, false);
                    changed = true;
                  }
                } else if (CacheItem.CacheStatus.DOWNLOADED == cacheItem.status) {
                  boolean fileExists = false;

                  if (extStorageEnabled && (null != cache) && (null != cacheItem.fileName) &&
                      (cacheItem.fileName.length() > 0)) {
                    File file = new File(cache.getFilePath(cacheItem.fileName));
                    fileExists = file.exists();
                  }

                  if (fileExists) {
                    cache.setDownloaded(trackName, true);
                  } else {
                    // Reset the status
                    cache.setStatus(trackName, CacheItem.CacheStatus.NONE);
                  }

                  changed = true;
                }
              }
            }
          }
        }
      } else if (null != playlist) {
        AudioCacheService service = cache;
      }

      return changed;
    }

    @Override
    protected void
    onCancelled() {
    }

    @Override
    protected void
    onPostExecute(final Boolean result) {
      // Results from a cancelled pass are dropped. Otherwise the whole adapter is refreshed once,
      // only when at least one record changed.
      if (!isCancelled() && result && (null != recyclerView)) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (null != adapter) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  // Receives notifications from the AudioService
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void
    onReceive(final Context context, final Intent intent) {
      // Every action, ERROR included, is ignored unless the audio service currently holds this
      // activity's playlist, so playback events for another list do not touch the rows, seek bar
      // or title here.
      String action = intent.getAction();

      // Ignore these messages if the current playlist is not the one
      // that is playing
      if (!isPlaylistActive()) {
        return;
      }

      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

        // A playback state change redraws every row rather than a single position.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (null != adapter) {
          // Data has changed, so notify adapter
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        // The seek bar and label follow the position carried in the broadcast. The time view is
        // looked up lazily and kept in currentTimeView, so later updates skip findViewById.
        if (null != seekBar) {
          int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

          seekBar.setProgress(position);
          if (null == currentTimeView) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
          }

          if (null != currentTimeView) {
            currentTimeView.setText(FormatUtils.formatMilliseconds(position));
          }
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // Not used
      } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        // Get the error information
        String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

        if (null != message) {
          // The error text replaces the track title. setTrackTitle also stores it in statusText,
          // so it is saved in onSaveInstanceState and shown again after recreation.
          setTrackTitle(message);
        }
      }
    }
  }

  // Receives notifications from the SetRingtoneService
  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void
    onReceive(final Context context, final Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  // Receives notifications from the AudioCacheService
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void
    onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      // Any cache status change, such as a download starting or finishing, triggers a full adapter
      // redraw.
      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (null != adapter) {
          // Data has changed, so notify adapter
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
          "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        final String cameFrom = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

        if ((null != cameFrom) && (cameFrom.length() > 0)) {
          if (null != playlist) {
            playlist.indexOfUri(cameFrom);
          }
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
        // A file has been deleted
        // Check to see if it's in the playlist and show a notification
        final String cameFrom = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

        // indexOfUri returns -1 for a URI not in this list, so deletions of files that belong to
        // other activities' playlists show no toast.
        if ((null != cameFrom) && (cameFrom.length() > 0)) {
          boolean needNotification = false;
          if (null != playlist) {
            needNotification = (playlist.indexOfUri(cameFrom) != -1);
          }

          if (needNotification) {
            Toast.makeText(Podcast_1604924277_bf6e28895c.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
          }
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

        if (null != fileName) {
          // Only the shared cache file that is merged in on connect, or this activity's own cache
          // file, counts. Loading either one starts a new sync pass and redraws at once; the pass
          // redraws again in onPostExecute if it changed anything.
          if (fileName.equals("audio_cache.dat") ||
              fileName.equals("Podcast_1604924277_bf6e28895c_cache.dat")) {
            cacheSyncTask = new CacheSyncTask();
            if (null != cacheSyncTask) {
              cacheSyncTask.execute();
            }

            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (null != adapter) {
              // Data has changed, so notify adapter
              adapter.notifyDataSetChanged();
            }
          }
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
        // Get the error message and display it
        String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

        // Empty or missing cache error messages are ignored, so only non-empty text reaches a
        // toast.
        if ((null != message) && (message.length() > 0)) {
          Toast.makeText(Podcast_1604924277_bf6e28895c.this, message, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  // Receives notifications from the PlaylistManager service
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void
    onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      // needsPlay is computed before the playlist field is replaced, so it asks whether the
      // service holds no list or holds the list this activity showed until now. Only then does the
      // service receive the newly loaded list.
      if ("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // The audio service only gets the new playlist if it has none or is playing this one
        boolean needsPlay = (null != audioService) &&
            ((null == audioService.getPlaylist()) || audioService.getPlaylist().isSamePlaylist(playlist));

        // getRepeatMode returns OFF and getPlayOrder returns SEQUENTIAL here, so the loaded list
        // takes those modes in place of whatever it carried when it was saved.
        final Playlist.RepeatMode mode = getRepeatMode();
        final Playlist.ShuffleMode order = getPlayOrder();

        // The manager returns the loaded list through its static current playlist, not through the
        // broadcast. A null result leaves the shown playlist unchanged.
        Playlist tempList = Podcast_1604924277_bf6e28895c_PlaylistManager.getCurrentPlaylist();
        if (null != tempList) {
          playlist = tempList;
          playlist.repeatMode = mode;
          playlist.shuffleMode = order;

          syncWithAudioService(playlist);

          updateAdapter();
          // savePlaylist republishes this list as the manager's current playlist and then asks it
          // to write the playlist file.
          savePlaylist();

          if (needsPlay) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }

          supportInvalidateOptionsMenu();
        }
      } else if ("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No saved list could be used, so the playlist is rebuilt from the resource arrays. The
        // result arrives as PLAYLIST_EXPANDED.
        expandPlaylist();
      } else if ("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Same path as PLAYLIST_LOADED except for the save, which is not requested here because
        // expandPlaylist already asked the manager to save after expanding.
        boolean needsPlay = (null != audioService) &&
            ((null == audioService.getPlaylist()) || audioService.getPlaylist().isSamePlaylist(playlist));

        final Playlist.RepeatMode mode = getRepeatMode();
        final Playlist.ShuffleMode order = getPlayOrder();

        Playlist tempList = Podcast_1604924277_bf6e28895c_PlaylistManager.getCurrentPlaylist();
        if (null != tempList) {
          playlist = tempList;
          playlist.repeatMode = mode;
          playlist.shuffleMode = order;

          syncWithAudioService(playlist);

          updateAdapter();

          if (needsPlay) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }

          supportInvalidateOptionsMenu();
        }

        // The spinner stops even when the manager has no current playlist, so a failed hand-off
        // does not leave the refresh item spinning.
        stopRefreshSpinner();
      } else if ("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      } else if ("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        // The status extra is the name of a PlaylistStatus constant. Enum.valueOf throws
        // IllegalArgumentException for a name that matches no constant.
        final String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

        if (null != status) {
          // Only ERROR_EXPANDING is acted on; other statuses fall through to the default branch
          // and are ignored.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

          switch (playlistStatus) {
            case ERROR_EXPANDING:
              // Stop the spinning refresh control if there is one
              stopRefreshSpinner();
              // The feed could not be had: say so rather than leave the list empty.
              Toast.makeText(Podcast_1604924277_bf6e28895c.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
              break;

            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Bundle key for pendingItem, so a track-info request in progress survives recreation and
   * onCreate can start it again.
   */
  private static final String SESSION_ITEM_KEY = "GettingTrackInfo";

  /**
   * Last non-negative index passed to applyColors.
   */
  private int savedIndex;
  private String statusText;
  /**
   * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still hold
   * a reference after onStop has unbound.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  /**
   * cacheStarted is set before the cache service is started and bound, so a second onStart before
   * the connection arrives does not start and bind it again. onStop resets both flags.
   */
  private boolean cacheBound;
  private boolean cacheStarted;
  private AudioCacheService cacheService;
  private AudioCacheServiceReceiver cacheReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * The most recently started sync pass, which is the one onStop cancels.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated in onCreateDialog for dialog 2 and read back in onPrepareDialog and
   * onSaveInstanceState for its views and scroll offset.
   */
  private View trackInfoView;
  /**
   * The track-info dialog's scroll offset and field texts. They are kept here and in the
   * saved-state bundle so the dialog can be rebuilt with the same content after recreation.
   */
  int trackInfoScrollY;
  String trackTitle;
  String trackAlbum;
  String trackArtist;
  String trackYear;
  String trackShoutcast;
  String trackDescription;
  /**
   * The item whose information dialog 3 is fetching. It must be set before showDialog(3), because
   * onPrepareDialog reads it to choose and start the fetch task.
   */
  AudioItem pendingItem;
  /**
   * The running fetch task, cancelled when the progress dialog is cancelled or the activity is
   * destroyed.
   */
  TrackInfoTask pendingTask;
  /**
   * Restored from the saved state and compared in isDifferentFromLastBad. A live stream whose URI
   * equals it skips the network fetch and shows empty info.
   */
  volatile String lastBadHtml;
  /**
   * Whether the track resources describe a playlist that the manager has to expand. It decides
   * whether onCreate loads, onRestart reloads and onStop saves.
   */
  private boolean playlistExpandable;
  /**
   * Asks for track 0 to be played once the audio service is available. It is consumed, and
   * cleared, by updateAdapter or onServiceConnected.
   */
  private boolean refreshPending;
  private boolean retainingInstance;

  /** The RecyclerView for the playlist */
  protected RecyclerView recyclerView;

  /** The layout manager for the RecyclerView */
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshItem;
  /**
   * Records a request to spin the refresh item made before the options menu existed;
   * onCreateOptionsMenu applies it once the item is available.
   */
  private boolean refreshSpinning;
  /**
   * Whether the refresh menu item is kept. When false, onCreateOptionsMenu removes it.
   */
  private boolean needsRefresh;

  /**
   * True while the track-info dialog is open. Its two buttons and cancel clear it, and onCreate
   * uses it to choose the playlist load age.
   */
  boolean showingTrackInfo;

  /** This is the playlist data itself */
  private Playlist playlist;

  private CacheSnapshot cacheSnapshot;

  /**
   * Passed to ActivityUtils.getActivityTitle to build the fallback share text.
   */
  int queueIndex = -1;

  /**
   * The ringtone type (1 ringtone, 2 notification, 3 alarm) and row carried across the permission
   * dialogs; -1 in either means nothing is pending.
   */
  private int pendingType = -1;
  private int pendingPosition = -1;
  private SeekBar seekBar;

  private TextView currentTimeView;
  private TextView titleView;
  private PlayerType playerType = PlayerType.STREAM;

  private Toast toast = null;

  private int playbackIndex = -536870913;

  private int savedPlaybackIndex = -536870913;
  /**
   * audioBinding marks a bind request sent but not yet connected, so onStart and playTrack do not
   * bind a second time.
   */
  private boolean audioBound = false;
  private boolean audioBinding = false;

  private boolean ringtoneEnabled = false;

  private boolean notificationEnabled = false;

  private boolean alarmEnabled = false;

  private boolean shareEnabled = true;

  private boolean showShareAction = true;

  private boolean textVisible = false;

  /**
   * Created while the activity is constructed on the main thread, so runnables posted from
   * background listeners run on the UI thread.
   */
  private final Handler handler = new Handler();

  private int displayRotation = -1;
  /**
   * Track index from the launching intent's AutoPlayTrack extra; -1 means none. It is played once
   * the service and playlist are both available, then reset.
   */
  private int autoPlayTrack = -1;

  /**
   * Manages the connection to the audio service.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    /** Called when the remote service is connected. */
    @Override
    public void
    onServiceConnected(final ComponentName className, final IBinder service) {
      // The binder wraps a reference to the service object, which is unwrapped here; the null
      // check below covers the case where it yields nothing.
      audioService = (AudioService) ((WeakBinder) service).reference.get();
      audioBound = true;

      // When the service holds a non-empty list that is the same playlist, the activity adopts the
      // service's instance so both share one current index. When the service's list is null or
      // empty, it is given ours. A different non-empty list is left in the service untouched.
      if ((null != playlist) && (null != audioService)) {
        Playlist audioServicePlaylist = audioService.getPlaylist();

        if ((null != audioServicePlaylist) && (0 != audioServicePlaylist.size())) {
          if (playlist.isSamePlaylist(audioServicePlaylist)) {
            playlist = audioServicePlaylist;
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (null != adapter) {
              adapter.setPlaylist(audioServicePlaylist);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
          audioService.setAutoPlay(true);
        }

        // Update the cache status of each track
        cacheSyncTask = new CacheSyncTask();
        if (null != cacheSyncTask) {
          cacheSyncTask.execute();
        }

        // An explicit autoplay track takes priority over a pending refresh. Both flags are cleared
        // so the start happens only once per launch.
        if (0 <= autoPlayTrack) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          refreshPending = false;
        } else if (refreshPending) {
          playTrack(0);
          refreshPending = false;
        }
      }

      // Rebuilds the menu so onPrepareOptionsMenu can reconsider the go-to-current-track item now
      // that the service is known.
      supportInvalidateOptionsMenu();
    }

    /** Called when the remote service is disconnected. */
    @Override
    public void
    onServiceDisconnected(final ComponentName className) {
      // Only the flag is reset; audioService keeps its reference until onDestroy.
      audioBound = false;
    }
  };

  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void
    onServiceConnected(final ComponentName className, final IBinder service) {
      // On every connect the shared cache file is passed to mergeAndDelete and this activity's own
      // file is made current, before anything reads cache status. onStart repeats the pair when
      // the service is already bound.
      cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
      cacheBound = true;

      cacheService.mergeAndDelete("audio_cache.dat");
      cacheService.setCurrentFile("Podcast_1604924277_bf6e28895c_cache.dat");

      // Auto play is switched on only when the service is already playing this playlist.
      if ((null != audioService) && (null != playlist) &&
          playlist.isSamePlaylist(audioService.getPlaylist())) {
        audioService.setAutoPlay(true);
      }

      // Now that the cache service is available, the play buttons can be properly displayed
      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

      if (null != adapter) {
        adapter.setCache(cacheService);
      }

      // A sync pass runs as soon as the cache is available, so stale statuses are corrected when
      // the list is first drawn.
      cacheSyncTask = new CacheSyncTask();
      if (null != cacheSyncTask) {
        cacheSyncTask.execute();
      }
    }

    @Override
    public void
    onServiceDisconnected(final ComponentName className) {
      // The adapter's cache is cleared, but cacheService itself is only nulled in onStop.
      cacheBound = false;
      cacheSnapshot = null;

      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
      if (null != adapter) {
        adapter.setCache((CacheSnapshot) null);
      }
    }
  };

  /**
   * Toggles the visibility of the current time text to give a blinking effect.
   */
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
    @Override
    public void
    run() {
      // Each tick applies the current flag and then flips it, so successive ticks alternate
      // between visible and invisible.
      if (null != currentTimeView) {
        currentTimeView.setVisibility(textVisible ? View.VISIBLE : View.INVISIBLE);
        textVisible = !textVisible;
      }
    }
  });

  /**
   * Updates the seek bar position on a regular basis.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void
    run() {
      // The runnable reposts itself every 1000 ms through the seek bar only while the service
      // reports playing, so a pause or stop ends the loop after one more update.
      if (null != audioService) {
        if (null != seekBar) {
          int position = audioService.getPosition();

          // A position of -1 means none is available; the bar still receives it, and the label
          // shows "0:00" instead of formatting a negative time.
          if (-1 != position) {
            seekBar.setProgress(position);

            if (null == currentTimeView) {
              currentTimeView = (TextView) findViewById(R.id.time_current);
            }

            if (null != currentTimeView) {
              currentTimeView.setText(FormatUtils.formatMilliseconds(position));
            }
          } else {
            seekBar.setProgress(position);

            if (null == currentTimeView) {
              currentTimeView = (TextView) findViewById(R.id.time_current);
            }

            if (null != currentTimeView) {
              currentTimeView.setText("0:00");
            }
          }

          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };

  /**
   * Builds a PLAY intent for AudioService that carries track index, player type 2, playlist id,
   * the manager's action prefix and an optional non-empty title. It also carries a PendingIntent
   * wrapping a load request for the saved playlist file, which the service can fire to have the
   * manager load that file.
   */
  private static Intent
  createPlayIntent(
      final Context activity, Playlist list,
      final int index, final String title) {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
        activity, AudioService.class);
    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

    if (null != list) {
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", list.id);
    }

    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
        Podcast_1604924277_bf6e28895c_PlaylistManager.getActionPrefix());

    if ((null != title) && !title.isEmpty()) {
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
    }

    Intent loadIntent =
        Podcast_1604924277_bf6e28895c_PlaylistManager.createLoadIntent(activity,
            "Podcast_1604924277_bf6e28895c_playlist.json");
    // A fresh request code per call keeps each PendingIntent distinct. With flags 0, a match on
    // intent and request code would return the existing PendingIntent with its old extras.
    PendingIntent loadPendingIntent =
        PendingIntent.getService(activity,
            RequestCodes.next(), loadIntent, 0);

    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

    return intent;
  }

  /**
   * Used by the download-and-play menu action, which hands the result to the cache service
   * together with the download request.
   */
  static PendingIntent
  createPlayPendingIntent(
      final Context activity, final Playlist list, final int index,
      final String title, int requestCode) {
    final Intent intent = createPlayIntent(activity, list, index, title);

    // Create a PendingIntent that can be used as a play intent for this
    // service.
    PendingIntent ppi = PendingIntent.getService(activity, requestCode, intent, 0);

    return ppi;
  }

  /**
   * Builds share text as title, then optional album, artist and date in parentheses, then the URI,
   * all wrapped in the listening_to string. For example, title "Ep 1" with album "S2", no artist
   * and a year gives "Ep 1 (S2, <date>) <uri>". With no title, only the URI is used.
   */
  private String
  describeTrack(final AudioItem item) {
    String description = "";
    String title = "";

    if (null != item) {
      title = item.title;
      if ((null != title) && (title.length() > 0)) {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;

        boolean hasAlbum = ((album != null) && (album.length() > 0));
        boolean hasArtist = ((artist != null) && (artist.length() > 0));
        boolean hasYear = ((year != null) && (year.length() > 0));

        // The year is parsed into a date and formatted with abbreviated names. With album or
        // artist present it is preceded by ", ", and when it stands alone it follows the opening
        // parenthesis directly.
        if (hasAlbum || hasArtist || hasYear) {
          title += " (";

          if (hasAlbum) {
            title += album;

            if (hasArtist) {
              title += ", " + artist;
            }

            if (hasYear) {
              Date date = DateParser.parse(year);

              title += ", " +
                  DateUtils.formatDateTime(this, date.getTime(),
                      DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            }
          } else if (hasArtist) {
            title += artist;

            if (hasYear) {
              Date date = DateParser.parse(year);

              title += ", " +
                  DateUtils.formatDateTime(this, date.getTime(),
                      DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            }
          } else if (hasYear) {
            Date date = DateParser.parse(year);

            title +=
                DateUtils.formatDateTime(this, date.getTime(),
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
          }

          title += ")";
        }

        // The space is added only when the title part is non-empty, which holds in this branch
        // because the title was checked to be non-empty.
        description = title;

        if (description.length() > 0) {
          description += " ";
        }

        description += item.uri;
      } else {
        String path = item.uri;

        if ((null != path) && (path.length() > 0)) {
          description = item.uri;
        }
      }
    }

    // For a null item description is still "", so the result is the listening_to template with
    // empty content rather than an empty string.
    description = getString(R.string.listening_to, description);
    return description;
  }

  /**
   * Load the playlist.
   *
   * @param maxAge
   *               Maximum age of the playlist in milliseconds.
   */
  private void
  loadPlaylist(long maxAge) {
    // Create a new Intent to load an audio playlist.
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.action.LOAD",
        null, this, Podcast_1604924277_bf6e28895c_PlaylistManager.class);

    // Send the playlist name to be loaded
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
        "Podcast_1604924277_bf6e28895c_playlist.json");
    // The age limit is passed on to the manager. onCreate passes 86400000 ms (24 hours), or 0
    // while track info is showing or pending, and onRestart passes 86400000 ms.
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

    // The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
    // PlaylistManagerReceiver.
    startService(intent);
  }

  private void
  showTrackInfo(
      final AudioItem item, final DownloadResult result) {
    // Clearing the pending fields first means a cancel of the progress dialog after this point has
    // no task to cancel.
    pendingTask = null;
    pendingItem = null;
    if (null != handler) {
      // Listeners call this from worker threads, so all dialog and field work is posted to the
      // main-thread handler.
      handler.post(new Runnable() {
        @Override
        public void
        run() {
          removeDialog(3);

          String strLineSeperator = System.getProperty("line.separator");
          String info = null;

          // Missing metadata leaves only the item title and an empty info text, which
          // onPrepareDialog hides.
          if ((null == result) || (result == DownloadResult.empty())) {
            // No metadata was available
            trackTitle = item.title;
            info = "";
          } else {
            // A non-empty song title goes below the item title with a blank line between, built
            // from two system line separators.
            if (result.getSongTitle().length() > 0) {
              trackTitle = item.title + strLineSeperator + strLineSeperator + result.getSongTitle();
            } else {
              trackTitle = item.title;
            }

            // An online value other than 0 counts as online.
            info = getString(result.online != 0 ? R.string.metadata_status_online
                : R.string.metadata_status_offline) + strLineSeperator +
                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                strLineSeperator +
                getString(R.string.metadata_peak_listeners, result.peakListeners) + strLineSeperator +
                getString(R.string.metadata_max_listeners, result.maxListeners) + strLineSeperator +
                getString(R.string.metadata_bitrate, result.bitrate);
          }

          trackShoutcast = info;

          // Artist, album and year are cleared so onPrepareDialog hides those sections for this
          // dialog.
          trackArtist = "";
          trackAlbum = "";
          trackYear = "";
          trackDescription = item.description;

          // Start at the top of the track information
          trackInfoScrollY = 0;

          showingTrackInfo = true;
          // showDialog(2) creates the dialog once through onCreateDialog, and onPrepareDialog
          // fills it from the fields above on every showing.
          showDialog(2);

          isDifferentFromLastBad(item.uri);
        }
      });
    }
  }

  private void
  showConfirmDialog(
      final String message, final DialogInterface.OnClickListener handler,
      final DialogInterface.OnCancelListener onCancel) {
    // Both buttons share one listener, which tells them apart by the which argument. Back or
    // outside-touch dismissal goes to the cancel listener instead.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, handler)
            .setNegativeButton(android.R.string.cancel, handler)
            .setOnCancelListener(onCancel);
    builder.create().show();
  }

  private boolean
  isDifferentFromLastBad(String html) {
    // A null string gives false. When lastBadHtml is null, any non-null string counts as
    // different.
    boolean different = false;

    if (null != html) {
      different = !html.equals(lastBadHtml);
    }

    return different;
  }

  /**
   * Sets a ringtone (type 1), notification sound (type 2) or alarm sound (type 3),
   * asking for the external storage permission first if needed.
   */
  private void
  setRingtoneWithPermission(final int type, final int position) {
    // The request is stored first so that the permission result, the rationale dialog and
    // onActivityResult can finish or clear it later.
    pendingType = type;
    pendingPosition = position;

    int hasWritePermission = ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // Without storage write permission the work stops here and resumes in
    // onRequestPermissionsResult, using the ringtone type itself as the request code.
    if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
      // When the system suggests a rationale, a confirm dialog comes first. OK requests the
      // permission with pendingType as the code; any other button or a cancel clears the pending
      // request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE: {
                    ActivityCompat.requestPermissions(Podcast_1604924277_bf6e28895c.this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingType);
                  }
                    break;

                  default: {
                    pendingType = -1;
                    pendingPosition = -1;
                  }
                    break;
                }
              }
            };

        DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingPosition = -1;
              }
            };

        showConfirmDialog(getString(R.string.file_save_permission_request),
            dialogClickListener, cancelListener);
        return;
      }

      ActivityCompat.requestPermissions(this,
          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
          type);
      return;
    }

    // Types 1, 2 and 3 map to the RingtoneManager ringtone, notification and alarm types. Any
    // other value does nothing but still clears the pending request below.
    switch (type) {
      case 1:
        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setRingtone(position, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
    }

    pendingType = -1;
    pendingPosition = -1;
  }

  private void
  setTrackTitle(final String title) {
    // The text is also stored in statusText, which onSaveInstanceState keeps so onCreate can show
    // it again.
    statusText = title;

    if (null == titleView) {
      titleView = (TextView) findViewById(R.id.track_title);
    }

    if (null != titleView) {
      titleView.setText(title);
    }
  }

  private void
  requestWriteSettingsPermission(
      final int type, final int position) {
    // The result comes back in onActivityResult()
    pendingType = type;
    pendingPosition = position;

    // OK opens the system modify-settings screen for this package with request code 50.
    // onActivityResult then checks the permission again and continues the stored request. Any
    // other button or a cancel drops it.
    DialogInterface.OnClickListener dialogClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE: {
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");

                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));

                startActivityForResult(intent, 50);
              }
                break;

              default: {
                pendingType = -1;
                pendingPosition = -1;
              }
                break;
            }
          }
        };

    DialogInterface.OnCancelListener cancelListener =
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingType = -1;
            pendingPosition = -1;
          }
        };

    showConfirmDialog(getString(R.string.write_settings_permission_request),
        dialogClickListener, cancelListener);
  }

  private void
  setRingtone(
      final int position, final int ringtoneType) {
    // Checks run in order: mounted storage, playlist, valid index and item, not a live stream,
    // then the phone check for ringtones. Each failure shows its own toast, and only a pass starts
    // SetRingtoneService.
    if (isExternalStorageMounted()) {
      AudioItem item = null;
      if (null != playlist) {
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }

        if (null != item) {
          if (item.type.isLiveStream()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
          } else {
            // Ringtones can only be set on devices with a phone
            if (!isNonPhoneDevice() && (RingtoneManager.TYPE_RINGTONE == ringtoneType)) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            } else {
              // The item, the playlist's folder and the ringtone type go to SetRingtoneService,
              // which reports back through the RINGTONE_SET and ERROR broadcasts.
              Intent intent = new Intent(this, SetRingtoneService.class);

              intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                  playlist.folder);
              intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(
          this,
          getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
          Toast.LENGTH_LONG).show();
    }
  }

  private void
  playTrack(int track) {
    // The current index moves even when no service is bound, so the list shows the chosen track
    // right away.
    if (null != playlist) {
      // Set the current track to this one
      playlist.setCurrentIndex(track);
    }

    // The item is read from the adapter rather than the playlist; without an adapter nothing is
    // played.
    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
    AudioItem item = null;
    if (null != adapter) {
      item = adapter.getItem(track);
    }

    if ((null != item) && (null != audioService)) {
      // Give the playlist to the audio service
      audioService.setPlaylist(playlist);
      audioService.playerType = 2;
      audioService.setAutoPlay(true);

      Intent intent = new Intent(audioService.getPlayAction(), null,
          this, audioService.getClass());

      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);

      // A saved position of 0 or more from the cache is sent as SEEK_TO, so playback resumes where
      // it left off. A negative value sends no seek.
      if (null != cacheService) {
        // Resume from the saved position, if any
        int seekTime = cacheService.getPosition(item.uri);

        if (0 <= seekTime) {
          intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTime);
        }
      }

      startService(intent);

      // The title view is dropped so the next setTrackTitle looks it up again.
      titleView = null;

      // If not bound yet, binding with the same play intent creates the connection, and
      // onServiceConnected then syncs the playlist.
      if (!audioBound) {
        audioBinding = true;
        bindService(intent, audioConnection,
            Context.BIND_AUTO_CREATE);
      }
    }
  }

  private String
  ringtoneTypeName(final int ringtoneType) {
    int stringId = 0;

    // Only the three RingtoneManager types have names; any other type throws
    // IllegalArgumentException, and the callers here pass one of the three.
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        stringId = R.string.ringtone;
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        stringId = R.string.notification_sound;
        break;

      case RingtoneManager.TYPE_ALARM:
        stringId = R.string.alarm_sound;
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return getString(stringId);
  }

  /**
   * Builds the analytics event name from the lower-cased module name.
   *
   * @return The event name literal.
   */
  private static String
  getEventName() {
    String eventName =
        "Podcast".toLowerCase() + "_event";
    return eventName;
  }

  private void
  expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Podcast_1604924277_bf6e28895c_PlaylistManager.class);

    // The list published as current is built without addTracks, so it carries only id, source,
    // order, repeat mode and episode activity class; the manager adds the tracks from the resource
    // ids in the intent.
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

    expander.id = "Podcast_1604924277_bf6e28895c/podcast_playlist_161";
    expander.source = Playlist.PlaylistSource.MANUAL;
    expander.shuffleMode = getPlayOrder();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c_Episode";

    Podcast_1604924277_bf6e28895c_PlaylistManager.setCurrentPlaylist(expander.build());

    // The resources are passed as arguments
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
        R.array.Podcast_1604924277_bf6e28895c_track_files);

    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Podcast_1604924277_bf6e28895c_track_titles);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Podcast_1604924277_bf6e28895c_track_descriptions);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Podcast_1604924277_bf6e28895c_track_types);

    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
        "Podcast_1604924277_bf6e28895c_playlist.json");

    // The manager saves the expanded list itself, which is why the PLAYLIST_EXPANDED handler does
    // not call savePlaylist.
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(intent);
    // The spinner runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast stops it.
    showRefreshSpinner();
  }

  private void
  updateAdapter() {
    if (null == recyclerView) {
      return;
    }

    // The first call creates the adapter with the current playlist and cache, which may still be
    // null. Later calls swap the playlist and attach the cache only when one is bound.
    if (null == recyclerView.getAdapter()) {
      PlaylistAdapter2 adapter =
          new PlaylistAdapter2(this, this,
              this, playlist,
              cacheService,
              R.layout.podcast_list_row_podcast_1604924277_bf6e28895c);
      recyclerView.setAdapter(adapter);
    } else {
      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

      if (null != adapter) {
        adapter.setPlaylist(playlist);
        if (null != cacheService) {
          adapter.setCache(cacheService);
        }
      }
    }

    // Restores the first visible row stored by saveScrollPosition, or row 0 if none was saved.
    restoreScrollPosition();

    // Pending autoplay requests are kept until both a playlist and a service exist; whichever of
    // this method and onServiceConnected runs with both in place consumes them.
    if (null != playlist) {
      if (null != audioService) {
        if (0 <= autoPlayTrack) {
          boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          // Playback starts only if the service is stopped, or is paused on a different playlist.
          // A track paused in this same list is not restarted, but the request is cleared either
          // way.
          boolean needToStart = audioService.isStopped() ||
              (audioService.isPaused() && !activePlaylist);

          if (needToStart) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          refreshPending = false;
        } else if (refreshPending) {
          boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean needToStart = audioService.isStopped() ||
              (audioService.isPaused() && !activePlaylist);

          if (needToStart) {
            playTrack(0);
          }
          refreshPending = false;
        }
      }
    }
  }

  // Hands the loaded playlist to the audio service, keeping its current track and state
  private void
  syncWithAudioService(final Playlist list) {
    // Without a bound service or with a null list nothing happens.
    if ((null != audioService) && (null != list)) {
      Playlist audioPlaylist = audioService.getPlaylist();

      if (null != audioPlaylist) {
        Playlist.prepare();

        // A service list for a different playlist ends the method early, so the service keeps its
        // own list and is not handed this one.
        if (!audioPlaylist.matches(playlist)) {
          if (!audioPlaylist.isSamePlaylist(list)) {
            return;
          }

          int currentTrack = audioPlaylist.getCurrentIndex();

          // The service list's index is kept if our list has the service's current item at that
          // position; otherwise the item is looked up by identity, then by URI. For example, index
          // 3 in the service with that item now at 5 in our list gives 5.
          if ((-1 == currentTrack) ||
              !AudioItem.areSame(list.getItem(currentTrack), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();

            if (null != currentItem) {
              currentTrack = list.indexOf(currentItem);

              if (-1 == currentTrack) {
                // Fall back to a URI match
                currentTrack = list.indexOfUri(currentItem.uri);
              }
            } else {
              currentTrack = -1;
            }
          }

          // Only a valid index is applied, so a track that cannot be found leaves the list's own
          // current index unchanged.
          if (list.isValidIndex(currentTrack)) {
            list.setCurrentIndex(currentTrack);
          }
        }

        // The list takes the service's playback state so the rows match what is playing, and then
        // the service is given this list.
        list.state = audioService.getState();
      }

      audioService.setPlaylist(list);
      audioService.playerType = 2;
    }
  }

  private static Playlist.RepeatMode
  getRepeatMode() {
    return Playlist.RepeatMode.OFF;
  }

  private Playlist.ShuffleMode
  getPlayOrder() {
    Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;

    if (null == order) {
      if (null != playlist) {
        order = playlist.shuffleMode;
      } else if (null != audioService) {
        order = audioService.getShuffleMode();
      } else {
        order = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return order;
  }

  private void
  setRepeatMode(
      final Playlist.RepeatMode mode, final String toastMessage) {
    // The mode goes to the service, the playlist and the preferences file under REPEAT_MODE;
    // commit writes the preferences synchronously.
    if (null != audioService) {
      audioService.setRepeatMode(mode);
    }

    if (null != playlist) {
      playlist.repeatMode = mode;
    }

    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);

    if (null != prefs) {
      SharedPreferences.Editor editor = prefs.edit();

      if (null != editor) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if ((null != toastMessage) && (toastMessage.length() > 0)) {
      // One Toast is reused, so repeated changes replace its text instead of queuing more toasts.
      if (null == toast) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (null != toast) {
        toast.setText(toastMessage);
        toast.show();
      }
    }
  }

  private void
  restoreScrollPosition() {
    // getPreferences(0) is the activity's private preferences file, which is the same store
    // saveScrollPosition writes to.
    SharedPreferences prefs = getPreferences(0);

    if (null != prefs) {
      int line = prefs.getInt("listIndex", 0);

      if (null != layoutManager) {
        layoutManager.scrollToPosition(line);
      }
    }
  }

  private void
  saveScrollPosition() {
    // Get the index value for the first row visible
    if (null != layoutManager) {
      // NO_POSITION, returned for example when no row is fully visible, is stored as 0 so the
      // restore scrolls to the top.
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();

      if (RecyclerView.NO_POSITION == index) {
        index = 0;
      }

      SharedPreferences prefs = getPreferences(0);

      if (null != prefs) {
        SharedPreferences.Editor editor = prefs.edit();

        if (null != editor) {
          // Save the scroll position and player status info
          editor.putInt("listIndex", index);
          if (null != playlist) {
            // Player state and current track are saved with the scroll position, only when a
            // playlist exists.
            editor.putString("playerState", playlist.state.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }

          editor.commit();
        }
      }
    }
  }

  @Override
  protected void
  applyColors(int index, int newItem) {
    // -1 is skipped so the last real index is kept.
    if (-1 != index) {
      savedIndex = index;
    }
  }

  @Override
  public void
  onCreateItemContextMenu(
      final ContextMenu contextMenu, final int position) {
    // Each entry's group id is the action and its item id is the row, and onContextItemSelected
    // reads them back the same way. With no cache service bound only Share can be added.
    if ((null != playlist) && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (null != item) {
        contextMenu.setHeaderTitle(item.title);
      } else {
        contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (null != cacheService) {
        // Remote, non-local and uncached items get download, cancel, stream, pause, stop and
        // rewind entries. All other items get play, pause, stop, rewind and delete.
        if ((null != item) && item.isRemote() && !item.isLocalFile() &&
            !cacheService.isCached(item.uri)) {
          if (offerDownloads) {
            CacheItem.CacheStatus status;
            // Download is offered unless the item is already queued, downloading, downloaded or
            // playing. For example, a STREAMING item gets Download (12) but neither Download and
            // play (11) nor Stream (14).
            boolean queueDownload =
                (null != cacheService) &&
                ((status = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED) &&
                (status != CacheItem.CacheStatus.DOWNLOADING) &&
                (status != CacheItem.CacheStatus.DOWNLOADED) &&
                (status != CacheItem.CacheStatus.PLAYING);

            if (queueDownload) {
              if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                contextMenu.add(11, position, Menu.NONE,
                    R.string.audio_context_menu_download_and_play);
              }
              contextMenu.add(12, position, Menu.NONE,
                  R.string.audio_context_menu_download);
            }
          }

          // If there is a download to cancel, allow that
          boolean queueCancel = (null != cacheService) &&
              (CacheItem.CacheStatus.DOWNLOADING == cacheService.getStatus(item.uri));

          if (queueCancel) {
            contextMenu.add(13, position, Menu.NONE,
                R.string.audio_context_menu_cancel_download);
          }

          CacheItem.CacheStatus streamStatus;
          // Stream is offered unless the item is already streaming, downloading, downloaded or
          // playing.
          boolean queueStream = (null != cacheService) &&
              ((streamStatus = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING) &&
              (streamStatus != CacheItem.CacheStatus.DOWNLOADING) &&
              (streamStatus != CacheItem.CacheStatus.DOWNLOADED) &&
              (streamStatus != CacheItem.CacheStatus.PLAYING);

          if (queueStream) {
            contextMenu.add(14, position, Menu.NONE,
                R.string.audio_context_menu_stream);
          }

          // A row is the current track only when the service holds this playlist and the row is
          // the playlist's current index.
          boolean isCurrentTrack = ((null != audioService) && playlist.isSamePlaylist(audioService.getPlaylist())) &&
              playlist.isCurrentIndex(position);

          if (isCurrentTrack && audioService.isPlaying()) {
            contextMenu.add(16, position, Menu.NONE,
                R.string.audio_context_menu_pause);
          }

          if (isCurrentTrack &&
              (audioService.isPlaying() || audioService.isPaused())) {
            contextMenu.add(17, position, Menu.NONE,
                R.string.audio_context_menu_stop);

            // Rewind depends on the service position for the current track and on the cache's
            // saved position for other rows, so it appears whenever there is a point to go back
            // from.
            if ((null != audioService) && (0 < audioService.getPosition())) {
              contextMenu.add(18, position, Menu.NONE,
                  R.string.audio_context_menu_rewind);
            }
          } else if (0 < cacheService.getPosition(item.uri)) {
            // A saved position can be rewound
            contextMenu.add(18, position, Menu.NONE,
                R.string.audio_context_menu_rewind);
          }
        } else {
          boolean isCurrentTrack = ((null != audioService) && playlist.isSamePlaylist(audioService.getPlaylist())) &&
              playlist.isCurrentIndex(position);
          // This branch reads the playlist's stored state instead of asking the service. Play is
          // hidden only while this exact track is marked Playing.
          AudioService.PlaybackState state = playlist.state;

          if (!isCurrentTrack || (state != AudioService.PlaybackState.Playing)) {
            contextMenu.add(15, position, Menu.NONE,
                R.string.audio_context_menu_play);
          }

          if (isCurrentTrack) {
            if ((state == AudioService.PlaybackState.Playing) ||
                (state == AudioService.PlaybackState.Preparing)) {
              contextMenu.add(16, position, Menu.NONE,
                  R.string.audio_context_menu_pause);
            }

            if (state != AudioService.PlaybackState.Stopped) {
              contextMenu.add(17, position, Menu.NONE,
                  R.string.audio_context_menu_stop);
            }

            if ((audioService != null) && (audioService.getPosition() > 0)) {
              contextMenu.add(18, position, Menu.NONE,
                  R.string.audio_context_menu_rewind);
            }
          } else if (0 < cacheService.getPosition(item.uri)) {
            // A saved position can be rewound
            contextMenu.add(18, position, Menu.NONE,
                R.string.audio_context_menu_rewind);
          }

          // Delete appears only when the cache holds a copy of the item.
          if ((item != null) && cacheService.isCached(item.uri)) {
            contextMenu.add(19, position, Menu.NONE,
                R.string.audio_context_menu_delete);
          }
        }
      }

      if (shareEnabled) {
        contextMenu.add(4, position, Menu.NONE,
            R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public void
  onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected boolean
  isHomeActivity() {
    return false;
  }

  @Override
  public String[]
  getActivityClasses() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String
  getActivityType() {
    return "Podcast";
  }

  @Override
  public void
  onItemClick(int position) {
    // Negative positions are ignored.
    if (0 > position) {
      return;
    } else {
      final Intent intent =
          new Intent(this, Podcast_1604924277_bf6e28895c_Episode.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("TRACK_INDEX", position);
      // The episode screen gets the list through the manager's static current playlist; the intent
      // carries only the index. FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode screen in the
      // task instead of stacking another.
      Podcast_1604924277_bf6e28895c_PlaylistManager.setCurrentPlaylist(playlist);

      // The episode screen is opened by the runnable passed to AdLoader.showInterstitial, which
      // receives it along with this activity.
      Runnable showActivityRunnable = new IntentLauncher(this, intent);
      AdLoader.showInterstitial(this, showActivityRunnable);
    }
  }

  @Override
  protected String
  getActivityTitle() {
    String title = getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);

    return title;
  }

  /**
   * Static, so the value is shared by every instance; it gates the download entries in the context
   * menu.
   */
  private static boolean offerDownloads = true;
  private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

  @Override
  protected boolean
  isAdEnabled() {
    final boolean enabled = adHelper.isEnabled(this, "none");
    return enabled;
  }

  @Override
  protected void
  setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  @Override
  public void
  loadAds() {
    super.loadAds();

    LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadBanner(this, ll);
  }

  // Returning from the system "modify system settings" screen
  @Override
  public void
  onActivityResult(
      final int requestCode, final int resultCode, final Intent intent) {
    // 50 is the request code used in requestWriteSettingsPermission. The permission is checked
    // again instead of trusting resultCode, and a granted request continues through
    // setRingtoneWithPermission, which may then ask for storage permission.
    if (50 == requestCode) {
      boolean granted = canWriteSettings();

      if (granted) {
        // Both pending values must be set; if either is -1 there is nothing to resume.
        if ((-1 != pendingType) && (-1 != pendingPosition)) {
          // Attempt to continue where things left off...
          setRingtoneWithPermission(pendingType, pendingPosition);
        }
      } else {
        pendingType = -1;
        pendingPosition = -1;
      }
    }

    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void
  onClick(final View view) {
    if (null != view) {
      final int id = view.getId();

      // Play hands the playlist to the service and starts at its current index, or 0 without a
      // playlist.
      if (id == R.id.play) {
        if (null != audioService) {
          // Give the playlist to the audio service
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;

          Intent intent = new Intent(audioService.getPlayAction(), null,
              this, audioService.getClass());

          intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
              ((null == playlist) ? 0
                  : playlist.getCurrentIndex()));
          intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

          startService(intent);

          getEventName();
          getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);
        }
      } else if (id == R.id.pause) {
        if (null != audioService) {
          Intent intent = new Intent(audioService.getPauseAction(),
              null, this, audioService.getClass());

          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (null != audioService) {
          Intent intent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());

          startService(intent);
        }
      } else if (id == R.id.prev) {
        // Previous and next go through the service when it holds this playlist. Otherwise only the
        // local current index moves, and the list is redrawn to show it.
        if (isPlaylistActive()) {
          Intent intent = new Intent(audioService.getPreviousAction(),
              null, this, audioService.getClass());

          startService(intent);
        } else if (null != playlist) {
          playlist.previous();

          final RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (null != adapter) {
            // Data has changed, so notify adapter
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlaylistActive()) {
          Intent intent = new Intent(audioService.getNextAction(),
              null, this, audioService.getClass());

          startService(intent);
        } else if (null != playlist) {
          playlist.next(Playlist.AdvanceReason.MANUAL);

          final RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (null != adapter) {
            // Data has changed, so notify adapter
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle) {
        if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
          Playlist.ShuffleMode order = Playlist.ShuffleMode.SHUFFLE;
          getString(R.string.audio_shuffle_is_on);
        } else {
          Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
          getString(R.string.audio_shuffle_is_off);
        }
      } else if (id == R.id.indicator_repeat) {
        // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast
        // for each new mode.
        Playlist.RepeatMode mode = getRepeatMode();
        switch (mode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;

          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;

          case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;

          default:
            break;
        }
      }
    }
  }

  @Override
  public boolean
  onContextItemSelected(final MenuItem item) {
    // The item id holds the row position and the group id holds the action, matching how
    // onCreateItemContextMenu added the entries.
    final int positionIndex = item.getItemId();

    if (positionIndex != -1) {
      // Handled groups return true; any other group goes to the superclass.
      int targetGroup = item.getGroupId();

      switch (targetGroup) {
        // Set as ringtone
        case 1:
          // Groups 1 to 3 act only when their enable flag is set. Without the system
          // write-settings permission the request takes a detour through
          // requestWriteSettingsPermission.
          if (ringtoneEnabled) {
            // Setting the ringtone needs the write settings permission
            if (canWriteSettings()) {
              setRingtoneWithPermission(1, positionIndex);
            } else {
              requestWriteSettingsPermission(1, positionIndex);
            }
          }
          break;

        // Set as notification sound
        case 2:
          if (notificationEnabled) {
            if (canWriteSettings()) {
              setRingtoneWithPermission(2, positionIndex);
            } else {
              requestWriteSettingsPermission(2, positionIndex);
            }
          }
          break;

        // Set as alarm sound
        case 3:
          if (alarmEnabled) {
            if (canWriteSettings()) {
              setRingtoneWithPermission(3, positionIndex);
            } else {
              requestWriteSettingsPermission(3, positionIndex);
            }
          }
          break;

        // Share
        case 4:
          if (shareEnabled) {
            Intent intent = null;

            if (null != playlist) {
              AudioItem targetItem = playlist.getItem(positionIndex);

              if (null != targetItem) {
                String 你 = describeTrack(targetItem);

                // A track that yields no description falls back to the activity title wrapped in
                // listening_to.
                if (0 == 你.length()) {
                  你 = getString(R.string.listening_to,
                      ActivityUtils.getActivityTitle(this, queueIndex));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, 你);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }

            if (null != intent) {
              startActivity(intent);
            }
          }
          break;

        // Track information
        case 6:
          if (null != playlist) {
            AudioItem targetItem = playlist.getItem(positionIndex);

            if (null != targetItem) {
              // pendingItem is set before showDialog(3), because onPrepareDialog for dialog 3
              // reads it to start the fetch.
              pendingItem = targetItem;
              showDialog(3);
            }
          }
          break;

        // Download and play
        case 11:
          if (null != playlist) {
            AudioItem targetItem = playlist.getItem(positionIndex);

            if ((null != targetItem) && targetItem.isRemote() && !targetItem.type.isLiveStream()) {
              // Only remote, non-live items are downloaded. Each download-and-play request gets
              // its own request code, so its PendingIntent is not merged with an earlier one.
              int requestCode = RequestCodes.next();
              PendingIntent ppi = createPlayPendingIntent(this, playlist, positionIndex, targetItem.title, requestCode);

              if (null != ppi) {
                // A bound cache service is called directly; otherwise the same request is sent as
                // a DOWNLOAD intent with the autoplay PendingIntent as an extra.
                if (null != cacheService) {
                  cacheService.download(targetItem.uri, false, true, ppi);
                } else {
                  Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", targetItem.uri);
                  intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                  intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", ppi);

                  startService(intent);
                }

                getEventName();
                getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);
              } else {
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
              }
            }
          }
          break;

        // Download
        case 12:
          if (null != playlist) {
            AudioItem targetItem = playlist.getItem(positionIndex);

            if ((null != targetItem) && targetItem.isRemote() && !targetItem.type.isLiveStream()) {
              // Plain download follows the same bound-or-intent split as download-and-play, but
              // asks for no autoplay.
              if (null == cacheService) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", targetItem.uri);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

                startService(intent);
              } else {
                cacheService.download(targetItem.uri, false);
              }
            }
          }
          break;

        // Cancel download
        case 13:
          if ((null != playlist) && (null != cacheService)) {
            AudioItem targetItem = playlist.getItem(positionIndex);

            if (null != targetItem) {
              cacheService.cancelDownload(targetItem.uri);
            }
          }
          break;

        // Stream or play
        case 14:
        case 15:
          playTrack(positionIndex);

          getEventName();
          getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);
          break;

        // Pause
        case 16:
          // Pause and stop act only for the current track of the playlist the service holds, which
          // matches the rows that showed those entries.
          if ((null != audioService) && (null != playlist) &&
              playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIndex)) {
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPauseAction(),
                null, this, audioService.getClass());

            startService(intent);
          }
          break;

        // Stop
        case 17:
          if ((null != audioService) && (null != playlist) &&
              playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIndex)) {
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getStopAction(),
                null, this, audioService.getClass());

            startService(intent);
          }
          break;

        // Rewind
        case 18:
          if ((null != audioService) && (null != playlist)) {
            boolean updateAdapter = false;

            // For the current track the service seeks to 0 and the saved position is zeroed. For
            // other rows only the saved position is zeroed, which also removes the Rewind entry
            // next time.
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIndex)) {
              audioService.playerType = 2;
              audioService.setAutoPlay(true);
              audioService.seekTo(0);

              if (null != cacheService) {
                cacheService.setPosition(playlist.getUri(positionIndex), 0);
              }

              updateAdapter = true;
            } else if (null != cacheService) {
              cacheService.setPosition(playlist.getUri(positionIndex), 0);

              updateAdapter = true;
            }

            if (updateAdapter) {
              final RecyclerView.Adapter adapter = recyclerView.getAdapter();

              if (null != adapter) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;

        // Delete download
        case 19:
          if (null != playlist) {
            AudioItem targetItem = playlist.getItem(positionIndex);

            if (null != targetItem) {
              if (null == cacheService) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", targetItem.uri);

                startService(intent);
              } else {
                cacheService.delete(targetItem.uri);
              }
            }
          }
          break;

        default:
          return super.onContextItemSelected(item);
      }

      return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void
  onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The local broadcast manager is fetched here because onStart registers and onStop unregisters
    // all four receivers through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);

    setActivityTitle(R.string.Podcast_1604924277_bf6e28895c_activity_title);

    // Get the RecyclerView
    recyclerView = (RecyclerView) findViewById(R.id.recycler);

    // use a linear layout manager
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    boolean trackInfoPending = false;

    // After recreation, track-info state and dialog texts come back. A saved pendingItem marks
    // track info as pending even when the dialog flag was false.
    if (null != savedInstanceState) {
      trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = trackInfoPending;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingItem = (AudioItem) savedInstanceState.getParcelable(SESSION_ITEM_KEY);

      if (null != pendingItem) {
        trackInfoPending = true;
      }

      trackTitle = savedInstanceState.getString("TrackInfoTitle");
      trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackArtist = savedInstanceState.getString("TrackInfoArtist");
      trackYear = savedInstanceState.getString("TrackInfoYear");
      trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");

      if (null != statusText) {
        setTrackTitle(statusText);
      }

      refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    Intent intent = getIntent();

    // The autoplay extra is read only on a fresh launch, so recreation does not start the track
    // again.
    if ((null != intent) && (null == savedInstanceState)) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

      intent.getBooleanExtra("fromNotification", false);
    }

    refreshPending = false;

    // When the manager is not already busy, an expandable playlist is loaded from its saved file
    // and other playlists are built from the resource arrays right here.
    if (!Podcast_1604924277_bf6e28895c_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Podcast_1604924277_bf6e28895c_track_types,
          R.array.Podcast_1604924277_bf6e28895c_track_files);

      // needsRefresh keeps the refresh menu item, which is used only for playlists the manager
      // expands.
      if (playlistExpandable) {
        // Attempt to load a saved playlist
        needsRefresh = true;

        // Don't reload the playlist while track information is shown
        loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
      } else {
        // Create the playlist from the resources
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // A non-expandable playlist is built directly from the four resource arrays and shown at
        // once, with no manager round-trip.
        expander.id = "Podcast_1604924277_bf6e28895c/podcast_playlist_161";
        expander =
            expander.addTracks(this, R.array.Podcast_1604924277_bf6e28895c_track_files,
                R.array.Podcast_1604924277_bf6e28895c_track_titles,
                R.array.Podcast_1604924277_bf6e28895c_track_descriptions,
                R.array.Podcast_1604924277_bf6e28895c_track_types);

        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c_Episode";

        playlist = expander.build();

        updateAdapter();
      }
    } else {
      // When the manager is already working, its result arrives by broadcast. Only a fresh launch
      // recomputes whether the list is expandable, since a restore brought the flag back.
      if (null == savedInstanceState) {
        // A background task is already loading the playlist
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Podcast_1604924277_bf6e28895c_track_types,
            R.array.Podcast_1604924277_bf6e28895c_track_files);
        needsRefresh = playlistExpandable;
      }

      // A manager that is expanding spins the refresh item now, or at menu creation through
      // refreshSpinning.
      if (Podcast_1604924277_bf6e28895c_PlaylistManager.isExpanding(this)) {
        showRefreshSpinner();
      }
    }

    // Volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadBanner(this, ll);

    // The display rotation is recorded at creation time when a display is available.
    final WindowManager mgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    final Display display = mgr.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  @Override
  protected Dialog
  onCreateDialog(final int id) {
    Dialog dialog = null;
    switch (id) {
      // Track information
      case 2: {
        // Dialog 2 is the track-info view. OK and cancel both clear showingTrackInfo, so the next
        // save does not bring the dialog back.
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        dialog =
            new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void
                  onClick(final DialogInterface dialog, final int which) {
                    showingTrackInfo = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void
                  onCancel(final DialogInterface dialog) {
                    showingTrackInfo = false;
                  }
                })
                .create();
      }
        break;

      // Progress while the track information is retrieved
      case 3: {
        // Dialog 3 is an indeterminate progress dialog shown while track info is being fetched.
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;

        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Cancelling while a task is pending stops it and removes the dialog, so the removed
            // dialog is not restored later.
            if (null != pendingTask) {
              pendingTask.cancel(true);
              pendingTask = null;
              pendingItem = null;

              removeDialog(3);
            }
          }
        });
      }
        break;

      default: {
        dialog = super.onCreateDialog(id);
      }
        break;
    }

    return dialog;
  }

  @Override
  public boolean
  onCreateOptionsMenu(final Menu menu) {
    MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.podcast_list_options_menu, menu);

    // Share is shown as an always-visible action with its icon; otherwise it is removed from the
    // menu.
    if (showShareAction) {
      MenuItem item = menu.findItem(R.id.share);

      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The refresh item is deleted if it's not being used
    if (needsRefresh) {
      // The refresh item is kept for later spinning. A spin requested before the menu existed is
      // applied now.
      refreshItem = menu.findItem(R.id.refresh);

      if (refreshSpinning) {
        showRefreshSpinner();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public void
  onDestroy() {
    // A fetch still running is cancelled so its listener does not show a dialog for a destroyed
    // activity.
    if (null != pendingTask) {
      pendingTask.cancel(true);
      pendingTask = null;
    }

    pendingItem = null;

    // The service reference is dropped here, not in onStop.
    audioService = null;

    super.onDestroy();
  }

  @Override
  public boolean
  onOptionsItemSelected(final MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.goto_current_track: {
        boolean started = false;

        // Going to the current track needs the service to hold this playlist and a valid current
        // index; otherwise a toast explains there is none.
        if ((null != playlist) && (null != audioService)) {
          boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());

          int track = playlist.getCurrentIndex();
          if (playing && (-1 != track)) {
            final Intent intent = new Intent(this, Podcast_1604924277_bf6e28895c_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", track);

            Podcast_1604924277_bf6e28895c_PlaylistManager.setCurrentPlaylist(playlist);

            startActivity(intent);
            started = true;
          }
        }

        if (!started) {
          Toast.makeText(this, R.string.no_current_track,
              Toast.LENGTH_LONG).show();
        }

        handled = true;
      }
        break;

      case R.id.stop: {
        if (null != audioService) {
          Intent intent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());

          startService(intent);
        }

        handled = true;
      }
        break;

      case R.id.preferences: {
        Intent intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);

        handled = true;
      }
        break;

      case R.id.share: {
        String 你 = "";

        // A prepared service supplies the share text from its now-playing text, with the current
        // URI appended; the no_track text counts as nothing. Without a prepared service the
        // playlist's current item is described.
        if ((null != audioService) && (audioService.isPrepared())) {
          // Create a description of the current track if it is available
          String describeThis = audioService.getNowPlayingText();

          if ((null != describeThis) && (describeThis.length() > 0) &&
              !describeThis.equals(getString(R.string.no_track))) {
            你 = getString(R.string.listening_to, describeThis);
          }

          AudioItem currentTrack = audioService.getCurrentItem();
          if (null != currentTrack) {
            if (你.length() > 0) {
              你 += " ";
            }

            你 += currentTrack.uri;
          }
        } else if ((null != playlist) && (-1 != playlist.getCurrentIndex())) {
          // Nothing is playing, so share the current track
          你 = describeTrack(playlist.getCurrentItem());
        }

        // The activity title is the last fallback, so shared text is never empty.
        if (0 == 你.length()) {
          你 =
              getString(R.string.listening_to,
                  ActivityUtils.getActivityTitle(this, queueIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, 你);

        startActivity(intent);

        handled = true;
      }
        break;

      case R.id.refresh: {
        // Save the scroll position because it will be lost when the new
        // playlist is expanded
        saveScrollPosition();
        expandPlaylist();

        getEventName();
        getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);

        handled = true;
      }
        break;

      case R.id.shuffle_mode_off: {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
      }
        break;

      case R.id.shuffle_mode_on: {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SHUFFLE;
      }
        break;

      // The repeat items are handled only when a playlist exists; otherwise the superclass
      // receives them.
      case R.id.repeat_mode_off: {
        if (null != playlist) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
      }
        break;

      case R.id.repeat_mode_all: {
        if (null != playlist) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
      }
        break;

      case R.id.repeat_mode_single: {
        if (null != playlist) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
      }
        break;

      default:
        break;
    }

    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void
  onPause() {
    super.onPause();

    // The scroll position is saved on every pause, so returning to the screen restores the same
    // rows.
    saveScrollPosition();

    retainingInstance = false;
  }

  @Override
  protected void
  onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    switch (id) {
      // Track information
      case 2: {
        // Sections are filled from the stored fields rather than the item, so a dialog recreated
        // after rotation shows the same content.
        if (showingTrackInfo && (null != trackInfoView)) {
          View parent;
          View line;
          View text;
          String value;

          // Set the title first - it is not hidden, but it might be empty
          text = trackInfoView.findViewById(R.id.title_text);
          // The title is always shown, falling back to track_has_no_title when empty.
          if (null != text) {
            value = trackTitle;

            if ((null == value) || (value.length() <= 0)) {
              value = getString(R.string.track_has_no_title);
            }

            ((TextView) text).setText(value);
          }

          // Artist, album, year, stream info and description each have a heading, a divider and a
          // text view; all three are shown for a non-empty value and set to GONE otherwise.
          parent = trackInfoView.findViewById(R.id.artist_heading);
          line = trackInfoView.findViewById(R.id.artist_line);
          text = trackInfoView.findViewById(R.id.artist_text);

          // Set the artist
          value = trackArtist;
          if ((null != value) && (value.length() > 0)) {
            if (null != parent) {
              parent.setVisibility(View.VISIBLE);
            }

            if (null != line) {
              line.setVisibility(View.VISIBLE);
            }

            if (null != text) {
              ((TextView) text).setText(value);
              text.setVisibility(View.VISIBLE);
            }
          } else {
            if (null != parent) {
              parent.setVisibility(View.GONE);
            }

            if (null != line) {
              line.setVisibility(View.GONE);
            }

            if (null != text) {
              text.setVisibility(View.GONE);
            }
          }

          parent = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          text = trackInfoView.findViewById(R.id.album_text);

          // Set the album
          value = trackAlbum;
          if ((null != value) && (value.length() > 0)) {
            if (null != parent) {
              parent.setVisibility(View.VISIBLE);
            }

            if (null != line) {
              line.setVisibility(View.VISIBLE);
            }

            if (null != text) {
              ((TextView) text).setText(value);
              text.setVisibility(View.VISIBLE);
            }
          } else {
            if (null != parent) {
              parent.setVisibility(View.GONE);
            }

            if (null != line) {
              line.setVisibility(View.GONE);
            }

            if (null != text) {
              text.setVisibility(View.GONE);
            }
          }

          parent = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          text = trackInfoView.findViewById(R.id.year_text);

          // Set the year
          value = trackYear;
          if ((null != value) && (value.length() > 0)) {
            if (null != parent) {
              parent.setVisibility(View.VISIBLE);
            }

            if (null != line) {
              line.setVisibility(View.VISIBLE);
            }

            if (null != text) {
              ((TextView) text).setText(value);
              text.setVisibility(View.VISIBLE);
            }
          } else {
            if (null != parent) {
              parent.setVisibility(View.GONE);
            }

            if (null != line) {
              line.setVisibility(View.GONE);
            }

            if (null != text) {
              text.setVisibility(View.GONE);
            }
          }

          parent = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          text = trackInfoView.findViewById(R.id.shoutcast_text);

          value = trackShoutcast;
          if ((null != value) && (value.length() > 0)) {
            if (null != parent) {
              parent.setVisibility(View.VISIBLE);
            }

            if (null != line) {
              line.setVisibility(View.VISIBLE);
            }

            if (null != text) {
              ((TextView) text).setText(value);
              text.setVisibility(View.VISIBLE);
            }
          } else {
            if (null != parent) {
              parent.setVisibility(View.GONE);
            }

            if (null != line) {
              line.setVisibility(View.GONE);
            }

            if (null != text) {
              text.setVisibility(View.GONE);
            }
          }

          parent = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          text = trackInfoView.findViewById(R.id.description_text);

          // Set the description
          value = trackDescription;
          if ((null != value) && (value.length() > 0)) {
            if (null != parent) {
              parent.setVisibility(View.VISIBLE);
            }

            if (null != line) {
              line.setVisibility(View.VISIBLE);
            }

            if (null != text) {
              ((TextView) text).setText(value);
              text.setVisibility(View.VISIBLE);

              // Restore the scroll position
              final ScrollView scrollView =
                  (ScrollView) trackInfoView.findViewById(R.id.scrollview);

              if (null != scrollView) {
                // The scroll is posted so it runs after the text is laid out; scrolling before
                // layout would have no height to move through.
                scrollView.post(new Runnable() {
                  @Override
                  public void
                  run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                });
              }
            }
          } else {
            if (null != parent) {
              parent.setVisibility(View.GONE);
            }

            if (null != line) {
              line.setVisibility(View.GONE);
            }

            if (null != text) {
              text.setVisibility(View.GONE);
            }
          }
        }
      }
        break;

      // Progress while the track information is retrieved
      case 3: {
        // Managed dialogs call onPrepareDialog again after recreation, and onCreate restored
        // pendingItem, so a fetch in progress restarts after rotation.
        if (null != pendingItem) {
          final AudioItem item = pendingItem;

          // Use the correct task to get the data
          if (item.type.isLiveStream()) {
            // Live streams use Downloader unless their URI matches lastBadHtml, in which case
            // empty info is shown at once without a request.
            if (isDifferentFromLastBad(item.uri)) {
              pendingItem = item;
              Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                @Override
                public void
                onDownloadComplete(final DownloadResult result) {
                  if (null != handler) {
                    handler.post(new Runnable() {
                      @Override
                      public void
                      run() {
                        if (null != result) {
                          showTrackInfo(item, result);
                        } else {
                          showTrackInfo(item, DownloadResult.empty());
                        }
                      }
                    });
                  }
                }
              };

              // The task is stored before it runs so the progress dialog's cancel listener and
              // onDestroy can cancel it.
              Downloader task = new Downloader(listener);

              pendingTask = task;
              task.execute(item.uri);
            } else {
              showTrackInfo(item, DownloadResult.empty());
            }
          } else {
            pendingItem = item;
            MetadataListener listener = new MetadataListener() {
              @Override
              public void
              onMetadataLoaded(final TrackInfo result) {
                if (null != handler) {
                  handler.post(new Runnable() {
                    @Override
                    public void
                    run() {
                      if (null != result) {
                        showTrackInfo(item, DownloadResult.empty());
                      } else {
                        showTrackInfo(item, DownloadResult.empty());
                      }
                    }
                  });
                }
              }
            };

            // Files in the app's assets go through AssetInfoTask with an opened file descriptor;
            // other URIs go through MetadataLoadTask.
            if (item.isAsset()) {
              // Asset URI
              AssetFileDescriptor afd;
              AssetInfoTask task = new AssetInfoTask(listener);

              pendingTask = task;
              try {
                // A non-empty playlist folder is prefixed. For example, folder "sounds" and uri
                // "a.mp3" give "sounds/a.mp3".
                String filePath =
                    ((null != playlist) && (null != playlist.folder) && !"".equals(playlist.folder)) ?
                        playlist.folder + "/" + item.uri :
                        item.uri;

                afd = getAssets().openFd(filePath);
                task.execute(afd);
              } catch (IOException e) {
                e.printStackTrace();

                // When the asset cannot be opened, the pending task is dropped and an empty info
                // dialog is posted, so the progress dialog does not stay up.
                pendingTask = null;
                pendingItem = null;

                if (null != handler) {
                  handler.post(new Runnable() {
                    @Override
                    public void
                    run() {
                      showTrackInfo(item, DownloadResult.empty());
                    }
                  });
                }
              }
            } else {
              // Assume a file
              MetadataLoadTask task = new MetadataLoadTask(listener);

              pendingTask = task;
              task.execute(item.uri);
            }
          }
        } else {
          // With no pending item, for example after a cancelled fetch, the progress dialog removes
          // itself.
          if (null != handler) {
            handler.post(new Runnable() {
              @Override
              public void
              run() {
                removeDialog(3);
              }
            });
          }
        }
      }
        break;

      default:
        break;
    }
  }

  @Override
  public boolean
  onPrepareOptionsMenu(final Menu menu) {
    boolean retval;

    // The go-to-current-track item is visible only when the service holds this playlist and a
    // current index is set.
    MenuItem item = menu.findItem(R.id.goto_current_track);

    if (item != null) {
      boolean enabled = false;

      if (null != playlist) {
        if (null != audioService) {
          boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
          int track = playlist.getCurrentIndex();

          if (playing && (-1 != track)) {
            enabled = true;
          }
        }
      }

      item.setVisible(enabled);
    }

    retval = super.onPrepareOptionsMenu(menu);

    return retval;
  }

  @Override
  public void
  onRequestPermissionsResult(
      final int requestCode, final String[] permissions,
      final int[] grantResults) {
    // The request code is the pending type: 1 ringtone, 2 notification, 3 alarm
    switch (requestCode) {
      // The request code is the ringtone type from setRingtoneWithPermission. A cancelled request
      // gives empty result arrays, which the length check covers.
      case 1: {
        // If request is cancelled, the result arrays are empty.
        if ((grantResults.length > 0) &&
            (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
        }

        break;
      }

      case 2: {
        if ((grantResults.length > 0) &&
            (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
        }

        break;
      }

      case 3: {
        if ((grantResults.length > 0) &&
            (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
        }

        break;
      }

      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }

    // The pending request is cleared after every result, whether granted, denied or unknown.
    pendingType = -1;
    pendingPosition = -1;
  }


  @Override
  protected void
  onRestart() {
    super.onRestart();

    // On return to the screen, an expandable playlist is refreshed from the manager's stored
    // status: EXPANDED triggers a new expansion and SAVED reloads the saved file with the 24-hour
    // limit.
    if (playlistExpandable) {
      AdLoader.reset();
      PlaylistStatus playlistStatus = Podcast_1604924277_bf6e28895c_PlaylistManager.readStatus(this);

      if (PlaylistStatus.EXPANDED == playlistStatus) {
        expandPlaylist();
        return;
      }

      if (PlaylistStatus.SAVED == playlistStatus) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void
  onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void
  onResume() {
    super.onResume();
  }

  @Override
  public Object
  onRetainCustomNonConfigurationInstance() {
    // Set when the activity is kept through a configuration change; onPause clears it again.
    retainingInstance = true;

    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void
  onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // Keys match the reads in onCreate. The dialog's scroll offset is taken from the live view
    // only while track info is showing.
    if (null != pendingItem) {
      savedInstanceState.putParcelable(SESSION_ITEM_KEY, pendingItem);
    }

    savedInstanceState.putString("LastBad7Html", lastBadHtml);

    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && (null != trackInfoView)) {
      View view = trackInfoView.findViewById(R.id.scrollview);

      if (null != view) {
        trackInfoScrollY = view.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    savedInstanceState.putString("TrackInfoTitle", trackTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackArtist);
    savedInstanceState.putString("TrackInfoYear", trackYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
    savedInstanceState.putBoolean("NeedRefreshAction", needsRefresh);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  public void
  onStart() {
    super.onStart();

    // Get the player type
    playerType = PodcastPreferences.getPlayerType(this);

    // The audio service is bound with a START intent unless it is already bound or a bind is in
    // flight.
    if (!audioBound && !audioBinding) {
      audioBinding = true;
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
          null, this, AudioService.class);

      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // The cache service is started before it is bound, so it keeps running after onStop unbinds.
    if (!cacheBound && !cacheStarted) {
      cacheStarted = true;
      Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
          null, getApplicationContext(), AudioCacheService.class);

      startService(intent);

      bindService(
          intent, cacheConnection,
          Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    } else if (cacheBound && (null != cacheService)) {
      // When the cache is still bound, the merge and file selection done on connect are repeated
      // so this activity's cache file is current again.
      cacheService.mergeAndDelete("audio_cache.dat");
      cacheService.setCurrentFile("Podcast_1604924277_bf6e28895c_cache.dat");
    }

    // Each receiver is created and registered only if the field is null. onStop unregisters and
    // nulls all four, so each start-stop pair registers each receiver once.
    if (null == cacheReceiver) {
      IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");

      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");

      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");

      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new AudioCacheServiceReceiver();

      if (null != cacheReceiver) {
        broadcastManager.registerReceiver(cacheReceiver, intentFilter);
      }
    }

    if (null == audioReceiver) {
      IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");

      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");

      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();

      if (null != audioReceiver) {
        broadcastManager.registerReceiver(audioReceiver, intentFilter);
      }
    }

    if (null == ringtoneReceiver) {
      IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");

      intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");

      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();

      if (null != ringtoneReceiver) {
        broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
      }
    }

    if (null == playlistReceiver) {
      IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_LOADED");

      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.broadcast.ERROR");

      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();

      if (null != playlistReceiver) {
        broadcastManager.registerReceiver(playlistReceiver, intentFilter);
      }
    }
  }

  @Override
  public void
  onStop() {
    super.onStop();

    // Save the playlist unless it is currently being saved
    if (playlistExpandable && !Podcast_1604924277_bf6e28895c_PlaylistManager.isSavingOrExpanding(this)) {
      // Saving is skipped while the manager is saving or expanding, and only playlists from the
      // manager are saved.
      savePlaylist();
    }

    // Cancel any existing sync tasks
    if (null != cacheSyncTask) {
      // The sync task is cancelled so it cannot run on into the cache service that is released
      // below.
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Unbinding resets both audio flags, so the next onStart binds again.
    if (audioBound) {
      unbindService(audioConnection);
      audioBound = false;
      audioBinding = false;
    }

    // The adapter drops its cache before the cache service is released and unbound.
    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
    if (null != adapter) {
      adapter.setCache((CacheSnapshot) null);
    }

    AudioCacheService.release(this, cacheService);

    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheStarted = false;
      cacheService = null;
    }

    if (null != cacheReceiver) {
      broadcastManager.unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    if (null != audioReceiver) {
      broadcastManager.unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }

    if (null != ringtoneReceiver) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (null != playlistReceiver) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // Views cached lazily are dropped and looked up again after restart; stopping the spinner also
    // clears refreshSpinning.
    titleView = null;
    seekBar = null;

    stopRefreshSpinner();
  }

  @Override
  protected void
  onUserLeaveHint() {
  }

  private void
  showRefreshSpinner() {
    // Without a menu item only the flag is recorded, and onCreateOptionsMenu starts the spin
    // later. With the item, it expands at once and the flag is cleared.
    refreshSpinning = true;

    if (null != refreshItem) {
      MenuItemCompat.expandActionView(refreshItem);
      refreshSpinning = false;
    }
  }

  private void
  stopRefreshSpinner() {
    // Collapsing the action view ends the spin; the flag is cleared even when no item exists.
    if (null != refreshItem) {
      MenuItemCompat.collapseActionView(refreshItem);
    }

    refreshSpinning = false;
  }

  private void
  savePlaylist() {
    // Create a new Intent to save the audio playlist.
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c.PlaylistManager.action.SAVE",
        null, this, Podcast_1604924277_bf6e28895c_PlaylistManager.class);

    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
        "Podcast_1604924277_bf6e28895c_playlist.json");

    // The list must be published as the manager's current playlist before the SAVE intent starts,
    // because the manager saves that list.
    Podcast_1604924277_bf6e28895c_PlaylistManager.setCurrentPlaylist(playlist);

    startService(intent);
  }

  private boolean
  isPlaylistActive() {
    // True only when a service is bound, a playlist exists and the service holds the same
    // playlist.
    boolean isPlaylistActive =
        (null != audioService) &&
        (null != playlist) &&
        playlist.isSamePlaylist(audioService.getPlaylist());

    return isPlaylistActive;
  }

  private boolean
  canWriteSettings() {
    boolean canWrite = true;

    // Before API 23 (M), writing system settings needs no runtime grant, so this reports true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWrite = Settings.System.canWrite(this);
    }

    return canWrite;
  }

  private boolean
  isNonPhoneDevice() {
    // True unless the device reports that it has no phone radio
    TelephonyManager tm =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    return (null == tm) || (TelephonyManager.PHONE_TYPE_NONE != tm.getPhoneType());
  }

  private static boolean
  isExternalStorageMounted() {
    // Ringtone setting requires external storage in the MEDIA_MOUNTED state.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

}
