/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline caching
 * through two bound services. The audio service plays the episode. The cache service downloads and
 * deletes files and stores each file's position and status. onStart loads the playlist, binds both
 * services and registers three local broadcast receivers, and onStop undoes each of these, so much
 * of the code null-checks the services. describeTrack sets currentTrackIndex and fills the screen.
 * Most later checks compare that index and this playlist with the service's playlist and current
 * index before touching the seek bar, the play/pause buttons, the status text or the download menu
 * items.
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

/**
 * Extends MivorioActivity and supplies the layout, title, colours, ad setting and menus through
 * the methods it overrides.
 */
public class Podcast_1604918372_f60b1344ec_Episode extends MivorioActivity {

   /**
    * Stays -1 until onCreate looks up this page's position with
    * ActivityUtils.indexOfActivityClass. It is set only there, and only while it is still -1.
    */
   int pageId = -1;
   /**
    * Index into playlist of the episode on screen, or -1 when none is shown. describeTrack changes
    * it only for an index that has an item, and onCreate restores it from the saved "Track" value.
    * Nearly every 'is this my track' test compares it with the service's currentIndex.
    */
   private int currentTrackIndex = -1;
   /**
    * When false, onCreateOptionsMenu removes the share item. When true, the item is pinned to the
    * action bar with a share icon.
    */
   private boolean showShareItem = true;

   /**
    * Playlist this page shows. When the service holds the same playlist, this field is switched to
    * the service's instance, so reads of its current index and state follow the service.
    */
   private Playlist playlist;
   /**
    * Mode used by the play button and by the context menu's Play entry. onStart replaces the
    * STREAM default with the stored preference. Any mode other than STREAM makes play() download
    * an uncached item instead of streaming it.
    */
   private PlayerType playMode = PlayerType.STREAM;

   /**
    * Cached views are found lazily with findViewById. onStop clears statusText and seekBar so they
    * are looked up again after the next start.
    */
   private TextView statusText;
   private SeekBar seekBar;
   private TextView currentTimeText;
   private TextView totalTimeText;
   private ProgressBar downloadProgress;

   private ImageButton playButton;
   private ImageButton pauseButton;

   private View controlsView;

   /**
    * Taken from the binder when the audio service connects, and cleared on disconnect and in
    * onStop. While it is null, no direct playback call is made.
    */
   private AudioService audioService;
   private boolean serviceBound;
   /**
    * True from the bindService call until onStop, so onStart does not bind a second time while a
    * connection is still pending. serviceBound turns true only once the connection delivers a live
    * service.
    */
   private boolean serviceBindRequested;

   /**
    * Same pattern as the audio service fields. cacheServiceBound is set as soon as the connection
    * arrives, even if the weak reference is empty.
    */
   private AudioCacheService audioCacheService;
   private boolean cacheServiceBound;
   private boolean cacheServiceBindRequested;

   /**
    * Created with the activity, so it posts to the looper of the thread that built it. It is used
    * to restore the status text some seconds after a delete.
    */
   private final Handler handler = new Handler();

   /**
    * Options menu items captured in onCreateOptionsMenu. They are null until the menu exists, and
    * every visibility update checks them for null.
    */
   private MenuItem gotoCurrentItem;
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;

   /**
    * Tint for the play/pause icons and the texts. This starting value stays in force until
    * applyTint gets a colour or resolves one from the toolbar theme.
    */
   private int tintColor = -536870913;
   private int backgroundColor;

   /**
    * Static, so shared by all instances. It gates the download entries in both the options menu
    * and the context menu.
    */
   private static boolean downloadEnabled = true;

   /**
    * One helper shared by every instance. isAdEnabled asks it whether ads are on.
    */
   private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

   /**
    * Single listener instances, used by the buttons and by the controls view. updatePlayControls
    * swaps the controls view's click between them.
    */
   private PlayClickListener playClickListener = new PlayClickListener();
   private PauseClickListener pauseClickListener = new PauseClickListener();
   /**
    * The receivers are created and registered in onStart only when null, and unregistered and set
    * to null in onStop, so each is registered once per start.
    */
   private LocalBroadcastManager localBroadcastManager;
   private AudioServiceReceiver audioServiceReceiver;
   private FileDownloaderReceiver fileDownloaderReceiver;
   private AudioCacheServiceReceiver audioCacheServiceReceiver;

   final class PauseClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         // The pause button and the controls view while playing both land here; pausePlayback
         // itself checks that the service is on this track.
         pausePlayback();
      }
   }

   final class PlayClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         // Plays the shown track with the current preference mode. play() returns early when there
         // is no playlist or the index is invalid.
         play(playMode);
         getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
      }
   }

   private ServiceConnection audioServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         // The binder holds the service through a weak reference, so get() can be null. In that
         // case the connection is ignored and serviceBound stays false.
         WeakBinder binder = (WeakBinder) service;
         audioService = (AudioService) binder.reference.get();
         if (audioService == null) return;
         serviceBound = true;

         // The seek bar is set up before the playlists are reconciled. setupSeekBar compares the
         // playlists itself and falls back to the stored position when they differ.
         setupSeekBar();

         // With a playlist of its own, the page either adopts the service's matching playlist or
         // hands its own to the service. The only exception is a service that is busy with another
         // playlist, which is left alone.
         if (playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            boolean isStopped = servicePlaylist == null || servicePlaylist.size() == 0;
            if (!isStopped) {
               // Same playlist: take the service's instance so the current index and state are
               // shared rather than copied.
               if (playlist.isSamePlaylist(servicePlaylist)) {
                  playlist = servicePlaylist;
               } else if (servicePlaylist.state != AudioService.PlaybackState.Preparing
                     && servicePlaylist.state != AudioService.PlaybackState.Playing
                     && servicePlaylist.state != AudioService.PlaybackState.Paused) {
                  // Another playlist is loaded but not preparing, playing or paused, so this
                  // page's playlist takes over. A busy service keeps its playlist.
                  audioService.setPlaylist(playlist);
                  // Player type 2 is the value the PLAY intents carry, and the value the
                  // STATE_CHANGED handler and the no-playlist branch below require.
                  audioService.playerType = 2;
               }
            } else {
               // The service has no playlist or an empty one, so it gets this page's playlist.
               audioService.setPlaylist(playlist);
               audioService.playerType = 2;
            }

            // Rebuilds the options menu so onPrepareOptionsMenu can decide on 'go to current
            // track' now that the service is known.
            supportInvalidateOptionsMenu();

            if (audioService != null) {
               // When the page opens on the track the service holds paused, the time display
               // starts blinking so the paused state shows at once.
               if (playlist.getCurrentIndex() == currentTrackIndex) {
                  if (audioService.state == AudioService.PlaybackState.Paused) {
                     AudioItem activeItem = playlist.getCurrentItem();
                     if (activeItem != null && activeItem.isSameAs(audioService.getCurrentItem())) {
                        startBlink();
                     }
                  }
               }
            }
         } else {
            // Without a playlist, the page adopts the service's playlist only if it is non-empty
            // and of player type 2. Its activityClassName must equal this class name, or this
            // class name must contain its activityName. The page then shows that playlist's
            // current track.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
               String pageClassName = Podcast_1604918372_f60b1344ec_Episode.this.getClass().getName();
               if (pageClassName.equals(servicePlaylist.activityClassName)
                     || pageClassName.contains(servicePlaylist.activityName)) {
                  playlist = servicePlaylist;
                  int trackIndex = playlist.getCurrentIndex();
                  describeTrack(trackIndex);
               }
            }
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         // The system dropped the service. Clearing the reference makes the null checks skip
         // direct calls until it reconnects.
         serviceBound = false;
         audioService = null;
      }
   };

   private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         // cacheServiceBound is set before the null check, so onStop still unbinds when the weak
         // reference came back empty.
         WeakBinder binder = (WeakBinder) service;
         audioCacheService = (AudioCacheService) binder.reference.get();
         cacheServiceBound = true;
         if (audioCacheService == null) return;

         // mergeAndDelete runs on the shared cache file name before setCurrentFile selects this
         // page's own file. onStart repeats the two calls in this order when it finds the service
         // already bound.
         audioCacheService.mergeAndDelete("audio_cache.dat");
         audioCacheService.setCurrentFile("Podcast_1604918372_f60b1344ec_cache.dat");

         // describeTrack in onStart can run before this service connects, when its cache lookups
         // are skipped. The status, stored position and download menu items are therefore
         // refreshed here.
         if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
               refreshCacheStatus(item.uri);

               // If this item isn't playing, then update the seek bar based on cached time
               boolean updatePosition = audioService == null ||
                     !playlist.isSamePlaylist(audioService.getPlaylist()) ||
                     audioService.currentIndex != currentTrackIndex;
               // Checking the audio service first keeps the live position, which progressUpdater
               // maintains, from being replaced by the stored one.
               if (updatePosition) {
                  updateProgress(item.uri);
               }
            }

            // The download, cancel and delete items depend on the cache, so their visibility can
            // only be known now.
            updateMenuItems();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         cacheServiceBound = false;
         audioCacheService = null;
      }
   };

   private boolean blinkVisible;
   /**
    * Each run of this task flips currentTimeText between visible and invisible. stopBlink stops
    * the timer and forces the view back to visible.
    */
   private BlinkTimer blinker = new BlinkTimer(new Runnable() {
      @Override
      public void run() {
         // Does nothing before the time view has been looked up.
         if (currentTimeText == null) return;
         currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
         blinkVisible = !blinkVisible;
      }
   });

   /**
    * Polls the audio service once a second while it plays. The position is copied to the seek bar
    * and the time text only when the service is on this page's playlist and shown track.
    */
   private Runnable progressUpdater = new Runnable() {
      @Override
      public void run() {
         SeekBar sb = seekBar;
         if (sb == null) return;
         boolean isPlaying = audioService != null && (audioService.isPlaying()
               || audioService.isPaused());
         // Neither playing nor paused: stop polling without touching the bar.
         if (!isPlaying) return;

         boolean isThisPlaylist = playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
         boolean isThisItem = isThisPlaylist &&
               audioService.currentIndex == currentTrackIndex;

         if (isThisItem) {
            // Positions are milliseconds, as formatMilliseconds shows. A position of 0 or less
            // puts the bar at the start with "0:00".
            int duration = audioService.getPosition();
            if (duration > 0) {
               sb.setProgress(duration);
               String formatted = FormatUtils.formatMilliseconds(duration);
               setCurrentTimeText(formatted);
            } else {
               sb.setProgress(0);
               setCurrentTimeText("0:00");
            }
         }

         // Reschedules itself only while playing, so a pause gives one last update and ends the
         // loop. setupSeekBar starts it again.
         if (audioService.isPlaying()) {
            sb.postDelayed(progressUpdater, 1000);
         }
      }
   };

   /**
    * Handles the audio service's STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED,
    * TRACK_CHANGED and ERROR broadcasts, as registered in onStart.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
            // Update the current playback state
            String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
            // The player type defaults to 0 when missing. That never equals the 2 this page uses,
            // so such a broadcast counts as another player's.
            int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

            // The broadcast concerns this page only when three things hold: the player type is 2,
            // the page has a playlist, and the playlist's current index is the shown track with a
            // current item the same as the broadcast item.
            boolean isThisPlaylist = playerType == 2
                  && playlist != null && item != null;
            boolean isThisTrack = isThisPlaylist && playlist.getCurrentIndex() == currentTrackIndex
                  && item.isSameAs(playlist.getCurrentItem());

            if (isThisPlaylist && isThisTrack) {
               // state must be the name of a PlaybackState constant, since Enum.valueOf throws for
               // any other string, including null.
               AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
               updatePlayControls(playbackState == AudioService.PlaybackState.Playing);

               // Playing restarts seek bar polling and shows the cache status, or PLAYING when the
               // cache has none. Paused blinks the time, and Stopped puts the bar back to zero.
               if (playbackState == AudioService.PlaybackState.Playing) {
                  setupSeekBar();
                  stopBlink();
                  setCacheStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
               } else if (playbackState == AudioService.PlaybackState.Paused) {
                  startBlink();
                  setCacheStatusText(CacheItem.CacheStatus.PAUSED);
               } else if (playbackState == AudioService.PlaybackState.Stopped) {
                  resetSeekBar();
                  stopBlink();
                  setCacheStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
               } else if (playbackState == AudioService.PlaybackState.Preparing) {
                  stopBlink();
                  if (playlist != null) {
                     AudioItem selectedItem = playlist.getItem(currentTrackIndex);
                     if (selectedItem != null) {
                        if (selectedItem.isDownloadable()) {
                           boolean isCached = audioCacheService != null &&
                                 audioCacheService.isCached(selectedItem.uri);
                           if (!isCached) {
                              setStatusMessage(getString(R.string.buffering));
                           }
                        }
                     }
                  }
               }

               // Once playing, the 'go to current track' item is checked again.
               if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                  updateGotoTrackItem();
               }
            } else {
               // Any other track or player: the page shows itself as idle, with the bar at zero,
               // the play button, and no blinking.
               resetSeekBar();
               updatePlayControls(false);
               stopBlink();
            }
         } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
            // The position applies only if the FILE extra matches the shown item's URI. An empty
            // or missing value never matches.
            String currentFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

            boolean isThisFile = isCurrentFile(currentFile);
            if (isThisFile) {
               int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
               // getSeekBar also stores the bar in the seekBar field, so the field used next is
               // this same non-null view.
               SeekBar sb = getSeekBar();
               if (sb != null) {
                  seekBar.setProgress(seekPosition);
                  setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
               }

               // Update caching seek position
               if (audioCacheService != null) {
                  // Stores the new position so it comes back when this episode is shown again.
                  audioCacheService.setPosition(currentFile, seekPosition);
               }
            }
         } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to update
         } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            // Defaults to -1 when missing. The page follows the service to its new track only when
            // its playlist is the one playing and the index differs from the shown one.
            int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

            if (trackIndex != currentTrackIndex && isPlaylistPlaying()) {
               describeTrack(trackIndex);
            }
         } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
            // Any service error sets the status to ERROR while the service is bound, without
            // checking which file failed.
            boolean isThisService = audioService != null;

            if (isThisService) {
               setCacheStatusText(CacheItem.CacheStatus.ERROR);
            }
         }
      }
   }

   /**
    * Handles cache service broadcasts. Apart from LOADED, which carries a cache file name, each
    * one acts only when its URI or file extra matches the shown item.
    */
   public class AudioCacheServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
            // Refreshes the menu when the shared cache file or this page's own file has loaded.
            // Other file names are ignored.
            String initializingCache = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
            if (initializingCache != null) {
               if (initializingCache.equals("audio_cache.dat") ||
                     initializingCache.equals("Podcast_1604918372_f60b1344ec_cache.dat")) {
                  updateMenuItems();
               }
            }
         } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            // Only the menu changes here; the status text comes from STATUS_CHANGE and the byte
            // counts from the file downloader.
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());

            if (isCurrentFile) {
               updateMenuItems();
            }
         } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
               "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE are handled the same way, because in both cases the
            // file is now local.
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());
            if (isCurrentFile) {

               hideDownloadProgress();
               updateMenuItems();

               // Set the status to downloaded
               setCacheStatusText(CacheItem.CacheStatus.DOWNLOADED);

               if (audioCacheService != null && playlist != null) {
                  // -1 marks "no service on this track". In that case only the status is stored,
                  // so a cached position is not overwritten.
                  int currentPosition = -1;
                  // isThisTrackPlaying checks only that the service holds this playlist at the
                  // shown index, not that it is playing, so a paused position is saved too.
                  if (isThisTrackPlaying()) {
                     currentPosition = audioService.getPosition();
                  }

                  if (currentPosition != -1) {
                     audioCacheService.setPositionAndStatus(
                           fromUri, currentPosition, CacheItem.CacheStatus.DOWNLOADED);
                  } else {
                     audioCacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                  }
               }
            }
         } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());
            if (isCurrentFile) {

               // Shows the deleted message at once. After 4500 ms it is replaced by the playback
               // status (PLAYING, PAUSED, or the cache's own status) and the menu is refreshed.
               setStatusMessage(context.getString(R.string.status_deleted));
               if (handler != null) {
                  // The delayed task reads audioService and audioCacheService when it runs, not
                  // when it was posted. If onStop ran in between, both are null: the status text
                  // is left as is and only the menu items are hidden.
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        if (audioService != null) {
                           if (audioService.isPlaying()) {
                              setCacheStatusText(CacheItem.CacheStatus.PLAYING);
                           } else if (audioService.isPaused()) {
                              setCacheStatusText(CacheItem.CacheStatus.PAUSED);
                           } else {
                              if (audioCacheService != null) {
                                 CacheItem.CacheStatus status = audioCacheService.getStatus(getCurrentFile());
                                 setCacheStatusText(status);
                              }
                           }
                        } else {
                           if (audioCacheService != null) {
                              CacheItem.CacheStatus status = audioCacheService.getStatus(getCurrentFile());
                              setCacheStatusText(status);
                           }
                        }

                        updateMenuItems();
                     }
                  }, 4500);
               }

               // The long toast goes with the status message so the delete is noticed even if the
               // status view is off screen.
               Toast.makeText(Podcast_1604918372_f60b1344ec_Episode.this,
                     context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Change the text from downloading to cancelled
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            // The same matching rule as the other cache broadcasts: an empty FROM_URI never
            // matches.
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());
            if (isCurrentFile) {
               setCacheStatusText(CacheItem.CacheStatus.CANCELLED);

               updateMenuItems();
            }
         } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());
            if (isCurrentFile) {
               // A non-empty message from the cache is shown inside the error string; otherwise
               // the generic ERROR label is used.
               String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
               if (errorMessage != null && errorMessage.length() > 0) {
                  setStatusMessage(context.getString(R.string.error_message, errorMessage));
               } else {
                  setCacheStatusText(CacheItem.CacheStatus.ERROR);
               }
               updateMenuItems();
            }
         } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This broadcast uses the FILE extra rather than FROM_URI. Its STATUS extra must name
            // a CacheStatus constant for valueOf to succeed.
            String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            boolean isCurrentFile = file != null && file.length() > 0 &&
                  file.equals(getCurrentFile());
            if (isCurrentFile) {
               String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
               if (status != null) {
                  CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
                  setCacheStatusText(cacheStatus);

                  updateMenuItems();
               }
            }
         }
      }
   }

   /**
    * Handles byte progress, cancellation and errors from the file downloader for the shown file.
    */
   public class FileDownloaderReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());

            if (isCurrentFile) {
               // Both counts default to 0, and a total of 0 is treated as an unknown size.
               long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
               long fileSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

               // With a known size the text shows 'x of y' and the bar is sized to the total. For
               // example, 500 of 1000 bytes leaves the bar visible at half, while 1000 of 1000
               // hides it.
               if (fileSize > 0) {
                  String formatted = FormatUtils.formatByteRange(context, progress, fileSize,
                        context.getString(R.string.downloading_x_of_y_bytesize));
                  setStatusMessage(formatted);

                  // ProgressBar takes int values, so both byte counts go through
                  // FormatUtils.toIntExact before use.
                  int progressInt = FormatUtils.toIntExact(progress);
                  int fileSizeInt = FormatUtils.toIntExact(fileSize);

                  if (downloadProgress == null) {
                     downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                  }

                  if (downloadProgress != null) {
                     downloadProgress.setMax(fileSizeInt);
                     downloadProgress.setProgress(progressInt);
                     downloadProgress.setVisibility(progressInt < fileSizeInt ? View.VISIBLE : View.GONE);
                  }
               } else {
                  // Unknown size: only the bytes so far are shown, and the progress bar is left as
                  // it was.
                  String formatted = FormatUtils.formatByteSize(context, progress,
                        context.getString(R.string.downloading_x_bytesize));
                  setStatusMessage(formatted);
               }

               // Called on every progress broadcast; updateMenuItems rebuilds the menu only when a
               // visibility actually changes.
               updateMenuItems();
            }
         } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());

            if (isCurrentFile) {
               // Cancelling clears the progress bar as well as setting the status.
               setCacheStatusText(CacheItem.CacheStatus.CANCELLED);
               hideDownloadProgress();
               updateMenuItems();
            }
         } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            boolean isCurrentFile = fromUri != null && fromUri.length() > 0 &&
                  fromUri.equals(getCurrentFile());

            if (isCurrentFile) {
               // A non-empty message is shown inside the error string, otherwise the ERROR label.
               // Either way the progress bar is hidden.
               String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
               if (errorMessage != null && errorMessage.length() > 0) {
                  setStatusMessage(context.getString(R.string.error_message, errorMessage));
               } else {
                  setCacheStatusText(CacheItem.CacheStatus.ERROR);
               }

               hideDownloadProgress();
               updateMenuItems();
            }
         }
      }
   }

   /**
    * Starts the shown track in one of three ways. Live streams and local files get a PLAY intent.
    * A downloadable item gets a PLAY intent when it is cached or when type is STREAM, and is
    * otherwise downloaded. Nothing happens without a playlist or with an index the playlist
    * rejects.
    */
   private void play(PlayerType type) {
      if (playlist == null) return;
      if (!playlist.isValidIndex(currentTrackIndex)) return;

      // Hand the playlist to the music service
      if (audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.playerType = 2;

         audioService.setAutoPlay(true);
      }

      AudioItem currentItem = playlist.getItem(currentTrackIndex);
      if (currentItem != null) {
         // Live streams and local files need no cache, so they play at once from the seek bar
         // position.
         if (currentItem.isLiveStream() || currentItem.isLocalFile()) {
            Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                  getApplicationContext(), AudioService.class);
            play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
            play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            // Get the current seek position and set it for playback
            int seekPosition = getSeekPosition();
            // Playback resumes wherever the seek bar stands, which describeTrack set from the
            // stored position. The same position is written back to the cache.
            play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            if (audioCacheService != null) {
               audioCacheService.setPosition(currentItem.uri, seekPosition);
            }

            setCacheStatusText(CacheItem.CacheStatus.PLAYING);

            startAudioService(play);
         } else if (!currentItem.isLiveStream()) {
            // Downloadable items need the cache service; without it a toast appears and nothing
            // plays.
            if (currentItem.isDownloadable()) {
               if (audioCacheService != null) {
                  boolean isCached = audioCacheService.isCached(currentItem.uri);
                  // A cached copy plays the same way as a local file, whatever the play mode.
                  if (isCached) {
                     Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                           getApplicationContext(), AudioService.class);
                     play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                     play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                     // Get the current seek position and set it for playback
                     int seekPosition = getSeekPosition();
                     play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

                     // Also store the current position in the file cache
                     audioCacheService.setPosition(currentItem.uri, seekPosition);

                     // STREAMING is kept when the service is already streaming this same file;
                     // otherwise the cached copy is shown as PLAYING.
                     boolean isPlaying = audioService != null &&
                           isCurrentFile(audioService.getCurrentItem().uri);
                     if (isPlaying && audioService.isStreaming()) {
                        setCacheStatusText(CacheItem.CacheStatus.STREAMING);
                     } else {
                        setCacheStatusText(CacheItem.CacheStatus.PLAYING);
                     }

                     startAudioService(play);
                     // The return skips the stream or download choice below.
                     return;
                  }

                  // Uncached in STREAM mode: the item is streamed. PLAYING is shown only if the
                  // service already plays this file from a local copy.
                  if (type == PlayerType.STREAM) {
                     Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                           getApplicationContext(), AudioService.class);
                     play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                     play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                     // Get the current seek position and set it for playback
                     int seekPosition = getSeekPosition();
                     play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

                     // Also store the current position in the file cache
                     audioCacheService.setPosition(currentItem.uri, seekPosition);

                     boolean isPlaying = audioService != null &&
                           isCurrentFile(audioService.getCurrentItem().uri);
                     if (isPlaying && audioService.isPlayingLocalFile()) {
                        setCacheStatusText(CacheItem.CacheStatus.PLAYING);
                     } else {
                        setCacheStatusText(CacheItem.CacheStatus.STREAMING);
                     }

                     startAudioService(play);
                  } else if (canDownload(currentItem.uri)) {
                     String fileUri = currentItem.uri;
                     if (fileUri != null && fileUri.length() > 0) {
                        if (StorageUtils.isStorageAvailable()) {
                           // Store the current position before downloading
                           audioCacheService.setPosition(currentItem.uri, getSeekPosition());

                           // This path passes true as the second argument, while the menu download
                           // passes false. A false result means the download did not start.
                           boolean result = audioCacheService.download(fileUri, true);
                           if (!result) {
                              Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                           }
                        } else {
                           Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                     }
                  }
               } else {
                  // The toast appears for any downloadable item while the cache service is
                  // unbound, for example just after start before it connects.
                  Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }

   /**
    * Returns the shown item's URI, or "" when there is no playlist or no item. isCurrentFile and
    * the receivers reject the empty string, so no broadcast matches in that case.
    */
   private String getCurrentFile() {
      if (playlist != null) {
         AudioItem currentItem = playlist.getItem(currentTrackIndex);
         if (currentItem != null) {
            return currentItem.uri;
         }
      }

      return "";
   }

   /**
    * Shows one of play and pause and points the controls view's click at the matching action. For
    * example, true shows pause, and a tap on the controls then pauses.
    */
   private void updatePlayControls(boolean isPlaying) {
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }

      if (controlsView == null) {
         controlsView = findViewById(R.id.buttons);
      }

      if (controlsView != null) {
         controlsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
      }

      if (playButton != null) {
         playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      }

      if (pauseButton != null) {
         pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Looks the seek bar up again. It is filled from the live service when the service is prepared
    * on this track, and otherwise from the stored position. Then the drag listener is attached and
    * the buttons refreshed. Nothing happens while the service is unbound.
    */
   private void setupSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null && audioService != null) {
         boolean isThisPlaylist = playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
         boolean isThisTrack = isThisPlaylist && audioService.currentIndex == currentTrackIndex;

         // The bar's max comes from the service's duration only in this branch.
         if (audioService.isPrepared() && isThisTrack) {
            seekBar.setMax(audioService.getDuration());

            int duration = audioService.getPosition();
            if (duration > 0) {
               seekBar.setProgress(duration);
               String formatted = FormatUtils.formatMilliseconds(duration);
               setCurrentTimeText(formatted);
            } else {
               seekBar.setProgress(0);
               setCurrentTimeText("0:00");
            }

            // Reuses duration for the total length; a value of 0 or less shows "0:00".
            duration = audioService.getDuration();
            String formatted = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
            setTotalTimeText(formatted);

            // Starts the once-a-second progressUpdater while playing.
            if (audioService.isPlaying()) {
               seekBar.postDelayed(progressUpdater, 1000);
            }
         } else {
            // Not on this track: shows the stored position and leaves the max alone; describeTrack
            // sets the max from the item's duration when that is above 0.
            AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
            if (audioCacheService != null && item != null) {
               int duration = audioCacheService.getPosition(item.uri);
               if (duration > 0) {
                  seekBar.setProgress(duration);
                  String formatted = FormatUtils.formatMilliseconds(duration);
                  setCurrentTimeText(formatted);
               } else {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }
            } else {
               // No cache or no item: the bar goes to the start and the time text keeps its old
               // value.
               seekBar.setProgress(0);
            }
         }

         seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                  boolean fromUser) {
               // Only drags by the user count. The service seeks only when it is on this track,
               // but the time text and stored position follow the drag either way, so a later play
               // starts there.
               if (fromUser && audioService != null) {
                  boolean isThisPlaylist = playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist());
                  boolean isThisTrack = isThisPlaylist && audioService.currentIndex == currentTrackIndex;
                  if (isThisTrack) {
                     audioService.seekTo(progress);
                  }

                  String formatted = FormatUtils.formatMilliseconds(progress);
                  setCurrentTimeText(formatted);

                  if (audioCacheService != null) {
                     String currentFile = getCurrentFile();
                     audioCacheService.setPosition(currentFile, progress);
                  }
               }
            }
         });

         // Pause is shown only when the service is playing this track.
         boolean isPlaying = audioService.isPlaying() && isThisTrack;
         updatePlayControls(isPlaying);
      }
   }

   /**
    * The blink shows the paused state on the current time text.
    */
   private void startBlink() {
      if (blinker != null) {
         blinker.start();
      }
   }

   /**
    * Does nothing until the time view exists. Otherwise it stops the timer and leaves the view
    * visible, so the time never stays hidden halfway through a blink.
    */
   private void stopBlink() {
      if (blinker != null && currentTimeText != null) {
         blinker.stop();
         currentTimeText.setVisibility(View.VISIBLE);
      }
   }

   /**
    * A colour of -1 asks for the text colour of the theme named by the toolbar_theme attribute; if
    * that attribute resolves to 0, the previous tintColor stays. The colour goes to both icons
    * with SRC_IN, so each icon shape takes the tint alone, and to five text views.
    */
   private void applyTint(int color) {
      if (color == -1) {
         int attribute = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (attribute != 0) {
            tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attribute));
         }
      } else {
         tintColor = color;
      }

      ImageView control = (ImageView) findViewById(R.id.play);
      if (control != null) {
         control.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
      }

      control = (ImageView) findViewById(R.id.pause);
      if (control != null) {
         control.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
      }

      TextView textControl = (TextView) findViewById(R.id.time_current);
      if (textControl != null) {
         textControl.setTextColor(tintColor);
      }

      textControl = (TextView) findViewById(R.id.status_text);
      if (textControl != null) {
         textControl.setTextColor(tintColor);
      }

      textControl = (TextView) findViewById(R.id.time_total);
      if (textControl != null) {
         textControl.setTextColor(tintColor);
      }

      textControl = (TextView) findViewById(R.id.track_text);
      if (textControl != null) {
         textControl.setTextColor(tintColor);
      }

      textControl = (TextView) findViewById(R.id.date_text);
      if (textControl != null) {
         textControl.setTextColor(tintColor);
      }
   }

   /**
    * A background of -1 leaves the header and controls backgrounds as they are. The text colour
    * always goes to applyTint, where -1 means the theme colour.
    */
   @Override
   protected final void applyColors(int backgroundColor, int textColor) {
      if (backgroundColor != -1) {
         this.backgroundColor = backgroundColor;

         LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
         if (layout != null) {
            layout.setBackgroundColor(this.backgroundColor);
         }

         layout = (LinearLayout) findViewById(R.id.episode_header);
         if (layout != null) {
            layout.setBackgroundColor(this.backgroundColor);
         }
      }

      applyTint(textColor);
   }

   @Override
   protected final void setContentLayout() {
      // The ViewStub that onCreate inflates lives in this layout, so this must run before onCreate
      // looks it up.
      setContentView(R.layout.audio_episode_main);
   }

   @Override
   public final String[] getActivityClasses() {
      // List of activity class names for this app section, read from resources.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final String getActivityType() {
      // Fixed type label returned to the base class.
      return "Podcast Episode";
   }

   @Override
   protected final String getActivityTitle() {
      return this.getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
   }

   /**
    * Asks the shared AdHelper with the key "none".
    */
   @Override
   protected final boolean isAdEnabled() {
      boolean ok = adHelper.isEnabled(this, "none");
      return ok;
   }

   /**
    * True when the playlist's own current index is the shown track. The service is not consulted.
    */
   private boolean isCurrentTrackIndex() {
      return playlist != null && playlist.getCurrentIndex() == currentTrackIndex;
   }

   /**
    * True also while paused or only prepared: it checks just that the service holds this playlist
    * at the shown index.
    */
   private boolean isThisTrackPlaying() {
      if (audioService == null || playlist == null ||
            !playlist.isSamePlaylist(audioService.getPlaylist())) return false;
      return audioService.currentIndex == currentTrackIndex;
   }

   /**
    * Like isThisTrackPlaying but for any track of this playlist. The playback state is not
    * checked.
    */
   private boolean isPlaylistPlaying() {
      return audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Free text for the status line, such as byte progress or error messages. Cache statuses go
    * through setCacheStatusText.
    */
   private void setStatusMessage(String text) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }

      if (statusText != null) {
         statusText.setText(text);
      }
   }

   /**
    * The cache's status wins unless it is NONE or the cache is unbound. For example, DOWNLOADED
    * with default PLAYING gives DOWNLOADED, and NONE with default PLAYING gives PLAYING.
    */
   private CacheItem.CacheStatus resolveCacheState(String fileUri, CacheItem.CacheStatus defaultState) {
      CacheItem.CacheStatus status = audioCacheService != null
            ? audioCacheService.getStatus(fileUri)
            : CacheItem.CacheStatus.NONE;
      return status != CacheItem.CacheStatus.NONE ? status : defaultState;
   }

   /**
    * NONE while the cache service is unbound.
    */
   private CacheItem.CacheStatus getCacheStatus(String fileUri) {
      if (audioCacheService != null) {
         return audioCacheService.getStatus(fileUri);
      }

      return CacheItem.CacheStatus.NONE;
   }

   /**
    * STOPPED and READY blank the line; every other status shows its label.
    */
   private void setCacheStatusText(CacheItem.CacheStatus status) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }

      if (statusText != null) {
         // No status text for these states
         if (status == CacheItem.CacheStatus.STOPPED ||
               status == CacheItem.CacheStatus.READY) {
            statusText.setText("");
         } else {
            statusText.setText(status.getLabel(this));
         }
      }
   }

   /**
    * Sets the bar to 0 and the time text to "0:00", leaving the max alone.
    */
   private void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      if (seekBar != null) {
         seekBar.setProgress(0);
      }

      setCurrentTimeText("0:00");
   }

   private void setCurrentTimeText(String text) {
      if (currentTimeText == null) {
         currentTimeText = (TextView) findViewById(R.id.time_current);
      }

      if (currentTimeText != null) {
         currentTimeText.setText(text);
      }
   }

   private void setTotalTimeText(String text) {
      if (totalTimeText == null) {
         totalTimeText = (TextView) findViewById(R.id.time_total);
      }

      if (totalTimeText != null) {
         totalTimeText.setText(text);
      }
   }

   /**
    * Lazy lookup that also stores the bar in the seekBar field.
    */
   private SeekBar getSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      return seekBar;
   }

   /**
    * The bar's progress is the position to play from; it is 0 when there is no bar.
    */
   private int getSeekPosition() {
      SeekBar sb = getSeekBar();
      int seekPosition = sb != null ? sb.getProgress() : 0;
      return seekPosition;
   }

   /**
    * Without the cache service the status text keeps its old value.
    */
   private void refreshCacheStatus(String fileName) {
      if (audioCacheService != null) {
         CacheItem.CacheStatus status = audioCacheService.getStatus(fileName);
         setCacheStatusText(status);
      }
   }

   /**
    * Moves the bar to the stored position, or back to the start when no position greater than 0
    * is stored.
    */
   private void updateProgress(String fileName) {
      // Get the position where the item was paused, if available
      if (audioCacheService != null) {
         int duration = audioCacheService.getPosition(fileName);
         SeekBar sb = getSeekBar();

         // A stored 0 and a missing bar both reset; resetSeekBar looks the bar up itself and still
         // sets the time text.
         if (duration > 0 && sb != null) {
            seekBar.setProgress(duration);

            String formatted = FormatUtils.formatMilliseconds(duration);
            setCurrentTimeText(formatted);
         } else {
            resetSeekBar();
         }
      }
   }

   /**
    * Hides the byte progress bar once a download ends, fails or is cancelled.
    */
   private void hideDownloadProgress() {
      if (downloadProgress == null) {
         downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
      }

      if (downloadProgress != null) {
         downloadProgress.setVisibility(View.GONE);
      }
   }

   /**
    * Null and "" never match, even when no item is shown and getCurrentFile is "".
    */
   private boolean isCurrentFile(String file) {
      return file != null && file.length() > 0 && file.equals(getCurrentFile());
   }

   /**
    * Nothing can be downloaded without the cache. NONE, CANCELLED, ERROR or PAUSED, for example,
    * allow a download; QUEUED, DOWNLOADING, DOWNLOADED and PLAYING do not.
    */
   private boolean canDownload(String fromUri) {
      if (audioCacheService == null) return false;

      CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);
      boolean canDownload = status != CacheItem.CacheStatus.QUEUED &&
            status != CacheItem.CacheStatus.DOWNLOADING &&
            status != CacheItem.CacheStatus.DOWNLOADED &&
            status != CacheItem.CacheStatus.PLAYING;

      return canDownload;
   }

   /**
    * Only DOWNLOADING counts here; QUEUED does not, unlike isQueuedOrDownloading.
    */
   private boolean isDownloading(String fromUri) {
      if (audioCacheService == null) return false;

      CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);
      boolean isDownloading = status == CacheItem.CacheStatus.DOWNLOADING;

      return isDownloading;
   }

   /**
    * Both queued and active downloads can be cancelled, so the context menu uses this test for its
    * cancel entry.
    */
   private boolean isQueuedOrDownloading(String fromUri) {
      if (audioCacheService == null) return false;

      CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);
      boolean cancelable = status == CacheItem.CacheStatus.QUEUED ||
            status == CacheItem.CacheStatus.DOWNLOADING;

      return cancelable;
   }

   /**
    * Visible when the service holds this playlist and the playlist's current index differs from
    * the shown track. The menu is rebuilt only when the visibility flips.
    */
   private void updateGotoTrackItem() {
      if (gotoCurrentItem != null) {
         boolean wasVisible = gotoCurrentItem.isVisible();
         boolean visible = audioService != null && currentTrackIndex != -1
               && isPlaylistPlaying() && !isCurrentTrackIndex();

         if (wasVisible != visible) {
            gotoCurrentItem.setVisible(visible);
            supportInvalidateOptionsMenu();
         }
      }
   }

   /**
    * Recomputes download, cancel and delete visibility for the shown file. The menu is rebuilt
    * only if one of them changed, so repeated progress broadcasts do not rebuild it each time.
    */
   private void updateMenuItems() {
      boolean changed = false;

      if (audioCacheService != null && playlist != null) {
         String file = getCurrentFile();

         AudioItem item = playlist.getItem(currentTrackIndex);
         // Download and cancel apply only to a downloadable file that is not yet cached; delete
         // needs the opposite, a cached downloadable item.
         boolean isAudioFile = item != null && item.isDownloadable() &&
               !audioCacheService.isCached(file);

         if (downloadItem != null) {
            boolean visible = downloadItem.isVisible();
            boolean newVisibility = isAudioFile && canDownload(file);
            if (visible != newVisibility) {
               downloadItem.setVisible(newVisibility);
               changed = true;
            }
         }

         if (cancelDownloadItem != null) {
            boolean visible = cancelDownloadItem.isVisible();
            boolean newVisibility = isAudioFile && isDownloading(file);
            if (visible != newVisibility) {
               cancelDownloadItem.setVisible(newVisibility);
               changed = true;
            }
         }

         if (deleteItem != null) {
            boolean visible = deleteItem.isVisible();
            boolean newVisibility = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile());
            if (visible != newVisibility) {
               deleteItem.setVisible(newVisibility);
               changed = true;
            }
         }
      } else {
         // Without the cache or a playlist, all three items are hidden.
         if (downloadItem != null && downloadItem.isVisible()) {
            downloadItem.setVisible(false);
            changed = true;
         }

         if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
            cancelDownloadItem.setVisible(false);
            changed = true;
         }

         if (deleteItem != null && deleteItem.isVisible()) {
            deleteItem.setVisible(false);
            changed = true;
         }
      }

      if (changed) {
         supportInvalidateOptionsMenu();
      }
   }

   /**
    * Called when the activity is first created.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Sets up views, listeners and the page id. Playlist loading and service binding are left to
      // onStart.
      super.onCreate(savedInstanceState);

      // Used by onStart and onStop to register and unregister the three receivers.
      localBroadcastManager = LocalBroadcastManager.getInstance(this);

      setActivityTitle(R.string.Podcast_1604918372_f60b1344ec_activity_title);

      // The controls stub is replaced with episode_controls. An inflated id of -1 (View.NO_ID)
      // lets the inflated layout keep its own id. If inflation gives nothing, the stub is hidden.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.episode_controls);
         stub.setInflatedId(-1);

         View inflated = stub.inflate();
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         }
      }

      // Play and pause each get a click listener and a long-press context menu, and so does the
      // controls container.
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

      if (controlsView == null) {
         controlsView = findViewById(R.id.buttons);
      }

      if (controlsView != null) {
         registerForContextMenu(controlsView);
      }

      if (pageId == -1) {
         pageId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918372_f60b1344ec");
      }

      // The saved index is kept even when no playlist exists yet; onStart then loads the playlist
      // and shows this index.
      if (savedInstanceState != null) {
         currentTrackIndex = savedInstanceState.getInt("Track");

         if (playlist != null && currentTrackIndex != -1) {
            describeTrack(currentTrackIndex);
         }
      }

      // Handle intent
      if (playlist != null && currentTrackIndex == -1) {
         Intent intent = getIntent();
         if (intent != null) {
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            playlist = Podcast_1604918372_f60b1344ec_PlaylistManager.getCurrentPlaylist();
            describeTrack(trackIndex);
         }
      }

      // Loads the banner into the content ad layout; loadAds does the same later.
      AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

      // Hardware volume keys then adjust the music stream while this page is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      // -1 takes the tint from the toolbar theme.
      applyTint(-1);
   }

   /**
    * Ids 11 to 19 are the entries added in onCreateContextMenu. Cases that break out of the switch
    * (11 with an item, 14 and 15) reach the final return true.
    */
   @Override
   public boolean onContextItemSelected(MenuItem aItem) {
      Intent intent;
      switch (aItem.getItemId()) {
      case 11:
         // Add to the download queue and start the player
         if (playlist != null) {
            AudioItem currentItem = playlist.getItem(currentTrackIndex);
            if (currentItem != null) {
               // The PendingIntent is handed to the cache as the autoplay action, either directly
               // or as the AUTOPLAY_INTENT extra when the service is unbound.
               int requestCode = RequestCodes.next();
               PendingIntent intentPlay = Podcast_1604918372_f60b1344ec.createPlayPendingIntent(this, playlist, currentTrackIndex,
                     currentItem.title, requestCode);

               if (audioCacheService != null) {
                  audioCacheService.download(getCurrentFile(), false, true, intentPlay);
               } else {
                  // Unbound cache: the same request goes as a DOWNLOAD intent, and startService
                  // creates the service if it is not running.
                  intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                  intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                  intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intentPlay);
                  startService(intent);
               }
               break;
            }
         }

         return true;
      // Queue only, without autoplay; the fallback intent sets AUTOPLAY to false.
      case 12:
         // Add to the download queue
         if (audioCacheService != null) {
            audioCacheService.download(getCurrentFile(), false);
         } else {
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
            startService(intent);
         }
         return true;
      // Cancel needs the bound service and has no intent fallback.
      case 13:
         if (audioCacheService != null) {
            audioCacheService.cancelDownload(getCurrentFile());
         }
         return true;
      case 14: // Stream
         play(PlayerType.STREAM);
         break;
      case 15: // Play
         play(playMode);
         break;
      case 16: // Pause
         // Pauses only when the service is on the shown track.
         if (isThisTrackPlaying()) {
            pausePlayback();
         }
         return true;
      case 17: // Stop
         // Stops through a STOP intent, only while the service holds this playlist.
         if (isPlaylistPlaying()) {
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                  getApplicationContext(), AudioService.class);
            startService(intent);
         }
         return true;
      case 18: // Rewind
         // Seeks the service to 0 whenever it holds this playlist and zeroes the stored position
         // of the playlist's current item. The bar is zeroed only when that item is the one shown.
         if (isPlaylistPlaying()) {
            audioService.seekTo(0);

            if (audioCacheService != null && playlist != null) {
               AudioItem currentItem = playlist.getCurrentItem();
               if (currentItem != null) {
                  audioCacheService.setPosition(currentItem.uri, 0);
               }
            }

            SeekBar sb = getSeekBar();
            if (sb != null && isThisTrackPlaying()) {
               sb.setProgress(0);
               setCurrentTimeText("0:00");
            }
         }
         return true;
      case 19:
         // Delete goes to the bound cache, or as a DELETE intent when it is unbound. The DELETED
         // broadcast then updates the page.
         if (audioCacheService != null) {
            audioCacheService.delete(getCurrentFile());
         } else {
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
            startService(intent);
         }
         return true;
      default:
         // Ids not listed here go to the base class.
         return super.onContextItemSelected(aItem);
      }

      getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
      return true;
   }

   /**
    * Adds an item only if its id is not there yet, so the same id can be added from two places
    * without a duplicate.
    */
   private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
      MenuItem item = menu.findItem(id);
      if (item == null) {
         menu.add(0, id, 0, resourceId);
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);

      if (menu == null) return;
      // The title is set before any check, so a menu without cache or playlist still has a header.
      menu.setHeaderTitle(R.string.audio_context_menu_title);

      // Without the cache service or a playlist the menu shows only its title.
      if (audioCacheService == null || playlist == null) {
         return;
      }

      AudioItem currentItem = playlist.getItem(currentTrackIndex);
      // Downloadable but uncached items get download, cancel, stream, pause and stop entries.
      // Every other item gets play, pause and stop.
      boolean isAudioFile = currentItem != null && currentItem.isDownloadable() &&
            !audioCacheService.isCached(getCurrentFile());
      if (!isAudioFile) {
         if (audioService == null) {
            if (!isThisTrackPlaying() || !audioService.isPlaying()) {
               addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
         } else {
            if (!isThisTrackPlaying() || !audioService.isPlaying()) {
               addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }

            if (isThisTrackPlaying() && audioService.isPlaying()) {
               addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }

            if (isThisTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
               addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
         }
      } else {
         // Download and download-and-play appear together, only when downloads are enabled and
         // canDownload allows it.
         if (downloadEnabled && canDownload(getCurrentFile())) {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
         }

         if (isQueuedOrDownloading(getCurrentFile())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
         }

         // Stream is offered only when the resolved status is not STREAMING, DOWNLOADING,
         // DOWNLOADED, PLAYING or PAUSED. For example, NONE or QUEUED shows it.
         CacheItem.CacheStatus status = resolveCacheState(getCurrentFile(), CacheItem.CacheStatus.NONE);
         boolean showStream = status != CacheItem.CacheStatus.STREAMING &&
               status != CacheItem.CacheStatus.DOWNLOADING &&
               status != CacheItem.CacheStatus.DOWNLOADED &&
               status != CacheItem.CacheStatus.PLAYING &&
               status != CacheItem.CacheStatus.PAUSED;
         if (showStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
         }

         if (isThisTrackPlaying() && audioService.isPlaying()) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
         }

         if (isThisTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
         }
      }

      // Rewind appears once the bar has moved past 0, whether the position is live or stored.
      if (seekBar != null && seekBar.getProgress() > 0) {
         addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
      }

      // Delete appears for any cached file, in either branch above.
      if (audioCacheService.isCached(getCurrentFile())) {
         addMenuItem(menu, 19, R.string.audio_context_menu_delete);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);

      // References to the four items whose visibility changes later are kept for updateMenuItems
      // and onPrepareOptionsMenu.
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
      } else {
         menu.removeItem(R.id.share);
      }

      // The base class builds the rest of the menu with the same inflater.
      boolean result = super.createOptionsMenu(inflater, menu);
      return result;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      Intent intent;

      switch (item.getItemId()) {
      case R.id.delete:
         // Same as the context menu's delete: direct call, or a DELETE intent when the cache is
         // unbound.
         if (audioCacheService != null) {
            audioCacheService.delete(getCurrentFile());
         } else {
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
            startService(intent);
         }
         return true;
      case R.id.download:
         // Queues without autoplay, the same as context entry 12.
         if (audioCacheService != null) {
            audioCacheService.download(getCurrentFile(), false);
         } else {
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
            startService(intent);
         }

         return true;
      case R.id.cancel_download:
         // Needs the bound cache service; there is no intent fallback.
         if (audioCacheService != null) {
            audioCacheService.cancelDownload(getCurrentFile());
         }

         return true;
      case R.id.rewind:
         // Same steps as the context menu's Rewind.
         if (isPlaylistPlaying()) {
            audioService.seekTo(0);

            if (audioCacheService != null && playlist != null) {
               AudioItem currentItem = playlist.getCurrentItem();
               if (currentItem != null) {
                  audioCacheService.setPosition(currentItem.uri, 0);
               }
            }

            SeekBar sb = getSeekBar();
            if (sb != null && isThisTrackPlaying()) {
               sb.setProgress(0);
               setCurrentTimeText("0:00");
            }
         }

         return true;
      case R.id.stop:
         // STOP intent, sent only while the service holds this playlist.
         if (isPlaylistPlaying()) {
            Intent stop = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                  getApplicationContext(), AudioService.class);
            startService(stop);
         }
         return true;
      // Shares "listening to" text built from the shown item: its title, then in parentheses
      // whichever of artist, album and formatted date exist, then its URI. For example, title T
      // with artist A, no album and no date gives "T (A) uri". With no playlist the window title
      // is used; with a playlist but no item the text is empty.
      case R.id.share: {
         String activityTitle = "";
         String title = this.getTitle().toString();

         if (playlist != null) {
            AudioItem audioItem = playlist.getItem(currentTrackIndex);
            if (audioItem != null) {
               String trackTitle = audioItem.title;
               String artist = audioItem.artist;
               String album = audioItem.album;
               String pubDate = audioItem.date;

               boolean hasArtist = artist != null && artist.length() > 0;
               boolean hasAlbum = album != null && album.length() > 0;
               boolean hasDate = pubDate != null && pubDate.length() > 0;

               if (hasArtist || hasAlbum || hasDate) {
                  trackTitle += " (";
                  if (hasArtist) {
                     trackTitle += artist;

                     if (hasAlbum) {
                        trackTitle += ", " + album;
                     }

                     if (hasDate) {
                        Date date = DateParser.parse(pubDate);
                        if (date != null) {
                           // A date DateParser cannot parse is left out while the parentheses
                           // remain. For example, title T with only an unparseable date gives "T
                           // () uri".
                           String formatted = DateUtils.formatDateTime(this, date.getTime(),
                                 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           trackTitle += ", " + formatted;
                        }
                     }
                  } else if (hasAlbum) {
                     trackTitle += album;
                     if (hasDate) {
                        Date date = DateParser.parse(pubDate);
                        if (date != null) {
                           String formatted = DateUtils.formatDateTime(this, date.getTime(),
                                 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           trackTitle += ", " + formatted;
                        }
                     }
                  } else if (hasDate) {
                     Date date = DateParser.parse(pubDate);
                     if (date != null) {
                        String formatted = DateUtils.formatDateTime(this, date.getTime(),
                              DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        // With only a date, no comma comes before it.
                        trackTitle += formatted;
                     }
                  }

                  trackTitle += ")";
               }

               activityTitle = trackTitle + " ";
               activityTitle += audioItem.uri;
            }

            title = activityTitle;
         }

         Intent sendIntent = new Intent();
         sendIntent.setAction(Intent.ACTION_SEND);
         sendIntent.setType("text/plain");

         sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));

         startActivity(sendIntent);
         return true;
      }
      case R.id.goto_current_track:
         if (playlist != null) {
            // -1 means the playlist has no current track, and a toast says so.
            int trackIndex = playlist.getCurrentIndex();

            if (trackIndex != -1) {
               describeTrack(trackIndex);
            } else {
               String message = this.getString(R.string.no_current_track);
               Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
         } else {
            String message = this.getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
         }

         return true;
      case R.id.preferences:
         // New settings take effect at the next onStart, which reads the player type again.
         intent = new Intent(this, PodcastPreferences.class);
         startActivity(intent);

         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Runs whenever the menu is invalidated. All visibilities are worked out again from scratch,
    * while updateMenuItems changes only what differs.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Show "go to current track" only when another track of this playlist is playing
      if (gotoCurrentItem != null) {
         if (playlist != null && audioService != null) {
            boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (isPlaylistPlaying) {
               int trackIndex = playlist.getCurrentIndex();
               // For example, a playlist current index of 4 while track 2 is shown makes the item
               // visible; -1 or 2 hides it.
               boolean different = trackIndex != -1 && trackIndex != currentTrackIndex;
               gotoCurrentItem.setVisible(different);
            } else {
               gotoCurrentItem.setVisible(false);
            }
         } else {
            gotoCurrentItem.setVisible(false);
         }
      }

      // Download items need downloads enabled, a bound cache and a playlist; otherwise all three
      // are hidden.
      boolean download = downloadEnabled && audioCacheService != null &&
            playlist != null;
      if (download) {
         boolean newDownloadVisibility = false;
         boolean newCancelDownloadVisibility = false;
         boolean newDeleteVisibility = false;
         String fromUri = getCurrentFile();

         AudioItem currentItem = playlist.getItem(currentTrackIndex);
         boolean isAudioFile = currentItem != null && currentItem.isDownloadable() &&
               !audioCacheService.isCached(fromUri);

         if (isAudioFile) {
            newDownloadVisibility = canDownload(fromUri);
            newCancelDownloadVisibility = isQueuedOrDownloading(fromUri);
            newDeleteVisibility = audioCacheService.isCached(getCurrentFile());
         } else {
            // Download and cancel only for an audio file; delete once it is downloaded
            newDownloadVisibility = false;
            newCancelDownloadVisibility = false;
            newDeleteVisibility = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentFile());
         }

         if (downloadItem != null) {
            downloadItem.setVisible(newDownloadVisibility);
         }

         if (cancelDownloadItem != null) {
            cancelDownloadItem.setVisible(newCancelDownloadVisibility);
         }

         if (deleteItem != null) {
            deleteItem.setVisible(newDeleteVisibility);
         }
      } else {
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

      boolean result = super.onPrepareOptionsMenu(menu);
      return result;
   }

   /**
    * Shows the item at index and makes it the current track. An index with no item, such as -1,
    * changes nothing. After the texts it refreshes the cache status, progress bar, menus and
    * playback state, so every track change goes through here.
    */
   private void describeTrack(int index) {
      if (playlist != null) {
         AudioItem item = playlist.getItem(index);
         if (item != null) {
            currentTrackIndex = index;

            String currentTitle = item.title;
            String date = "";
            String description = item.description;

            // A date that parses is shown relative to now at minute resolution, with abbreviated
            // units and month. An unparseable one is shown as stored, and an empty one hides the
            // date view.
            if (item.date != null && item.date.length() > 0) {
               Date pubDate = DateParser.parse(item.date);
               Date now = new Date();

               if (pubDate != null) {
                  CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(
                        pubDate.getTime(),
                        now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                  date = relativeDate.toString();
               } else {
                  date = item.date;
               }
            }

            TextView titleText = (TextView) findViewById(R.id.title_text);
            if (titleText != null) {
               titleText.setText(currentTitle);
            }

            TextView trackText = (TextView) findViewById(R.id.track_text);
            if (currentTrackIndex != -1 && playlist != null) {
               // The position is 1-based: index 2 in a 10-item playlist passes 3 and 10 to the
               // x_of_y string.
               String trackFormat = this.getString(
                     R.string.x_of_y,
                     currentTrackIndex + 1,
                     playlist.size());

               if (trackText != null) {
                  trackText.setText(trackFormat);
                  trackText.setVisibility(View.VISIBLE);
               }
            } else {
               if (trackText != null) {
                  trackText.setVisibility(View.GONE);
               }
            }

            TextView dateText = (TextView) findViewById(R.id.date_text);
            if (date == null || date.length() <= 0) {
               if (dateText != null) {
                  dateText.setVisibility(View.GONE);
               }
            } else {
               if (dateText != null) {
                  dateText.setText(date);
                  dateText.setVisibility(View.VISIBLE);
               }
            }

            TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null) {
               // A null description shows the no-description text; an empty string is shown as it
               // is.
               if (description == null)
                  description = this.getString(R.string.no_description);

               descriptionText.setText(description);
            }

            TextView artistHeaderText = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);
            if ("".length() > 0) {
               if (artistHeaderText != null) {
                  artistHeaderText.setVisibility(View.VISIBLE);
               }

               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if (artistText != null) {
                  artistText.setText("");
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeaderText != null) {
                  artistHeaderText.setVisibility(View.GONE);
               }

               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if (artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            // The byte progress bar stays only while downloading; any other status, including NONE
            // with no cache, hides it.
            refreshCacheStatus(item.uri);
            CacheItem.CacheStatus status = getCacheStatus(item.uri);
            if (status != CacheItem.CacheStatus.DOWNLOADING) {
               hideDownloadProgress();
            }

            // item.duration is taken as seconds. The total text uses formatDuration and the max is
            // scaled to milliseconds, so 90 gives a max of 90000 to match positions. A duration of
            // 0 leaves the previous max and total.
            if (item.duration > 0) {
               setTotalTimeText(FormatUtils.formatDuration(item.duration));
               SeekBar sb = getSeekBar();
               if (sb != null) {
                  seekBar.setMax(item.duration * 1000);
               }
            }

            // The stored position for this item, or 0 when none is stored, moves the bar and time
            // text.
            updateProgress(item.uri);

            updateGotoTrackItem();

            updateMenuItems();

            // Runs last, so when the service is playing, setupSeekBar can replace the stored
            // position with the live one.
            refreshPlaybackState();

            getString(R.string.Podcast_1604918372_f60b1344ec_activity_title);
            new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, pageId)).append(")");
         }
      }
   }

   /**
    * Applies the service's current state to the buttons, blinking and status text, as the
    * STATE_CHANGED handler does, but without checking that the service is on this track.
    */
   private void refreshPlaybackState() {
      if (audioService != null) {
         boolean isPlaying = audioService.isPlaying();
         updatePlayControls(isPlaying);

         AudioService.PlaybackState playbackState = audioService.getState();
         if (playbackState == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopBlink();
            setCacheStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
         } else if (playbackState == AudioService.PlaybackState.Paused) {
            startBlink();
            setCacheStatusText(CacheItem.CacheStatus.PAUSED);
         } else {
            // Preparing shows buffering only for an uncached downloadable item.
            if (playbackState == AudioService.PlaybackState.Stopped) {
               resetSeekBar();
               stopBlink();
               setCacheStatusText(resolveCacheState(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
               stopBlink();
               if (playlist != null) {
                  AudioItem item = playlist.getItem(currentTrackIndex);
                  if (item != null) {
                     if (item.isDownloadable()) {
                        boolean isCached = audioCacheService != null &&
                              audioCacheService.isCached(item.uri);
                        if (!isCached) {
                           setStatusMessage(getString(R.string.buffering));
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   protected final boolean isHomeActivity() {
      // Always true for this page.
      return true;
   }

   /**
    * startService keeps the service running beyond the binding. It is then bound with the same
    * intent if not bound yet, and the connection callback sets up the seek bar. When already
    * bound, the seek bar is set up here at once.
    */
   private void startAudioService(Intent play) {
      startService(play);

      if (!serviceBound) {
         serviceBindRequested = true;

         bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
      } else {
         setupSeekBar();
      }
   }

   /**
    * Sends PAUSE only when the service is on this track. The cached status is marked PAUSED first,
    * so the stored status shows the pause even before the service reports it.
    */
   private void pausePlayback() {
      if (audioService == null) return;

      boolean isThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
      boolean isThisTrack = isThisPlaylist && audioService.currentIndex == currentTrackIndex;

      if (isThisTrack) {
         if (audioCacheService != null) {
            String currentItem = getCurrentFile();
            audioCacheService.setStatus(currentItem, CacheItem.CacheStatus.PAUSED);
         }

         Intent pause = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
               getApplicationContext(), AudioService.class);
         this.startService(pause);
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      // The track index is read back in onCreate instead.
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // Saves the shown index under "Track", read back in onCreate.
      savedInstanceState.putInt("Track", currentTrackIndex);
   }

   @Override
   public void onStart() {
      // Loads the shared playlist if none is held, shows the saved or intent track, reads the play
      // mode, binds both services once, registers the three receivers and starts the seek bar. The
      // services connect later, so their callbacks redo whatever needs them.
      super.onStart();

      if (playlist == null) {
         playlist = Podcast_1604918372_f60b1344ec_PlaylistManager.getCurrentPlaylist();
      }

      if (playlist != null) {
         if (currentTrackIndex != -1) {
            describeTrack(currentTrackIndex);
         } else {
            Intent intent = this.getIntent();
            if (intent != null) {
               int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
               if (trackIndex != -1) {
                  describeTrack(trackIndex);
               }
            }
         }
      }

      // The preference is read on every start, so a change made in the preferences screen applies
      // on return.
      playMode = PodcastPreferences.getPlayerType(this);

      // Bind the service if we aren't already
      if (!serviceBound && !serviceBindRequested) {
         // The START intent is only bound, not started; startAudioService starts the service when
         // playback begins.
         serviceBindRequested = true;
         Intent start = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
               getApplicationContext(), AudioService.class);
         start.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
         this.bindService(start, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      if (!cacheServiceBound && !cacheServiceBindRequested) {
         // The cache service is started as well as bound, and BIND_IMPORTANT asks that it be
         // treated as important as this activity.
         cacheServiceBindRequested = true;
         Intent start = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
               getApplicationContext(), AudioCacheService.class);
         startService(start);

         bindService(start, audioCacheServiceConnection,
               Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
      } else if (cacheServiceBound && audioCacheService != null) {
         // Already bound across a restart: the cache file is selected again in the same order as
         // in the connection callback.
         audioCacheService.mergeAndDelete("audio_cache.dat");
         audioCacheService.setCurrentFile("Podcast_1604918372_f60b1344ec_cache.dat");
      }

      // All audio broadcasts arrive through LocalBroadcastManager, so only senders inside this app
      // reach the receiver.
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null) {
            localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (fileDownloaderReceiver == null) {
         // Filter for the file downloader's DOWNLOADED, PROGRESS, CANCELLED and ERROR broadcasts.
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
         filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         fileDownloaderReceiver = new FileDownloaderReceiver();
         if (fileDownloaderReceiver != null) {
            localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
         }
      }

      if (audioCacheServiceReceiver == null) {
         // Filter for every cache broadcast that AudioCacheServiceReceiver handles.
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioCacheServiceReceiver = new AudioCacheServiceReceiver();
         if (audioCacheServiceReceiver != null) {
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
         }
      }

      // Start the progress if playing
      setupSeekBar();
   }

   @Override
   public void onStop() {
      // Releases the cache handle, unbinds both services, unregisters the receivers and forgets
      // the cached views; onStart rebuilds all of it.
      super.onStop();

      // Runs before unbinding, while audioCacheService still holds the service.
      AudioCacheService.release(this, audioCacheService);

      // Unbind from the music service
      if (serviceBound || serviceBindRequested) {
         // Unbinds even when the bind was only requested. The flags are reset so the next onStart
         // binds again.
         unbindService(audioServiceConnection);
         serviceBound = false;
         serviceBindRequested = false;
         audioService = null;
      }

      if (cacheServiceBound) {
         unbindService(audioCacheServiceConnection);
         cacheServiceBound = false;
         cacheServiceBindRequested = false;
         audioCacheService = null;
      }

      if (audioServiceReceiver != null) {
         localBroadcastManager.unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (fileDownloaderReceiver != null) {
         localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
         fileDownloaderReceiver = null;
      }

      if (audioCacheServiceReceiver != null) {
         localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
         audioCacheServiceReceiver = null;
      }

      // The views are looked up again after the next start, through the lazy getters.
      statusText = null;
      seekBar = null;
   }

   @Override
   public void onPause() {
      super.onPause();

   }

   @Override
   public void onNewIntent(Intent intent) {
      // Reuses this activity for a new episode. The intent replaces getIntent(), the shared
      // playlist replaces the held one when available, and any TRACK_INDEX other than -1 is shown.
      if (intent != null) {
         setIntent(intent);

         Playlist currentPlaylist = Podcast_1604918372_f60b1344ec_PlaylistManager.getCurrentPlaylist();
         if (currentPlaylist != null) {
            playlist = currentPlaylist;
         }

         int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
         if (trackIndex != -1) {
            describeTrack(trackIndex);
         }
      }
   }

   @Override
   public final void loadAds() {
      // The base class loads its ads, then the banner is reloaded into the content ad layout.
      super.loadAds();

      AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }

   @Override
   public void onBackPressed() {
      // finish() is called before the default back handling.
      finish();

      super.onBackPressed();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onDestroy() {
      // Stops the blink timer so it no longer changes the time view once the activity is gone.
      if (blinker != null) {
         blinker.stop();
      }
      super.onDestroy();
   }
}
