/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, rewind,
 * stream, download, delete or share its audio. onStart fetches the playlist, loads the track into
 * the views, binds to the audio playback service and the audio cache service, and registers three
 * local broadcast receivers; onStop undoes each of these. The service connections and receivers
 * all feed into the same helpers (updateSeekBar, updatePlaybackState, setStatusText,
 * updateMenuItems), which redraw the controls, the status line and menu visibility. The fields
 * playlist and trackIndex pick the episode shown. Most playback actions only reach the service
 * when it holds the same playlist and its current index equals trackIndex.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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

import java.util.Date;

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

/**
 * Overrides the base activity's hooks for layout, colors, title, ads and menu creation, and adds
 * the playback and cache wiring for a single episode.
 */
public class Podcast_1604924016_d8a9c6c2c9_Episode extends MivorioActivity {

  /**
   * Static, so every instance shares it; it gates the download entries in both the context menu
   * and onPrepareOptionsMenu.
   */
  private static boolean downloadEnabled = true;

  /**
   * Shared ad checker, asked by isAdEnabled with the key "none".
   */
  private static AdHelper checker = new AdHelper();

  /**
   * Set only once onServiceConnected gets a live service; onStop unbinds when this flag or the
   * binding flag is set.
   */
  private boolean audioServiceBound;
  /**
   * Set just before bindService so that onStart does not bind a second time while a connection is
   * still pending.
   */
  private boolean audioServiceBinding;
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private FileDownloaderReceiver fileDownloaderReceiver;
  /**
   * Only this flag, not the binding flag, makes onStop unbind the cache connection.
   */
  private boolean audioCacheBound;
  /**
   * Blocks a second cache bind in onStart until the connection arrives or onStop clears it.
   */
  private boolean audioCacheBinding;
  private AudioCacheService audioCacheService;
  private AudioCacheServiceReceiver audioCacheReceiver;
  /**
   * Flipped on each blink tick, so the current time text is alternately shown and hidden.
   */
  private boolean blinkVisible;
  /**
   * Changed only when applyColors gets a value other than -1.
   */
  private int headerColor;
  private LocalBroadcastManager broadcastManager;
  /**
   * May be replaced by the service's own Playlist object when both describe the same playlist, so
   * index changes made by the service show up here.
   */
  private Playlist playlist;
  /**
   * The menu item fields are filled in onCreateOptionsMenu and stay null until the menu exists, so
   * every helper checks them for null.
   */
  private MenuItem gotoTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  /**
   * The view fields are looked up lazily on first use; onStop clears statusText and seekBar so
   * they are found again after a restart.
   */
  private ProgressBar downloadProgress;
  private SeekBar seekBar;
  private TextView currentTimeText;
  private TextView totalTimeText;
  private TextView statusText;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;

  /**
   * -1 means not yet resolved; onCreate sets it from the index of the podcast list activity class.
   */
  int notificationId = -1;
  /**
   * -1 means no track has been loaded. The value is saved under "Track" and read back in onCreate.
   */
  private int trackIndex = -1;
  private boolean shareEnabled = true;
  /**
   * Reloaded from preferences on each onStart and passed to startPlayback by the play button and
   * the plain "play" context entry.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Runs the delayed status restore after a cached file is deleted.
   */
  private final Handler handler = new Handler();
  /**
   * Default text color, kept until applyTheme derives one from the theme or receives one from
   * applyColors.
   */
  private int textColor = 0xdfffffff;
  /**
   * The same two listener instances are swapped onto the buttons container by updateControls.
   */
  private PlayClickListener playListener = new PlayClickListener();
  private PauseClickListener pauseListener = new PauseClickListener();

  /**
   * Returns the cache's status for the uri, or the fallback when the cache service is unbound or
   * reports NONE. Example: cache bound and reporting DOWNLOADING while audio plays gives
   * DOWNLOADING; cache unbound gives the fallback, e.g. PLAYING.
   */
  private CacheStatus resolveCacheStatus(String uri, CacheStatus fallback) {
    CacheStatus status =
        audioCacheService != null ? audioCacheService.getStatus(uri)
            : CacheStatus.NONE;
    return status == CacheStatus.NONE ? fallback : status;
  }
  
  /**
   * Set on the pause button and, while playing, on the buttons container.
   */
  private final class PauseClickListener implements View.OnClickListener {
  
    @SuppressWarnings("synthetic-access")
    public void onClick(View v) {
      pausePlayback();
    }
  }
  
  /**
   * Starts playback with the player type from the current preferences.
   */
  private final class PlayClickListener implements View.OnClickListener {
  
    public void onClick(View v) {
      startPlayback(playerType);
      
      String type = getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
    }
  }
  
  /**
   * Reconciles this screen's playlist with whatever the playback service already holds once the
   * bind completes.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
  
    // The binder carries only a weak reference, so the service may already be gone; in that case
    // nothing is marked bound.
    public void onServiceConnected(ComponentName name, IBinder service) {
      WeakBinder binder = (WeakBinder)service;
      audioService = (AudioService)binder.reference.get();
      if (audioService == null)
        return;
      
      audioServiceBound = true;
      // Runs before the playlist reconciliation below, so it uses the playlist the activity held
      // before the service connected.
      updateSeekBar();
      if (playlist != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
          // For the same playlist the activity adopts the service's object, so both share the
          // current index and state.
          if (playlist.isSamePlaylist(servicePlaylist))
            playlist = servicePlaylist;
          else
            if ((servicePlaylist.state != PlaybackState.Preparing) && (servicePlaylist.state != PlaybackState.Playing) && (servicePlaylist.state != PlaybackState.Paused)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
        } else {
          // A service with no playlist, or an empty one, simply takes this one.
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
        }
        // Forces onPrepareOptionsMenu to run again, because the goto-track item depends on the
        // service playlist.
        supportInvalidateOptionsMenu();
        
        if (audioService != null) {
          // Resumes the paused blink when the service is paused on the same item that this screen
          // shows.
          if ((playlist.getCurrentIndex() == trackIndex) && (audioService.state == PlaybackState.Paused)) {
            AudioItem ai = playlist.getCurrentItem();
            if ((ai != null) && ai.isSameAs(audioService.getCurrentItem()))
              startBlinking();
          }
        }
      } else {
        // Without a playlist of its own, the activity adopts the service's playlist only if it
        // uses player type 2 and records this activity class, either by exact class name or by a
        // name contained in it.
        Playlist servicePlaylist = audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (audioService.getPlayerType() == 2)) {
          String className = getClass().getName();
          if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.activityName)) {
            playlist = servicePlaylist;
            
            // Shows whatever track the service is currently on.
            loadTrack(playlist.getCurrentIndex());
          }
        }
      }
    }
  
    // Only the bound flag and the reference are cleared; the binding flag stays as it was.
    public void onServiceDisconnected(ComponentName name) {
      audioServiceBound = false;
      audioService = null;
    }
  };
  
  /**
   * Once the cache service is connected, points it at this screen's cache file and refreshes
   * status, saved position and menu items.
   */
  private ServiceConnection audioCacheConnection = new ServiceConnection() {
  
    public void onServiceConnected(ComponentName name, IBinder service) {
      WeakBinder binder = (WeakBinder)service;
      audioCacheService = (AudioCacheService)binder.reference.get();
      audioCacheBound = true;
      if (audioCacheService != null) {
        // The same two calls are made in onStart when the cache service is already bound, so the
        // screen's file is reselected on each start.
        audioCacheService.mergeAndDelete("audio_cache.dat");
        audioCacheService.setCurrentFile("Podcast_1604924016_d8a9c6c2c9_cache.dat");
        if (playlist != null) {
          AudioItem item = playlist.getItem(trackIndex);
          if (item != null) {
            setStatusFromCache(item.uri);
            
            // When the service is on this track, updateSeekBar and progressUpdater drive the seek
            // bar, so the saved cache position is applied only otherwise.
            boolean matchingItem =
                (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
            if (!matchingItem) updateProgress(item.uri);
          }
          
          // Menu visibility depends on cache status, which is known only from this point on.
          updateMenuItems();
        }
      }
    }
  
    public void onServiceDisconnected(ComponentName name) {
      audioCacheBound = false;
      audioCacheService = null;
    }
  };
  
  // Toggles the current time text on and off while playback is paused.
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
  
    // Does nothing until currentTimeText has been looked up by setCurrentTime or stopBlinking.
    public void run() {
      if (currentTimeText != null) {
        currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
        
        blinkVisible = !blinkVisible;
      }
    }
  });
  
  /**
   * startService keeps the service alive beyond the binding; when it is already bound,
   * onServiceConnected will not fire again, so the seek bar is refreshed here instead.
   */
  private void startAudioService(Intent service) {
    startService(service);
    
    if (!audioServiceBound) {
      audioServiceBinding = true;
      bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
    } else
      updateSeekBar();
  }
  
  /**
   * Skips ids already present, because several branches of onCreateContextMenu can add the same
   * entry.
   */
  private static void addMenuItem(ContextMenu menu, int id, int titleId) {
    if (menu.findItem(id) == null) menu.add(0, id, 0, titleId);
  }
  
  /**
   * STOPPED and READY clear the status line; every other status shows its own label.
   */
  private void setStatusText(CacheStatus status) {
    if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
    if (statusText != null) {
      if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
        statusText.setText("");
      } else {
        String text = status.getLabel(this);
        statusText.setText(text);
      }
    }
  }
  
  /**
   * Keeps the seek bar in step with the service, rescheduling itself every 1000 ms only while the
   * service is playing, so a pause or stop ends the loop after one last update.
   */
  private Runnable progressUpdater = new Runnable() {
  
    public void run() {
      if ((seekBar != null) && (audioService != null) && (audioService.isPlaying() || audioService.isPaused())) {
        boolean matchingItem =
            (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
        // The seek bar moves only when the service is on this screen's track, but the loop keeps
        // running while the service plays any track.
        if (matchingItem) {
          int seekPosition = audioService.getPosition();
          // A position of zero or less is shown as 0:00 with the bar at the start.
          if (seekPosition > 0) {
            seekBar.setProgress(seekPosition);
            setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        
        if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
      }
    }
  };
  
  /**
   * Shows free text, unlike setStatusText, which maps a cache status to a label.
   */
  private void setStatusMessage(String text) {
    if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
    if (statusText != null) statusText.setText(text);
  }
  
  /**
   * Chooses how to play the shown item: local files and live streams go straight to the service;
   * other downloadable items play from the cache if cached, otherwise stream when STREAM is
   * requested, and otherwise are downloaded to the cache. It does nothing without a playlist or
   * with an invalid trackIndex.
   */
  private void startPlayback(PlayerType requestedPlayerType) {
    if ((playlist == null) || !playlist.isValidIndex(trackIndex)) return;
    
    // The service receives this playlist and auto play before the PLAY intent, so the TRACK_INDEX
    // extra refers to this playlist.
    if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 2;
      audioService.setAutoPlay(true);
    }
    
    AudioItem item = playlist.getItem(trackIndex);
    if (item == null) return;
    
    if (item.isLocalFile() || item.isLiveStream()) {
      Intent svc =
          new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(),
              AudioService.class);
      // Each PLAY intent carries the track index, player type 2 and the start position in
      // milliseconds taken from the seek bar.
      svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      int seekPosition = getSeekPosition();
      svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
      // Saves the start position so that reopening the episode restores it.
      if (audioCacheService != null)
        audioCacheService.setPosition(item.uri, seekPosition);
      setStatusText(CacheStatus.PLAYING);
      startAudioService(svc);
      return;
    }
    
    // Any item that reaches this point and is a live stream, or not downloadable, gets no playback
    // action.
    if (!item.isLiveStream() && item.isDownloadable()) {
      if (audioCacheService != null) {
        // A cached file is played directly; the status reads STREAMING only when the service is
        // already streaming this same file, otherwise PLAYING.
        if (audioCacheService.isCached(item.uri)) {
          Intent svc =
              new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(),
                  AudioService.class);
          svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
          svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
          int seekPosition = getSeekPosition();
          svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
          audioCacheService.setPosition(item.uri, seekPosition);
          CacheStatus status;
          if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming())
            status = CacheStatus.STREAMING;
          else
            status = CacheStatus.PLAYING;
          setStatusText(status);
          startAudioService(svc);
          return;
        }
      } else {
        // Without the cache service nothing is played or downloaded, and the user gets a toast.
        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
        
        return;
      }
      
      // Streaming shows PLAYING when the service is already playing a local copy of this file,
      // otherwise STREAMING.
      if (requestedPlayerType == PlayerType.STREAM) {
        Intent svc =
            new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(),
                AudioService.class);
        svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        int seekPosition = getSeekPosition();
        svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
        // The cache service is not null here, because the unbound case returned above.
        audioCacheService.setPosition(item.uri, seekPosition);
        CacheStatus status;
        if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile())
          status = CacheStatus.PLAYING;
        else
          status = CacheStatus.STREAMING;
        setStatusText(status);
        startAudioService(svc);
        return;
      }
      
      // Any other player type downloads the item instead; isDownloadable is false while the item
      // is queued, downloading, downloaded or playing, so repeated taps do not queue it again.
      if (isDownloadable(item.uri)) {
        String url = item.uri;
        if ((url == null) || (url.length() <= 0)) return;
        
        if (StorageUtils.isStorageAvailable()) {
          audioCacheService.setPosition(item.uri, getSeekPosition());
          // download reports whether the download started; a false result gets a toast.
          boolean started = audioCacheService.download(url, true);
          if (!started) Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
        } else
          Toast.makeText(this, R.string.error_external_storage_not_available,
              Toast.LENGTH_LONG).show();
      }
    }
  }
  
  /**
   * While playing, the pause button shows and a tap on the buttons container pauses; otherwise the
   * play button shows and a tap plays.
   */
  private void updateControls(boolean playing) {
    if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
    if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
    if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
    
    if (buttonsView != null) buttonsView.setOnClickListener(playing ? pauseListener
        : playListener);
    
    if (playButton != null) playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    if (pauseButton != null) pauseButton.setVisibility(playing ? View.VISIBLE
        : View.GONE);
  }
  
  /**
   * False when the cache is unbound or the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING;
   * every other status, such as NONE, CANCELLED or ERROR, allows a new download.
   */
  private boolean isDownloadable(String uri) {
    if (audioCacheService == null) return false;
    
    CacheStatus status = audioCacheService.getStatus(uri);
    return (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING)
        && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
  }
  
  /**
   * Only DOWNLOADING counts; updateMenuItems uses this to show the cancel item.
   */
  private boolean isDownloading(String uri) {
    if (audioCacheService == null) return false;
    
    CacheStatus status = audioCacheService.getStatus(uri);
    return status == CacheStatus.DOWNLOADING;
  }
  
  /**
   * A value of -1 means take the text color from the toolbar_theme attribute; when that attribute
   * is missing (0), the previous textColor stays. The chosen color then tints the play and pause
   * icons with SRC_IN and colors five text views.
   */
  private void applyTheme(int textColor) {
    if (textColor == -1) {
      int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (theme != 0) {
        Context context = ThemeUtils.getThemedContext(this, theme);
        textColor = this.textColor = ThemeUtils.getTextColor(context);
      }
    } else
      this.textColor = textColor;
    
    ImageView iv = (ImageView)findViewById(R.id.play);
    if (iv != null) iv.setColorFilter(this.textColor,
        PorterDuff.Mode.SRC_IN);
    
    iv = (ImageView)findViewById(R.id.pause);
    if (iv != null) iv.setColorFilter(this.textColor,
        PorterDuff.Mode.SRC_IN);
    
    TextView tv = (TextView)findViewById(R.id.time_current);
    if (tv != null) tv.setTextColor(this.textColor);
    tv = (TextView)findViewById(R.id.status_text);
    if (tv != null) tv.setTextColor(this.textColor);
    tv = (TextView)findViewById(R.id.time_total);
    if (tv != null) tv.setTextColor(this.textColor);
    
    tv = (TextView)findViewById(R.id.track_text);
    if (tv != null) tv.setTextColor(this.textColor);
    tv = (TextView)findViewById(R.id.date_text);
    if (tv != null) tv.setTextColor(this.textColor);
  }
  
  /**
   * Counts both QUEUED and DOWNLOADING, so the cancel entries in the context menu and
   * onPrepareOptionsMenu also appear for queued items.
   */
  private boolean isQueued(String uri) {
    if (audioCacheService == null) return false;
    
    CacheStatus status = audioCacheService.getStatus(uri);
    return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
  }
  
  /**
   * Fills every episode view for the item at index and makes it the shown track. An index with no
   * item leaves trackIndex and the views unchanged.
   */
  private void loadTrack(int index) {
    if (playlist == null) return;
    
    AudioItem item = playlist.getItem(index);
    if (item == null) return;
    
    // Set before the helpers below, because getCurrentUri and the status code all read trackIndex.
    trackIndex = index;
    String title = item.title;
    String artist = "";
    String description = item.description;
    String pubDate = "";
    // A date that parses becomes an abbreviated span relative to now with minute resolution; one
    // that does not parse is shown as given.
    if ((item.date != null) && (item.date.length() > 0)) {
      Date date = DateParser.parse(item.date);
      Date today = new Date();
      if (date != null)
        pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
      else
        pubDate = item.date;
    }
    
    TextView tv = (TextView)findViewById(R.id.title_text);
    if (tv != null) tv.setText(title);
    
    tv = (TextView)findViewById(R.id.track_text);
    String count = null;
    // The count is 1-based: index 2 in a 10-item playlist passes 3 and 10 to the x_of_y string.
    if ((trackIndex != -1) && (playlist != null))
      count = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
    if (tv != null) {
      if (count != null) {
        tv.setText(count);
        tv.setVisibility(View.VISIBLE);
      } else
        tv.setVisibility(View.GONE);
    }
    
    tv = (TextView)findViewById(R.id.date_text);
    if ((pubDate != null) && (pubDate.length() > 0)) {
      if (tv != null) {
        tv.setText(pubDate);
        tv.setVisibility(View.VISIBLE);
      }
    } else {
      if (tv != null) tv.setVisibility(View.GONE);
    }
    
    tv = (TextView)findViewById(R.id.description_text);
    if (tv != null) {
      // A null description shows the no_description text.
      if (description == null) description = getString(R.string.no_description);
      tv.setText(description);
    }
    
    TextView tvHeading = (TextView)findViewById(R.id.artist_heading);
    View sepLine = findViewById(R.id.artist_line);
    tv = (TextView)findViewById(R.id.artist_text);
    // artist is the empty string above, so this branch hides the artist heading, separator line
    // and text.
    if (artist.length() > 0) {
      if (tvHeading != null) tvHeading.setVisibility(View.VISIBLE);
      if (sepLine != null) sepLine.setVisibility(View.VISIBLE);
      if (tv != null) {
        tv.setText(artist);
        tv.setVisibility(View.VISIBLE);
      }
    } else {
      if (tvHeading != null) tvHeading.setVisibility(View.GONE);
      if (sepLine != null) sepLine.setVisibility(View.GONE);
      if (tv != null) tv.setVisibility(View.GONE);
    }
    
    setStatusFromCache(item.uri);
    
    // A running download keeps its progress bar; any other status hides it.
    CacheStatus status = getCacheStatus(item.uri);
    if (status != CacheStatus.DOWNLOADING) hideDownloadProgress();
    
    // The item's duration is in seconds while the seek bar works in milliseconds: 90 gives a max
    // of 90000. A duration of zero or less keeps the previous max and total text.
    if (item.duration > 0) {
      setTotalTime(FormatUtils.formatDuration(item.duration));
      if (getSeekBar() != null) seekBar.setMax(item.duration * 1000);
    }
    
    // Restores the position saved in the cache for this item, or resets to 0:00 when there is
    // none.
    updateProgress(item.uri);
    
    updateGotoTrackItem();
    updateMenuItems();
    updatePlaybackState();
    
    getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
    new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, notificationId)).append(")");
  }
  
  /**
   * A null or empty uri never matches the shown item.
   */
  private boolean isCurrentFile(String uri) {
    return (uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri());
  }
  
  /**
   * NONE when the cache service is unbound.
   */
  private CacheStatus getCacheStatus(String uri) {
    if (audioCacheService != null) return audioCacheService.getStatus(uri);
    return CacheStatus.NONE;
  }
  
  private void setStatusFromCache(String uri) {
    if (audioCacheService != null) {
      CacheStatus status = audioCacheService.getStatus(uri);
      setStatusText(status);
    }
  }
  
  /**
   * Does nothing while the cache is unbound; a saved position above zero sets the bar and time,
   * otherwise both reset.
   */
  private void updateProgress(String uri) {
    if (audioCacheService != null) {
      int progress = audioCacheService.getPosition(uri);
      if (progress > 0) {
        if (getSeekBar() != null) {
          seekBar.setProgress(progress);
          setCurrentTime(FormatUtils.formatMilliseconds(progress));
        }
      } else {
        resetSeekBar();
      }
    }
  }
  
  private void setTotalTime(String text) {
    if (totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
    if (totalTimeText != null) totalTimeText.setText(text);
  }
  
  private void setCurrentTime(String text) {
    if (currentTimeText == null)
      currentTimeText = (TextView)findViewById(R.id.time_current);
    if (currentTimeText != null) currentTimeText.setText(text);
  }
  
  /**
   * Finds the seek bar once and keeps it until onStop clears the field.
   */
  private SeekBar getSeekBar() {
    if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
    return seekBar;
  }
  
  /**
   * True when the bound service holds this same playlist, whatever track it is on.
   */
  private boolean isPlaylistActive() {
    return (audioService != null) && (playlist != null)
        && playlist.isSamePlaylist(audioService.getPlaylist());
  }
  
  /**
   * Compares the playlist's own current index with the shown track, without asking the service.
   */
  private boolean isCurrentTrackSelected() {
    return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
  }
  
  /**
   * Checks only that the service holds this playlist and is on the shown track, so it is also true
   * while paused or stopped.
   */
  private boolean isTrackPlaying() {
    return (audioService != null) && (playlist != null)
        && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
  }
  
  /**
   * Marks the item PAUSED in the cache before sending PAUSE through startService; nothing happens
   * when the service is on another track or playlist.
   */
  private void pausePlayback() {
    if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex)) {
      if (audioCacheService != null)
        audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
      
      Intent svc =
          new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(),
              AudioService.class);
      startService(svc);
    }
  }
  
  /**
   * Milliseconds from the seek bar, or 0 when the layout has none.
   */
  private int getSeekPosition() {
    if (getSeekBar() != null) return seekBar.getProgress();
    return 0;
  }
  
  /**
   * Returns the empty string when there is no playlist or no item at trackIndex; the uri-matching
   * code in the receivers relies on that.
   */
  private String getCurrentUri() {
    if (playlist != null) {
      AudioItem item = playlist.getItem(trackIndex);
      if (item != null) return item.uri;
    }
    return "";
  }
  
  private void hideDownloadProgress() {
    if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    if (downloadProgress != null) downloadProgress.setVisibility(View.GONE);
  }
  
  /**
   * Visible when the service holds this playlist and its current index is some other track. The
   * menu is invalidated only when the visibility actually changes.
   */
  private void updateGotoTrackItem() {
    if (gotoTrackItem != null) {
      boolean currentlyVisible = gotoTrackItem.isVisible();
      boolean visible =
          (audioService != null) && (trackIndex != -1) && isPlaylistActive()
              && !isCurrentTrackSelected();
      if (currentlyVisible != visible) {
        gotoTrackItem.setVisible(visible);
        supportInvalidateOptionsMenu();
      }
    }
  }
  
  /**
   * downloadable means the item can be downloaded and is not cached yet; download also needs a
   * status that allows a new download, cancel needs DOWNLOADING, and delete needs a cached item.
   * Without the cache service or a playlist all three are hidden. The menu is invalidated once,
   * and only if something changed.
   */
  private void updateMenuItems() {
    boolean update = false;
    if ((audioCacheService != null) && (playlist != null)) {
      String uri = getCurrentUri();
      AudioItem item = playlist.getItem(trackIndex);
      boolean downloadable =
          (item != null) && item.isDownloadable() && !audioCacheService.isCached(uri);
      
      if (downloadItem != null) {
        boolean currentlyVisible = downloadItem.isVisible();
        boolean visible = downloadable && isDownloadable(uri);
        if (currentlyVisible != visible) {
          downloadItem.setVisible(visible);
          update = true;
        }
      }
      
      if (cancelDownloadItem != null) {
        boolean currentlyVisible = cancelDownloadItem.isVisible();
        boolean visible = downloadable && isDownloading(uri);
        if (currentlyVisible != visible) {
          cancelDownloadItem.setVisible(visible);
          update = true;
        }
      }
      
      if (deleteItem != null) {
        boolean currentlyVisible = deleteItem.isVisible();
        boolean visible = (item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
        if (currentlyVisible != visible) {
          deleteItem.setVisible(visible);
          update = true;
        }
      }
    } else {
      if ((downloadItem != null) && downloadItem.isVisible()) {
        downloadItem.setVisible(false);
        update = true;
      }
      
      if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        update = true;
      }
      
      if ((deleteItem != null) && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        update = true;
      }
    }
    
    if (update) supportInvalidateOptionsMenu();
  }
  
  /**
   * Redraws the controls from the service state; nothing happens while it is unbound.
   */
  private void updatePlaybackState() {
    if (audioService == null) return;
    
    updateControls(audioService.isPlaying());
    
    PlaybackState state = audioService.getState();
    if (state == PlaybackState.Playing) {
      updateSeekBar();
      stopBlinking();
      CacheStatus status;
      // While playing, a cache status such as DOWNLOADING wins over the plain PLAYING label.
      status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
      setStatusText(status);
    } else
      if (state == PlaybackState.Paused) {
      startBlinking();
      setStatusText(CacheStatus.PAUSED);
    } else
        if (state == PlaybackState.Preparing) {
      stopBlinking();
      if (playlist != null) {
        AudioItem item = playlist.getItem(trackIndex);
        // Buffering text is shown only for downloadable items that are not cached yet.
        if ((item != null) && item.isDownloadable()) {
          boolean cached =
              (audioCacheService != null) && audioCacheService.isCached(item.uri);
          if (!cached) setStatusMessage(getString(R.string.buffering));
        }
      }
    } else
          if (state == PlaybackState.Stopped) {
      resetSeekBar();
      stopBlinking();
      CacheStatus status;
      // With no cache status the fallback STOPPED is shown by setStatusText as an empty line.
      status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
      setStatusText(status);
    }
  }
  
  private void resetSeekBar() {
    if (seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
      seekBar.setProgress(0);
    setCurrentTime("0:00");
  }

  /**
   * Unlike getSeekBar, this looks the seek bar up again on each call. It returns early without a
   * layout seek bar or a bound service.
   */
  private void updateSeekBar() {
    if ((seekBar = (SeekBar)findViewById(R.id.seekbar)) == null)
      return;
    if (audioService == null)
      return;
    boolean matchingItem =
        ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex);
    AudioItem item = null;
    // A prepared service on this track sets the max to its duration in milliseconds, the progress
    // to its position and the total time, and starts progressUpdater if playing.
    if (audioService.isPrepared() && matchingItem) {
      seekBar.setMax(audioService.getDuration());
      int seekPosition = audioService.getPosition();
      if (seekPosition > 0) {
        seekBar.setProgress(seekPosition);
        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
      } else {
        seekBar.setProgress(0);
        setCurrentTime("0:00");
      }
      int duration = audioService.getDuration();
      String value = (duration > 0) ? FormatUtils.formatMilliseconds(duration) : "0:00";
      setTotalTime(value);
      if (audioService.isPlaying())
        seekBar.postDelayed(progressUpdater, 1000);
    } else {
      // Otherwise the bar shows the position saved in the cache for the shown item, or 0 when the
      // cache or item is missing.
      if (playlist != null)
        item = playlist.getItem(trackIndex);
      if ((audioCacheService != null) && (item != null)) {
        int progress = audioCacheService.getPosition(item.uri);
        String value;
        if (progress > 0) {
          seekBar.setProgress(progress);
          value = FormatUtils.formatMilliseconds(progress);
        } else {
          seekBar.setProgress(0);
          value = "0:00";
        }
        setCurrentTime(value);
      } else {
        seekBar.setProgress(0);
      }
    }
    // A new listener replaces the old one on each call.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
  
        public void onStopTrackingTouch(SeekBar seekBar) {}
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // Only user drags act; the service is sought only when it is on this track, but the time
          // text and cached position are always updated, so the next play starts from there
          // through getSeekPosition.
          if (fromUser && (audioService != null)) {
            boolean matchingItem =
                (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
            if (matchingItem) audioService.seekTo(progress);
            setCurrentTime(FormatUtils.formatMilliseconds(progress));
            if (audioCacheService != null)
              audioCacheService.setPosition(getCurrentUri(), progress);
          }
        }
      });
    
    boolean showNowPlaying = false;
    // The pause button shows only when the service is playing this very track.
    if (audioService.isPlaying() && matchingItem)
      showNowPlaying = true;
    updateControls(showNowPlaying);
  }
  
  private void startBlinking() {
    if (blinkTimer != null) blinkTimer.start();
  }
  
  /**
   * Makes the time text visible again, because the timer may stop while it is hidden; nothing
   * happens until currentTimeText has been looked up.
   */
  private void stopBlinking() {
    if ((blinkTimer != null) && (currentTimeText != null)) {
      blinkTimer.stop();
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Reacts to playback broadcasts: state, position, track changes and errors.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
  
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        AudioItem item =
            intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
        // A match needs player type 2, a broadcast item, the playlist's current index equal to the
        // shown track and the broadcast item the same as the playlist's current item.
        boolean matchingItem =
            (type == 2) && (playlist != null) && (item != null) && (playlist.getCurrentIndex() == trackIndex) && item.isSameAs(playlist.getCurrentItem());
        if (matchingItem) {
          // PlaybackState.valueOf throws on a null or unknown state string.
          PlaybackState playbackState = PlaybackState.valueOf(state);
          updateControls(playbackState == PlaybackState.Playing);
          if (playbackState == PlaybackState.Playing) {
            updateSeekBar();
            stopBlinking();
            CacheStatus status;
            status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
            setStatusText(status);
          } else
            if (playbackState == PlaybackState.Paused) {
            startBlinking();
            setStatusText(CacheStatus.PAUSED);
          } else
              if (playbackState == PlaybackState.Preparing) {
            stopBlinking();
            if (playlist != null) {
              AudioItem i = playlist.getItem(trackIndex);
              if ((i != null) && i.isDownloadable()) {
                boolean cached =
                    (audioCacheService != null) && audioCacheService.isCached(i.uri);
                if (!cached) setStatusMessage(getString(R.string.buffering));
              }
            }
          } else
                if (playbackState == PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            CacheStatus status;
            status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
            setStatusText(status);
          }
          
          // The goto-track item is refreshed only when playback enters Playing.
          if (PlaybackState.valueOf(state) == PlaybackState.Playing)
            updateGotoTrackItem();
        } else {
          // A state change for any other track or player puts this screen into its stopped look.
          resetSeekBar();
          updateControls(false);
          stopBlinking();
        }
      } else
        if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        // Position updates apply only to the shown item; a missing SEEK_POSITION counts as 0. The
        // position is also saved in the cache.
        String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        if (isCurrentFile(file)) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
          if (getSeekBar() != null) {
            seekBar.setProgress(seekPosition);
            setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
          }
          if (audioCacheService != null)
            audioCacheService.setPosition(file, seekPosition);
        }
      } else
          if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // nothing to update on this screen
      } else
            if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
        // Follows the service to a new track, but only while it holds this playlist and the track
        // differs from the shown one.
        int track = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
        if (track != trackIndex && isPlaylistActive()) loadTrack(track);
      } else
              if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        // Errors are shown only while the service is bound.
        if (audioService != null) setStatusText(CacheStatus.ERROR);
      }
    }
  }
  
  /**
   * Reacts to cache broadcasts; except for LOADED, each is ignored unless its uri equals the shown
   * item's uri.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
  
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        // Either the shared cache file or this screen's file finishing loading can change what the
        // menus should offer.
        if ((filename != null) && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924016_d8a9c6c2c9_cache.dat")))
          updateMenuItems();
      } else
        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          updateMenuItems();
        }
      } else
          if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) 
              || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        // DOWNLOADED and ALREADY_IN_CACHE are handled alike: the progress bar is hidden and the
        // status becomes DOWNLOADED.
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          hideDownloadProgress();
          updateMenuItems();
          
          setStatusText(CacheStatus.DOWNLOADED);
          CacheStatus status = CacheStatus.DOWNLOADED;
          
          // The DOWNLOADED status is stored with the current playback position when the service is
          // on this track. Otherwise the position is -1 and only the status is set.
          if ((audioCacheService != null) && (playlist != null)) {
            int position = -1;
            if (isTrackPlaying())
              position = audioService.getPosition();
            if (position != -1)
              audioCacheService.setPositionAndStatus(uri, position, status);
            else
              audioCacheService.setStatus(uri, status);
          }
        }
      } else
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          // The deleted message stays for 4500 ms before the runnable below replaces it, while the
          // toast appears at once.
          setStatusMessage(context.getString(R.string.status_deleted));
          if (handler != null)
            handler.postDelayed(new Runnable() {
  
        // Picks the status when it runs, not when the file was deleted: playing or paused from the
        // service if bound, otherwise the cache status.
        public void run() {
          if (audioService != null) {
            if (audioService.isPlaying()) {
              setStatusText(CacheStatus.PLAYING);
            } else if (audioService.isPaused()) {
              setStatusText(CacheStatus.PAUSED);
            } else if (audioCacheService != null)
              setStatusText(audioCacheService.getStatus(getCurrentUri()));
          } else if (audioCacheService != null) {
            setStatusText(audioCacheService.getStatus(getCurrentUri()));
          }
          updateMenuItems();
        }
      }, 4500);
          Toast.makeText(Podcast_1604924016_d8a9c6c2c9_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      } else
              if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          // A cancelled cache download sets CANCELLED and refreshes the menus.
          setStatusText(CacheStatus.CANCELLED);
          updateMenuItems();
        }
      } else
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          // A non-empty message from the extra is shown in the error_message text; otherwise the
          // generic ERROR label.
          if ((errorMessage != null) && (errorMessage.length() > 0))
            setStatusMessage(context.getString(R.string.error_message, errorMessage));
          else
            setStatusText(CacheStatus.ERROR);
          updateMenuItems();
        }
      } else
                  if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        // This action names the item in the FILE extra instead of FROM_URI; the status string goes
        // through CacheStatus.valueOf.
        String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        if ((file != null) && (file.length() > 0) && file.equals(getCurrentUri())) {
          String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
          if (statusStr != null) {
            CacheStatus status = CacheStatus.valueOf(statusStr);
            setStatusText(status);
            updateMenuItems();
          }
        }
      }
    }
  }
  
  /**
   * Shows the byte progress, cancellation and errors of downloads of the shown item.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
  
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          long bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
          long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
          // With a known total the text reads "x of y" and the bar is visible until bytes reach
          // the total: 512000 of 1024000 shows a half-filled bar. A total of zero or less shows
          // only the byte count.
          if (total > 0) {
            setStatusMessage(FormatUtils.formatByteRange(context, bytes, total, context.getString(R.string.downloading_x_of_y_bytesize)));
            
            int bytes_int = FormatUtils.toIntExact(bytes);
            int total_int = FormatUtils.toIntExact(total);
            if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
            if (downloadProgress != null) {
              downloadProgress.setMax(total_int);
              downloadProgress.setProgress(bytes_int);
              downloadProgress.setVisibility(bytes_int < total_int ? View.VISIBLE
                  : View.GONE);
            }
          } else setStatusMessage(FormatUtils.formatByteSize(context, bytes, context.getString(R.string.downloading_x_bytesize)));
          
          updateMenuItems();
        }
      } else
        if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          // Cancellation also hides the progress bar, unlike the cache receiver's CANCELLED
          // branch.
          setStatusText(CacheStatus.CANCELLED);
          hideDownloadProgress();
          updateMenuItems();
        }
      } else
          if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          if ((errorMessage != null) && (errorMessage.length() > 0))
            setStatusMessage(context.getString(R.string.error_message, errorMessage));
          else
            setStatusText(CacheStatus.ERROR);
          // Errors hide the progress bar and refresh the menus after the message.
          hideDownloadProgress();
          updateMenuItems();
        }
      }
    }
  }
  
  /**
   * Reports this screen to the base activity as a home activity.
   */
  @Override
  protected final boolean isHomeActivity() {
    return true;
  }

  /**
   * The class list comes from the activity_000_classes array resource.
   */
  @Override
  public final String[] getActivityClasses() {
    Resources res = getResources();
    return res.getStringArray(R.array.activity_000_classes);
  }
  

  @Override
  protected final void applyColors(int headerColor, int textColor)
  {
    // A header color of -1 leaves the backgrounds unchanged; the text color goes on to applyTheme,
    // where -1 means derive it from the theme.
    if (headerColor != -1) {
      this.headerColor = headerColor;
      
      LinearLayout layout =
          (LinearLayout)findViewById(R.id.music_controls);
      if (layout != null) layout.setBackgroundColor(this.headerColor);
      
      layout =
          (LinearLayout)findViewById(R.id.episode_header);
      if (layout != null) layout.setBackgroundColor(this.headerColor);
    }
  
    applyTheme(textColor);
  }
  

  @Override
  protected final String getActivityType() {
    return "Podcast Episode";
  }


  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
  }


  @Override
  protected final boolean isAdEnabled() {
    // Ads are enabled only if the shared checker allows the "none" key.
    return checker.isEnabled(this, "none");
  }


  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_episode_main);
  }


  @Override
  public final void loadAds() {
    // The banner goes into contentAdLayout after the base class has loaded its ads; onCreate also
    // loads a banner into the same layout.
    super.loadAds();

    AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  

  @Override
  public void onBackPressed() {
    // finish runs before the base back handling.
    finish();
    
    super.onBackPressed();
  }
  

  /**
   * Handles the context entries added in onCreateContextMenu: 11 download and play, 12 download,
   * 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Every handled entry
   * ends by returning true.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    Intent svc;
    switch (item.getItemId()) {
      case 11:
        if (playlist != null) {
          AudioItem ai = playlist.getItem(trackIndex);
          if (ai != null) {
            // The pending intent with a fresh request code lets the cache start playback of this
            // track once the download finishes.
            int requestCode = RequestCodes.next();
            PendingIntent autoplayIntent =
                Podcast_1604924016_d8a9c6c2c9.createPlayPendingIntent(this, playlist, trackIndex, ai.title, requestCode);
            if (audioCacheService != null) {
              audioCacheService.download(getCurrentUri(), false, true, autoplayIntent);
            } else {
              // Without a bound cache service the same request goes out as a DOWNLOAD intent to
              // the cache service.
              svc =
                  new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              
              svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
              svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
              svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
              startService(svc);
            }
            break;
          }
        }
        return true;
      case 12:
        if (audioCacheService != null) {
          audioCacheService.download(getCurrentUri(), false);
        } else {
          svc =
              new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          
          svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(svc);
        }
        return true;
      case 13:
        if (audioCacheService != null) audioCacheService.cancelDownload(getCurrentUri());
        return true;
      case 14:
        // Streams whatever the stored preference says.
        startPlayback(PlayerType.STREAM);
        break;
      case 15:
        startPlayback(playerType);
        break;
      case 16:
        if (isTrackPlaying()) pausePlayback();
        return true;
      case 17:
        // STOP is sent only while the service holds this playlist.
        if (isPlaylistActive()) {
          svc =
              new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
                  AudioService.class);
          startService(svc);
        }
        return true;
      case 18:
        if (isPlaylistActive()) {
          // Rewinds the service's current track, resets the cached position of the playlist's
          // current item and resets the bar only when the service is on the shown track.
          audioService.seekTo(0);
          if ((audioCacheService != null) && (playlist != null)) {
            AudioItem ai = playlist.getCurrentItem();
            if (ai != null) {
              audioCacheService.setPosition(ai.uri, 0);
            }
          }
          if ((getSeekBar() != null) && isTrackPlaying()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        return true;
      case 19:
        if (audioCacheService != null) {
          audioCacheService.delete(getCurrentUri());
        } else {
          svc =
              new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          
          svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          startService(svc);
        }
        return true;
      default:
        return super.onContextItemSelected(item);
    }
    getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
    return true;
  }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
      // Sets up the views, click listeners and context menus; the track itself is loaded later by
      // onStart.
      super.onCreate(savedInstanceState);
      
      broadcastManager = LocalBroadcastManager.getInstance(this);
      
      setActivityTitle(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
    
      ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
      if (controlsStub != null) {
        controlsStub.setLayoutResource(R.layout.episode_controls);
        // -1 is View.NO_ID, which keeps the inflated layout's own id instead of the stub's.
        controlsStub.setInflatedId(-1);
        View stub = controlsStub.inflate();
        if (stub == null) controlsStub.setVisibility(View.GONE);
      }
      
      if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
      if (playButton != null) {
        playButton.setOnClickListener(playListener);
        // A long press on play, pause or the buttons container opens the context menu.
        registerForContextMenu(playButton);
      }
    
      if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null) {
        pauseButton.setOnClickListener(pauseListener);
        registerForContextMenu(pauseButton);
      }
    
      if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
      if (buttonsView != null) registerForContextMenu(buttonsView);
    
      if (notificationId == -1) notificationId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9");
    
      if (savedInstanceState != null) {
        // The restored index is kept in trackIndex, which onStart loads when it is not -1.
        trackIndex = savedInstanceState.getInt("Track");
        if ((playlist != null) && (trackIndex != -1)) {
          loadTrack(trackIndex);
        }
      }
    
      if ((playlist != null) && (trackIndex == -1)) {
        Intent intent = getIntent();
        if (intent != null) {
          int index = intent.getIntExtra("TRACK_INDEX", -1);
          // The intent's TRACK_INDEX selects the track within the playlist manager's current
          // playlist.
          playlist = Podcast_1604924016_d8a9c6c2c9_PlaylistManager.getCurrentPlaylist();
          loadTrack(index);
        }
      }
      
      AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

      // Volume keys control the music stream on this screen.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      // -1 makes applyTheme take the text color from the toolbar theme.
      applyTheme(-1);
    }
    

    /**
     * Entries depend on cache state: a downloadable item not yet cached gets download, cancel,
     * stream, pause and stop as its status allows; any other item gets play, pause and stop.
     * Rewind needs a position above zero and delete needs a cached item. Nothing is added without
     * a cache service or playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
      super.onCreateContextMenu(menu, v, menuInfo);
      
      if (menu == null) return;
      
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      
      if ((audioCacheService != null) && (playlist != null)) {
        AudioItem item = playlist.getItem(trackIndex);
        if ((item != null) && item.isDownloadable() && !audioCacheService.isCached(getCurrentUri())) {
          if (downloadEnabled && isDownloadable(getCurrentUri())) {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }
    
          if (isQueued(getCurrentUri())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          
          String uri = getCurrentUri();
          CacheStatus status;
          // Streaming is offered only when the item is not already streaming, downloading,
          // downloaded, playing or paused.
          boolean allowStream =
              (audioCacheService != null)
                  && ((status = audioCacheService.getStatus(uri)) != CacheStatus.STREAMING)
                  && (status != CacheStatus.DOWNLOADING)
                  && (status != CacheStatus.DOWNLOADED)
                  && (status != CacheStatus.PLAYING)
                  && (status != CacheStatus.PAUSED);
          
          if (allowStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }
          if (isTrackPlaying() && audioService.isPlaying()) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        } else if (audioService == null) {
          // With no service, isTrackPlaying is false, so this branch always adds Play.
          if (!isTrackPlaying() || !audioService.isPlaying()) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
        } else {
          if (!isTrackPlaying() || !audioService.isPlaying()) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
          
          if (isTrackPlaying() && audioService.isPlaying()) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          
          if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        
        if ((seekBar != null) && (seekBar.getProgress() > 0))
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        
        if (audioCacheService.isCached(getCurrentUri())) {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);
      
      // Keeps references to the menu items so that updateMenuItems and onPrepareOptionsMenu can
      // change their visibility later.
      gotoTrackItem = menu.findItem(R.id.goto_current_track);
  
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);
      
      // When sharing is enabled, share is always shown as an action with the share icon; otherwise
      // it is removed.
      if (shareEnabled) {
        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          
          if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
          }
        }
      } else {
        menu.removeItem(R.id.share);
      }
      
      return super.createOptionsMenu(inflater, menu);
    }

    

    @Override
    public void onDestroy()
    {
      // Stops the blink timer so it no longer touches the views after destruction.
      if (blinkTimer != null) blinkTimer.stop();
      super.onDestroy();
    }
    

    @Override
    public void onNewIntent(Intent intent) {
      if (intent != null) {
        // setIntent makes later getIntent calls see this intent; the playlist is replaced only
        // when the manager has one, and the track is loaded only when an index is given.
        setIntent(intent);
        Playlist newPlaylist = Podcast_1604924016_d8a9c6c2c9_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) playlist = newPlaylist;
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        if (index != -1) loadTrack(index);
      }
    }
    

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent svc;
    switch (item.getItemId()) {
      case R.id.rewind:
        // Same rewind as context entry 18.
        if (isPlaylistActive()) {
          audioService.seekTo(0);
          if ((audioCacheService != null) && (playlist != null)) {
            AudioItem ai = playlist.getCurrentItem();
            if (ai != null) {
              audioCacheService.setPosition(ai.uri, 0);
            }
          }
          if ((getSeekBar() != null) && isTrackPlaying()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        return true;

      case R.id.stop:
        if (isPlaylistActive()) {
          svc =
          new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(svc);
        }
        
        return true;
  
      case R.id.download:
        if (audioCacheService != null) {
          audioCacheService.download(getCurrentUri(), false);
        } else {
          svc =
          new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          
          svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(svc);
        }
    
        return true;
  
      case R.id.cancel_download:
        if (audioCacheService != null) {
          audioCacheService.cancelDownload(getCurrentUri());
        }
    
        return true;
  
      case R.id.delete:
        if (audioCacheService != null) {
          audioCacheService.delete(getCurrentUri());
        } else {
          svc =
          new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          
          svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
          startService(svc);
        }
    
        return true;
  
      case R.id.goto_current_track:
        if (playlist != null) {
          int currentIndex = playlist.getCurrentIndex();
          // -1 means the playlist has no current track, which shows a toast instead.
          if (currentIndex != -1) {
            loadTrack(currentIndex);
            return true;
          }
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          
          return true;
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    
        return true;
  
      case R.id.preferences:
        Intent intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        return true;
      
      case R.id.share:
        // The shared text is the title, then an optional parenthesised part with artist, album and
        // a parsed date joined by commas, then a space and the uri. Example: title "Ep 5", artist
        // "Host", no album, no date gives "Ep 5 (Host) " followed by the uri. Without a playlist
        // the activity title is shared.
        String title = "";
        String episodeTitle = getTitle().toString();
        
        if (playlist != null) {
          AudioItem ai = playlist.getItem(trackIndex);
          if (ai != null) {
            title = ai.title;
            String artist = ai.artist;
            String album = ai.album;
            String pubDate = ai.date;
            
            boolean haveArtist = (artist != null) && (artist.length() > 0);
            boolean haveAlbum = (album != null) && (album.length() > 0);
            boolean havePubDate = (pubDate != null) && (pubDate.length() > 0);
            
            if (haveArtist || haveAlbum || havePubDate) {
              title = title + " (";
              if (haveArtist) {
                title = title + artist;
  
                if (haveAlbum) title = title + ", " + album;
                
                if (havePubDate) {
                  Date date = DateParser.parse(pubDate);
                  if (date != null)
                    title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
              } else if (haveAlbum) {
                title += album;
  
                if (havePubDate) {
                  Date date = DateParser.parse(pubDate);
                  if (date != null)
                    title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
              } else if (havePubDate) {
                Date date = DateParser.parse(pubDate);
                if (date != null) title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
              }
              
              title += ")";
            }
            
            title += " ";
            title += ai.uri;
          } else {
            title = "";
          }
          episodeTitle = title;
        }

        Intent intShare = new Intent(Intent.ACTION_SEND);
        intShare.setType("text/plain");
        String shareStr = getString(R.string.listening_to, episodeTitle);
        intShare.putExtra(Intent.EXTRA_TEXT, shareStr);
  
        startActivity(intShare);
        
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
  

    @Override
    public void onPause()
    {
      super.onPause();
    }
    

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Recomputes every item on each menu preparation: goto is visible when the service holds this
    // playlist and its current index is set and differs from the shown track.
    if (gotoTrackItem != null)
      if (playlist != null && audioService != null) {
        boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
        int currentIndex = playlist.getCurrentIndex();
        gotoTrackItem.setVisible(isSame && (currentIndex != -1)
            && (currentIndex != trackIndex));
      } else {
        gotoTrackItem.setVisible(false);
      }

    // Download, cancel and delete are all hidden when downloads are disabled, the cache is unbound
    // or there is no playlist.
    if (!downloadEnabled || (audioCacheService == null) || (playlist == null)) {
      if (downloadItem != null)
        downloadItem.setVisible(false);
      if (cancelDownloadItem != null)
        cancelDownloadItem.setVisible(false);
      if (deleteItem != null)
        deleteItem.setVisible(false);
    } else {
      String uri = getCurrentUri();
      AudioItem item = playlist.getItem(trackIndex);
      boolean downloadable = (item != null) && item.isDownloadable()
          && !audioCacheService.isCached(uri);

      if (downloadItem != null) {
        boolean visible = downloadable && isDownloadable(uri);
        downloadItem.setVisible(visible);
      }
      if (cancelDownloadItem != null) {
        // Cancel uses isQueued here, so it also shows for queued items, unlike updateMenuItems.
        boolean visible = downloadable && isQueued(uri);
        cancelDownloadItem.setVisible(visible);
      }
      if (deleteItem != null) {
        boolean visible = (item != null) && item.isDownloadable()
            && audioCacheService.isCached(getCurrentUri());
        deleteItem.setVisible(visible);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }
    

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
      super.onRestoreInstanceState(savedInstanceState);
    }
    

  @Override
  public void onResume() {
    super.onResume();
  }

    
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    // Saved under the key that onCreate reads back.
    savedInstanceState.putInt("Track", trackIndex);
  }
  

  @Override
  public void onStart() {
    // Loads the playlist and track, binds both services and registers the receivers; onStop
    // releases each of these.
    super.onStart();
    
    if (playlist == null) playlist = Podcast_1604924016_d8a9c6c2c9_PlaylistManager.getCurrentPlaylist();
     
    if (playlist != null) {
      int index = -1;
      
      // A trackIndex already set, from saved state or an earlier start, wins over the intent's
      // TRACK_INDEX.
      if (trackIndex != -1) {
        index = trackIndex;
        loadTrack(index);
      } else {
        Intent intent = getIntent();
        if (intent != null) {
          index = intent.getIntExtra("TRACK_INDEX", -1);
          if (index != -1) loadTrack(index);
        }
      }
    }
    
    playerType = PodcastPreferences.getPlayerType(this);
    
    // The audio service is only bound here, and BIND_AUTO_CREATE creates it if needed;
    // startAudioService starts it later when playback begins.
    if (!audioServiceBound && !audioServiceBinding) {
      audioServiceBinding = true;
      Intent svc =
          new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(),
              AudioService.class);
      svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    if (!audioCacheBound && !audioCacheBinding) {
      audioCacheBinding = true;
      Intent svc =
          new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
              AudioCacheService.class);
      // The cache service is started as well as bound, and BIND_ADJUST_WITH_ACTIVITY ties its
      // priority to this activity.
      startService(svc);
      bindService(
          svc,
          audioCacheConnection,
          Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
    } else {
      if (audioCacheBound && (audioCacheService != null)) {
        audioCacheService.mergeAndDelete("audio_cache.dat");
        audioCacheService.setCurrentFile("Podcast_1604924016_d8a9c6c2c9_cache.dat");
      }
    }
      
    // Each receiver is registered only when its field is null; onStop clears the fields, so each
    // start registers them once.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
         
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, filter);
    }
      
    if (fileDownloaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
         
      fileDownloaderReceiver = new FileDownloaderReceiver();
      if (fileDownloaderReceiver != null) broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
    }
      
    if (audioCacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
         
      audioCacheReceiver = new AudioCacheServiceReceiver();
      if (audioCacheReceiver != null) broadcastManager.registerReceiver(audioCacheReceiver, filter);
    }
      
    // The audio service is usually not connected yet, so this returns early; onServiceConnected
    // calls it again.
    updateSeekBar();
  }
    

    @Override
    public void onStop()
    {
      super.onStop();
      
      // The cache service is released before the unbinding below.
      AudioCacheService.release(this, audioCacheService);
      
      // Unbinds even while a bind is still pending, then clears both flags and the reference.
      if (audioServiceBound || audioServiceBinding) {
        unbindService(audioServiceConnection);
        audioServiceBound = false;
        audioServiceBinding = false;
        audioService = null;
      }
    
      if (audioCacheBound) {
        unbindService(audioCacheConnection);
        audioCacheBound = false;
        audioCacheBinding = false;
        audioCacheService = null;
      }
    
      if (audioServiceReceiver != null) {
        broadcastManager.unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
      }
    
      if (fileDownloaderReceiver != null) {
        broadcastManager.unregisterReceiver(fileDownloaderReceiver);
        fileDownloaderReceiver = null;
      }
    
      if (audioCacheReceiver != null) {
        broadcastManager.unregisterReceiver(audioCacheReceiver);
        audioCacheReceiver = null;
      }
    
      // Cleared so that these views are looked up again after the next start.
      statusText = null;
      seekBar = null;
    }
}
