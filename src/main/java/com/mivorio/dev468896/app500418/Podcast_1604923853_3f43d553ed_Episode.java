/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * seek, stream, download, cancel, delete and share it. The activity binds to two services:
 * AudioService plays tracks, and AudioCacheService keeps downloaded files with their status and
 * saved positions. Both service references are set only in the ServiceConnection callbacks and
 * cleared in onStop or on disconnect, so callers check them for null. Three local broadcast
 * receivers, registered in onStart and unregistered in onStop, feed playback state, position,
 * download progress and cache events into shared updaters for the status text, seek bar, controls
 * and menu items. loadTrack ties trackIndex to the displayed item, and most other methods find the
 * current file through getCurrentFileUrl, which reads that index.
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

import java.util.Date;

public class Podcast_1604923853_3f43d553ed_Episode extends MivorioActivity {

  /**
   * Static, so it is shared by every instance of this activity; when false, onCreateContextMenu
   * and onPrepareOptionsMenu leave out the download entries.
   */
  private static boolean downloadEnabled = true;
  /**
   * Shared across instances; isAdEnabled asks it with the key "none".
   */
  private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
  /**
   * Index of the podcast activity class in the app's activity class list; onCreate resolves it
   * only while it is still -1.
   */
  int episodeId = -1;
  /**
   * Index of the displayed item in playlist, or -1 when nothing is loaded yet. loadTrack sets it
   * only after playlist.getItem returns an item, so an invalid index leaves the previous value in
   * place.
   */
  private int trackIndex = -1;
  private boolean shareEnabled = true;
  /**
   * Player type used by the play button and the context Play entry; onStart reloads it from
   * PodcastPreferences each time the activity becomes visible.
   */
  private PlayerType playMode = PlayerType.STREAM;
  /**
   * Main-thread handler used to restore the status text 4.5 seconds after a delete broadcast.
   */
  private final Handler handler = new Handler();

  private View controlsView;
  private int headerColor;
  /**
   * Default ARGB text color; applyTheme overwrites it with either the given color or the toolbar
   * theme's text color.
   */
  private int textColor = 0xdfffffff;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Both click listeners are created once and reused, so updateControls can swap them onto
   * controlsView without allocating.
   */
  private PlayClickListener playClickListener = new PlayClickListener();
  private PauseClickListener pauseClickListener = new PauseClickListener();
  private SeekBar seekBar;
  private TextView statusText;
  private TextView currentTimeText;
  private TextView totalTimeText;
  private ProgressBar downloadProgress;

  // Action bar menu items
  private MenuItem gotoCurrentItem;
  /**
   * These menu references are captured in onCreateOptionsMenu and stay null until the menu exists,
   * which is why every updater checks them before use.
   */
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;

  /**
   * Set in onCreate; onStart and onStop rely on it being non-null to register and unregister the
   * three receivers.
   */
  private LocalBroadcastManager broadcastManager;
  private FileDownloaderReceiver fileDownloaderReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private AudioCacheServiceReceiver audioCacheReceiver;
  /**
   * Null whenever the playback service is not connected; set from the binder's weak reference in
   * audioServiceConnection.
   */
  private AudioService audioService;
  /**
   * Bound becomes true only in onServiceConnected, while binding is set as soon as bindService is
   * called; together they keep onStart from issuing a second bind before the first callback
   * arrives.
   */
  private boolean audioServiceBound;
  private boolean audioServiceBinding;
  private AudioCacheService audioCacheService;
  /**
   * Same bound/binding pair for the cache service, checked in onStart to choose between binding
   * and reloading the index files.
   */
  private boolean cacheServiceBound;
  private boolean cacheServiceBinding;
  /**
   * Comes from the playlist manager or, when it is the same playlist, is replaced by the service's
   * own instance so current index and state are shared with the service.
   */
  private Playlist playlist;
  /**
   * Holds the visibility the next blink tick will apply; the runnable flips it on each tick so the
   * current time alternates between visible and invisible.
   */
  private boolean bufferingTextVisible;
  private BlinkTimer bufferingBlinker = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeText != null) {
        currentTimeText.setVisibility(bufferingTextVisible ? View.VISIBLE : View.INVISIBLE);
        bufferingTextVisible = !bufferingTextVisible;
      }
    }
  });

  @Override
  protected final boolean isAdEnabled() {
    // Ad display is decided entirely by the shared helper for this activity.
    return adHelper.isEnabled(this, "none");
  }

  @Override
  protected final void applyColors(int headerColor, int textColor) {
    if (headerColor != -1) {
      this.headerColor = headerColor;

      // Set header color for music controls
      LinearLayout test = (LinearLayout) findViewById(R.id.music_controls);
      if (test != null) {
        test.setBackgroundColor(this.headerColor);
      }
      test = (LinearLayout) findViewById(R.id.episode_header);
      if (test != null) {
        test.setBackgroundColor(this.headerColor);
      }
    }

    applyTheme(textColor);
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_episode_main);
  }

  @Override
  public final void loadAds() {
    super.loadAds();
    AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final boolean isHomeActivity() {
    return true;
  }

  @Override
  protected final String getActivityType() {
    return "Podcast Episode";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);

    setActivityTitle(R.string.Podcast_1604923853_3f43d553ed_activity_title);

    // Load music control bar
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.episode_controls);
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // Long-pressing any of these three views opens the context menu built in onCreateContextMenu.
    if (this.playButton == null) {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this.playClickListener);
      registerForContextMenu(this.playButton);
    }
    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      registerForContextMenu(this.pauseButton);
    }
    if (this.controlsView == null) {
      this.controlsView = findViewById(R.id.buttons);
    }
    if (this.controlsView != null) {
      registerForContextMenu(this.controlsView);
    }

    // Determine podcast episode objects array index for this episode
    if (this.episodeId == -1) {
      this.episodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed");
    }

    // Restores the index written by onSaveInstanceState under the key Track; onStart loads that
    // track once the playlist is known.
    if (savedInstanceState != null) {
      this.trackIndex = savedInstanceState.getInt("Track");
      if (this.playlist != null && this.trackIndex != -1) {
        loadTrack(this.trackIndex);
      }
    }

    if (this.playlist != null && this.trackIndex == -1) {
      Intent intent = getIntent();
      if (intent != null) {
        int track = intent.getIntExtra("TRACK_INDEX", -1);
        this.playlist = Podcast_1604923853_3f43d553ed_PlaylistManager.getCurrentPlaylist();
        loadTrack(track);
      }
    }

    // The banner is requested here as well as in loadAds.
    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    // Volume buttons on device control music volume
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Starts with the toolbar theme's text color; applyColors may later replace it with an
    // explicit color.
    applyTheme(-1);
  }

  /**
   * Tints the play and pause icons and colors the time, status, track and date texts. A color of
   * -1 means read the text color from the toolbar theme; if the theme attribute is missing (id 0),
   * textColor keeps its previous value, so the default ARGB value is used on first call.
   */
  private void applyTheme(int color) {
    // -1 means: take the text color from the toolbar theme
    if (color == -1) {
      int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (themeId != 0) {
        color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
        this.textColor = color;
      }
    }
    else {
      this.textColor = color;
    }
    ImageView playView = (ImageView) findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView) findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
    TextView currentTimeView = (TextView) findViewById(R.id.time_current);
    if (currentTimeView != null) {
      currentTimeView.setTextColor(this.textColor);
    }
    TextView statusView = (TextView) findViewById(R.id.status_text);
    if (statusView != null) {
      statusView.setTextColor(this.textColor);
    }
    TextView totalTimeView = (TextView) findViewById(R.id.time_total);
    if (totalTimeView != null) {
      totalTimeView.setTextColor(this.textColor);
    }
    TextView trackView = (TextView) findViewById(R.id.track_text);
    if (trackView != null) {
      trackView.setTextColor(this.textColor);
    }
    TextView dateView = (TextView) findViewById(R.id.date_text);
    if (dateView != null) {
      dateView.setTextColor(this.textColor);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (menu == null) {
      return;
    }

    // Set the menu title: "Controls"
    menu.setHeaderTitle(R.string.audio_context_menu_title);

    if (this.audioCacheService == null || this.playlist == null) {
      return;
    }

    // Remote tracks that are not cached can be downloaded or streamed
    AudioItem item = this.playlist.getItem(this.trackIndex);
    if (item != null && item.isRemote() && !this.audioCacheService.isCached(getCurrentFileUrl())) {
      if (this.downloadEnabled && canDownload(getCurrentFileUrl())) {
        addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
        addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
      }
      if (isQueuedOrDownloading(getCurrentFileUrl())) {
        addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
      }

      // Show stream if the file is not already streaming, downloading, downloaded, playing or paused
      CacheItem.CacheStatus status = getCacheState(getCurrentFileUrl());
      // Any of these statuses means the file is already in use or on disk, so Stream is offered
      // only for other states such as NONE, CANCELLED or ERROR.
      boolean cached = status == CacheItem.CacheStatus.PAUSED
          || status == CacheItem.CacheStatus.STREAMING
          || status == CacheItem.CacheStatus.DOWNLOADING
          || status == CacheItem.CacheStatus.DOWNLOADED
          || status == CacheItem.CacheStatus.PLAYING;
      if (!cached) {
        addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
      }
    }
    else {
      // isCurrentTrackActive returns true only when audioService is non-null, so the short-circuit
      // prevents audioService.isPlaying from running on a null service. Example: another track is
      // playing, so the left side is true and Play is offered without asking the service.
      if (!isCurrentTrackActive() || !this.audioService.isPlaying()) {
        addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
      }
    }

    // Show pause if active and playing
    if (isCurrentTrackActive() && this.audioService.isPlaying()) {
      addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
    }

    // Show stop if active: either playing or paused
    if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
      addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
    }

    // Show rewind if there is progress
    if (this.seekBar != null && this.seekBar.getProgress() > 0) {
      addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
    }

    // Show delete if cached
    if (this.audioCacheService.isCached(getCurrentFileUrl())) {
      addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    Intent intent;

    switch (item.getItemId()) {
      case 15:
        // Play uses the preferred player type, while the Stream entry below forces
        // PlayerType.STREAM.
        playTrack(this.playMode);
        getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
        return true;

      case 16:
        if (isCurrentTrackActive()) {
          pausePlayback();
        }
        return true;

      case 17:
        // Playing or paused
        if (isPlayingThisTrack()) {
          intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        return true;

      case 18:

        // Rewinds the service to 0, clears the saved cache position of the playlist's current
        // item, and moves the seek bar back only if the displayed track is the one playing.
        if (isPlayingThisTrack()) {
          this.audioService.seekTo(0);

          // Reset saved progress in the cache
          if (this.audioCacheService != null && this.playlist != null) {
            AudioItem cacheItem = this.playlist.getCurrentItem();
            if (cacheItem != null) {
              this.audioCacheService.setPosition(cacheItem.uri, 0);
            }
          }
          if (getSeekBar() != null && isCurrentTrackActive()) {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        return true;

      case 14:
        playTrack(PlayerType.STREAM);
        getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
        return true;

      case 11:
        // Download and play: a PendingIntent built from this playlist and track is handed to the
        // cache service so playback can start when the download completes. A new request code from
        // RequestCodes.next() is used for each request.
        if (this.playlist != null) {
          AudioItem downloadItem = this.playlist.getItem(this.trackIndex);
          if (downloadItem != null) {
            int downloadCode = RequestCodes.next();
            final PendingIntent pendingIntent = Podcast_1604923853_3f43d553ed.createPlayPendingIntent(
                this, this.playlist, this.trackIndex, downloadItem.title, downloadCode);

            if (this.audioCacheService != null) {
              this.audioCacheService.download(getCurrentFileUrl(), false, true, pendingIntent);
            }
            else {
              intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
              intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
              intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
              startService(intent);
            }
            getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
          }
        }
        return true;

      case 12:

        if (this.audioCacheService != null) {
          this.audioCacheService.download(getCurrentFileUrl(), false);
        }
        else {
          intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
          intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(intent);
        }
        return true;

      case 13:
        // Cancel only works through a bound cache service; there is no intent fallback for it.
        if (this.audioCacheService != null) {
          this.audioCacheService.cancelDownload(getCurrentFileUrl());
        }
        return true;

      case 19:
        // Delete either calls the bound service or starts it with a DELETE intent for the current
        // URL.
        if (this.audioCacheService != null) {
          this.audioCacheService.delete(getCurrentFileUrl());
        }
        else {
          intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
          startService(intent);
        }
        return true;

      default:
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Adds an entry only when no item with that id exists, so an id already present in the menu is
   * not added twice.
   */
  private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleId) {
    if (menu.findItem(itemId) == null) {
      menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    // Save values for options menu items
    this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);

    if (this.shareEnabled) {
      // Configure share button
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Configure share menu item
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;

    switch (item.getItemId()) {
      case R.id.goto_current_track:
        // Goto loads the playlist's current track if it has one; otherwise a toast explains
        // whether there is no current track or no playlist at all.
        int resource;
        if (this.playlist != null) {
          int currentTrack = this.playlist.getCurrentIndex();
          if (currentTrack != -1) {
            loadTrack(currentTrack);
            return true;
          }
          resource = R.string.no_current_track;
        }
        else {
          resource = R.string.error_no_playlist;
        }
        Toast.makeText(this, resource, Toast.LENGTH_LONG).show();
        return true;

      case R.id.download:
        // Same download-only path as context item 12: direct service call when bound, otherwise a
        // DOWNLOAD intent with autoplay off.
        if (this.audioCacheService != null) {
          this.audioCacheService.download(getCurrentFileUrl(), false);
        }
        else {
          intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
          intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(intent);
        }
        return true;

      case R.id.cancel_download:
        if (this.audioCacheService != null) {
          this.audioCacheService.cancelDownload(getCurrentFileUrl());
        }
        return true;

      case R.id.delete:
        if (this.audioCacheService != null) {
          this.audioCacheService.delete(getCurrentFileUrl());
        }
        else {
          intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
          startService(intent);
        }
        return true;

      case R.id.preferences:
        // Opens the podcast preferences; the chosen player type is read back into playMode in the
        // next onStart.
        intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        return true;

      case R.id.rewind:
        // Same rewind behavior as context item 18: service seek, cache position reset, and seek
        // bar reset only when this track is active.
        if (isPlayingThisTrack()) {
          this.audioService.seekTo(0);

          // Reset progress in cache
          if (this.audioCacheService != null && this.playlist != null) {
            AudioItem rewindItem = this.playlist.getCurrentItem();
            if (rewindItem != null) {
              this.audioCacheService.setPosition(rewindItem.uri, 0);
            }
          }
          if (getSeekBar() != null && isCurrentTrackActive()) {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        return true;

      case R.id.share:
        // Compose share string
        String shareText = getTitle().toString();
        if (this.playlist != null) {
          String itemText = "";
          AudioItem shareItem = this.playlist.getItem(this.trackIndex);
          if (shareItem != null) {
            String text = shareItem.title;
            boolean haveAuthor = shareItem.artist != null && shareItem.artist.length() > 0;
            boolean haveSource = shareItem.album != null && shareItem.album.length() > 0;
            boolean haveDate = shareItem.date != null && shareItem.date.length() > 0;
            if (haveAuthor || haveSource || haveDate) {
              text += " (";
              if (haveAuthor) {
                text += shareItem.artist;
                if (haveSource) {
                  text += ", " + shareItem.album;
                }
                if (haveDate) {
                  // Dates are formatted as an abbreviated date only; if parsing fails, the date
                  // part is simply left out.
                  Date date = DateParser.parse(shareItem.date);
                  if (date != null) {
                    text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (haveSource) {
                text += shareItem.album;
                if (haveDate) {
                  Date date = DateParser.parse(shareItem.date);
                  if (date != null) {
                    text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (haveDate) {
                Date date = DateParser.parse(shareItem.date);
                if (date != null) {
                  text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              }
              text += ")";
            }
            text += " ";
            itemText = text + shareItem.uri;
          }
          shareText = itemText;
        }
        // Sends the composed text as plain text through the system share chooser, wrapped in the
        // listening_to string resource.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
        startActivity(i);
        return true;

      case R.id.stop:
        // Stop is sent only when the service holds this playlist.
        if (isPlayingThisTrack()) {
          Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(stopIntent);
        }
        return true;

      default:
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Enable goto current track only when have a current track and its
    // not already displayed
    if (this.gotoCurrentItem != null) {

      // Determine whether to enable/disable goto current item menu item
      if (this.playlist != null && this.audioService != null) {

        // Get this playlist is the one playing, if any
        boolean thisPlaylistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // Goto is visible only when the service plays this playlist, the playlist has a current
        // track, and that track is not the one on screen. Example: the service is on index 3 while
        // index 5 is displayed, so goto shows.
        int playlistTrack = this.playlist.getCurrentIndex();
        this.gotoCurrentItem.setVisible(thisPlaylistActive && playlistTrack != -1 && playlistTrack != this.trackIndex);
      }
      else {
        this.gotoCurrentItem.setVisible(false);
      }
    }

    if (this.downloadEnabled && this.audioCacheService != null && this.playlist != null) {

      // Determine whether download and delete menu items are shown
      boolean isStreamedTrack = false;
      String fileUrl = getCurrentFileUrl();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      if (item != null && item.isRemote() && !this.audioCacheService.isCached(fileUrl)) {
        isStreamedTrack = true;
      }
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(isStreamedTrack && canDownload(fileUrl));
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(isStreamedTrack && isQueuedOrDownloading(fileUrl));
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible(item != null && item.isDownloadable() && this.audioCacheService.isCached(getCurrentFileUrl()));
      }
    }
    else {
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Allows a new download for any status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so
   * NONE, CANCELLED or ERROR permit one. Returns false while the cache service is unbound.
   */
  private boolean canDownload(String fileUrl) {
    if (this.audioCacheService == null) {
      return false;
    }
    CacheItem.CacheStatus status = this.audioCacheService.getStatus(fileUrl);
    return status != CacheItem.CacheStatus.QUEUED &&
        status != CacheItem.CacheStatus.DOWNLOADING &&
        status != CacheItem.CacheStatus.DOWNLOADED &&
        status != CacheItem.CacheStatus.PLAYING;
  }

  /**
   * Counts only an active download, not a queued one, unlike isQueuedOrDownloading;
   * updateMenuItems uses this for the cancel entry.
   */
  private boolean isDownloading(String fileUrl) {
    if (this.audioCacheService == null) {
      return false;
    }
    CacheItem.CacheStatus status = this.audioCacheService.getStatus(fileUrl);
    return status == CacheItem.CacheStatus.DOWNLOADING;
  }

  /**
   * Used by the context menu and onPrepareOptionsMenu to offer cancel for both queued and active
   * downloads.
   */
  private boolean isQueuedOrDownloading(String fileUrl) {
    if (this.audioCacheService == null) {
      return false;
    }
    CacheItem.CacheStatus status = this.audioCacheService.getStatus(fileUrl);
    return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
  }


  /**
   * Shows the item at trackIndex: title, "x of y", date, description and cache state, then the
   * total time, saved progress, menu items and service state. An index with no item in the
   * playlist is ignored and the previous track stays displayed.
   */
  private void loadTrack(int trackIndex) {

    // Load the track in the playlist we are visiting
    if (this.playlist != null) {
      AudioItem item = this.playlist.getItem(trackIndex);
      if (item != null) {
        this.trackIndex = trackIndex;

        // Get track data
        String title = item.title;
        String description = item.description;
        String date = "";

        // Compose date text from the publication date
        if (item.date != null && item.date.length() > 0) {
          Date pubDate = DateParser.parse(item.date);
          final Date today = new Date();
          if (pubDate != null) {
            date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          }
          else {
            date = item.date;
          }
        }

        // Update UI
        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
          titleView.setText(title);
        }
        TextView trackTextView = (TextView) findViewById(R.id.track_text);
        String tracksText = "";
        if (this.trackIndex != -1 && this.playlist != null) {
          // The position is shown one-based: index 0 of a 12-item playlist passes 1 and 12 to the
          // x_of_y string.
          tracksText = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
          if (trackTextView != null) {
            trackTextView.setText(tracksText);
            trackTextView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (trackTextView != null) {
            trackTextView.setVisibility(View.GONE);
          }
        }
        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
          if (dateTextView != null) {
            dateTextView.setText(date);
            dateTextView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (dateTextView != null) {
            dateTextView.setVisibility(View.GONE);
          }
        }
        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null) {
          // A missing description shows the no_description string instead of an empty view.
          descriptionView.setText(description == null ? getString(R.string.no_description) : description);
        }

        // Artist and album text, if available
        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        String artistAndAlbum = "";
        if (artistAndAlbum.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(artistAndAlbum);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        // Display cache state for this file, hide download progress unless downloading
        updateCacheState(item.uri);
        CacheItem.CacheStatus cacheState = getCacheState(item.uri);
        if (cacheState != CacheItem.CacheStatus.DOWNLOADING) {
          hideDownloadProgress();
        }

        // Set total time
        int trackDuration = item.duration;
        if (trackDuration > 0) {
          setTotalTime(FormatUtils.formatDuration(trackDuration));
          if (getSeekBar() != null) {
            this.seekBar.setMax(trackDuration * 1000);
          }
        }
        // Restores the saved position, or resets to 0:00 when none is saved.
        updateProgressFromCache(item.uri);

        // Menu and control state are refreshed last, after trackIndex changes, because all three
        // read it.
        updateGotoMenuItem();
        updateMenuItems();
        syncWithService();

        getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, this.episodeId)).append(")");
      }
    }
  }

  /**
   * Null or empty URLs never match, so broadcasts without a file are ignored; a match also
   * requires a displayed item, since getCurrentFileUrl returns an empty string otherwise.
   */
  private boolean isCurrentFile(String fileUrl) {
    return fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl());
  }

  /**
   * Reports NONE while the cache service is unbound, which callers treat as no known state.
   */
  private CacheItem.CacheStatus getCacheState(String fileUrl) {
    if (this.audioCacheService != null) {
      return this.audioCacheService.getStatus(fileUrl);
    }
    return CacheItem.CacheStatus.NONE;
  }

  private void showStatus(String text) {
    if (this.statusText == null) {
      this.statusText = (TextView) findViewById(R.id.status_text);
    }
    if (this.statusText != null) {
      this.statusText.setText(text);
    }
  }

  /**
   * STOPPED and READY clear the status line; every other status shows its label.
   */
  private void showCacheState(CacheItem.CacheStatus status) {
    if (this.statusText == null) {
      this.statusText = (TextView) findViewById(R.id.status_text);
    }
    if (this.statusText != null) {
      if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
        this.statusText.setText("");
      }
      else {
        this.statusText.setText(status.getLabel(this));
      }
    }
  }

  /**
   * Does nothing while the cache service is unbound, so the previous status text remains.
   */
  private void updateCacheState(String fileUrl) {
    if (this.audioCacheService != null) {
      showCacheState(this.audioCacheService.getStatus(fileUrl));
    }
  }

  /**
   * A saved position above 0 moves the seek bar and time text; 0, a negative value or a missing
   * seek bar falls back to resetProgress, which shows 0:00.
   */
  private void updateProgressFromCache(String fileUrl) {
    if (this.audioCacheService != null) {
      int progress = this.audioCacheService.getPosition(fileUrl);
      if (progress > 0 && getSeekBar() != null) {
        this.seekBar.setProgress(progress);
        setCurrentTime(FormatUtils.formatMilliseconds(progress));
      }
      else {
        resetProgress();
      }
    }
  }

  private void setTotalTime(String time) {
    if (this.totalTimeText == null) {
      this.totalTimeText = (TextView) findViewById(R.id.time_total);
    }
    if (this.totalTimeText != null) {
      this.totalTimeText.setText(time);
    }
  }

  private void setCurrentTime(String time) {
    if (this.currentTimeText == null) {
      this.currentTimeText = (TextView) findViewById(R.id.time_current);
    }
    if (this.currentTimeText != null) {
      this.currentTimeText.setText(time);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (intent != null) {
      setIntent(intent);

      // Get playlist from manager
      Playlist playlist = Podcast_1604923853_3f43d553ed_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.playlist = playlist;
      }

      int startingTrack = intent.getIntExtra("TRACK_INDEX", -1);
      if (startingTrack != -1) {
        loadTrack(startingTrack);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outstate) {
    super.onSaveInstanceState(outstate);
    // Saved under the same key that onCreate reads back.
    outstate.putInt("Track", this.trackIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Load the current playlist from the Playlist Manager
    if (this.playlist == null) {
      this.playlist = Podcast_1604923853_3f43d553ed_PlaylistManager.getCurrentPlaylist();
    }
    if (this.playlist != null) {
      if (this.trackIndex != -1) {
        loadTrack(this.trackIndex);
      }
      else {
        Intent intent = getIntent();
        if (intent != null) {
          int startingTrack = intent.getIntExtra("TRACK_INDEX", -1);
          if (startingTrack != -1) {
            loadTrack(startingTrack);
          }
        }
      }
    }

    this.playMode = PodcastPreferences.getPlayerType(this);

    // Bind to media playback service
    if (!this.audioServiceBound && !this.audioServiceBinding) {
      this.audioServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
    }

    // Start and bind to media cache service
    if (!this.cacheServiceBound && !this.cacheServiceBinding) {
      this.cacheServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      startService(intent);
      bindService(intent, this.audioCacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
    }
    else if (this.cacheServiceBound && this.audioCacheService != null) {

      // Already bound: load the cache index files again
      this.audioCacheService.mergeAndDelete("audio_cache.dat");
      this.audioCacheService.setCurrentFile("Podcast_1604923853_3f43d553ed_cache.dat");
    }

    // Register broadcast receiver for playback service broadcasts
    if (this.audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
        this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
      }
    }

    // Register broadcast receiver for file downloads
    if (this.fileDownloaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.fileDownloaderReceiver = new FileDownloaderReceiver();
      if (this.fileDownloaderReceiver != null) {
        this.broadcastManager.registerReceiver(this.fileDownloaderReceiver, filter);
      }
    }

    // Register broadcast receiver for audio cache downloads and deletions
    if (this.audioCacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioCacheReceiver = new AudioCacheServiceReceiver();
      if (this.audioCacheReceiver != null) {
        this.broadcastManager.registerReceiver(this.audioCacheReceiver, filter);
      }
    }

    // Returns early if the playback service is not connected yet; onServiceConnected calls
    // updateSeekBar again once it is.
    updateSeekBar();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();

    AudioCacheService.release(this, this.audioCacheService);

    // Unbinding also covers a bind still in progress, so a connection requested in onStart is not
    // left behind.
    if (this.audioServiceBound || this.audioServiceBinding) {
      unbindService(this.audioServiceConnection);
      this.audioServiceBound = false;
      this.audioServiceBinding = false;
      this.audioService = null;
    }

    if (this.cacheServiceBound) {
      unbindService(this.audioCacheServiceConnection);
      this.cacheServiceBound = false;
      this.cacheServiceBinding = false;
      this.audioCacheService = null;
    }

    if (this.audioServiceReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.fileDownloaderReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }

    if (this.audioCacheReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.audioCacheReceiver);
      this.audioCacheReceiver = null;
    }

    // These are found again with findViewById on next use, since their getters reload them
    // whenever the field is null.
    this.statusText = null;
    this.seekBar = null;
  }

  @Override
  public void onDestroy() {
    // Stops the blink timer so it no longer runs after the activity is gone.
    stopBlinking();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  /**
   * True when the service holds this playlist, regardless of which track it is on;
   * isCurrentTrackActive adds the track index check.
   */
  private boolean isPlayingThisTrack() {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
  }

  /**
   * Compares against the playlist's own current index, which does not need the service to be
   * bound.
   */
  private boolean isCurrentTrackSelected() {
    return this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex;
  }

  /**
   * True only when the service is bound, holds this playlist and is on the displayed track, so
   * callers can use audioService safely right after it.
   */
  private boolean isCurrentTrackActive() {
    return this.audioService != null &&
        this.playlist != null &&
        this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
        this.audioService.currentIndex == this.trackIndex;
  }

  /**
   * Plays the displayed track. Local files and assets are sent straight to AudioService; remote
   * files play from the cache if cached, stream in STREAM mode, or otherwise start a download.
   * Live streams match none of the branches, so nothing happens for them.
   */
  private void playTrack(PlayerType playerType) {

    if (this.playlist == null || !this.playlist.isValidIndex(this.trackIndex)) {
      return;
    }
    // Code 2 is the player type this activity uses everywhere: in the bind intent, the play
    // intents, the service field and the receiver check.
    final int playerTypeCode = 2;

    // Set playlist in audio service
    if (this.audioService != null) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = playerTypeCode;
      this.audioService.setAutoPlay(true);
    }

    // Local and downloaded tracks play directly; remote tracks play from the cache,
    // stream, or start a download depending on the cache state and player type
    AudioItem item = this.playlist.getItem(this.trackIndex);
    if (item != null) {
      if (item.isLocalFile()) {

        // Start the AudioService and play the media
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", playerTypeCode);
        // Starts from the seek bar position and stores it in the cache, so the saved resume point
        // matches where playback starts.
        int seekTo = getSeekPosition();
        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
        if (this.audioCacheService != null) {
          this.audioCacheService.setPosition(item.uri, seekTo);
        }

        // The status is shown as PLAYING before the service confirms it; later state broadcasts
        // replace it.
        showCacheState(CacheItem.CacheStatus.PLAYING);
        startAndBindService(intent);
      }
      else if (item.isAsset()) {

        // Create play intent
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", playerTypeCode);
        int seekTo = getSeekPosition();
        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
        if (this.audioCacheService != null) {
          this.audioCacheService.setPosition(item.uri, seekTo);
        }

        showCacheState(CacheItem.CacheStatus.PLAYING);
        startAndBindService(intent);
      }
      else if (!item.isLiveStream() && item.isRemote()) {
        if (this.audioCacheService != null) {

          // Determine state
          if (this.audioCacheService.isCached(item.uri)) {

            // Create play intent for the cached file
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", playerTypeCode);
            int seekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            this.audioCacheService.setPosition(item.uri, seekTo);

            // If this is currently streaming, display state as such
            CacheItem.CacheStatus status;
            if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming()) {
              status = CacheItem.CacheStatus.STREAMING;
            }
            else {
              status = CacheItem.CacheStatus.PLAYING;
            }
            showCacheState(status);
            startAndBindService(intent);
          }
          else if (playerType == PlayerType.STREAM) {

            // Create play intent for stream
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", playerTypeCode);
            int seekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            this.audioCacheService.setPosition(item.uri, seekTo);

            // If this is currently playing from the cache, display state as such
            CacheItem.CacheStatus status;
            if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isPlayingLocalFile()) {
              status = CacheItem.CacheStatus.PLAYING;
            }
            else {
              status = CacheItem.CacheStatus.STREAMING;
            }
            showCacheState(status);
            startAndBindService(intent);
          }
          else {
            // When canDownload is false (already queued, downloading, downloaded or playing),
            // nothing is requested and no message appears.
            if (canDownload(item.uri)) {
              String fileUrl = item.uri;
              if (fileUrl != null && fileUrl.length() > 0) {
                if (StorageUtils.isStorageAvailable()) {

                  // Save the current position before downloading
                  this.audioCacheService.setPosition(item.uri, getSeekPosition());

                  // Request the download
                  boolean downloading = this.audioCacheService.download(fileUrl, true);
                  if (!downloading) {
                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                  }
                }
                else {
                  Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }
              }
            }
          }
        }
        else {
          // Remote tracks need the cache service for every route, so an unbound service only
          // produces a toast.
          Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Starting the service keeps it alive beyond this binding; if already bound, no new connection
   * callback will come, so the seek bar is refreshed here instead.
   */
  private void startAndBindService(Intent intent) {

    // Start service if not already running
    startService(intent);

    // Bind to service if not already bound
    if (!this.audioServiceBound) {
      this.audioServiceBinding = true;
      bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
    }
    else {
      updateSeekBar();
    }
  }

  /**
   * Shows exactly one of play and pause, and makes a tap on the controls area do the opposite of
   * the current state: pause while playing, play otherwise.
   */
  private void updateControls(boolean isPlaying) {

    // Show correct play/pause button, and set its listener
    if (this.playButton == null) {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }
    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (this.controlsView == null) {
      this.controlsView = findViewById(R.id.buttons);
    }
    if (this.controlsView != null) {
      this.controlsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
    }
    if (this.playButton != null) {
      this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }
  }

  private void stopBlinking() {
    if (this.bufferingBlinker != null) {
      this.bufferingBlinker.stop();
    }
  }

  /**
   * Does nothing until currentTimeText has been looked up, since the blinker toggles that view.
   */
  private void startBlinking() {
    if (this.bufferingBlinker != null && this.currentTimeText != null) {
      this.bufferingBlinker.start();
      this.currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Falls back to 0 when the layout has no seek bar, so playback then starts at the beginning.
   */
  private int getSeekPosition() {
    return getSeekBar() != null ? this.seekBar.getProgress() : 0;
  }

  private SeekBar getSeekBar() {
    if (this.seekBar == null) {
      this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    return this.seekBar;
  }

  /**
   * Pulls the current state from the bound service and applies the same state handling as the
   * STATE_CHANGED broadcast. Preparing only starts blinking and may show buffering, returning
   * before the status is overwritten; unknown states change nothing further.
   */
  private void syncWithService() {
    if (this.audioService == null) {
      return;
    }
    updateControls(this.audioService.isPlaying());

    AudioService.PlaybackState mediaState = this.audioService.getState();
    CacheItem.CacheStatus cacheState;
    if (mediaState == AudioService.PlaybackState.Playing) {
      updateSeekBar();
      startBlinking();
      // The cache status wins over the default unless it is NONE; for example, a file still
      // DOWNLOADING while playing keeps showing DOWNLOADING.
      cacheState = cacheStateOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING);
    }
    else if (mediaState == AudioService.PlaybackState.Paused) {
      stopBlinking();
      cacheState = CacheItem.CacheStatus.PAUSED;
    }
    else if (mediaState == AudioService.PlaybackState.Stopped) {
      resetProgress();
      startBlinking();
      cacheState = cacheStateOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED);
    }
    else if (mediaState == AudioService.PlaybackState.Preparing) {
      startBlinking();
      if (this.playlist != null) {
        AudioItem item = this.playlist.getItem(this.trackIndex);
        if (item != null && item.isRemote()) {

          // If cache does not have this file, display buffering as status
          if (this.audioCacheService == null || !this.audioCacheService.isCached(item.uri)) {
            showStatus(getString(R.string.buffering));
          }
        }
      }
      return;
    }
    else {
      return;
    }
    showCacheState(cacheState);
  }

  /**
   * Moves the seek bar to 0 and shows 0:00; the time text is set even when no seek bar exists.
   */
  private void resetProgress() {
    if (this.seekBar == null) {
      this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * Looks the seek bar up again on every call, then shows either the service's live position and
   * duration when it is on this track, or the position saved in the cache. It also replaces the
   * drag listener and updates the play and pause buttons.
   */
  private void updateSeekBar() {

    // If this track is loaded in the service, show the service's position and duration,
    // otherwise show the position saved in the cache
    this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (this.seekBar == null || this.audioService == null) {
      return;
    }

    // Get playlist and track for this activity
    boolean plays = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    plays = plays && this.audioService.currentIndex == this.trackIndex;

    if (this.audioService.isPrepared() && plays) {

      // Max is in milliseconds
      this.seekBar.setMax(this.audioService.getDuration());

      // Set progress values
      int progress = this.audioService.getPosition();
      String formattedTime;
      if (progress > 0) {
        this.seekBar.setProgress(progress);
        formattedTime = FormatUtils.formatMilliseconds(progress);
      }
      else {
        this.seekBar.setProgress(0);
        formattedTime = "0:00";
      }
      setCurrentTime(formattedTime);
      int duration = this.audioService.getDuration();
      formattedTime = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
      setTotalTime(formattedTime);

      // Start the progress updater
      if (this.audioService.isPlaying()) {
        // Schedules the first refresh one second later; progressUpdater keeps rescheduling itself
        // while playback continues.
        this.seekBar.postDelayed(progressUpdater, 1000L);
      }
    }
    else {

      // Show cached progress
      AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
      // With no saved position or no cache service, the bar shows 0.
      if (this.audioCacheService != null && item != null) {
        int progress = this.audioCacheService.getPosition(item.uri);
        String formattedTime;
        if (progress > 0) {
          this.seekBar.setProgress(progress);
          formattedTime = FormatUtils.formatMilliseconds(progress);
        }
        else {
          this.seekBar.setProgress(0);
          formattedTime = "0:00";
        }
        setCurrentTime(formattedTime);
      }
      else {
        this.seekBar.setProgress(0);
      }
    }

    // Seek when the user drags the bar
    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. The service seeks only when it is on this track, but the new
        // position is always saved to the cache, so dragging while another track plays just moves
        // this track's resume point.
        if (fromUser && Podcast_1604923853_3f43d553ed_Episode.this.audioService != null) {
          boolean playing = Podcast_1604923853_3f43d553ed_Episode.this.playlist != null && Podcast_1604923853_3f43d553ed_Episode.this.playlist.isSamePlaylist(Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPlaylist());
          playing = playing && Podcast_1604923853_3f43d553ed_Episode.this.audioService.currentIndex == Podcast_1604923853_3f43d553ed_Episode.this.trackIndex;
          if (playing) {
            Podcast_1604923853_3f43d553ed_Episode.this.audioService.seekTo(progress);
          }

          // Show the new position and save it to the cache
          setCurrentTime(FormatUtils.formatMilliseconds(progress));
          if (Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService != null) {
            Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.setPosition(Podcast_1604923853_3f43d553ed_Episode.this.getCurrentFileUrl(), progress);
          }
        }
      }
    });
    // The pause button shows only when the service is playing and the displayed track is the one
    // playing.
    updateControls(this.audioService.isPlaying() && plays);
  }

  /**
   * Returns the cache service's status for the file, or the given default when the service is
   * unbound or reports NONE.
   */
  private CacheItem.CacheStatus cacheStateOrDefault(String fileUrl, CacheItem.CacheStatus status) {
    CacheItem.CacheStatus cacheState;
    if (this.audioCacheService != null) {
      cacheState = this.audioCacheService.getStatus(fileUrl);
    }
    else {
      cacheState = CacheItem.CacheStatus.NONE;
    }
    // Update status, using default if nothing in cache service
    if (cacheState == CacheItem.CacheStatus.NONE) {
      cacheState = status;
    }
    return cacheState;
  }

  private void hideDownloadProgress() {
    if (this.downloadProgress == null) {
      this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    }
    if (this.downloadProgress != null) {
      this.downloadProgress.setVisibility(View.GONE);
    }
  }

  /**
   * Brings the download, cancel and delete items into line with the cache state, changing only
   * items whose visibility differs and invalidating the menu once at most. Without a cache service
   * or playlist, all three are hidden.
   */
  private void updateMenuItems() {
    boolean invalidate = false;
    if (this.audioCacheService != null && this.playlist != null) {

      // Determine the state of this item
      String currentFileUrl = getCurrentFileUrl();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      boolean isStreamedTrack = item != null && item.isRemote() && !this.audioCacheService.isCached(currentFileUrl);

      // If the download, delete menu item is showing, and the current state
      // does not match that, set it to proper state
      if (this.downloadItem != null) {
        boolean desiredVisible = isStreamedTrack && canDownload(currentFileUrl);
        if (this.downloadItem.isVisible() != desiredVisible) {
          this.downloadItem.setVisible(desiredVisible);
          invalidate = true;
        }
      }
      if (this.cancelDownloadItem != null) {
        boolean desiredVisible = isStreamedTrack && isDownloading(currentFileUrl);
        if (this.cancelDownloadItem.isVisible() != desiredVisible) {
          this.cancelDownloadItem.setVisible(desiredVisible);
          invalidate = true;
        }
      }
      if (this.deleteItem != null) {
        boolean desiredVisible = item != null && item.isDownloadable() && this.audioCacheService.isCached(getCurrentFileUrl());
        if (this.deleteItem.isVisible() != desiredVisible) {
          this.deleteItem.setVisible(desiredVisible);
          invalidate = true;
        }
      }
    }
    else {
      if (this.downloadItem != null && this.downloadItem.isVisible()) {
        this.downloadItem.setVisible(false);
        invalidate = true;
      }
      if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
        this.cancelDownloadItem.setVisible(false);
        invalidate = true;
      }
      if (this.deleteItem != null && this.deleteItem.isVisible()) {
        this.deleteItem.setVisible(false);
        invalidate = true;
      }
    }
    if (invalidate) {
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Returns an empty string when there is no playlist or trackIndex has no item, for example while
   * trackIndex is -1.
   */
  private String getCurrentFileUrl() {
    String fileUrl = "";
    if (this.playlist != null) {
      AudioItem item = this.playlist.getItem(this.trackIndex);
      if (item != null) {
        fileUrl = item.uri;
      }
    }
    return fileUrl;
  }

  /**
   * Goto is wanted when the service plays this playlist but its current track differs from the one
   * displayed; the menu is invalidated only when visibility actually changes.
   */
  private void updateGotoMenuItem() {
    if (this.gotoCurrentItem != null) {
      boolean desiredVisible = this.audioService != null && this.trackIndex != -1 && isPlayingThisTrack() && !isCurrentTrackSelected();
      if (this.gotoCurrentItem.isVisible() != desiredVisible) {
        this.gotoCurrentItem.setVisible(desiredVisible);
        supportInvalidateOptionsMenu();
      }
    }
  }

  /**
   * Only pauses when the displayed track is the one the service is on; the cache status is set to
   * PAUSED before the PAUSE intent so the stored state reflects the pause.
   */
  private void pausePlayback() {
    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex) {
      if (this.audioCacheService != null) {
        this.audioCacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
      }
      this.startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }
  }

  /**
   * Applies playback broadcasts to this screen. STATE_CHANGED updates controls and status only for
   * player type 2 when the item matches both the playlist's current item and the displayed track;
   * in every other case the screen is reset to a not-playing look.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
        if (playerType == 2 && Podcast_1604923853_3f43d553ed_Episode.this.playlist != null && currentItem != null) {

          // If service is making progress for the file displayed by this activity,
          // get its status and progress and display it
          boolean userSelectedIsActive = Podcast_1604923853_3f43d553ed_Episode.this.playlist.getCurrentIndex() == Podcast_1604923853_3f43d553ed_Episode.this.trackIndex;
          if (userSelectedIsActive && currentItem.isSameAs(Podcast_1604923853_3f43d553ed_Episode.this.playlist.getCurrentItem())) {
            // The STATE extra must name a PlaybackState constant; valueOf throws for a null or
            // unknown name.
            AudioService.PlaybackState mediaState = AudioService.PlaybackState.valueOf(state);
            updateControls(mediaState == AudioService.PlaybackState.Playing);

            CacheItem.CacheStatus cacheState;
            if (mediaState == AudioService.PlaybackState.Playing) {
              updateSeekBar();
              startBlinking();
              cacheState = cacheStateOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING);
            }
            else if (mediaState == AudioService.PlaybackState.Paused) {
              stopBlinking();
              cacheState = CacheItem.CacheStatus.PAUSED;
            }
            else if (mediaState == AudioService.PlaybackState.Stopped) {
              resetProgress();
              startBlinking();
              cacheState = cacheStateOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED);
            }
            else if (mediaState == AudioService.PlaybackState.Preparing) {
              startBlinking();
              if (Podcast_1604923853_3f43d553ed_Episode.this.playlist != null) {
                AudioItem item = Podcast_1604923853_3f43d553ed_Episode.this.playlist.getItem(Podcast_1604923853_3f43d553ed_Episode.this.trackIndex);
                if (item != null && item.isRemote()) {

                  // If cache does not have this file, display buffering as status
                  if (Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService == null || !Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.isCached(item.uri)) {
                    showStatus(getString(R.string.buffering));
                  }
                }
              }
              return;
            }
            else {
              return;
            }
            showCacheState(cacheState);

            // Playing: update the goto current track menu item
            if (mediaState == AudioService.PlaybackState.Playing) {
              updateGotoMenuItem();
            }
          }
          else {

            // Reset seek to current
            resetProgress();
            updateControls(false);
            startBlinking();
          }
        }
        else {

          // Reset seek to current
          resetProgress();
          updateControls(false);
          startBlinking();
        }
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        // Position broadcasts for another file are ignored; for this file the bar, time text and
        // saved cache position all follow the service.
        String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

        // If this file was the one running at the broadcast of position changing,
        // update position
        if (isCurrentFile(fileUrl)) {
          int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
          if (getSeekBar() != null) {
            seekBar.setProgress(position);
            setCurrentTime(FormatUtils.formatMilliseconds(position));
          }

          // Update cache
          if (Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService != null) {
            Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.setPosition(fileUrl, position);
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

        // Nothing to update
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
        // Follows the service to its new track when it plays this playlist and the broadcast index
        // differs from the displayed one.
        int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
        if (trackIndex != Podcast_1604923853_3f43d553ed_Episode.this.trackIndex && isPlayingThisTrack()) {
          loadTrack(trackIndex);
        }
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        // Errors are shown only while the playback service is bound.
        if (Podcast_1604923853_3f43d553ed_Episode.this.audioService != null) {
          showCacheState(CacheItem.CacheStatus.ERROR);
        }
      }
    }
  }

  /**
   * Applies cache broadcasts to this screen, acting only on events for the displayed file, except
   * LOADED, which refreshes the menu when either index file used by this activity finishes
   * loading.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        if (filename != null) {
          if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923853_3f43d553ed_cache.dat")) {
            updateMenuItems();
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {

        // Get filename, and if this one set indicator
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (fromUri.equals(getCurrentFileUrl())) {
            updateMenuItems();
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
          "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

        // Get filename, and if this one hide progress.
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (fromUri.equals(getCurrentFileUrl())) {
            hideDownloadProgress();
            updateMenuItems();

            showCacheState(CacheItem.CacheStatus.DOWNLOADED);

            // Update progress to downloaded state
            if (fromUri != null && Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService != null && Podcast_1604923853_3f43d553ed_Episode.this.playlist != null) {
              // Without a playback service on this track the position is unknown (-1), so only
              // the status becomes DOWNLOADED and the saved progress is left as is.
              int progress = isCurrentTrackActive() ? Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPosition() : -1;
              if (progress != -1) {
                Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.setPositionAndStatus(fromUri, progress, CacheItem.CacheStatus.DOWNLOADED);
              }
              else {
                Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
              }
            }
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {

        // Get filename, and if this one show deleted status
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
          // The deleted message stays for 4500 ms, after which the status shows PLAYING, PAUSED or
          // the cache's status for the file, and the menu is refreshed.
          showStatus(context.getString(R.string.status_deleted));

          if (Podcast_1604923853_3f43d553ed_Episode.this.handler != null) {
            Podcast_1604923853_3f43d553ed_Episode.this.handler.postDelayed(new Runnable() {
              public void run() {
                if (Podcast_1604923853_3f43d553ed_Episode.this.audioService != null) {
                  if (Podcast_1604923853_3f43d553ed_Episode.this.audioService.isPlaying()) {
                    showCacheState(CacheItem.CacheStatus.PLAYING);
                  }
                  else if (Podcast_1604923853_3f43d553ed_Episode.this.audioService.isPaused()) {
                    showCacheState(CacheItem.CacheStatus.PAUSED);
                  }
                  else if (Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService != null) {
                    showCacheState(Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.getStatus(getCurrentFileUrl()));
                  }
                }
                else if (Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService != null) {
                  showCacheState(Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.getStatus(getCurrentFileUrl()));
                }
                updateMenuItems();
              }
            }, 4500L);
          }

          Toast.makeText(Podcast_1604923853_3f43d553ed_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

        // Get filename, and if this one show cancelled status
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (fromUri.equals(getCurrentFileUrl())) {
            // Cancelled downloads show CANCELLED and update the menu, which can offer download
            // again.
            showCacheState(CacheItem.CacheStatus.CANCELLED);
            updateMenuItems();
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {

        // Get filename, and if this one show the error
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (fromUri.equals(getCurrentFileUrl())) {
            final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            // A non-empty error message from the service is shown with the error_message format;
            // otherwise the generic ERROR label is used.
            if (errorMessage != null && errorMessage.length() > 0) {
              showStatus(context.getString(R.string.error_message, errorMessage));
            }
            else {
              showCacheState(CacheItem.CacheStatus.ERROR);
            }
            updateMenuItems();
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

        // If status is for current file, update status, otherwise ignore
        String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        if (fileUrl != null && fileUrl.length() > 0) {
          if (fileUrl.equals(getCurrentFileUrl())) {
            String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
            if (status != null) {
              // The STATUS extra must name a CacheStatus constant, otherwise valueOf throws.
              CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
              showCacheState(cacheStatus);
              updateMenuItems();
            }
          }
        }
      }
    }
  }

  /**
   * Shows download progress for the displayed file, and clears the progress bar on cancellation or
   * error.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {

        // Get filename, and if this one show progress
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (fromUri.equals(getCurrentFileUrl())) {
            long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
            long fileSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
            // A known total size drives the progress bar: 2500000 of 10000000 bytes gives max
            // 10000000 and progress 2500000, and the bar hides once progress reaches max. A total
            // of 0 means the size is unknown, so only the downloaded byte count is shown.
            if (fileSize > 0) {
              showStatus(FormatUtils.formatByteRange(context, progress, fileSize, context.getString(R.string.downloading_x_of_y_bytesize)));

              int progressInt = FormatUtils.toIntExact(progress);
              int max = FormatUtils.toIntExact(fileSize);
              if (downloadProgress == null) {
                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
              }
              if (downloadProgress != null) {
                downloadProgress.setMax(max);
                downloadProgress.setProgress(progressInt);
                downloadProgress.setVisibility(progressInt < max ? View.VISIBLE : View.GONE);
              }
            }
            else {
              showStatus(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
            }
            updateMenuItems();
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {

        // Get filename, and if this one hide progress.
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (fromUri.equals(getCurrentFileUrl())) {
            showCacheState(CacheItem.CacheStatus.CANCELLED);
            hideDownloadProgress();
            updateMenuItems();
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {

        // Get filename, and if this one hide progress.
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (fromUri.equals(getCurrentFileUrl())) {
            final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
              showStatus(context.getString(R.string.error_message, errorMessage));
            }
            else {
              showCacheState(CacheItem.CacheStatus.ERROR);
            }
            // Errors also hide the progress bar, since no further progress broadcasts are expected
            // for this file.
            hideDownloadProgress();
            updateMenuItems();
          }
        }
      }
    }
  }

  /**
   * Plays the displayed track with the preferred player type.
   */
  final class PlayClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

      // Play the displayed track
      playTrack(Podcast_1604923853_3f43d553ed_Episode.this.playMode);
      getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
    }
  }

  /**
   * Pauses only if the displayed track is the active one, as decided in pausePlayback.
   */
  final class PauseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      pausePlayback();
    }
  }

  /**
   * Refreshes the seek bar and time text once per second. It updates only when the service is on
   * the displayed track, and reschedules itself only while playing, so a pause gives one last
   * refresh and then stops the loop.
   */
  private Runnable progressUpdater = new Runnable() {
    public void run() {
      if (Podcast_1604923853_3f43d553ed_Episode.this.seekBar != null && Podcast_1604923853_3f43d553ed_Episode.this.audioService != null) {

        // Update only if playing or paused
        if (Podcast_1604923853_3f43d553ed_Episode.this.audioService.isPlaying() ||
            Podcast_1604923853_3f43d553ed_Episode.this.audioService.isPaused()) {

          // Get playlist and track for this activity
          boolean plays = Podcast_1604923853_3f43d553ed_Episode.this.playlist != null && Podcast_1604923853_3f43d553ed_Episode.this.playlist.isSamePlaylist(Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPlaylist());
          plays = plays && Podcast_1604923853_3f43d553ed_Episode.this.audioService.currentIndex == Podcast_1604923853_3f43d553ed_Episode.this.trackIndex;
          if (plays) {
            int progress = Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPosition();
            String formattedTime;
            if (progress > 0) {
              Podcast_1604923853_3f43d553ed_Episode.this.seekBar.setProgress(progress);
              formattedTime = FormatUtils.formatMilliseconds(progress);
            }
            else {
              Podcast_1604923853_3f43d553ed_Episode.this.seekBar.setProgress(0);
              formattedTime = "0:00";
            }
            setCurrentTime(formattedTime);
          }

          // Repeat while playing
          if (Podcast_1604923853_3f43d553ed_Episode.this.audioService.isPlaying()) {
            Podcast_1604923853_3f43d553ed_Episode.this.seekBar.postDelayed(this, 1000L);
          }
        }
      }
    }
  };

  private ServiceConnection audioServiceConnection = new ServiceConnection() {

    // Takes the service from the binder's weak reference; if that reference is already cleared the
    // connection is not marked bound. It then reconciles playlists: with the same playlist the
    // service's instance is adopted, an idle service receives this playlist, and a service busy
    // with another playlist is left untouched.
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
      Podcast_1604923853_3f43d553ed_Episode.this.audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
      if (Podcast_1604923853_3f43d553ed_Episode.this.audioService == null) {
        return;
      }
      Podcast_1604923853_3f43d553ed_Episode.this.audioServiceBound = true;
      updateSeekBar();

      // Store the service playlist in here
      if (Podcast_1604923853_3f43d553ed_Episode.this.playlist != null) {
        Playlist serviceList = Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPlaylist();
        if (serviceList != null && serviceList.size() != 0) {

          // If the service has this playlist, use the service's instance
          if (Podcast_1604923853_3f43d553ed_Episode.this.playlist.isSamePlaylist(serviceList)) {
            Podcast_1604923853_3f43d553ed_Episode.this.playlist = serviceList;
          }
          else if (serviceList.state != AudioService.PlaybackState.Preparing
              && serviceList.state != AudioService.PlaybackState.Playing
              && serviceList.state != AudioService.PlaybackState.Paused) {

            // Service playlist is not active, so replace it with this activity's
            Podcast_1604923853_3f43d553ed_Episode.this.audioService.setPlaylist(Podcast_1604923853_3f43d553ed_Episode.this.playlist);
            Podcast_1604923853_3f43d553ed_Episode.this.audioService.playerType = 2;
          }
        }
        else {

          // No service playlist, so set to this activity's
          Podcast_1604923853_3f43d553ed_Episode.this.audioService.setPlaylist(Podcast_1604923853_3f43d553ed_Episode.this.playlist);
          Podcast_1604923853_3f43d553ed_Episode.this.audioService.playerType = 2;
        }
        supportInvalidateOptionsMenu();

        // If the service is paused on this track, update the blinking state
        if (Podcast_1604923853_3f43d553ed_Episode.this.audioService != null) {
          // Blinking stops when the service is paused on the displayed track, so the paused time
          // stays visible.
          if (Podcast_1604923853_3f43d553ed_Episode.this.playlist.getCurrentIndex() == Podcast_1604923853_3f43d553ed_Episode.this.trackIndex && Podcast_1604923853_3f43d553ed_Episode.this.audioService.state == AudioService.PlaybackState.Paused) {
            AudioItem currentItem = Podcast_1604923853_3f43d553ed_Episode.this.playlist.getCurrentItem();
            if (currentItem != null && currentItem.isSameAs(Podcast_1604923853_3f43d553ed_Episode.this.audioService.getCurrentItem())) {
              stopBlinking();
            }
          }
        }
      }
      else {

        // If service has a playlist, use it to set this activity playlist
        Playlist playlist = Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPlaylist();
        if (playlist != null && playlist.size() > 0) {

          // If the service player type matches, set the activity playlist if the
          // activity name matches the one in the playlist
          if (Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPlayerType() == 2) {
            final String activity = Podcast_1604923853_3f43d553ed_Episode.this.getClass().getName();
            if (activity.equals(playlist.activityClassName) || activity.contains(playlist.activityName)) {
              Podcast_1604923853_3f43d553ed_Episode.this.playlist = playlist;
              loadTrack(Podcast_1604923853_3f43d553ed_Episode.this.playlist.getCurrentIndex());
            }
          }
        }
      }
    }

    public void onServiceDisconnected(ComponentName name) {
      // The service can drop the connection unexpectedly; clearing the reference makes every check
      // treat it as unbound until reconnection.
      Podcast_1604923853_3f43d553ed_Episode.this.audioServiceBound = false;
      Podcast_1604923853_3f43d553ed_Episode.this.audioService = null;
    }
  };

  private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {

    // Gets the cache service, reloads the index files named here, and shows the displayed file's
    // cache status and menu state.
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
      Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).reference.get();
      Podcast_1604923853_3f43d553ed_Episode.this.cacheServiceBound = true;
      if (Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService != null) {

        // Load the index files from the service
        Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.mergeAndDelete("audio_cache.dat");
        Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService.setCurrentFile("Podcast_1604923853_3f43d553ed_cache.dat");

        // Update the display with the cached file's status and saved position
        if (Podcast_1604923853_3f43d553ed_Episode.this.playlist != null) {
          AudioItem item = Podcast_1604923853_3f43d553ed_Episode.this.playlist.getItem(Podcast_1604923853_3f43d553ed_Episode.this.trackIndex);
          if (item != null) {
            updateCacheState(item.uri);

            // Show the saved position unless the service is on this track
            boolean updateProgress = true;
            if (Podcast_1604923853_3f43d553ed_Episode.this.audioService != null &&
                Podcast_1604923853_3f43d553ed_Episode.this.playlist.isSamePlaylist(Podcast_1604923853_3f43d553ed_Episode.this.audioService.getPlaylist()) &&
                Podcast_1604923853_3f43d553ed_Episode.this.audioService.currentIndex == Podcast_1604923853_3f43d553ed_Episode.this.trackIndex) {
              updateProgress = false;
            }
            if (updateProgress) {
              updateProgressFromCache(item.uri);
            }
          }

          updateMenuItems();
        }
      }
    }

    public void onServiceDisconnected(ComponentName name) {
      // After an unexpected disconnect, cache operations fall back to intents or are skipped until
      // the service is bound again.
      Podcast_1604923853_3f43d553ed_Episode.this.cacheServiceBound = false;
      Podcast_1604923853_3f43d553ed_Episode.this.audioCacheService = null;
    }
  };
}
