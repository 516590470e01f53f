/*
 * Shows one episode from a podcast playlist and controls its playback and offline caching through
 * two bound services, an audio playback service and an audio cache service. The activity holds a
 * playlist and a track index. showTrack fills the views for that index, and onStart binds both
 * services and registers three local broadcast receivers, which onStop unbinds and unregisters.
 * When the audio service connects, the activity reconciles its own playlist with the service's
 * playlist; when the cache service connects, it restores the shown track's status and saved
 * position. Context and options menus send play, pause, stop, rewind, download, cancel and delete
 * requests, and service broadcasts then update the seek bar, status text, download bar and menu
 * visibility.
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

public class Podcast_1604927450_7313573f43_Episode extends MivorioActivity {
  /**
   * Static switch shared by every instance of this screen. When false, onCreateContextMenu offers
   * no download entries, and onPrepareOptionsMenu hides the download, cancel and delete entries.
   */
  private static boolean canDownload = true;
  /**
   * Stays -1 until onCreate looks up the index of the podcast activity class; showTrack passes it
   * to ActivityUtils to get that activity's title.
   */
  int podcastId = -1;    //ID of associated podcast
  /**
   * Index of the shown episode in playlist, or -1 when none is shown yet. showTrack changes it
   * only when the index resolves to an item, and onSaveInstanceState keeps it under "Track" so a
   * recreated screen shows the same episode.
   */
  private int trackIndex = -1;
  /**
   * When false, onCreateOptionsMenu removes the share entry instead of pinning it to the app bar.
   */
  private boolean showShareItem = true;
  /**
   * Mode used by the play button and the Play context entry. onStart reloads it from the
   * preferences, and playCurrentTrack streams only when it is STREAM and the item is not cached.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private int headerColor;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Created with the activity, so the delayed status restore after a delete broadcast runs on that
   * same thread.
   */
  private final Handler handler = new Handler();
  /**
   * Tint for the play and pause icons and the header texts. applyThemeColor replaces it with an
   * explicit colour, or with the toolbar text colour when it is asked for -1.
   */
  private int tintColor = 0xdfffffff;

  /**
   * Kept as fields so updatePlayPauseButtons can swap these same instances onto the buttons layout
   * when playback starts or stops.
   */
  private PlayClickListener playClickListener = new PlayClickListener();
  private PauseClickListener pauseClickListener = new PauseClickListener();

  private AudioService audioService;
  /**
   * Set only once onServiceConnected gets a live service from the weak binder.
   * serviceBindRequested marks a pending bindService, so onStart does not bind twice before the
   * callback arrives.
   */
  private boolean serviceBound;
  private boolean serviceBindRequested;

  private AudioCacheService cacheService;
  /**
   * Same pair for the cache service. onStop unbinds the cache connection only when this flag is
   * true, while the audio connection is unbound when either of its flags is set.
   */
  private boolean cacheServiceBound;
  private boolean cacheServiceBindRequested;

  /**
   * May be swapped for the service's own playlist object when the two match, so this screen and
   * the service then read the same current index. Comparisons with the service always go through
   * isSamePlaylist.
   */
  private Playlist playlist;
  /**
   * Flipped on every blink tick to alternate the elapsed-time view between visible and invisible.
   */
  private boolean blinkVisible;

  /**
   * These four entries are captured in onCreateOptionsMenu and stay null until the options menu is
   * first built, so every user checks for null.
   */
  private MenuItem gotoCurrentItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  private AudioServiceReceiver audioReceiver;
  private FileDownloaderReceiver downloadReceiver;
  private AudioCacheServiceReceiver cacheReceiver;
  /**
   * Static, so one instance answers isAdEnabled for every instance of this screen.
   */
  private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();

  /**
   * Binding callbacks for the audio service. The binder is cast to WeakBinder, and if its
   * reference is already cleared the connection is ignored and serviceBound stays false.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      WeakBinder binder = (WeakBinder) service;
      audioService = (AudioService) binder.reference.get();
      if (audioService == null)
        return;

      serviceBound = true;
      // Refreshed before the playlists are reconciled, so the seek bar and buttons reflect
      // whatever the service holds right now.
      refreshPlaybackUi();

      //Does this screen have its own playlist?
      if (playlist != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          //Service doesn't have a playlist
          //Force our playlist into the service
          audioService.setPlaylist(playlist);
          // The same value 2 goes into every PLAYER_TYPE extra this screen sends and is tested in
          // the STATE_CHANGED receiver and in the no-playlist branch below.
          audioService.playerType = 2;
        }
        else if (playlist.isSamePlaylist(servicePlaylist)) {
          //Playlists are the same, assume we should take the service playlist
          playlist = servicePlaylist;
        }
        else if (servicePlaylist.state == AudioService.PlaybackState.Preparing
            || servicePlaylist.state == AudioService.PlaybackState.Playing
            || servicePlaylist.state == AudioService.PlaybackState.Paused) {
          //Use the service playlist
        }
        else {
          //Different playlists, neither is playing so take our playlist
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
        }

        // The goto-current entry depends on which playlist the service holds, so the options menu
        // is rebuilt after any swap.
        supportInvalidateOptionsMenu();

        //If the audio service is paused on one of our items, stop blinking the time
        if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
          AudioItem item = playlist.getCurrentItem();
          if (item != null && item.isSameAs(audioService.getCurrentItem()))
            stopBlinking();
        }
      }
      else {
        //No playlist for this activity
        Playlist servicePlaylist = audioService.getPlaylist();
        // With no playlist of its own, the screen adopts a non-empty service playlist of player
        // type 2. It does so only if this activity class started that playlist, matched by exact
        // class name or by the stored activity name appearing in the class name.
        if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
          //See if the service is playing content from us
          String className = getClass().getName();
          if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.activityName)) {
            //One of our playlists, use it here
            playlist = servicePlaylist;
            // Shows whichever track the service is currently on.
            showTrack(playlist.getCurrentIndex());
          }
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Runs only when the service is lost unexpectedly. serviceBindRequested stays set, so
      // onStart will not bind again until onStop unbinds and clears both flags.
      serviceBound = false;
      audioService = null;
    }
  };

  /**
   * Binding callbacks for the cache service. Unlike the audio connection, cacheServiceBound
   * becomes true even when the weak reference is empty, but the work below runs only with a live
   * service.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      WeakBinder binder = (WeakBinder) service;
      cacheService = (AudioCacheService) binder.reference.get();
      cacheServiceBound = true;

      if (cacheService != null) {
        // These two calls run in the same order as the already-bound branch in onStart. The LOADED
        // receiver reacts to either of these two file names.
        cacheService.mergeAndDelete("audio_cache.dat");
        cacheService.setCurrentFile("Podcast_1604927450_7313573f43_cache.dat");

        if (playlist != null) {
          // The status is always restored. The saved position is restored only when the audio
          // service is not on this playlist and track, because then refreshPlaybackUi and the
          // position broadcasts supply the live position.
          AudioItem item = playlist.getItem(trackIndex);
          if (item != null) {
            updateStatusFor(item.uri);
            boolean isPlaying = audioService != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
            if (!isPlaying)
              updateProgressFor(item.uri);
          }

          updateMenuItems();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      cacheServiceBound = false;
      cacheService = null;
    }
  };

  /**
   * Views found lazily by the getter and setter helpers below. onStop clears statusText and
   * seekBar so the next use looks them up again.
   */
  private TextView statusText;
  private TextView totalTimeText;
  private TextView currentTimeText;
  private SeekBar seekBar;
  private ProgressBar downloadProgress;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsLayout;

  /**
   * Each tick runs the runnable below while the timer is started. startBlinking and stopBlinking
   * control it, and onDestroy stops it so no ticks touch a destroyed screen.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      //Blink the current playback position
      if (currentTimeText != null) {
        currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
        blinkVisible = !blinkVisible;
      }
    }
  });

  private class PlayClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Uses the preference-selected mode, like the Play entry in the context menu.
      playCurrentTrack(playerType);

      getString(R.string.Podcast_1604927450_7313573f43_activity_title);
    }
  }

  private class PauseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      pausePlayback();
    }
  }

  /**
   * Polls the service once a second. It moves the seek bar and elapsed text only when the service
   * is on this playlist and track, and reposts itself only while the service plays, so a pause or
   * stop ends the loop until refreshPlaybackUi posts it again.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
        if (seekBar != null && audioService != null) {
            if (audioService.isPlaying() || audioService.isPaused()) {
                boolean isAssociatedService = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                if (isAssociatedService && audioService.currentIndex == trackIndex) {
                    int pos = audioService.getPosition();
                    // A position of zero or less is shown as 0:00 with the bar at the start.
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }

                // Posted on the seek bar. After onStop clears the seekBar field, the next run
                // finds it null and the loop ends.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    }
  };

  @Override
  protected final String getActivityType() {
    return "Podcast Episode";
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_episode_main);
  }

  @Override
  protected final boolean isHomeActivity() {
    return true;
  }

  @Override
  protected final boolean isAdEnabled() {
    // Delegates to the shared static helper with the key "none".
    return accessChecker.isEnabled(this, "none");
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Podcast_1604927450_7313573f43_activity_title);
  }

  @Override
  protected final void applyColors(int headerColor, int toolBarColor) {
    // A header colour of -1 keeps the current header colour. The toolbar colour is passed on in
    // every case, and -1 there makes applyThemeColor read the toolbar theme instead.
    if (headerColor != -1) {
      this.headerColor = headerColor;
      LinearLayout llVolumn = (LinearLayout) findViewById(R.id.music_controls);
      if (llVolumn != null)
        llVolumn.setBackgroundColor(this.headerColor);

      LinearLayout llLayout = (LinearLayout) findViewById(R.id.episode_header);
      if (llLayout != null)
        llLayout.setBackgroundColor(this.headerColor);
    }

    applyThemeColor(toolBarColor);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Podcast_1604927450_7313573f43_activity_title);

    //Inflate the playback controls
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.episode_controls);
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null)
        stub.setVisibility(View.GONE);
    }

    // The play button, pause button and buttons layout are all registered for the context menu, so
    // a long press on any of them opens the menu built in onCreateContextMenu.
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
      registerForContextMenu(playButton);
    }

    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }

    if (buttonsLayout == null)
      buttonsLayout = findViewById(R.id.buttons);
    if (buttonsLayout != null)
      registerForContextMenu(buttonsLayout);

    if (podcastId == -1)
      podcastId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43");

    // The restored index is kept even when no playlist is loaded yet; onStart shows it once the
    // playlist manager supplies one.
    if (savedInstanceState != null) {
      trackIndex = savedInstanceState.getInt("Track");
      if (playlist != null && trackIndex != -1)
        showTrack(trackIndex);
    }

    if (playlist != null && trackIndex == -1) {
      Intent intent = getIntent();
      if (intent != null) {
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast_1604927450_7313573f43_PlaylistManager.getCurrentPlaylist();
        showTrack(index);
      }
    }

    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // -1 makes the button tint follow the toolbar theme's text colour.
    applyThemeColor(-1);
  }

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 11:
        //Download and play
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            // Using a fresh request code for each request keeps separate download-and-play
            // requests from being merged into one PendingIntent by the platform.
            int requestCode = RequestCodes.next();

            // The pending intent goes to the cache service with autoplay on, either as a direct
            // argument or as the AUTOPLAY_INTENT extra of the start intent.
            PendingIntent intent = Podcast_1604927450_7313573f43.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
            if (cacheService != null)
              cacheService.download(getCurrentUrl(), false, true, intent);
            else {
              Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                  AudioCacheService.class);
              cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
              cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
              cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
              startService(cacheIntent);
            }
            break;
          }
        }
        return true;

      case 12:
        //Download
        if (cacheService != null)
          cacheService.download(getCurrentUrl(), false);
        else {
          Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
              AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(intent);
        }
        return true;

      case 13:
        //Cancel download
        if (cacheService != null)
          cacheService.cancelDownload(getCurrentUrl());
        return true;

      // Streams whatever the preference says, because it passes STREAM explicitly.
      case 14:
        //Stream
        playCurrentTrack(PlayerType.STREAM);
        break;

      case 15:
        //Play
        playCurrentTrack(playerType);
        break;

      case 16:
        //Pause
        //Only respond if we are playing this
        if (isPlayingThisTrack())
          pausePlayback();
        return true;

      case 17:
        //Stop
        //Only respond if we are playing this
        if (!isServicePlayingThisTrack())
          return true;

        // Sent with startService, which reaches the service through an intent rather than through
        // the bound connection.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        startService(intent);
        return true;

      case 18:
        //Rewind
        //Only respond if service is playing this
        if (!isServicePlayingThisTrack())
          return true;

        // isServicePlayingThisTrack above ensures audioService is not null here.
        audioService.seekTo(0);

        //Update download cache position
        if (cacheService != null && playlist != null) {
          AudioItem audioItem = playlist.getCurrentItem();
          if (audioItem != null)
            cacheService.setPosition(audioItem.uri, 0);
        }

        //See if we should update the UI here
        if (getSeekBar() == null || !isPlayingThisTrack())
          return true;

        seekBar.setProgress(0);
        setCurrentTimeText("0:00");
        return true;

      case 19:
        //Delete
        if (cacheService != null)
          cacheService.delete(getCurrentUrl());
        else {
          intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
          startService(intent);
        }
        return true;

      default:
        return super.onContextItemSelected(item);
    }

    getString(R.string.Podcast_1604927450_7313573f43_activity_title);
    return true;
  }

  /**
   * Adds an entry only if its id is not already present, so adding the same id twice, from either
   * branch below, never produces duplicates.
   */
  private static void addMenuItem(ContextMenu menu, int menuId, int label) {
    if (menu.findItem(menuId) == null)
      menu.add(0, menuId, 0, label);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    if (menu == null)
      return;

    menu.setHeaderTitle(R.string.audio_context_menu_title);

    if (cacheService == null || playlist == null)
      return;

    AudioItem item = playlist.getItem(trackIndex);

    //Only downloadable items can be cached
    boolean isDownloadable = item != null && item.isDownloadable();

    // Downloadable and not yet cached: the menu may offer download, download and play, cancel,
    // stream, pause and stop.
    if (isDownloadable && !cacheService.isCached(getCurrentUrl())) {
      //Downloadable and not in cache

      if (canDownload && canDownloadTrack(getCurrentUrl())) {
        //Queue download with an option to auto play on download is complete
        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

        //Download to cache
        addMenuItem(menu, 12, R.string.audio_context_menu_download);
      }

      if (isQueuedOrDownloading(getCurrentUrl())) {
        //Cancel download
        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
      }

      //See if we can stream this track
      boolean isStreamable = false;
      // Streaming is offered unless the URL is already streaming, downloading, downloaded, playing
      // or paused. For example, QUEUED or NONE allow it, while DOWNLOADING hides it.
      if (cacheService != null) {
        CacheItem.CacheStatus status = cacheService.getStatus(getCurrentUrl());
        isStreamable = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
            && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING
            && status != CacheItem.CacheStatus.PAUSED;
      }

      if (isStreamable)
        addMenuItem(menu, 14, R.string.audio_context_menu_stream);

      // isPlayingThisTrack is true only with a bound service, so the isPlaying call after && never
      // runs on null.
      if (isPlayingThisTrack() && audioService.isPlaying())
        addMenuItem(menu, 16, R.string.audio_context_menu_pause);

      if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
    }
    else { //Not downloadable or already in cache
      // With no service, isPlayingThisTrack is false, so Play is always added and the isPlaying
      // call after || is skipped.
      if (audioService == null) {
        //Nothing playing, just add play
        if (!isPlayingThisTrack() || !audioService.isPlaying())
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
      } else {
        // Play is offered unless the shown track is actively playing, so a track paused in this
        // playlist gets both Play and Stop.
        if (!isPlayingThisTrack() || !audioService.isPlaying())
          addMenuItem(menu, 15, R.string.audio_context_menu_play);

        if (isPlayingThisTrack() && audioService.isPlaying())
          addMenuItem(menu, 16, R.string.audio_context_menu_pause);

        if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
          addMenuItem(menu, 17, R.string.audio_context_menu_stop);
      }
    }

    //Can rewind if the position is past the start
    if (seekBar != null && seekBar.getProgress() > 0)
      addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

    if (cacheService.isCached(getCurrentUrl())) {
      //Delete from cache
      addMenuItem(menu, 19, R.string.audio_context_menu_delete);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    gotoCurrentItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    if (showShareItem) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
      menu.removeItem(R.id.share);

    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the blink ticks so none run against a destroyed screen.
    if (blinkTimer != null)
      blinkTimer.stop();
  }

  @Override
  public void onNewIntent(Intent newIntent) {
    if (newIntent != null) {
      setIntent(newIntent);
      Playlist nowPlaying = Podcast_1604927450_7313573f43_PlaylistManager.getCurrentPlaylist();
      if (nowPlaying != null)
        playlist = nowPlaying;

      int trackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);
      if (trackIndex != -1)
        showTrack(trackIndex);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    Intent intent;

    switch (menuItem.getItemId()) {
      // Jumps to the playlist's current index. A current index of -1, or no playlist at all, shows
      // a long toast with the matching message instead.
      case R.id.goto_current_track:
        //Navigate to the current track in the playlist
        int resId;

        if (playlist != null) {
          int index = playlist.getCurrentIndex();
          if (index != -1) {
            //Load the current index item
            showTrack(index);
            return true;
          } else
            resId = R.string.no_current_track;
        } else
          resId = R.string.error_no_playlist;

        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();

        return true;

      case R.id.preferences:
        intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        return true;

      // Same rewind behaviour as context entry 18.
      case R.id.rewind:
        //See if we should rewind
        if (!isServicePlayingThisTrack())
          return true;

        audioService.seekTo(0);

        //Update download cache position
        if (cacheService != null && playlist != null) {
          AudioItem audioItem = playlist.getCurrentItem();
          if (audioItem != null)
            cacheService.setPosition(audioItem.uri, 0);
        }

        //See if we should update the UI here
        if (getSeekBar() == null || !isPlayingThisTrack())
          return true;

        seekBar.setProgress(0);
        setCurrentTimeText("0:00");
        return true;

      case R.id.stop:
        if (isServicePlayingThisTrack()) {
          intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }

        return true;

      // Builds "Title (Artist, Album, date) uri" and wraps it in the listening_to string. Without
      // a playlist the activity title is shared, and with a playlist but no item at trackIndex the
      // title becomes empty.
      case R.id.share:
        String sharedText = "";
        String title = getTitle().toString();

        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            String final_title = audioItem.title;
            String artist = audioItem.artist;
            String album = audioItem.album;
            String dateString = audioItem.date;

            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasDateString = dateString != null && dateString.length() > 0;

            // Any present part opens the parentheses. For example, artist "Ann" and album "Show"
            // give "Ep 5 (Ann, Show) " followed by the URI. A date that does not parse is left
            // out, so an item whose only extra is an unparseable date yields "Ep 5 () uri".
            if (hasArtist || hasAlbum || hasDateString) {
              //Add artist, album, and date to the title
              final_title += " (";

              if (hasArtist) {
                final_title += artist;
                if (hasAlbum)
                  final_title += ", " + album;

                if (hasDateString) {
                  Date dt = DateParser.parse(dateString);
                  if (dt != null)
                    final_title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              } else if (hasAlbum) {
                final_title += album;

                if (hasDateString) {
                  Date dt = DateParser.parse(dateString);
                  if (dt != null)
                    final_title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              } else if (hasDateString) {
                Date dt = DateParser.parse(dateString);
                if (dt != null)
                  final_title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
              }

              final_title += ")";
            }

            final_title += " ";
            sharedText = final_title + audioItem.uri;
          }

          title = sharedText;
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
        startActivity(intent);
        return true;

      // Same download request as context entry 12, without autoplay.
      case R.id.download:
        if (cacheService != null)
          cacheService.download(getCurrentUrl(), false);
        else {
          intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
              AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(intent);
        }
        return true;

      case R.id.cancel_download:
        if (cacheService != null)
          cacheService.cancelDownload(getCurrentUrl());
        return true;

      case R.id.delete:
        if (cacheService != null)
          cacheService.delete(getCurrentUrl());
        else {
          intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
          startService(intent);
        }
        return true;

      default:
        break;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Read back in onCreate under "Track"; -1 is stored when no track was shown.
    savedInstanceState.putInt("Track", trackIndex);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (gotoCurrentItem != null) {
      if (playlist != null && audioService != null) {
        boolean isAssociated = playlist.isSamePlaylist(audioService.getPlaylist());
        int currentIndex = playlist.getCurrentIndex();
        gotoCurrentItem.setVisible(isAssociated && currentIndex != -1 && currentIndex != trackIndex);
      } else {
        gotoCurrentItem.setVisible(false);
      }
    }

    // Cache entries need the download switch, a bound cache service and a playlist; otherwise all
    // three are hidden.
    if (canDownload && cacheService != null && playlist != null) {
      String url = getCurrentUrl();
      AudioItem item = playlist.getItem(trackIndex);

      boolean isDownloadable = item != null && item.isDownloadable();
      boolean isCached = cacheService.isCached(url);

      if (downloadItem != null)
        downloadItem.setVisible(isDownloadable && !isCached && canDownloadTrack(url));

      if (cancelDownloadItem != null)
        cancelDownloadItem.setVisible(isDownloadable && !isCached && isQueuedOrDownloading(url));

      if (deleteItem != null)
        deleteItem.setVisible(isDownloadable && cacheService.isCached(getCurrentUrl()));
    }
    else {
      if (downloadItem != null)
        downloadItem.setVisible(false);
      if (cancelDownloadItem != null)
        cancelDownloadItem.setVisible(false);
      if (deleteItem != null)
        deleteItem.setVisible(false);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onStart() {
    super.onStart();

    if (playlist == null)
      playlist = Podcast_1604927450_7313573f43_PlaylistManager.getCurrentPlaylist();

    if (playlist != null) {
      // A saved or earlier index wins; otherwise TRACK_INDEX from the launching intent is used,
      // and a missing extra leaves nothing shown.
      if (trackIndex != -1)
        showTrack(trackIndex);
      else {
        Intent intent = getIntent();
        if (intent != null) {
          int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
          if (trackIndex != -1)
            showTrack(trackIndex);
        }
      }
    }

    playerType = PodcastPreferences.getPlayerType(this);

    //Connect to the audio service
    if (!serviceBound && !serviceBindRequested) {
      // Set before bindService so a second onStart before the connection callback does not bind
      // again.
      serviceBindRequested = true;
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    if (!cacheServiceBound && !cacheServiceBindRequested) {
      cacheServiceBindRequested = true;
      // The cache service is both started and bound, so it keeps running after onStop unbinds.
      // BIND_IMPORTANT raises its priority while this screen is bound.
      Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      startService(intent);
      bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    } else if (cacheServiceBound && cacheService != null) {
      cacheService.mergeAndDelete("audio_cache.dat");
      cacheService.setCurrentFile("Podcast_1604927450_7313573f43_cache.dat");
    }

    //Register broadcast receivers
    if (audioReceiver == null) {
      // Local broadcasts stay inside this process. Each receiver is registered only if the field
      // is null, and onStop nulls the fields, so each onStart registers each receiver at most
      // once.
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null)
        localBroadcastManager.registerReceiver(audioReceiver, filter);
    }

    if (downloadReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      downloadReceiver = new FileDownloaderReceiver();
      if (downloadReceiver != null)
        localBroadcastManager.registerReceiver(downloadReceiver, filter);
    }

    if (cacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new AudioCacheServiceReceiver();
      if (cacheReceiver != null)
        localBroadcastManager.registerReceiver(cacheReceiver, filter);
    }

    //Update UI
    refreshPlaybackUi();
  }

  @Override
  public void onStop() {
    super.onStop();

    AudioCacheService.release(this, cacheService);

    // Unbinds even when only a request is pending, because bindService was already called; both
    // flags reset so the next onStart binds again.
    if (serviceBound || serviceBindRequested) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBindRequested = false;
      audioService = null;
    }

    if (cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      cacheServiceBindRequested = false;
      cacheService = null;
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

    // Forces fresh view lookups. Nulling seekBar also ends the progressUpdater loop at its next
    // run.
    statusText = null;
    seekBar = null;
  }

  @Override
  public final void loadAds() {
    super.loadAds();
    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * NONE counts as unknown. For example, a URL with status NONE and a fallback of PLAYING yields
   * PLAYING, while a DOWNLOADED URL yields DOWNLOADED whatever the fallback; no bound service also
   * yields the fallback.
   */
  private CacheItem.CacheStatus getCacheStatusOr(String url, CacheItem.CacheStatus defaultStatus) {
    CacheItem.CacheStatus retval = cacheService != null ? cacheService.getStatus(url) : CacheItem.CacheStatus.NONE;
    if (retval != CacheItem.CacheStatus.NONE)
      return retval;

    return defaultStatus;
  }

  /**
   * Reacts only to broadcasts for the shown track's URL, read from FROM_URI or, for STATUS_CHANGE,
   * from FILE. LOADED is matched by index file name instead. Each matched action updates the
   * status text and the menu entries.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        //Cache index has finished loading
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604927450_7313573f43_cache.dat")))
          updateMenuItems();

        return;
      }

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        //Download has started
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        // An empty or missing URL never matches, so broadcasts are ignored while no track is
        // shown, because getCurrentUrl then returns an empty string.
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          updateMenuItems();
        }
        return;
      }

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
          || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        //File is now in cache
        final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          // Once the file is cached, the download bar hides and the menus switch from download and
          // cancel to delete.
          hideDownloadProgress();
          updateMenuItems();

          setStatusText(CacheItem.CacheStatus.DOWNLOADED);

          if (cacheService != null && playlist != null) {
            // -1 stands for no service on this track. The cache status is then set without a
            // playback position.
            int position = isPlayingThisTrack() ? audioService.getPosition() : -1;
            if (position != -1)
              cacheService.setPositionAndStatus(filename, position, CacheItem.CacheStatus.DOWNLOADED);
            else
              cacheService.setStatus(filename, CacheItem.CacheStatus.DOWNLOADED);
          }
        }

        return;
      }

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
        //Downloaded file has been deleted from the cache
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          // Shows the deleted message for 4.5 seconds, then replaces it with the playback state or
          // the cache status.
          setStatusMessage(context.getString(R.string.status_deleted));

          if (handler != null) {
            // This may run after onStop; with both services then null it only updates the menu
            // entries.
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (audioService != null) {
                  if (audioService.isPlaying())
                    setStatusText(CacheItem.CacheStatus.PLAYING);
                  else if (audioService.isPaused())
                    setStatusText(CacheItem.CacheStatus.PAUSED);
                  else if (cacheService != null)
                    setStatusText(cacheService.getStatus(getCurrentUrl()));
                }
                else if (cacheService != null)
                  setStatusText(cacheService.getStatus(getCurrentUrl()));

                updateMenuItems();
              }
            }, 4500);
          }

          Toast.makeText(Podcast_1604927450_7313573f43_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }

        return;
      }

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
        //A dowload was cancelled
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          setStatusText(CacheItem.CacheStatus.CANCELLED);
          updateMenuItems();
        }

        return;
      }

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
        //An error occurred on a file
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          if (msg != null && msg.length() > 0)
            setStatusMessage(context.getString(R.string.error_message, msg));
          else
            setStatusText(CacheItem.CacheStatus.ERROR);

          updateMenuItems();
        }

        return;
      }

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        //A download's status has changed
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
          if (statusString != null) {
            // Enum.valueOf throws IllegalArgumentException for a name the enum does not define.
            CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
            setStatusText(status);
            updateMenuItems();
          }
        }

        return;
      }
    }
  }

  /**
   * Handles download progress, cancellation and errors for the shown URL, updating the status
   * text, the download bar and the menu entries.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          long progress_bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0l);
          long total_bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0l);
          // With a known total, the text and the bar show progress, and the bar hides when
          // progress reaches max. For example, 5,000,000 of 20,000,000 bytes sets max 20000000 and
          // progress 5000000 and stays visible, while 20,000,000 of 20,000,000 hides it. A total
          // of 0 shows only the bytes received.
          if (total_bytes > 0) {
            setStatusMessage(FormatUtils.formatByteRange(context, progress_bytes, total_bytes,
                context.getString(R.string.downloading_x_of_y_bytesize)));

            // Converted to int because ProgressBar takes int values for progress and max.
            int progress = FormatUtils.toIntExact(progress_bytes);
            int max = FormatUtils.toIntExact(total_bytes);

            ProgressBar progressBar = getDownloadProgress();
            if (progressBar != null) {
              progressBar.setMax(max);
              progressBar.setProgress(progress);
              progressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
            }
          } else
            setStatusMessage(FormatUtils.formatByteSize(context, progress_bytes, context.getString(R.string.downloading_x_bytesize)));

          updateMenuItems();
        }

        return;
      }

      if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          setStatusText(CacheItem.CacheStatus.CANCELLED);
          hideDownloadProgress();
          updateMenuItems();
        }

        return;
      }

      if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
          String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          if (msg != null && msg.length() > 0)
            setStatusMessage(context.getString(R.string.error_message, msg));
          else
            setStatusText(CacheItem.CacheStatus.ERROR);

          hideDownloadProgress();
          updateMenuItems();
        }

        return;
      }
    }
  }

  /**
   * Looks up the download bar once and caches it; hideDownloadProgress below uses the same lazy
   * lookup.
   */
  private ProgressBar getDownloadProgress() {
    if (downloadProgress == null)
      downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    return downloadProgress;
  }

  private void hideDownloadProgress() {
    if (downloadProgress == null)
      downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    if (downloadProgress != null)
      downloadProgress.setVisibility(View.GONE);
  }

  /**
   * Follows the audio service's state, position, track and error broadcasts;
   * NOW_PLAYING_TEXT_CHANGED is accepted and ignored.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");

        int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

        //Only follow state changes for the current item of this playlist
        if (type == 2 && playlist != null && item != null
            && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
          // Enum.valueOf throws NullPointerException if the STATE extra is missing.
          onPlaybackStateChanged(AudioService.PlaybackState.valueOf(state));

          // Starting playback can move the playlist's current index, so the goto entry is
          // rechecked.
          if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
            updateGotoMenuItem();
        } else {
          resetSeekBar();
          updatePlayPauseButtons(false);
          startBlinking();
        }

        return;
      }

      if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        //If the position is for this track, record the playing position
        String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

        // The position is applied only when FILE equals the shown track's URL. It then drives both
        // the seek bar and the position stored in the cache.
        if (isCurrentTrack(from)) {
          //Update seekbar
          int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
          SeekBar seekBar = getSeekBar();
          if (seekBar != null) {
            seekBar.setProgress(pos);
            setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
          }

          //Update download cache position
          if (cacheService != null)
            cacheService.setPosition(from, pos);
        }
        return;
      }

      if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        return;
      }

      if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
        // Follows the service to a new track only when the service holds this playlist. An index
        // with no item leaves the screen unchanged, because showTrack ignores it.
        int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
        if (trackIndex != Podcast_1604927450_7313573f43_Episode.this.trackIndex && isServicePlayingThisTrack())
          showTrack(trackIndex);
        return;
      }

      if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        if (audioService != null) {
          // A playback error is shown as the generic error status whenever the service is bound,
          // whichever track it concerns.
          setStatusText(CacheItem.CacheStatus.ERROR);
        }
        return;
      }
    }
  }

  private void resetSeekBar() {
    SeekBar seekBar = getSeekBar();
    if (seekBar != null)
      seekBar.setProgress(0);
    setCurrentTimeText("0:00");
  }

  /**
   * Exactly one of play and pause is visible, and tapping the surrounding buttons layout does the
   * action of the visible button.
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    //Find the play/pause buttons
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);

    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);

    if (buttonsLayout == null)
      buttonsLayout = findViewById(R.id.buttons);

    //Toggle the play/pause click behavior
    if (buttonsLayout != null)
      buttonsLayout.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

    if (playButton != null)
      playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

    if (pauseButton != null)
      pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
  }

  private void applyThemeColor(int buttonColor) {
    // A value of -1 reads the text colour of the toolbar theme. If that theme attribute is unset
    // (0), tintColor keeps its previous value.
    if (buttonColor == -1) {
      //Ask the app bar for its color
      int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (themeId != 0) {
        Context themeContext = ThemeUtils.getThemedContext(this, themeId);
        buttonColor = ThemeUtils.getTextColor(themeContext);
        tintColor = buttonColor;
      }
    }
    else
      tintColor = buttonColor;

    // The tint goes to the play and pause icons through SRC_IN and to the five header texts
    // directly.
    ImageView imageView = (ImageView) findViewById(R.id.play);
    if (imageView != null)
      imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

    imageView = (ImageView) findViewById(R.id.pause);
    if (imageView != null)
      imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

    TextView textView = (TextView) findViewById(R.id.time_current);
    if (textView != null)
      textView.setTextColor(tintColor);

    textView = (TextView) findViewById(R.id.status_text);
    if (textView != null)
      textView.setTextColor(tintColor);

    textView = (TextView) findViewById(R.id.time_total);
    if (textView != null)
      textView.setTextColor(tintColor);

    textView = (TextView) findViewById(R.id.track_text);
    if (textView != null)
      textView.setTextColor(tintColor);

    textView = (TextView) findViewById(R.id.date_text);
    if (textView != null)
      textView.setTextColor(tintColor);
  }

  /**
   * A positive saved position restores the seek bar and elapsed text. Zero or -1 resets them, but
   * only with a bound cache service; without one, the views are left unchanged.
   */
  private void updateProgressFor(String url) {
    int position = -1;

    if (cacheService != null)
      position = cacheService.getPosition(url);

    if (position > 0) {
      SeekBar seekBar = getSeekBar();
      if (seekBar != null) {
        seekBar.setProgress(position);
        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
      }
    } else if (cacheService != null) {
      resetSeekBar();
    }
  }

  private void updateStatusFor(String url) {
    if (cacheService != null)
      setStatusText(cacheService.getStatus(url));
  }

  private void setStatusText(CacheItem.CacheStatus status) {
    if (statusText == null)
      statusText = (TextView) findViewById(R.id.status_text);

    if (statusText == null)
      return;

    // STOPPED and READY are shown as blank text; every other status shows its own label.
    if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
      statusText.setText("");
    else
      statusText.setText(status.getLabel(this));
  }

  private void setStatusMessage(String message) {
    if (statusText == null)
      statusText = (TextView) findViewById(R.id.status_text);

    if (statusText != null)
      statusText.setText(message);
  }

  private SeekBar getSeekBar() {
    if (seekBar == null)
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    return seekBar;
  }

  /**
   * Returns an empty string when there is no playlist or no item at trackIndex. The receivers'
   * length checks reject it, so an empty URL matches no broadcast.
   */
  private String getCurrentUrl() {
    if (playlist != null) {
      AudioItem audioItem = playlist.getItem(trackIndex);
      if (audioItem != null)
        return audioItem.uri;
    }

    return "";
  }

  /**
   * Seek bar progress is in milliseconds, 0 without a seek bar. playCurrentTrack sends it as
   * SEEK_TO and stores it as the cached position.
   */
  private int getSeekPosition() {
    int position = 0;
    SeekBar seekBar = getSeekBar();
    if (seekBar != null)
      position = seekBar.getProgress();

    return position;
  }

  private void setTotalTimeText(String totalTime) {
    if (totalTimeText == null)
      totalTimeText = (TextView) findViewById(R.id.time_total);
    if (totalTimeText != null)
      totalTimeText.setText(totalTime);
  }

  private void setCurrentTimeText(String currentTime) {
    if (currentTimeText == null)
      currentTimeText = (TextView) findViewById(R.id.time_current);
    if (currentTimeText != null)
      currentTimeText.setText(currentTime);
  }

  private void stopBlinking() {
    if (blinkTimer != null)
      blinkTimer.stop();
  }

  /**
   * Needs currentTimeText to have been found already, otherwise nothing starts. Forcing it visible
   * makes each blink cycle start from a shown state.
   */
  private void startBlinking() {
    if (blinkTimer != null && currentTimeText != null) {
      blinkTimer.start();
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  //Start the audio service and make sure we are bound to it
  private void startPlaybackService(Intent intent) {
    startService(intent);

    if (!serviceBound) {
      serviceBindRequested = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      return;
    }

    refreshPlaybackUi();
  }

  private void pausePlayback() {
    //Only pause if the service is playing this track
    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
      // The cache is marked PAUSED before the PAUSE intent is sent, so the status label changes at
      // once.
      if (cacheService != null)
        cacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);

      startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(),
          AudioService.class));
    }
  }

  /**
   * Picks one route. Local files and assets play directly; live streams and non-downloadable
   * remote items do nothing; cached items play from the cache; otherwise STREAM mode streams and
   * any other mode downloads first. Each play route sends the seek bar position as SEEK_TO and
   * stores it in the cache.
   */
  private void playCurrentTrack(PlayerType type) {
    if (playlist == null || !playlist.isValidIndex(trackIndex))
      return;

    // This playlist is pushed into the service before the PLAY intent, so the TRACK_INDEX extra
    // refers to this playlist.
    if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 2;
      audioService.setAutoPlay(true);
    }

    AudioItem item = playlist.getItem(trackIndex);
    if (item == null)
      return;

    if (item.isLocalFile() || item.isAsset()) {
      //Play directly
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      int position = getSeekPosition();
      intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
      if (cacheService != null)
        cacheService.setPosition(item.uri, position);
      setStatusText(CacheItem.CacheStatus.PLAYING);
      startPlaybackService(intent);
      return;
    }

    // Only remote items get here; a live stream or a non-downloadable item cannot be cached or
    // played from here.
    if (item.isLiveStream() || !item.isDownloadable())
      return;

    // Every remaining route needs the cache service, so a toast explains why nothing plays.
    if (cacheService == null) {
      Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
      return;
    }

    if (cacheService.isCached(item.uri)) {
      //Play from the cache
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      int position = getSeekPosition();
      intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
      cacheService.setPosition(item.uri, position);
      // The label is STREAMING only if the service is already on this URL and streaming it;
      // otherwise PLAYING.
      setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()
          ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
      startPlaybackService(intent);
      return;
    }

    if (type == PlayerType.STREAM) {
      //Stream the track
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      int position = getSeekPosition();
      intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
      cacheService.setPosition(item.uri, position);
      // The label is PLAYING only if the service is already on this URL and playing a local file;
      // otherwise STREAMING.
      setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
          ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
      startPlaybackService(intent);
      return;
    }

    // Download route: the current seek position is stored before requesting the download, and
    // download(url, true) returning false shows an error toast. A null or empty URL does nothing.
    if (canDownloadTrack(item.uri)) {
      //Download the track and play it when it is ready
      String url = item.uri;
      if (url != null && url.length() > 0) {
        if (StorageUtils.isStorageAvailable()) {
          cacheService.setPosition(item.uri, getSeekPosition());
          if (!cacheService.download(url, true))
            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
          return;
        }

        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Maps a service state to buttons, blinking and status text. Playing and Stopped prefer the
   * cache's own status for the URL, falling back to PLAYING or STOPPED. Preparing shows buffering
   * only for a downloadable item that is not cached. Any other state only updates the buttons.
   */
  private void onPlaybackStateChanged(AudioService.PlaybackState state) {
    updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);

    if (state == AudioService.PlaybackState.Playing) {
      refreshPlaybackUi();
      startBlinking();
      String url = getCurrentUrl();
      CacheItem.CacheStatus status = getCacheStatusOr(url, CacheItem.CacheStatus.PLAYING);
      setStatusText(status);
    } else if (state == AudioService.PlaybackState.Paused) {
      stopBlinking();
      setStatusText(CacheItem.CacheStatus.PAUSED);
    } else if (state == AudioService.PlaybackState.Stopped) {
      resetSeekBar();
      startBlinking();
      String url = getCurrentUrl();
      CacheItem.CacheStatus status = getCacheStatusOr(url, CacheItem.CacheStatus.STOPPED);
      setStatusText(status);
    } else if (state == AudioService.PlaybackState.Preparing) {
      startBlinking();

      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem != null && audioItem.isDownloadable() && (cacheService == null || !cacheService.isCached(audioItem.uri)))
          setStatusMessage(getString(R.string.buffering));
      }
    }
  }

  //Sync the current service state with the UI
  private void syncWithService() {
    if (audioService == null)
      return;

    updatePlayPauseButtons(audioService.isPlaying());

    AudioService.PlaybackState state = audioService.getState();

    if (state == AudioService.PlaybackState.Playing) {
      refreshPlaybackUi();
      startBlinking();
      String url = getCurrentUrl();
      CacheItem.CacheStatus defaultStatus = CacheItem.CacheStatus.PLAYING;
      CacheItem.CacheStatus status = getCacheStatusOr(url, defaultStatus);
      setStatusText(status);
    } else if (state == AudioService.PlaybackState.Paused) {
      stopBlinking();
      setStatusText(CacheItem.CacheStatus.PAUSED);
    } else if (state == AudioService.PlaybackState.Stopped) {
      resetSeekBar();
      startBlinking();
      String url = getCurrentUrl();
      CacheItem.CacheStatus defaultStatus = CacheItem.CacheStatus.STOPPED;
      CacheItem.CacheStatus status = getCacheStatusOr(url, defaultStatus);
      setStatusText(status);
    } else if (state == AudioService.PlaybackState.Preparing) {
      startBlinking();

      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem != null && audioItem.isDownloadable() && (cacheService == null || !cacheService.isCached(audioItem.uri)))
          setStatusMessage(getString(R.string.buffering));
      }
    }
  }

  /**
   * Changes an entry's visibility only when it differs from the wanted value, and rebuilds the
   * options menu only if a flag bit was set. For example, download going from visible to hidden
   * sets bit 1 and delete going from hidden to visible sets bit 4, so the flags are 5 and the menu
   * is invalidated once.
   */
  private void updateMenuItems() {
    final int DOWNLOAD_ITEM_FLAG = 1;
    final int CANCEL_ITEM_FLAG = 1 << 1;
    final int DELETE_ITEM_FLAG = 1 << 2;
    int visibilityChangeFlags = 0;

    if (cacheService == null || playlist == null) {
      if (downloadItem != null && downloadItem.isVisible()) {
        visibilityChangeFlags |= DOWNLOAD_ITEM_FLAG;
        downloadItem.setVisible(false);
      }
      if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        visibilityChangeFlags |= CANCEL_ITEM_FLAG;
        cancelDownloadItem.setVisible(false);
      }
      if (deleteItem != null && deleteItem.isVisible()) {
        visibilityChangeFlags |= DELETE_ITEM_FLAG;
        deleteItem.setVisible(false);
      }
    }
    else {
      String url = getCurrentUrl();
      AudioItem item = playlist.getItem(trackIndex);

      boolean isDownloadable = item != null && item.isDownloadable();
      boolean isCached = cacheService.isCached(url);

      if (downloadItem != null) {
        boolean b = downloadItem.isVisible();
        boolean c = isDownloadable && !isCached && canDownloadTrack(url);
        if (b != c) {
          visibilityChangeFlags |= DOWNLOAD_ITEM_FLAG;
          downloadItem.setVisible(c);
        }
      }

      if (cancelDownloadItem != null) {
        boolean b = cancelDownloadItem.isVisible();
        boolean c = isDownloadable && !isCached && isDownloading(url);
        if (b != c) {
          visibilityChangeFlags |= CANCEL_ITEM_FLAG;
          cancelDownloadItem.setVisible(c);
        }
      }

      if (deleteItem != null) {
        boolean b = deleteItem.isVisible();
        boolean c = isDownloadable && isCached;
        if (b != c) {
          visibilityChangeFlags |= DELETE_ITEM_FLAG;
          deleteItem.setVisible(c);
        }
      }
    }

    boolean shouldUpdateOptions = visibilityChangeFlags != 0;

    if (shouldUpdateOptions)
      supportInvalidateOptionsMenu();
  }

  /**
   * The entry is visible when the service holds this playlist and its current index is not the
   * shown track. The menu is invalidated only when visibility actually flips.
   */
  private void updateGotoMenuItem() {
    if (gotoCurrentItem != null) {
      boolean visible = gotoCurrentItem.isVisible();
      boolean newVisible = audioService != null && trackIndex != -1 && isServicePlayingThisTrack() && !isPlaylistAtCurrentIndex();
      if (visible != newVisible) {
        gotoCurrentItem.setVisible(newVisible);
        supportInvalidateOptionsMenu();
      }
    }
  }

  private boolean isPlaylistAtCurrentIndex() {
    if (playlist != null && playlist.getCurrentIndex() == trackIndex)
      return true;

    return false;
  }

  /**
   * A null or empty URL never counts as the current track, even when nothing is shown.
   */
  private boolean isCurrentTrack(String compareTo) {
    if (compareTo == null || compareTo.length() == 0)
      return false;

    String url = getCurrentUrl();
    return compareTo.equals(url);
  }

  /**
   * Checks only that the service holds this playlist, not the track index; isPlayingThisTrack adds
   * the index test.
   */
  private boolean isServicePlayingThisTrack() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  private boolean isPlayingThisTrack() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
  }

  private boolean isDownloading(String url) {
    if (cacheService == null)
      return false;

    return cacheService.getStatus(url) == CacheItem.CacheStatus.DOWNLOADING;
  }

  /**
   * Without a bound cache service nothing can be downloaded. Statuses such as NONE, CANCELLED,
   * ERROR or PAUSED allow a new download.
   */
  private boolean canDownloadTrack(String url) {
    if (cacheService == null)
      return false;

    CacheItem.CacheStatus status = cacheService.getStatus(url);
    return status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
        && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
  }

  private boolean isQueuedOrDownloading(String url) {
    if (cacheService == null)
      return false;

    CacheItem.CacheStatus status = cacheService.getStatus(url);
    return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
  }

  /**
   * Looks up the seek bar again on every call. When the prepared service is on this playlist and
   * track, it shows the duration, position and total time from the service and starts the
   * one-second poll; otherwise it shows the cached position for the item. A new seek listener is
   * attached each time.
   */
  private void refreshPlaybackUi() {
    //Update current position, duration, and state
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar == null || audioService == null)
      return;

    boolean playerInContext = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

    if (audioService.isPrepared() && playerInContext) {
      //Service is playing/paused
      seekBar.setMax(audioService.getDuration());
      int pos = audioService.getPosition();

      if (pos > 0) {
        seekBar.setProgress(pos);
        setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
      } else {
        seekBar.setProgress(0);
        setCurrentTimeText("0:00");
      }

      int duration = audioService.getDuration();
      // A duration of zero or less shows 0:00 as the total.
      setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

      if (audioService.isPlaying())
        seekBar.postDelayed(progressUpdater, 1000);
    }
    else {
      //Idle service or not our playing item
      AudioItem item = null;
      if (playlist != null)
        item = playlist.getItem(trackIndex);

      if (cacheService != null && item != null) {
        int position = cacheService.getPosition(item.uri);

        if (position > 0) {
          seekBar.setProgress(position);
          setCurrentTimeText(FormatUtils.formatMilliseconds(position));
        }
        else {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      else {
        // Without a cache service or an item only the bar resets; the elapsed text keeps its last
        // value.
        seekBar.setProgress(0);
      }
    }

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. The service seeks only if it is on this track, but the elapsed text
        // and the cached position always follow, so dragging an idle track sets the SEEK_TO that
        // the next play sends.
        if (fromUser && audioService != null) {
          boolean isSame = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
          if (isSame)
            audioService.seekTo(progress);

          setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

          if (cacheService != null)
            cacheService.setPosition(getCurrentUrl(), progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // Pause shows only when the service is playing this very track.
    boolean isPlaying = audioService.isPlaying() && playerInContext;
    updatePlayPauseButtons(isPlaying);
  }

  /**
   * An index with no item is ignored and trackIndex stays unchanged. Otherwise it fills the title,
   * position text, date, description, status, duration and saved progress, then refreshes the menu
   * entries and syncs with the service.
   */
  private void showTrack(int trackIndex) {
    if (playlist != null) {
      AudioItem item = playlist.getItem(trackIndex);
      if (item != null) {
        this.trackIndex = trackIndex;
        String title = item.title;
        String description = item.description;
        String date = "";

        if (item.date != null && item.date.length() > 0) {
          Date dt = DateParser.parse(item.date);
          Date now = new Date();

          // A parsed date is shown relative to now in abbreviated form, such as "2 days ago"; a
          // date that does not parse is shown as stored.
          if (dt != null)
            date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          else
            date = item.date;
        }

        TextView textView = (TextView) findViewById(R.id.title_text);
        if (textView != null)
          textView.setText(title);

        textView = (TextView) findViewById(R.id.track_text);
        if (this.trackIndex != -1 && playlist != null) {
          // x_of_y gets a 1-based position: index 0 in a playlist of 12 passes 1 and 12.
          String progress = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
          if (textView != null) {
            textView.setText(progress);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (textView != null)
            textView.setVisibility(View.GONE);
        }

        textView = (TextView) findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
          if (textView != null) {
            textView.setText(date);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (textView != null)
            textView.setVisibility(View.GONE);
        }

        textView = (TextView) findViewById(R.id.description_text);
        if (textView != null)
          textView.setText(description != null ? description : getString(R.string.no_description));

        TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);

        TextView artist = (TextView) findViewById(R.id.artist_text);

        String artistText = "";
        if (artistText.length() > 0) {
          if (artistLabel != null)
            artistLabel.setVisibility(View.VISIBLE);

          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);

          if (artist != null) {
            artist.setText(artistText);
            artist.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistLabel != null)
            artistLabel.setVisibility(View.GONE);

          if (artistLine != null)
            artistLine.setVisibility(View.GONE);

          if (artist != null)
            artist.setVisibility(View.GONE);
        }

        updateStatusFor(item.uri);

        // The download bar stays visible only while this URL is downloading.
        if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING)
          hideDownloadProgress();

        // item.duration is taken as seconds and multiplied by 1000 to match the millisecond
        // positions. For example, 90 sets a max of 90000. A duration of 0 keeps the previous max
        // and total text.
        if (item.duration > 0) {
          setTotalTimeText(FormatUtils.formatDuration(item.duration));

          SeekBar seekBar = getSeekBar();
          if (seekBar != null) //Set max progress to length in milliseconds
            seekBar.setMax(item.duration * 1000);
        }

        updateProgressFor(item.uri);

        updateGotoMenuItem();
        updateMenuItems();

        // Runs last so the live service state overrides the status and progress just read from the
        // cache.
        syncWithService();

        getString(R.string.Podcast_1604927450_7313573f43_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, podcastId)).append(")");
      }
    }
  }

  /**
   * Returns NONE when the cache service is not bound, so callers treat the URL as unknown.
   */
  private CacheItem.CacheStatus getCacheStatus(String url) {
    CacheItem.CacheStatus retval = CacheItem.CacheStatus.NONE;
    if (cacheService != null)
      retval = cacheService.getStatus(url);

    return retval;
  }
}
