/*
 * Shows one episode from a podcast playlist and drives its playback and offline copy through two
 * bound services. onStart picks the playlist and track, binds the player service, starts and binds
 * the cache service, and registers three local broadcast receivers; onStop releases, unbinds and
 * unregisters them all. Because of this, every method that touches audioService or
 * audioCacheService checks for null first. Player broadcasts drive the play/pause buttons, seek
 * bar and blinking time, while cache and downloader broadcasts drive the status text, download
 * progress bar and menu items. Playback starts by sending intents to the player service; downloads
 * go to the cache service directly or, when it is unbound, through an intent.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev468896.app500418.MivorioActivity.AdHelper;
import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * trackIndex is the episode on screen. Many checks compare it with playlist.getCurrentIndex(), the
 * activity's copy of the playlist, or with audioService.currentIndex, the service's own view; the
 * two can differ until the service's playlist has been adopted in onServiceConnected.
 */
public class Podcast_1604926324_18f1a4fc06_Episode extends MivorioActivity {
  /**
   * Static, so it is shared by every instance; it gates the download, cancel and delete items in
   * onPrepareOptionsMenu and the download entries in the context menu.
   */
  private static boolean downloadEnabled = true;

  private static AdHelper adHelper = new AdHelper();
  private int accentColor;
  private LocalBroadcastManager localBroadcastManager;

  private Playlist playlist;
  /**
   * Stays -1 until onCreate resolves it with ActivityUtils.indexOfActivityClass; onCreate only
   * does that lookup while the value is still -1.
   */
  int activityIndex = -1;
  /**
   * -1 means no episode is shown. Only showTrack sets it, and only when the playlist has an item
   * at that index; onCreate also restores it from the saved "Track" value.
   */
  private int trackIndex = -1;
  private AudioService audioService;
  /**
   * audioBound is set once the connection delivers a live service; bindRequested is set before
   * bindService so onStart and startAndBind do not bind a second time while a connection is still
   * pending. onStop clears both.
   */
  private boolean audioBound;
  private boolean bindRequested;
  private boolean shareEnabled = true;
  /**
   * Replaced in every onStart from PodcastPreferences; playEpisode uses it to choose between
   * streaming and downloading an uncached remote episode.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private ProgressBar downloadProgress;
  /**
   * These menu items are looked up in onCreateOptionsMenu and stay null until the options menu
   * exists, so every code path that changes their visibility checks them first.
   */
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  private MenuItem gotoItem;
  /**
   * A receiver field is null while unregistered. onStart registers only the null ones and onStop
   * unregisters and nulls them, so each is registered at most once per start.
   */
  private AudioServiceReceiver audioReceiver;
  private FileDownloaderReceiver downloadReceiver;
  private AudioCacheServiceReceiver cacheReceiver;

  private AudioCacheService audioCacheService;
  /**
   * Same pattern as audioBound and bindRequested, but for the cache service connection.
   */
  private boolean cacheBound;
  private boolean cacheBindRequested;

  /**
   * Holds the visibility the next blink tick applies; it flips after every tick.
   */
  private boolean blinkVisible;

  /**
   * Used to post the delayed status refresh that follows a deleted download.
   */
  private final Handler handler = new Handler();

  // toggles the current time view on every tick
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      // currentTimeView is only filled in lazily by setCurrentTime, so ticks that arrive before
      // that lookup change nothing.
      if (currentTimeView != null) {
        currentTimeView.setVisibility((blinkVisible ? View.VISIBLE : View.INVISIBLE));
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Colour applied to the controls and texts by applyThemeColor; it keeps this initial value when
   * no theme colour is passed and the toolbar theme attribute cannot be resolved.
   */
  private int themeColor = 0xdfffffff;

  /**
   * Receives the player service's local broadcasts, registered in onStart for state, position,
   * now-playing text, track and error actions.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent intent) {
      final String action = intent.getAction();
      // STATE_CHANGED is acted on only when it describes this episode; any other state resets the
      // controls so that a different track's playback is not shown here.
      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String playerState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        AudioItem currentTrack = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
        // All four conditions must hold: player type 2, a loaded playlist, a current item in the
        // extra, and the playlist's current index equal to trackIndex with the same item. For
        // example, if the user views index 3 while the service plays index 1, the else branch
        // resets the seek bar and shows the play button.
        if ((type == 2) && (playlist != null) && (currentTrack != null) &&
            (playlist.getCurrentIndex() == trackIndex) &&
            currentTrack.isSameAs(playlist.getCurrentItem())) {
          // PlaybackState.valueOf throws if the STATE extra is missing or is not the name of a
          // constant, so senders must put the exact enum name.
          handlePlaybackState(PlaybackState.valueOf(playerState));
          if (PlaybackState.valueOf(playerState) == PlaybackState.Playing) {
            updateGotoItem();
          }
        } else {
          // this is not the current track, this is old news
          resetSeekBar();
          updatePlayPauseButtons(false);
          stopBlinking();
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        // Positions are matched by the FILE extra against the shown episode's uri, so updates for
        // other tracks are dropped.
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        if (isCurrentTrack(uri)) {
          // The same value becomes the seek bar progress, is shown through formatMilliseconds, and
          // is saved as the cached position so that reopening the episode resumes there.
          int seconds = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
          // getSeekBar assigns the seekBar field on lookup, which is why the next line can use the
          // field directly.
          if (getSeekBar() != null) {
            seekBar.setProgress(seconds);
            setCurrentTime(FormatUtils.formatMilliseconds(seconds));
          }
          if (audioCacheService != null) {
            audioCacheService.setPosition(uri, seconds);
          }
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // this is not important for podcasts
      } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
        // Follows the service to a new track only when the index differs from the one shown and
        // the service holds this activity's playlist; -1 is passed to showTrack when the extra is
        // missing, and showTrack ignores indexes with no item.
        int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
        if ((index != trackIndex) && isPlaylistLoaded()) {
          showTrack(index);
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        // A player error is reported only while the player service is bound; the status label
        // comes from the ERROR cache status.
        if (audioService != null) {
          showCacheStatus(CacheStatus.ERROR);
        }
      }
    }
  }

  /**
   * A status the cache service knows takes priority over the player-derived one; NONE means it has
   * nothing to say. For example, a downloaded episode reports DOWNLOADED instead of PLAYING, while
   * an unknown uri (or no bound cache service) yields the status passed in.
   */
  private CacheStatus resolveCacheStatus(String uri, CacheStatus status) {
    CacheStatus cacheStatus = CacheStatus.NONE;
    if (audioCacheService != null) {
      cacheStatus = audioCacheService.getStatus(uri);
    }
    if (cacheStatus != CacheStatus.NONE) {
      return cacheStatus;
    } else {
      return status;
    }
  }

  /**
   * Plays with the player type chosen in onStart, so a tap either streams or starts a download
   * according to the preference.
   */
  final class PlayClickListener implements View.OnClickListener {

    private PlayClickListener() {
    }

    @Override
    public final void onClick(View view) {
      playEpisode(playerType);
      getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
    }
  }

  /**
   * Only pauses when the service is on this playlist and track; see pauseCurrentTrack.
   */
  final class PauseClickListener implements View.OnClickListener {

    private PauseClickListener() {
    }

    @Override
    public final void onClick(View view) {
      pauseCurrentTrack();
    }
  }

  /**
   * One instance of each listener is kept so updatePlayPauseButtons can swap the click listener on
   * the buttons container without allocating.
   */
  private PlayClickListener playClickListener = new PlayClickListener();
  private PauseClickListener pauseClickListener = new PauseClickListener();

  /**
   * Receives the cache service's local broadcasts. Except for LOADED, every branch acts only when
   * the uri extra is non-empty and equals the shown episode's uri.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        // Both names match the files used in cacheConnection: the one merged and deleted and the
        // one set as current, so loading either refreshes the menu.
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        if ((filename != null) && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926324_18f1a4fc06_cache.dat"))) {
          updateDownloadMenu();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          updateDownloadMenu();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
          "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        // Completion and already-cached results both hide the progress bar, refresh the menu and
        // show DOWNLOADED, then persist that status.
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          hideDownloadProgress();
          updateDownloadMenu();
          showCacheStatus(CacheStatus.DOWNLOADED);
          // Records DOWNLOADED with the current playback position when the player service is
          // on this track.
          updateCacheStatus(currentUri, CacheStatus.DOWNLOADED);
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          // The deletion message stays for 4500 ms; the posted runnable then replaces it with the
          // live status so the text does not stay on the deletion notice.
          setStatusText(context.getString(R.string.status_deleted));
          if (handler != null) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                // Player state wins over cache state: playing or paused shows that; otherwise, or
                // when the player is unbound, the cache service's status for the uri is shown, and
                // nothing changes if neither service is bound.
                if (audioService != null) {
                  if (audioService.isPlaying()) {
                    showCacheStatus(CacheStatus.PLAYING);
                  } else if (audioService.isPaused()) {
                    showCacheStatus(CacheStatus.PAUSED);
                  } else if (audioCacheService != null) {
                    showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                  }
                } else {
                  if (audioCacheService != null) {
                    showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                  }
                }
                updateDownloadMenu();
              }
            }, 4500);
          }
          // The toast appears at once, independently of the delayed status refresh.
          Toast.makeText(Podcast_1604926324_18f1a4fc06_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          showCacheStatus(CacheStatus.CANCELLED);
          updateDownloadMenu();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          // A non-empty message is shown through the error_message format; a missing or empty one
          // falls back to the generic ERROR label.
          String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          if ((message != null) && (message.length() > 0)) {
            setStatusText(context.getString(R.string.error_message, message));
          } else {
            showCacheStatus(CacheStatus.ERROR);
          }
          updateDownloadMenu();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        // This action carries the uri in the FILE extra rather than FROM_URI. CacheStatus.valueOf
        // throws on a string that is not a constant name, so only exact names may be sent.
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
          if (statusString != null) {
            CacheStatus status = CacheStatus.valueOf(statusString);
            showCacheStatus(status);
            updateDownloadMenu();
          }
        }
      }
    }
  }

  /**
   * Receives the file downloader's local broadcasts; like the cache receiver it ignores events
   * whose FROM_URI is empty or belongs to another episode.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
          long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
          long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
          // With a known total the text shows both values; for example 1048576 of 4194304 bytes
          // goes to formatByteRange and the progress bar gets the same pair. With a total of 0 or
          // less only the received byte count is shown and the bar is not touched.
          if (totalBytes > 0) {
            setStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes,
                context.getString(R.string.downloading_x_of_y_bytesize)));
            // The bar stays visible only while progress is below the total; see
            // updateDownloadProgress.
            updateDownloadProgress(FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));
          } else {
            setStatusText(FormatUtils.formatByteSize(context, progressBytes,
                context.getString(R.string.downloading_x_bytesize)));
          }
          // Refreshed on every progress event so the download and cancel items follow the cache
          // status as it changes.
          updateDownloadMenu();
        }
      } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          showCacheStatus(CacheStatus.CANCELLED);
          hideDownloadProgress();
          updateDownloadMenu();
        }
      } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
        String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((currentUri != null) && (currentUri.length() > 0) && currentUri.equals(getCurrentUri())) {
          String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          if ((message != null) && (message.length() > 0)) {
            setStatusText(context.getString(R.string.error_message, message));
          } else {
            showCacheStatus(CacheStatus.ERROR);
          }
          hideDownloadProgress();
          updateDownloadMenu();
        }
      }
    }
  }

  /**
   * Skips an id that is already present, so a menu built from several branches holds each action
   * at most once.
   */
  private static void addMenuItem(ContextMenu menu, int id, int titleRes) {
    if (menu.findItem(id) == null) {
      menu.add(Menu.NONE, id, Menu.NONE, titleRes);
    }
  }

  /**
   * STOPPED and READY clear the text instead of showing a label, so an idle episode shows no
   * status line; every other status shows its own label.
   */
  private void showCacheStatus(CacheStatus status) {
    if (statusText == null) {
      statusText = (TextView) findViewById(R.id.status_text);
    }
    if (statusText != null) {
      if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
        statusText.setText("");
      } else {
        statusText.setText(status.getLabel(this));
      }
    }
  }

  /**
   * Visible while progress is below max and hidden once they meet: 500 of 1000 shows the bar, 1000
   * of 1000 hides it.
   */
  private void updateDownloadProgress(int progress, int max) {
    if (downloadProgress == null) {
      downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    }
    if (downloadProgress != null) {
      downloadProgress.setMax(max);
      downloadProgress.setProgress(progress);
      downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Maps a player state onto the controls: Playing refreshes the seek bar from the service and
   * stops blinking, Paused blinks the current time, Stopped rewinds the bar, and Preparing may
   * show buffering text.
   */
  private void handlePlaybackState(PlaybackState playerState) {
    updatePlayPauseButtons(playerState == PlaybackState.Playing);
    if (playerState == PlaybackState.Playing) {
      setupSeekBar();
      stopBlinking();
      String uri = getCurrentUri();
      CacheStatus status = CacheStatus.PLAYING;
      status = resolveCacheStatus(uri, status);
      showCacheStatus(status);
    } else if (playerState == PlaybackState.Paused) {
      // Paused is the only state that starts blinking; every other branch stops it so the time
      // view is left visible.
      startBlinking();
      showCacheStatus(CacheStatus.PAUSED);
    } else if (playerState == PlaybackState.Stopped) {
      resetSeekBar();
      stopBlinking();
      String uri = getCurrentUri();
      CacheStatus status = CacheStatus.STOPPED;
      status = resolveCacheStatus(uri, status);
      showCacheStatus(status);
    } else if (playerState == PlaybackState.Preparing) {
      // The buffering text is only for remote episodes without a cached copy; a local or cached
      // track keeps its previous status text while preparing.
      stopBlinking();
      if (playlist != null) {
        AudioItem track = playlist.getItem(trackIndex);
        if (track != null) {
          if (track.isRemote() &&
              ((audioCacheService == null) || !audioCacheService.isCached(track.uri))) {
            setStatusText(getString(R.string.buffering));
          }
        }
      }
    }
  }

  /**
   * -1 marks that no position is known because the player service is not on this track. The
   * status is then stored without a position.
   */
  private void updateCacheStatus(String uri, CacheStatus status) {
    // Nothing is stored unless there is a uri, a bound cache service and a playlist.
    if ((uri != null) && (audioCacheService != null) && (playlist != null)) {
      int seekPosition = -1;
      if (isPlayingCurrentTrack()) {
        seekPosition = audioService.getPosition();
      }
      if (seekPosition != -1) {
        audioCacheService.setPositionAndStatus(uri, seekPosition, status);
      } else {
        audioCacheService.setStatus(uri, status);
      }
    }
  }

  /**
   * The parameter shadows the playerType field, so the context menu can force streaming while taps
   * use the preference. Nothing happens without a playlist or with an index outside it.
   */
  private void playEpisode(PlayerType playerType) {
    if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
      // The service receives this playlist and player type 2 before the play intent arrives, so
      // the TRACK_INDEX extra refers to the same list.
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setAutoPlay(true);
      }
      AudioItem track = playlist.getItem(trackIndex);
      if (track != null) {
        // Local files and assets always play directly; the seek bar position is passed as SEEK_TO
        // so playback resumes where the bar stands, and it is saved in the cache too.
        if (track.isLocalFile() || track.isAsset()) {
          Intent streamIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
              getApplicationContext(), AudioService.class);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
          int seekTo = getSeekProgress();
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
          if (audioCacheService != null) {
            audioCacheService.setPosition(track.uri, seekTo);
          }
          showCacheStatus(CacheStatus.PLAYING);
          // Live streams and other non-remote items fall into the empty branch below, so they are
          // not started from here.
          startAndBind(streamIntent);
        } else if (track.isLiveStream() || !track.isRemote()) {
          // not playable
        } else {
          if (audioCacheService != null) {
            // A remote episode needs the cache service to decide between playing a cached copy,
            // streaming and downloading; without it a toast is shown instead.
            if (audioCacheService.isCached(track.uri)) {
              // use cached copy
              Intent streamIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                  getApplicationContext(), AudioService.class);
              streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
              streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
              int seekTo = getSeekProgress();
              streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
              audioCacheService.setPosition(track.uri, seekTo);
              // Shows STREAMING only when the service is already on this uri and streaming it;
              // otherwise PLAYING, since the cached copy is played.
              showCacheStatus((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
              startAndBind(streamIntent);
            } else {
              // With the streaming preference an uncached episode is streamed; the status reads
              // PLAYING only when the service is already on this uri and playing a local file.
              if (playerType == PlayerType.STREAM) { // streaming only
                Intent streamIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                int seekTo = getSeekProgress();
                streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                audioCacheService.setPosition(track.uri, seekTo);
                showCacheStatus((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                startAndBind(streamIntent);
              } else if (isDownloadable(track.uri)) { // start download
                String uri = track.uri;
                if ((uri == null) || (uri.length() <= 0)) {
                  return;
                }
                // The seek bar position is saved before the download starts so the episode can
                // resume there later; a false result from download shows an error toast.
                if (StorageUtils.isStorageAvailable()) {
                  audioCacheService.setPosition(track.uri, getSeekProgress());
                  if (!audioCacheService.download(uri, true)) {
                    Toast.makeText(Podcast_1604926324_18f1a4fc06_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                  }
                } else {
                  Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }
              }
            }
          } else {
            Toast.makeText(Podcast_1604926324_18f1a4fc06_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Looks the three views up lazily, then shows exactly one of play or pause and points the
   * container's click at the matching action.
   */
  private void updatePlayPauseButtons(boolean playing) {
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (buttonsView == null) {
      buttonsView = findViewById(R.id.buttons);
    }
    if (buttonsView != null) {
      // A tap on the container pauses while playing and plays otherwise.
      buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
    }
    if (playButton != null) {
      playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * False when the cache service is unbound. Otherwise any status other than QUEUED, DOWNLOADING,
   * DOWNLOADED or PLAYING allows a download, for example NONE, CANCELLED or ERROR.
   */
  private boolean isDownloadable(String uri) {
    if (audioCacheService == null) {
      return false;
    }
    CacheStatus status = audioCacheService.getStatus(uri);
    return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
        status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
  }

  /**
   * Only an active DOWNLOADING status counts; a queued download does not, unlike isQueued.
   */
  private boolean isDownloading(String uri) {
    if (audioCacheService == null) {
      return false;
    }
    CacheStatus status = audioCacheService.getStatus(uri);
    return (status == CacheStatus.DOWNLOADING);
  }

  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;

  /**
   * -1 means take the text colour of the toolbar theme attribute; if that attribute resolves to 0
   * the current themeColor is kept. The colour tints the play and pause icons and the time,
   * status, track and date texts.
   */
  private void applyThemeColor(int color) {
    if (color == -1) {
      int attrResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (attrResId != 0) {
        themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attrResId));
      }
    } else {
      themeColor = color;
    }

    ImageView playButton = (ImageView) findViewById(R.id.play);
    if (playButton != null) {
      playButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseButton = (ImageView) findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView currentTime = (TextView) findViewById(R.id.time_current);
    if (currentTime != null) {
      currentTime.setTextColor(themeColor);
    }
    TextView statusText = (TextView) findViewById(R.id.status_text);
    if (statusText != null) {
      statusText.setTextColor(themeColor);
    }
    TextView totalTime = (TextView) findViewById(R.id.time_total);
    if (totalTime != null) {
      totalTime.setTextColor(themeColor);
    }
    TextView trackText = (TextView) findViewById(R.id.track_text);
    if (trackText != null) {
      trackText.setTextColor(themeColor);
    }
    TextView dateText = (TextView) findViewById(R.id.date_text);
    if (dateText != null) {
      dateText.setTextColor(themeColor);
    }
  }

  /**
   * Counts both QUEUED and DOWNLOADING, so the cancel entry is offered before a download has
   * actually begun.
   */
  private boolean isQueued(String uri) {
    if (audioCacheService == null) {
      return false;
    }
    CacheStatus status = audioCacheService.getStatus(uri);
    return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
  }

  /**
   * The service is started first so it keeps running after this activity unbinds. A bind is
   * requested only when not bound; when already bound the seek bar is refreshed at once, because
   * no new connection callback will do it.
   */
  private void startAndBind(Intent streamIntent) {
    startService(streamIntent);
    if (!audioBound) {
      bindRequested = true;
      bindService(streamIntent, audioConnection, Context.BIND_AUTO_CREATE);
    } else {
      setupSeekBar();
    }
  }

  /**
   * Renders the episode at trackIndex into the views and then refreshes cache status, seek bar,
   * menu items and play state from the services; an index with no item leaves everything
   * unchanged.
   */
  private void showTrack(int trackIndex) {
    if (playlist != null) {
      AudioItem track = playlist.getItem(trackIndex);
      if (track == null) {
        // bad data, do nothing
      } else {
        // The field changes only here, after the item is confirmed to exist.
        this.trackIndex = trackIndex;
        String title = track.title;
        String desc = track.description;
        String dateString = "";
        // A parsable date is shown relative to now; one DateParser cannot read is shown as stored,
        // and an empty or missing date hides the date view.
        if ((track.date != null) && (track.date.length() > 0)) {
          Date d = DateParser.parse(track.date);
          Date now = new Date();
          if (d != null) {
            // The minimum resolution of 60000 ms means the text is never finer than minutes.
            dateString = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), 60000,
                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          } else {
            dateString = track.date;
          }
        }

        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
          titleView.setText(title);
        }

        TextView trackNumberText = (TextView) findViewById(R.id.track_text);
        // The index is 0-based, so the string gets index + 1 and the size: index 0 of a 5-item
        // playlist passes 1 and 5.
        if ((this.trackIndex != -1) && (playlist != null)) {
          String trackDesc = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
          if (trackNumberText != null) {
            trackNumberText.setText(trackDesc);
            trackNumberText.setVisibility(View.VISIBLE);
          }
        } else {
          if (trackNumberText != null) {
            trackNumberText.setVisibility(View.GONE);
          }
        }

        TextView dateView = (TextView) findViewById(R.id.date_text);
        if ((dateString != null) && (dateString.length() > 0)) {
          if (dateView != null) {
            dateView.setText(dateString);
            dateView.setVisibility(View.VISIBLE);
          }
        } else {
          if (dateView != null) {
            dateView.setVisibility(View.GONE);
          }
        }

        // A null description shows the no_description string; an empty one is shown as is.
        TextView descText = (TextView) findViewById(R.id.description_text);
        if (descText != null) {
          descText.setText((desc == null) ? getString(R.string.no_description) : desc);
        }

        String artist = "";
        TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        if (artist.length() > 0) {
          if (artistHeadingText != null) {
            artistHeadingText.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(artist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeadingText != null) {
            artistHeadingText.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        // The progress bar is hidden unless the cache service reports DOWNLOADING; with no cache
        // service the status is NONE, so it is hidden too.
        refreshCacheStatus(track.uri);
        CacheStatus status = cacheStatusOf(track.uri);
        if (status != CacheStatus.DOWNLOADING) {
          hideDownloadProgress();
        }

        // Only a positive duration sets the total time and the seek bar maximum; the maximum is
        // duration * 1000, so 300 becomes 300000, the scale of the positions passed to
        // formatMilliseconds.
        if (track.duration > 0) {
          setTotalTime(FormatUtils.formatDuration(track.duration));
          if (getSeekBar() != null) {
            seekBar.setMax(track.duration * 1000);
          }
        }

        // Run after the maximum is set, because a SeekBar clamps progress to its maximum and a
        // saved position could otherwise be cut short.
        updateCachedProgress(track.uri);

        updateGotoItem();
        updateDownloadMenu();

        // Brings buttons, seek bar and status in line with the player service's current state; it
        // does nothing while the service is unbound.
        updatePlaybackStatus();

        getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
        new StringBuilder("Podcast (")
            .append(ActivityUtils.getActivityTitle(this, activityIndex))
            .append(")");
      }
    }
  }

  /**
   * NONE when the cache service is unbound, the same value resolveCacheStatus treats as "unknown".
   */
  private CacheStatus cacheStatusOf(String uri) {
    if (audioCacheService != null) {
      return audioCacheService.getStatus(uri);
    } else {
      return CacheStatus.NONE;
    }
  }

  /**
   * A null or empty uri never matches, so events without a uri are ignored even when no episode is
   * shown.
   */
  private boolean isCurrentTrack(String uri) {
    String currentUri = getCurrentUri();
    return (uri != null) && (uri.length() > 0) && uri.equals(currentUri);
  }

  /**
   * The status view is looked up lazily because onStop clears the cached reference.
   */
  private void setStatusText(String status) {
    if (statusText == null) {
      statusText = (TextView) findViewById(R.id.status_text);
    }
    if (statusText != null) {
      statusText.setText(status);
    }
  }

  /**
   * Does nothing while the cache service is unbound, leaving the current text.
   */
  private void refreshCacheStatus(String uri) {
    if (audioCacheService != null) {
      CacheStatus status = audioCacheService.getStatus(uri);
      showCacheStatus(status);
    }
  }

  /**
   * The saved position is only restored when the cache service is bound; it then replaces whatever
   * the seek bar shows.
   */
  private void updateCachedProgress(String uri) {
    if (audioCacheService != null) {
      int cachedSeekPosition = audioCacheService.getPosition(uri);
      // Only a saved position above 0 is restored. Otherwise the seek bar goes back to 0.
      if (cachedSeekPosition > 0) {
        if (getSeekBar() != null) {
          seekBar.setProgress(cachedSeekPosition);
          setCurrentTime(FormatUtils.formatMilliseconds(cachedSeekPosition));
        }
      } else {
        resetSeekBar();
      }
    }
  }

  /**
   * Unlike statusText and seekBar, the time views are not cleared in onStop, so they are looked up
   * once.
   */
  private void setTotalTime(String totalTime) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(totalTime);
    }
  }

  private void setCurrentTime(String currentTime) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(currentTime);
    }
  }

  /**
   * Cached view references filled in lazily by their setters; onStop clears statusText and
   * seekBar.
   */
  private TextView totalTimeView;
  private TextView currentTimeView;
  private TextView statusText;

  private SeekBar seekBar;

  /**
   * Looks up the seek bar lazily and caches it in the field, so callers may use seekBar directly
   * after a non-null result.
   */
  private SeekBar getSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    return seekBar;
  }

  /**
   * True when the service is bound and holds the same playlist as this activity, regardless of
   * which track it is on.
   */
  private boolean isPlaylistLoaded() {
    return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Uses the activity playlist's current index, not the service's, to tell whether the shown
   * episode is the current one.
   */
  private boolean isCurrentIndex() {
    return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
  }

  /**
   * True only when the service holds this playlist and its currentIndex is the shown trackIndex; a
   * true result also guarantees audioService is non-null.
   */
  private boolean isPlayingCurrentTrack() {
    boolean isCurrentTrack = false;
    if (audioService != null) {
      if ((playlist != null)) {
        isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
            (audioService.currentIndex == trackIndex);

      }
    }
    return isCurrentTrack;
  }

  /**
   * PAUSED is written to the cache first so the stored status matches before the service acts on
   * the PAUSE intent; a different playlist or track is left untouched.
   */
  private void pauseCurrentTrack() {
    if ((audioService != null) && (playlist != null)) {
      boolean playingCorrectPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
      boolean isCurrentTrack = audioService.currentIndex == trackIndex;
      if (playingCorrectPlaylist && isCurrentTrack) {
        if (audioCacheService != null) {
          audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
        }
        startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
            getApplicationContext(), AudioService.class));
      }
    }
  }

  /**
   * Returns 0 when the seek bar does not exist, so play starts from the beginning.
   */
  private int getSeekProgress() {
    if (getSeekBar() != null) {
      return seekBar.getProgress();
    } else {
      return 0;
    }
  }

  /**
   * Returns an empty string instead of null when no playlist or item exists, so callers can call
   * equals and length on it safely.
   */
  private String getCurrentUri() {
    if (playlist != null) {
      AudioItem track = playlist.getItem(trackIndex);
      if (track != null) {
        return track.uri;
      }
    }
    return "";
  }

  private void hideDownloadProgress() {
    if (downloadProgress == null) {
      downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    }
    if (downloadProgress != null) {
      downloadProgress.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the goto item only when the service has this playlist and its current item is not the
   * one on screen. The menu is invalidated only when visibility actually changes, to avoid
   * rebuilding it on every broadcast.
   */
  private void updateGotoItem() {
    boolean call = false;
    if (gotoItem != null) {
      boolean visible = gotoItem.isVisible();
      boolean shouldBeVisible = (audioService != null) &&
          (trackIndex != -1) &&
          isPlaylistLoaded() &&
          !isCurrentIndex();
      if (visible != shouldBeVisible) {
        gotoItem.setVisible(shouldBeVisible);
        call = true;
      }
    }
    if (call) {
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Recomputes the download, cancel and delete items from the cache state of the shown episode;
   * all three are hidden when the cache service or the playlist is missing. As in updateGotoItem,
   * the menu is invalidated only if something changed.
   */
  private void updateDownloadMenu() {
    boolean call = false;
    if ((audioCacheService != null) && (playlist != null)) {
      String currentUri = getCurrentUri();
      AudioItem track = playlist.getItem(trackIndex);
      // Download and cancel only apply to remote episodes without a cached copy; delete applies to
      // remote ones that have one.
      boolean notCached = (track != null) && track.isRemote() && !audioCacheService.isCached(currentUri);
      if (downloadItem != null) {
        boolean visible = downloadItem.isVisible();
        boolean shouldBeVisible = notCached && isDownloadable(currentUri);
        if (visible != shouldBeVisible) {
          downloadItem.setVisible(shouldBeVisible);
          call = true;
        }
      }
      if (cancelDownloadItem != null) {
        boolean visible = cancelDownloadItem.isVisible();
        boolean shouldBeVisible = notCached && isDownloading(currentUri);
        if (visible != shouldBeVisible) {
          cancelDownloadItem.setVisible(shouldBeVisible);
          call = true;
        }
      }
      if (deleteItem != null) {
        boolean visible = deleteItem.isVisible();
        boolean shouldBeVisible = (track != null) && track.isRemote() && audioCacheService.isCached(getCurrentUri());
        if (visible != shouldBeVisible) {
          deleteItem.setVisible(shouldBeVisible);
          call = true;
        }
      }
    } else {
      // hide menu items
      if ((downloadItem != null) && downloadItem.isVisible()) {
        downloadItem.setVisible(false);
        call = true;
      }
      if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        call = true;
      }
      if ((deleteItem != null) && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        call = true;
      }
    }
    if (call) {
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Same handling as handlePlaybackState but reads the state from the bound service, so it can be
   * used after showTrack without waiting for a broadcast.
   */
  private void updatePlaybackStatus() {
    if (audioService != null) {
      updatePlayPauseButtons(audioService.isPlaying());
      PlaybackState playerState = audioService.getState();
      if (playerState == PlaybackState.Playing) {
        setupSeekBar();
        stopBlinking();
        String uri = getCurrentUri();
        CacheStatus status = CacheStatus.PLAYING;
        status = resolveCacheStatus(uri, status);
        showCacheStatus(status);
      } else if (playerState == PlaybackState.Paused) {
        startBlinking();
        showCacheStatus(CacheStatus.PAUSED);
      } else if (playerState == PlaybackState.Stopped) {
        resetSeekBar();
        stopBlinking();
        String uri = getCurrentUri();
        CacheStatus status = CacheStatus.STOPPED;
        status = resolveCacheStatus(uri, status);
        showCacheStatus(status);
      } else if (playerState == PlaybackState.Preparing) {
        stopBlinking();
        if (playlist != null) {
          AudioItem track = playlist.getItem(trackIndex);
          if (track != null) {
            if (track.isRemote() &&
                ((audioCacheService == null) || !audioCacheService.isCached(track.uri))) {
              setStatusText(getString(R.string.buffering));
            }
          }
        }
      }
    }
  }

  /**
   * Sets the bar back to 0 and the time text to "0:00", whether or not playback has stopped.
   */
  private void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * The seek bar is looked up again each time because onStop clears it. Without a bound service
   * nothing is set up, including the change listener.
   */
  private void setupSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if ((seekBar != null) && (audioService != null)) {
      boolean isCurrentPlayerQueue = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
      boolean isCurrentTrack = isCurrentPlayerQueue && (audioService.currentIndex == trackIndex);
      // Live values are used only when the service has prepared this very track; otherwise the
      // saved position from the cache is shown.
      if (audioService.isPrepared() && isCurrentTrack) {
        seekBar.setMax(audioService.getDuration());
        int seconds = audioService.getPosition();
        if (seconds > 0) {
          seekBar.setProgress(seconds);
          setCurrentTime(FormatUtils.formatMilliseconds(seconds));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }

        int duration =
            audioService.getDuration();
        if (duration > 0) {
          setTotalTime(FormatUtils.formatMilliseconds(duration));
        } else {
          setTotalTime("0:00");
        }

        // Starts the once-a-second progress updates; they continue only while the service keeps
        // playing.
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000);
        }
      } else {
        // set the seek bar position anyway
        AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
        // Without a cache service or track the bar is set to 0 but the time text is left
        // unchanged.
        if ((audioCacheService != null) && (track != null)) {
          int cachedSeekPosition = audioCacheService.getPosition(track.uri);
          if (cachedSeekPosition > 0) {
            seekBar.setProgress(cachedSeekPosition);
            setCurrentTime(FormatUtils.formatMilliseconds(cachedSeekPosition));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        } else {
          seekBar.setProgress(0);
        }
      }
      // Only changes made by the user count. The service seeks only when it is on this track, but
      // the time text and cached position are updated in either case, so dragging the bar before
      // pressing play sets the start position.
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          if (fromUser && (audioService != null)) {
            boolean isCurrentPlayerQueue = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isCurrentTrack = isCurrentPlayerQueue && (audioService.currentIndex == trackIndex);
            if (isCurrentTrack) {
              audioService.seekTo(progress);
            }
            setCurrentTime(FormatUtils.formatMilliseconds(progress));
            if (audioCacheService != null) {
              audioCacheService.setPosition(getCurrentUri(), progress);
            }
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
      });
      // The pause button is shown only when the service plays this exact track.
      updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
    }
  }

  /**
   * The timer keeps running until stopBlinking or onDestroy stops it.
   */
  private void startBlinking() {
    if (blinkTimer != null) {
      blinkTimer.start();
    }
  }

  /**
   * Both steps are skipped until setCurrentTime has cached currentTimeView; restoring visibility
   * matters because the last tick may have left the view invisible.
   */
  private void stopBlinking() {
    if ((blinkTimer != null) && (currentTimeView != null)) {
      blinkTimer.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Re-posts itself every 1000 ms while the service plays; once it pauses or stops no further
   * update is posted, so setupSeekBar must start it again on resume.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if ((seekBar != null) &&
          (audioService != null) &&
          (audioService.isPlaying() || audioService.isPaused())) {
        // only update the position when the service is on this track
        boolean isCurrentPlayerQueue = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isCurrentTrack = isCurrentPlayerQueue && (audioService.currentIndex == trackIndex);
        if (isCurrentTrack) {
          int seconds = audioService.getPosition();
          if (seconds > 0) {
            seekBar.setProgress(seconds);
            setCurrentTime(FormatUtils.formatMilliseconds(seconds));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }

        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000);
        }
      }
    }
  };
  /**
   * Handles the player service binding: on connection it syncs playlists between the activity and
   * the service, then refreshes the seek bar, menu and blinking.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      // The binder only holds a weak reference; if the service is already gone, audioBound stays
      // false and the rest is skipped.
      audioService = (AudioService) ((WeakBinder) binder).reference.get();
      if (audioService == null) {
        return;
      }
      audioBound = true;

      setupSeekBar();

      // With its own playlist, the activity hands it to an empty service, adopts the service's
      // instance when both are the same playlist, and replaces a different playlist only while the
      // service is not preparing, playing or paused.
      if (playlist != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if ((servicePlaylist == null) || servicePlaylist.size() == 0) {
          // the service does not have a playlist yet, so assign one
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
        } else {
          if (playlist.isSamePlaylist(servicePlaylist)) {
            playlist = servicePlaylist;
          } else {
            // only set if nothing is playing
            if ((servicePlaylist.state != PlaybackState.Preparing) &&
                (servicePlaylist.state != PlaybackState.Playing) &&
                (servicePlaylist.state != PlaybackState.Paused)) {
              audioService.setPlaylist(playlist);
              audioService.playerType = 2;
            }
          }
        }

        supportInvalidateOptionsMenu();

        // Compares the activity playlist's current index, which may just have been replaced by the
        // service's instance, with the shown track before blinking.
        if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex) &&
            (audioService.state == PlaybackState.Paused)) {
          AudioItem track = playlist.getCurrentItem();
          boolean correctTrack = (track != null) && track.isSameAs(audioService.getCurrentItem());
          // blink the time while this track is paused
          if (correctTrack) {
            startBlinking();
          }
        }
      } else {
        // With no playlist of its own, the activity adopts the service's playlist only in play
        // mode 2. The playlist must also be owned by this activity, matched by class name or by
        // activityName contained in the class name.
        Playlist servicePlaylist = audioService.getPlaylist();
        // Player type 2 and ownership must both match; for example a playlist whose
        // activityClassName equals this class name is adopted and its current item is shown.
        if ((servicePlaylist != null) && (servicePlaylist.size() > 0) &&
            (audioService.getPlayerType() == 2)) {
          String activityClassName = Podcast_1604926324_18f1a4fc06_Episode.this.getClass().getName();
          if (activityClassName.equals(servicePlaylist.activityClassName) ||
              activityClassName.contains(servicePlaylist.activityName)) {
            // the service is playing a playlist of this activity
            playlist = servicePlaylist;
            showTrack(playlist.getCurrentIndex());
          }
        }
      }
    }

    // Called when the service process dies; the binding remains requested, so bindRequested is
    // left set.
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      audioBound = false;
      audioService = null;
    }
  };

  /**
   * Handles the cache service binding and refreshes everything that depends on cached status and
   * positions.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
      cacheBound = true;
      if (audioCacheService != null) {
        // The other cache file is merged in and deleted before this activity's file is selected,
        // so statuses from both end up in the current file.
        audioCacheService.mergeAndDelete("audio_cache.dat");
        audioCacheService.setCurrentFile("Podcast_1604926324_18f1a4fc06_cache.dat");
        if (playlist != null) {

          AudioItem track = playlist.getItem(trackIndex);
          if (track != null) {
            refreshCacheStatus(track.uri);
            boolean currentPlaylist = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean currentTrack = (audioService != null) &&
                currentPlaylist &&
                (audioService.currentIndex == trackIndex);
            // When the service is on this track the seek bar already shows live progress, so the
            // saved position is restored only for other tracks.
            if (!currentTrack) {
              updateCachedProgress(track.uri);
            }
          }
          updateDownloadMenu();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      cacheBound = false;
      audioCacheService = null;
    }
  };

  @Override
  protected final String getActivityType() {
    return "Podcast Episode";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_episode_main);
  }

  /**
   * Keeps references to the goto, download, cancel and delete items for later visibility updates;
   * the share item is kept visible in the action bar when sharing is enabled and removed
   * otherwise.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    gotoItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    if (shareEnabled) {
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

    return super.createOptionsMenu(inflater, menu);
  }

  /**
   * Options actions act on the shown episode through getCurrentUri; download and delete fall back
   * to intents for the cache service when it is unbound.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent streamIntent;
    switch (item.getItemId()) {
      case R.id.preferences:
        streamIntent = new Intent(this, PodcastPreferences.class);
        startActivity(streamIntent);
        break;
      // The service seeks to 0 and the cached position of the playlist's current item is reset;
      // the visible seek bar is reset only when the shown episode is the one playing.
      case R.id.rewind:
        if (isPlaylistLoaded()) {
          audioService.seekTo(0);
          if ((audioCacheService != null) && (playlist != null)) {
            AudioItem track = playlist.getCurrentItem();
            if (track != null) {
              audioCacheService.setPosition(track.uri, 0);
            }
          }
          if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;
      case R.id.stop:
        if (isPlaylistLoaded()) {
          streamIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
              getApplicationContext(), AudioService.class);
          startService(streamIntent);
        }
        break;
      case R.id.goto_current_track:
        if (playlist != null) {
          int gotoTrack = playlist.getCurrentIndex();
          if (gotoTrack != -1) {
            // change to the current track
            showTrack(gotoTrack);
          } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      // Without a bound service the DOWNLOAD intent starts it, with AUTOPLAY false so the episode
      // is only saved.
      case R.id.download:
        if (audioCacheService != null) {
          audioCacheService.download(getCurrentUri(), false);
        } else {
          streamIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
              getApplicationContext(), AudioCacheService.class);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(streamIntent);
        }
        break;
      case R.id.cancel_download:
        if (audioCacheService != null) {
          audioCacheService.cancelDownload(getCurrentUri());
        }
        break;
      case R.id.delete:
        if (audioCacheService != null) {
          audioCacheService.delete(getCurrentUri());
        } else {
          streamIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
              getApplicationContext(), AudioCacheService.class);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          startService(streamIntent);
        }
        break;
      // Builds "title (authors, categories, date) uri" from the non-empty parts: title "Intro",
      // author "Ann" and category "News" with a parsable date give "Intro (Ann, News, <date>)
      // <uri>". Without a playlist the activity title is shared instead.
      case R.id.share:
        String shareTitle = getTitle().toString();
        if (playlist != null) {
          String shareText = "";
          AudioItem track = playlist.getItem(trackIndex);
          if (track != null) {
            String title = track.title;
            String builtTitle = title;
            String authors = track.artist;
            String categories = track.album;
            String date = track.date;
            boolean showAuthors = (authors != null) && (authors.length() > 0);
            boolean showCategories = (categories != null) && (categories.length() > 0);
            boolean showDate = (date != null) && (date.length() > 0);
            if (showAuthors || showCategories || showDate) {
              builtTitle += " (";
              if (showAuthors) {
                builtTitle += authors;
                if (showCategories) {
                  builtTitle += ", " + categories;
                }
                if (showDate) {
                  Date d = DateParser.parse(date);
                  if (d != null) {
                    builtTitle += ", " + DateUtils.formatDateTime(this, d.getTime(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                  }
                }
              } else if (showCategories) {
                builtTitle += categories;
                if (showDate) {
                  Date d = DateParser.parse(date);
                  if (d != null) {
                    builtTitle += ", " + DateUtils.formatDateTime(this, d.getTime(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                  }
                }
              } else if (showDate) {
                Date d = DateParser.parse(date);
                if (d != null) {
                  builtTitle += DateUtils.formatDateTime(this, d.getTime(),
                      DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                }
              }
              builtTitle += ")";
            }
            shareText = builtTitle + " ";
            shareText += track.uri;
          }
          shareTitle = shareText;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
            getString(R.string.listening_to, shareTitle));
        startActivity(shareIntent);

        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Recomputes visibility each time the menu is shown; goto needs this playlist in the service
   * with a current index other than -1 and other than the shown track, and the cache items also
   * require downloadEnabled.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (gotoItem != null) {
      if ((playlist != null) && (audioService != null)) {
        boolean loadedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        int gotoTrack = playlist.getCurrentIndex();
        boolean shouldShow = loadedPlaylist && (gotoTrack != -1) && (gotoTrack != trackIndex);
        gotoItem.setVisible(shouldShow);
      } else {
        gotoItem.setVisible(false);
      }
    }

    if (downloadEnabled && (audioCacheService != null) && (playlist != null)) {
      String currentUri = getCurrentUri();
      AudioItem track = playlist.getItem(trackIndex);
      boolean notCached = (track != null) && track.isRemote() && !audioCacheService.isCached(currentUri);
      if (downloadItem != null) {
        downloadItem.setVisible(notCached && isDownloadable(currentUri));
      }
      if (cancelDownloadItem != null) {
        // Here cancel is offered for queued as well as active downloads.
        cancelDownloadItem.setVisible(notCached && isQueued(currentUri));
      }
      if (deleteItem != null) {
        boolean shouldShow = (track != null) && track.isRemote() && audioCacheService.isCached(getCurrentUri());
        deleteItem.setVisible(shouldShow);
      }
    } else {
      // hide the menu items
      if (downloadItem != null) {
        downloadItem.setVisible(false);
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible(false);
      }
      if (deleteItem != null) {
        deleteItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Saves the shown index under "Track" so onCreate can restore it.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("Track", trackIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Inflates the episode controls, wires the play and pause buttons and their context menus, and
   * resolves the activity index and shown track. Binding and receivers are left to onStart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Podcast_1604926324_18f1a4fc06_activity_title);

    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.episode_controls);
      // View.NO_ID, so the inflated view keeps the id from its own layout.
      stub.setInflatedId(-1);
      View v = stub.inflate();
      if (v == null) {
        stub.setVisibility(View.GONE);
      }
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
      registerForContextMenu(playButton);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }
    if (buttonsView == null) {
      buttonsView = findViewById(R.id.buttons);
    }
    if (buttonsView != null) {
      registerForContextMenu(buttonsView);
    }

    if (activityIndex == -1) {
      activityIndex = ActivityUtils.indexOfActivityClass(this,
          "com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06");
    }

    // The restored index is shown only if a playlist is already present; otherwise onStart shows
    // it once the playlist is fetched.
    if (savedInstanceState != null) {
      trackIndex = savedInstanceState.getInt("Track");
      if ((playlist != null) && (trackIndex != -1)) {
        showTrack(trackIndex);
      }
    }

    if ((playlist != null) && (trackIndex == -1)) {
      Intent intent = getIntent();
      if (intent != null) {
        int track = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast_1604926324_18f1a4fc06_PlaylistManager.getCurrentPlaylist();
        showTrack(track);
      }
    }

    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    // Makes the hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    applyThemeColor(-1);
  }

  @Override
  protected final boolean isHomeActivity() {
    return true;
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * An accentColor of -1 leaves the header backgrounds alone; the text colour always goes to
   * applyThemeColor, where -1 means the theme's colour.
   */
  @Override
  protected final void applyColors(int accentColor, int textColor) {
    // setup header colour
    if (accentColor != -1) {
      this.accentColor = accentColor;
      LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(this.accentColor);
      }
      LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
      if (episodeHeader != null) {
        episodeHeader.setBackgroundColor(this.accentColor);
      }
    }
    applyThemeColor(textColor);
  }

  @Override
  protected final boolean isAdEnabled() {
    return adHelper.isEnabled(this, "none");
  }

  @Override
  public final void loadAds() {
    super.loadAds();
    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Stops the blink timer so it does not keep ticking after the activity is gone.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (blinkTimer != null) {
      blinkTimer.stop();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * A newer playlist from the manager replaces the current one, but a null result keeps the old
   * one; the track switches only when the intent carries a TRACK_INDEX.
   */
  @Override
  public void onNewIntent(Intent intent) {
    if (intent != null) {
      // save the new intent
      setIntent(intent);

      Playlist playlist = Podcast_1604926324_18f1a4fc06_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.playlist = playlist;
      }
      int track = intent.getIntExtra("TRACK_INDEX", -1);
      if (track != -1) {
        showTrack(track);
      }
    }
  }

  /**
   * Picks the playlist from the manager if none is held, shows the saved track or else the
   * intent's one, then binds the services, registers the receivers and sets up the seek bar.
   */
  @Override
  public void onStart() {
    super.onStart();

    if (playlist == null) {
      playlist = Podcast_1604926324_18f1a4fc06_PlaylistManager.getCurrentPlaylist();
    }
    if (playlist != null) {
      int track;
      if (trackIndex != -1) {
        track = trackIndex;
        showTrack(track);
      } else {
        Intent intent = getIntent();
        if (intent != null) {
          track = intent.getIntExtra("TRACK_INDEX", -1);
          if (track != -1) {
            showTrack(track);
          }
        }
      }
    }

    // Read on every start so a preference change takes effect when the user returns.
    playerType = PodcastPreferences.getPlayerType(this);

    // The player service is only bound here, which creates it with BIND_AUTO_CREATE; it is
    // explicitly started only when playback begins in startAndBind.
    if (!audioBound && !bindRequested) {
      // bind to the player service
      bindRequested = true;
      Intent streamIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
          getApplicationContext(), AudioService.class);
      streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      bindService(streamIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is started before binding so it outlives this binding; BIND_IMPORTANT
    // raises its priority while bound.
    if (!cacheBound && !cacheBindRequested) {
      // start the service and bind it
      cacheBindRequested = true;
      Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
          getApplicationContext(), AudioCacheService.class);
      startService(cacheIntent);
      bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    } else if (cacheBound) {
      // When still bound from earlier, the cache files are switched again without waiting for a
      // new connection.
      if (audioCacheService != null) {
        audioCacheService.mergeAndDelete("audio_cache.dat");
        audioCacheService.setCurrentFile("Podcast_1604926324_18f1a4fc06_cache.dat");
      }
    }

    // Each receiver is created and registered only if it is currently null, that is after
    // construction or after onStop.
    if (audioReceiver == null) {
      // register the broadcast receivers
      IntentFilter stateFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
      stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
      stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null) {
        localBroadcastManager.registerReceiver(audioReceiver, stateFilter);
      }
    }

    if (downloadReceiver == null) {
      IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
      downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
      downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
      downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
      downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
      downloadReceiver = new FileDownloaderReceiver();
      if (downloadReceiver != null) {
        localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
      }
    }

    if (cacheReceiver == null) {
      IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
      cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new AudioCacheServiceReceiver();
      if (cacheReceiver != null) {
        localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
      }
    }

    // Runs last so it sees the playlist and track chosen above; with the service not yet bound it
    // does nothing until onServiceConnected calls it.
    setupSeekBar();
  }

  /**
   * Undoes onStart in reverse: releases the cache service, unbinds both services, unregisters the
   * receivers and drops view references that onStart reloads.
   */
  @Override
  public void onStop() {
    super.onStop();

    // Runs before unbinding while the reference to the cache service is still set.
    AudioCacheService.release(this, audioCacheService);

    // bindRequested also counts because a bind may have been issued whose connection has not yet
    // arrived.
    if (audioBound || bindRequested) {
      unbindService(audioConnection);
      audioBound = false;
      bindRequested = false;
      audioService = null;
    }
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindRequested = false;
      audioCacheService = null;
    }

    if (audioReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }

    if (downloadReceiver != null) {
      localBroadcastManager.unregisterReceiver(downloadReceiver);
      downloadReceiver = null;
    }

    if (cacheReceiver != null) {
      localBroadcastManager.unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    // prevent context leaks
    statusText = null;
    seekBar = null;
  }

  /**
   * Entries depend on the shown episode's cache and playback state; without a bound cache service
   * and a playlist only the header title is set.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu == null)
      return;
    menu.setHeaderTitle(R.string.audio_context_menu_title);

    if ((audioCacheService != null) && (playlist != null)) {
      AudioItem track = playlist.getItem(trackIndex);
      if ((track != null) && track.isRemote() && !audioCacheService.isCached(getCurrentUri())) {
        // Download entries need the download switch and a status that allows a new download;
        // cancel appears for queued or active downloads.
        if (downloadEnabled && isDownloadable(getCurrentUri())) {
          // add menu item to download the track
          addMenuItem(menu, ID_CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
          addMenuItem(menu, ID_CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
        }
        if (isQueued(getCurrentUri())) {
          // add menu item to cancel download
          addMenuItem(menu, ID_CONTEXT_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
        }

        // Streaming is offered only when the episode is not already streaming, downloading,
        // downloaded, playing or paused.
        String currentUri = getCurrentUri();
        boolean canStream = false;
        if (audioCacheService != null) {
          CacheStatus status = audioCacheService.getStatus(currentUri);
          canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) &&
              (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) &&
              (status != CacheStatus.PAUSED);
        }
        if (canStream) {
          // add menu item to stream
          addMenuItem(menu, ID_CONTEXT_STREAM, R.string.audio_context_menu_stream);
        }
        // isPlayingCurrentTrack is true only with a bound service, which is what makes the
        // following audioService calls possible.
        if (isPlayingCurrentTrack() && audioService.isPlaying()) {
          addMenuItem(menu, ID_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
        }
        if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
          addMenuItem(menu, ID_CONTEXT_STOP, R.string.audio_context_menu_stop);
        }
      } else if (audioService == null) {
        // if service has not started then add the play option
        if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
          // With no service isPlayingCurrentTrack is false, so the condition short-circuits and
          // play is always added.
          addMenuItem(menu, ID_CONTEXT_PLAY, R.string.audio_context_menu_play);
        }
      } else {
        if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
          addMenuItem(menu, ID_CONTEXT_PLAY, R.string.audio_context_menu_play);
        }
        if (isPlayingCurrentTrack() && audioService.isPlaying()) {
          addMenuItem(menu, ID_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
        }
        if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
          addMenuItem(menu, ID_CONTEXT_STOP, R.string.audio_context_menu_stop);
        }
      }
      // Rewind appears only when the seek bar already exists and is past 0.
      if ((seekBar != null) && (seekBar.getProgress() > 0)) {
        addMenuItem(menu, ID_CONTEXT_REWIND, R.string.audio_context_menu_rewind);
      }
      if (audioCacheService.isCached(getCurrentUri())) {
        addMenuItem(menu, ID_CONTEXT_DELETE, R.string.audio_context_menu_delete);
      }
    }
  }

  /**
   * Context actions mirror the options menu but add play, pause, stream and download-and-play;
   * each acts on the shown episode.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    Intent streamIntent;
    switch (item.getItemId()) {
      case ID_CONTEXT_PLAY:
        playEpisode(playerType);
        getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
        break;
      case ID_CONTEXT_PAUSE:
        if (isPlayingCurrentTrack()) {
          pauseCurrentTrack();
        }
        break;
      case ID_CONTEXT_STOP:
        if (isPlaylistLoaded()) {
          streamIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
              getApplicationContext(), AudioService.class);
          startService(streamIntent);
        }
        break;
      case ID_CONTEXT_STREAM:
        playEpisode(PlayerType.STREAM);
        getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
        break;
      case ID_CONTEXT_DOWNLOAD_AND_PLAY:
        if (playlist == null) {
          break;
        }
        AudioItem currentTrack = playlist.getItem(trackIndex);
        if (currentTrack == null) {
          break;
        }
        // A fresh request code keeps this PendingIntent distinct from earlier ones, so an older
        // auto-play intent for another episode is not reused.
        int requestCode = RequestCodes.next();
        PendingIntent autoPlay = Podcast_1604926324_18f1a4fc06.createPlayPendingIntent(this,
            playlist, trackIndex, currentTrack.title, requestCode);
        if (audioCacheService != null) {
          audioCacheService.download(getCurrentUri(), false, true, autoPlay);
        } else {
          streamIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
              getApplicationContext(), AudioCacheService.class);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlay);
          startService(streamIntent);
        }
        getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
        break;
      case ID_CONTEXT_DOWNLOAD:
        if (audioCacheService != null) {
          audioCacheService.download(getCurrentUri(), false);
        } else {
          streamIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
              getApplicationContext(), AudioCacheService.class);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(streamIntent);
        }
        break;
      case ID_CONTEXT_CANCEL_DOWNLOAD:
        if (audioCacheService != null) {
          audioCacheService.cancelDownload(getCurrentUri());
        }
        break;
      // Same as the options rewind: the service and the cached position of the playlist's current
      // item go to 0, and the bar resets only for the playing episode.
      case ID_CONTEXT_REWIND:
        if (isPlaylistLoaded()) {
          audioService.seekTo(0);
          if ((audioCacheService != null) && (playlist != null)) {
            AudioItem track = playlist.getCurrentItem();
            if (track != null) {
              audioCacheService.setPosition(track.uri, 0);
            }
          }
          if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;
      case ID_CONTEXT_DELETE:
        if (audioCacheService != null) {
          audioCacheService.delete(getCurrentUri());
        } else {
          streamIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
              getApplicationContext(), AudioCacheService.class);
          streamIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          startService(streamIntent);
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * The activity is finished before the default back handling runs.
   */
  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  /**
   * Ids of the context menu actions; addMenuItem uses them to avoid duplicates and
   * onContextItemSelected switches on them.
   */
  private static final int ID_CONTEXT_DOWNLOAD_AND_PLAY = 11;
  private static final int ID_CONTEXT_DOWNLOAD = 12;
  private static final int ID_CONTEXT_CANCEL_DOWNLOAD = 13;
  private static final int ID_CONTEXT_STREAM = 14;
  private static final int ID_CONTEXT_PLAY = 15;
  private static final int ID_CONTEXT_PAUSE = 16;
  private static final int ID_CONTEXT_STOP = 17;
  private static final int ID_CONTEXT_REWIND = 18;
  private static final int ID_CONTEXT_DELETE = 19;
}
