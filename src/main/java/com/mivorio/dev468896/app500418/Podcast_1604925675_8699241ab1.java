/*
 * Shows one podcast's episode list in a RecyclerView and drives playback, downloads and sharing
 * for it by binding to AudioService and AudioCacheService. The playlist is either built at once
 * from resource arrays or, when those arrays are expandable, loaded from or expanded into a saved
 * JSON file by the playlist manager service. That service's result comes back as a local broadcast
 * and is handed over through the manager's static current playlist. onStart binds both services
 * and registers four local receivers; onStop saves the playlist, cancels the cache rescan, unbinds
 * and unregisters, so code that touches audioService or cacheService must cope with either being
 * null. A long press builds a context menu whose group id names the action and whose item id is
 * the row position, and the chosen action is routed to a service, a permission flow or the
 * track-info dialogs.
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

public class Podcast_1604925675_8699241ab1 extends MivorioActivity implements PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener, View.OnClickListener {

  /**
   * Static, so it is shared by every instance; when true, onCreateItemContextMenu may offer the
   * download and download-and-play entries for remote rows.
   */
  private static boolean cacheEnabled = true;
  private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
  private int pendingIndex;
  private boolean cacheBound;
  private boolean cacheBinding;
  private AudioCacheService cacheService;
  private CacheSnapshot queueSource;
  private AudioCacheServiceReceiver cacheReceiver;
  private LocalBroadcastManager broadcastManager;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView titleView;
  private boolean textVisible = false;
  private int selectedIndexUnused;
  /**
   * Row index passed to ActivityUtils.getActivityTitle when sharing finds no track text; it starts
   * at -1 and nothing in this class assigns it.
   */
  int selectedIndex = -1;
  /**
   * Ringtone request (1 ringtone, 2 notification, 3 alarm) held while the permission dialogs and
   * screens run; -1 means nothing pending, and every path that ends the flow resets it together
   * with pendingItemIndex.
   */
  private int pendingRingtoneType = -1;
  /**
   * Playlist position that the pending ringtone request applies to; -1 when no request is waiting.
   */
  private int pendingItemIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  private int selectedColor = -536870913;
  private int unselectedColor = -536870913;
  /**
   * Set when the first track should start once both the playlist and the service exist; consumed
   * by onServiceConnected or updateAdapter, whichever runs with both available.
   */
  private boolean autoPlayPending;
  /**
   * Track to start on launch, read from the "AutoPlayTrack" extra; -1 means none, and it is reset
   * to -1 once handled so a later rebind or list refresh does not start it again.
   */
  private int autoPlayTrack = -1;
  private String statusText;
  private boolean shareEnabled = true;
  private CacheStateTask refreshTask;
  private boolean configRetained;
  /**
   * Compared with a live stream's uri in isNewHtml; when they are equal the station status
   * download is skipped and an empty result is shown. Survives recreation under the "LastBad7Html"
   * key.
   */
  volatile String lastBadHtml;
  /**
   * Scroll offset of the track-info dialog, saved in onSaveInstanceState and reapplied by a posted
   * scrollTo in onPrepareDialog; reset to 0 each time new info is shown.
   */
  int infoScrollY;
  /**
   * Text shown by the track-info dialog (id 2); fillTrackInfo fills these fields and
   * onSaveInstanceState persists them, so the dialog can be rebuilt after rotation without
   * fetching again.
   */
  String infoTitle;
  String infoAlbum;
  String infoArtist;
  String infoYear;
  String infoShoutcast;
  String infoDescription;
  /**
   * Item whose info is being fetched; onPrepareDialog for dialog 3 reads it to start the fetch,
   * and a non-null value restored in onCreate means a fetch was under way.
   */
  AudioItem pendingItem;
  /**
   * Background fetch behind the progress dialog; cancelled when that dialog is cancelled and in
   * onDestroy.
   */
  TrackInfoTask pendingTask;
  private View infoView;
  /**
   * True while the track-info dialog is open; cleared by its OK button and by cancel, and restored
   * from the bundle.
   */
  boolean showingTrackInfo;
  /**
   * serviceBinding is set when bindService is requested and serviceBound when the connection
   * arrives; onStart checks both so a second bind is not requested while one is in flight.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  private Playlist playlist;
  protected LinearLayoutManager layoutManager;
  protected RecyclerView recyclerView;
  private MenuItem refreshMenuItem;
  /**
   * Whether the refresh action stays in the options menu; onCreateOptionsMenu removes it when
   * false. It mirrors expandable at start-up and survives recreation.
   */
  private boolean needRefresh;
  /**
   * True when the resource arrays describe a playlist the manager must expand; only then is the
   * list saved in onStop and reloaded or re-expanded in onRestart.
   */
  private boolean expandable;
  /**
   * Remembers a refresh animation requested before the menu item existed, so onCreateOptionsMenu
   * can start it once the item is inflated.
   */
  private boolean progressPending;
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  /**
   * These three flags gate context menu groups 1 to 3 (ringtone, notification sound, alarm); while
   * a flag is false the matching choice does nothing.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean showShareOption = true;
  private AudioService audioService;
  /**
   * The binder is a WeakBinder, so the service is read from its weak reference and may come back
   * null; the playlist work below is skipped in that case, but serviceBound is still set.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
      audioService = (AudioService) ((WeakBinder) binder).reference.get();
      serviceBound = true;

      // If the service has no playlist, this screen's list is handed to it. If the service already
      // holds the same playlist, the service's instance is adopted so the current index and
      // playback state the rows draw match what is actually playing.
      if (playlist != null && audioService != null) {
        Playlist currentList = audioService.getPlaylist();
        if (currentList == null || currentList.size() == 0) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
          audioService.setAutoPlay(true);
        }
        else if (playlist.isSamePlaylist(currentList)) {
          playlist = currentList;
          audioService.playerType = 2;
          audioService.setAutoPlay(true);
          PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(currentList);
          }
        }

        // Rescans cache entries now that playback state is known, so rows showing PLAYING or
        // STREAMING for other tracks are corrected.
        refreshTask = new CacheStateTask();
        if (refreshTask != null) {
          refreshTask.execute();
        }

        // A track from the launch intent wins over the generic start-first-track request; both are
        // cleared here so updateAdapter does not start playback a second time.
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayPending = false;
        }
        else if (autoPlayPending) {
          playTrack(0);
          autoPlayPending = false;
        }
      }

      // Rebuilds the options menu, letting onPrepareOptionsMenu show the go-to-current-track entry
      // now that the service can be asked.
      supportInvalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
      serviceBound = false;
    }
  };
  /**
   * On connection the shared "audio_cache.dat" is passed to mergeAndDelete and this screen's own
   * file is made current, the same pair onStart repeats when the cache service is already bound.
   * The adapter then gets the cache so rows can show download status, and the state rescan runs.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
      cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
      cacheBound = true;

      cacheService.mergeAndDelete("audio_cache.dat");
      cacheService.setCurrentFile("Podcast_1604925675_8699241ab1_cache.dat");

      if (audioService != null && playlist != null) {
        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
          audioService.setAutoPlay(true);
        }
      }
      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCache(cacheService);
      }

      refreshTask = new CacheStateTask();
      if (refreshTask != null) {
        refreshTask.execute();
      }
    }

    // Drops the adapter's cache reference so rows stop reading from a service that is gone.
    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
      cacheBound = false;
      queueSource = null;
      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCache((CacheSnapshot) null);
      }
    }
  };
  /**
   * Main-thread handler; fetch callbacks post through it so dialogs are shown and removed on the
   * UI thread.
   */
  private final Handler handler = new Handler();
  private int rotation = -1;

  // Toggles the visibility of the current time text
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
    @Override
    public final void run() {
      // Applies the current flag and then inverts it, so successive ticks alternate visible and
      // invisible; nothing happens until the progress code has looked up currentTimeView.
      if (currentTimeView != null) {
        if (textVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        }
        else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        textVisible = !textVisible;
      }
    }
  });

  /**
   * Sets up the list, restores dialog and refresh state from the bundle, then decides how the
   * playlist is obtained: built now from resources, loaded or expanded by the manager service, or
   * awaited because the manager is already busy.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Podcast_1604925675_8699241ab1_activity_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // True when the info dialog was open or an info fetch was in progress; it makes the playlist
    // load below ask for age 0 instead of the 24-hour limit.
    boolean restoringTrackInfo;
    if (bundle != null) {
      restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = bundle.getString("LastBad7Html");
      pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      if (pendingItem != null) {
        restoringTrackInfo = true;
      }
      infoTitle = bundle.getString("TrackInfoTitle");
      infoAlbum = bundle.getString("TrackInfoAlbum");
      infoArtist = bundle.getString("TrackInfoArtist");
      infoYear = bundle.getString("TrackInfoYear");
      infoShoutcast = bundle.getString("TrackInfoShoutcast");
      infoDescription = bundle.getString("TrackInfoDescription");
      infoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      // Reapplies the last error or status line to the title view after rotation.
      if (statusText != null) {
        setStatusTextInternal(statusText);
      }
      progressPending = bundle.getBoolean("StartProgressWhenActionReady");
      needRefresh = bundle.getBoolean("NeedRefreshAction");
      expandable = bundle.getBoolean("PlaylistIsExpandable");
    }
    else {
      restoringTrackInfo = false;
    }

    Intent intent = getIntent();
    // The launch extra is honoured only on a fresh start; after recreation the bundle governs, so
    // rotating the screen does not restart the chosen track.
    if ((intent != null) && (bundle == null)) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayPending = false;

    // When the manager is not already loading or expanding, the arrays decide the path. An
    // expandable list is loaded from the saved JSON with a maximum age of 86400000 ms (24 × 60 ×
    // 60 × 1000, one day), or 0 while info dialog state is being restored.
    if (!Podcast_1604925675_8699241ab1_PlaylistManager.isLoadingOrExpanding(this)) {
      expandable = Playlist.isExpandable(this, R.array.Podcast_1604925675_8699241ab1_track_types,
          R.array.Podcast_1604925675_8699241ab1_track_files);
      if (expandable) {
        needRefresh = true;
        loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      }
      else {
        // A non-expandable list is built in place from the four parallel arrays, with a fixed id
        // so isSamePlaylist can recognise it in the service, repeat off, and rows opening the
        // episode screen.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604925675_8699241ab1/podcast_playlist_180";
        Playlist.PlaylistExpander loaded = expander.addTracks(this,
            R.array.Podcast_1604925675_8699241ab1_track_files,
            R.array.Podcast_1604925675_8699241ab1_track_titles,
            R.array.Podcast_1604925675_8699241ab1_track_descriptions,
            R.array.Podcast_1604925675_8699241ab1_track_types);
        loaded.source = Playlist.PlaylistSource.MANUAL;
        loaded.shuffleMode = getShuffleMode();
        loaded.repeatMode = Playlist.RepeatMode.OFF;
        loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1_Episode";
        playlist = loaded.build();
        updateAdapter();
      }
    }
    else {
      // The manager is already busy, so its broadcast will deliver the playlist; on a fresh start
      // the flags are computed here because no bundle supplied them.
      if (bundle == null) {
        needRefresh = expandable = Playlist.isExpandable(this,
            R.array.Podcast_1604925675_8699241ab1_track_types,
            R.array.Podcast_1604925675_8699241ab1_track_files);
      }
      if (Podcast_1604925675_8699241ab1_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }

    // Hardware volume keys then control the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    // Keeps the display rotation seen at creation; it is -1 when no default display is returned.
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      rotation = defaultDisplay.getRotation();
    }
  }

  /**
   * Handles the transport buttons. Prev and next go to the service only when it holds this
   * playlist; otherwise only the local playlist cursor moves and the rows are redrawn, without
   * starting playback.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        // Gives the service this playlist first, so the TRACK_INDEX extra refers to it; the index
        // is the playlist's current one, or 0 when there is no playlist.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;

          Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
          startService(i);

          buildEventName();
          getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev) {
        if (isCurrentPlaylistPlaying()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next) {
        if (isCurrentPlaylistPlaying()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle) {
        Playlist.ShuffleMode mode = getShuffleMode();
        if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
          mode = Playlist.ShuffleMode.SHUFFLE;
          getString(R.string.audio_shuffle_is_on);
        }
        else {
          mode = Playlist.ShuffleMode.SEQUENTIAL;
          getString(R.string.audio_shuffle_is_off);
        }
      }
      else if (id == R.id.indicator_repeat) {
        Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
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
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // -1 is reserved for cancel on any popup menu
    if (itemId != -1) {
      int groupId = item.getGroupId();
      switch (groupId) {
        // Groups 1 to 3 set a ringtone, notification or alarm sound. With system settings writable
        // the flow continues to the storage permission step; otherwise the write-settings screen
        // must be granted first, and onActivityResult resumes from there.
        case 1:
          if (ringtoneAllowed) {
            if (canWriteSettings()) {
              requestWriteSettingsOrStorage(1, itemId);
            }
            else {
              requestWriteSettings(1, itemId);
            }
          }
          break;
        case 2: {
          if (notificationAllowed) {
            if (canWriteSettings()) {
              requestWriteSettingsOrStorage(2, itemId);
            }
            else {
              requestWriteSettings(2, itemId);
            }
          }
          break;
        }
        case 3: {
          if (alarmAllowed) {
            if (canWriteSettings()) {
              requestWriteSettingsOrStorage(3, itemId);
            }
            else {
              requestWriteSettings(3, itemId);
            }
          }
          break;
        }
        case 4: {
          // The share text comes from describeAudioItem, falling back to "listening to" plus the
          // activity title when it is empty; a missing playlist or row only shows a toast.
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem selectedItem = playlist.getItem(itemId);
              if (selectedItem != null) {
                String text = describeAudioItem(selectedItem);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        }
        case 6:
          // Track info
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(itemId);
            if (selectedItem != null) {
              pendingItem = selectedItem;
              showDialog(3);
            }
          }
          break;
        case 11: {
          // Download and play
          if (playlist != null) {
            AudioItem item1 = playlist.getItem(itemId);
            // Only remote files that are not live streams can be downloaded. The PendingIntent
            // asks AudioService to play this row once the download completes.
            if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
              // A fresh request code per download keeps PendingIntents for different rows apart:
              // with equal codes and intents that differ only in extras, the system returns the
              // existing PendingIntent and its old extras.
              int requestCode = RequestCodes.next();
              PendingIntent playIntent = buildPlayPendingIntent(Podcast_1604925675_8699241ab1.this, playlist, itemId, item1.title, requestCode);
              if (playIntent != null) {
                // With the cache service bound it is called directly; otherwise a DOWNLOAD intent
                // with the same uri and autoplay extras starts it.
                if (cacheService != null) {
                  cacheService.download(item1.uri, false, true, playIntent);
                }
                else {
                  Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                  i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                  i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                  startService(i);
                }

                buildEventName();
                getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
              }
              else {
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
              }
            }
          }
          break;
        }
        case 12: {
          // Download
          if (playlist != null) {
            AudioItem item1 = playlist.getItem(itemId);
            // Same checks as download-and-play, but without autoplay, so the file is only stored.
            if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(item1.uri, false);
              }
              else {
                Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(i);
              }
            }
          }
          break;
        }
        case 13: {
          // Cancel download
          if (playlist != null && cacheService != null) {
            AudioItem item1 = playlist.getItem(itemId);
            if (item1 != null) {
              cacheService.cancelDownload(item1.uri);
            }
          }
          break;
        }
        case 19: {
          // Delete
          if (playlist != null) {
            // Removes the cached copy of the row's uri, directly or through a DELETE intent when
            // the service is not bound; the service later broadcasts DELETED, which shows a toast.
            AudioItem item1 = playlist.getItem(itemId);
            if (item1 != null) {
              if (cacheService != null) {
                cacheService.delete(item1.uri);
              }
              else {
                Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                startService(i);
              }
            }
          }
          break;
        }
        case 14:
        case 15: {
          // Stream / play
          playTrack(itemId);

          buildEventName();
          getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
          break;
        }
        case 16: {
          // Pause
          if (audioService != null && playlist != null) {
            boolean isCurrently = playlist.isSamePlaylist(audioService.getPlaylist());
            if (isCurrently && playlist.isCurrentIndex(itemId)) {
              audioService.playerType = 2;
              audioService.setAutoPlay(true);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }
        case 17: {
          // Stop
          if (audioService != null && playlist != null) {
            boolean isCurrently = playlist.isSamePlaylist(audioService.getPlaylist());
            if (isCurrently && playlist.isCurrentIndex(itemId)) {
              audioService.playerType = 2;
              audioService.setAutoPlay(true);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }
        case 18: {
          // Rewind
          boolean changed = false;
          if (audioService != null && playlist != null) {
            boolean isCurrently = playlist.isSamePlaylist(audioService.getPlaylist());
            if (isCurrently && playlist.isCurrentIndex(itemId)) {
              audioService.playerType = 2;
              audioService.setAutoPlay(true);
              audioService.seekTo(0);
              // Keep cache service in sync
              if (cacheService != null) {
                String fromUri = playlist.getUri(itemId);
                cacheService.setPosition(fromUri, 0);
              }
              changed = true;
            }
            else {
              // Not current but update cache anyway
              if (cacheService != null) {
                String fromUri = playlist.getUri(itemId);
                cacheService.setPosition(fromUri, 0);
                changed = true;
              }
            }
            if (changed) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }
        default:
          return super.onContextItemSelected(item);
      }
      // Every handled group, including one whose flag or checks blocked it, reports the selection
      // as consumed.
      return true;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * Builds a row's menu. When the cache service is not bound, only the header and the share entry
   * appear. Remote, non-local, uncached rows get download, stream and transport entries chosen by
   * cache status; other rows get play, pause and stop chosen by playlist.state.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (cacheService != null) {
        if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
          if (cacheEnabled) {
            String uri = item.uri;
            CacheItem.CacheStatus status;
            // Download is offered unless the uri is already QUEUED, DOWNLOADING, DOWNLOADED or
            // PLAYING; download-and-play is also left out while it is STREAMING.
            boolean canDownload = cacheService != null
                && (status = cacheService.getStatus(uri)) != CacheItem.CacheStatus.QUEUED
                && status != CacheItem.CacheStatus.DOWNLOADING
                && status != CacheItem.CacheStatus.DOWNLOADED
                && status != CacheItem.CacheStatus.PLAYING;
            if (canDownload) {
              if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
              }
              menu.add(12, position, 0, R.string.audio_context_menu_download);
            }
          }
          if (cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
          }
          String streamUri = item.uri;
          CacheItem.CacheStatus streamStatus;
          // Stream is offered unless the uri is already STREAMING, DOWNLOADING, DOWNLOADED or
          // PLAYING.
          boolean canStream = cacheService != null
              && (streamStatus = cacheService.getStatus(streamUri)) != CacheItem.CacheStatus.STREAMING
              && streamStatus != CacheItem.CacheStatus.DOWNLOADING
              && streamStatus != CacheItem.CacheStatus.DOWNLOADED
              && streamStatus != CacheItem.CacheStatus.PLAYING;
          if (canStream) {
            menu.add(14, position, 0, R.string.audio_context_menu_stream);
          }
          // The row counts as current only when the service holds this playlist and its cursor is
          // on this position.
          boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(position);
          if (isCurrent && audioService.isPlaying()) {
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
          }
          // Rewind needs a position above 0: from the service for the playing row, or from the
          // cache's stored position for any other row.
          if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (cacheService.getPosition(item.uri) > 0) {
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
          }
        }
        else {
          boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(position);
          AudioService.PlaybackState state = playlist.state;
          // Play is offered unless this very row is the one playing, so a paused or stopped
          // current row can be restarted.
          if (!isCurrent || state != AudioService.PlaybackState.Playing) {
            menu.add(15, position, 0, R.string.audio_context_menu_play);
          }
          if (isCurrent) {
            if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
              menu.add(16, position, 0, R.string.audio_context_menu_pause);
            }
            if (state != AudioService.PlaybackState.Stopped) {
              menu.add(17, position, 0, R.string.audio_context_menu_stop);
            }
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (cacheService.getPosition(item.uri) > 0) {
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
          }
          // Delete appears only for rows whose file is in the cache.
          if (item != null && cacheService.isCached(item.uri)) {
            menu.add(19, position, 0, R.string.audio_context_menu_delete);
          }
        }
      }
      if (shareEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Stores the first fully visible row, using 0 when none is (the layout manager returns -1), plus
   * the playlist's state and current index, in this activity's private preferences;
   * restoreScrollPosition reads "listIndex" back.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (scrollPosition == -1) {
        scrollPosition = 0;
      }

      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", scrollPosition);
          if (playlist != null) {
            editor.putString("playerState", playlist.state.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * The intent carries only the file name, so the playlist itself is handed to the manager through
   * setCurrentPlaylist before the service starts.
   */
  private void savePlaylist() {
    Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.action.SAVE", null,
        this, Podcast_1604925675_8699241ab1_PlaylistManager.class);
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925675_8699241ab1_playlist.json");
    Podcast_1604925675_8699241ab1_PlaylistManager.setCurrentPlaylist(playlist);
    startService(i);
  }

  /**
   * Flags 0 means an existing PendingIntent with the same request code and an equal intent is
   * returned unchanged; callers pass a fresh code from RequestCodes.next.
   */
  static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
    return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
  }

  /**
   * Builds the PLAY intent run once a download finishes. Besides the track index and player type
   * it carries the playlist id, the manager's action prefix, an optional title, and a nested
   * PendingIntent that loads the saved JSON playlist, giving the service a way to obtain the list
   * without this activity.
   */
  private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
        AudioService.class);
    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    if (playlist != null) {
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
    }
    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
        Podcast_1604925675_8699241ab1_PlaylistManager.getActionPrefix());
    if (title != null && !title.isEmpty()) {
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
    }
    Intent loadIntent = Podcast_1604925675_8699241ab1_PlaylistManager.createLoadIntent(context,
        "Podcast_1604925675_8699241ab1_playlist.json");
    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
        PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
    return intent;
  }

  private void restoreScrollPosition() {
    SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      int scrollPosition = preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(scrollPosition);
      }
    }
  }

  /**
   * Saves the scroll position each time the screen leaves the foreground and clears
   * configRetained, which onRetainCustomNonConfigurationInstance sets.
   */
  @Override
  public void onPause() {
    super.onPause();

    saveListPosition();

    configRetained = false;
  }

  @Override
  public final void onItemClick(int position) {
    // RecyclerView reports -1 for a position that is no longer bound, so such clicks are dropped.
    if (position < 0) return;

    // The episode screen receives only the index; the playlist travels through the manager's
    // static field, and the launch waits on the interstitial helper.
    Intent i = new Intent(this, Podcast_1604925675_8699241ab1_Episode.class);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.putExtra("TRACK_INDEX", position);
    Podcast_1604925675_8699241ab1_PlaylistManager.setCurrentPlaylist(playlist);

    AdLoader.showInterstitial(this, new IntentLauncher(this, i));
  }

  /**
   * The go-to-current-track entry is visible only when the service holds this playlist and has a
   * current index, the same test its handler in onOptionsItemSelected repeats.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    final MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
    if (gotoItem != null) {
      boolean hasCurrentTrack = false;
      if (playlist != null && audioService != null) {
        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        int trackNum = playlist.getCurrentIndex();
        hasCurrentTrack = isCurrent && trackNum != -1;
      }
      gotoItem.setVisible(hasCurrentTrack);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
  }

  @Override
  public final void loadAds() {
    super.loadAds();
    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);

    if (showShareOption) {
      MenuItem sharingItem = menu.findItem(R.id.share);
      if (sharingItem != null) {
        sharingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (sharingItem != null) {
          sharingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          sharingItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // Keeps the refresh item reference for the animation; a refresh requested before this point
    // (progressPending) is started now that the item exists.
    if (needRefresh) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        startRefreshAnimation();
      }
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.goto_current_track: {
        Intent i = null;
        if (playlist != null && audioService != null) {
          boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
          int trackNum = playlist.getCurrentIndex();
          if (isCurrent && trackNum != -1) {
            i = new Intent(this, Podcast_1604925675_8699241ab1_Episode.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("TRACK_INDEX", trackNum);
            Podcast_1604925675_8699241ab1_PlaylistManager.setCurrentPlaylist(playlist);
          }
        }
        if (i != null) {
          startActivity(i);
        }
        else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        break;
      }
      case R.id.preferences: {
        startActivity(new Intent(this, PodcastPreferences.class));
        break;
      }
      // Stores the scroll position before expanding, so updateAdapter can restore it when
      // PLAYLIST_EXPANDED arrives.
      case R.id.refresh: {
        saveListPosition();
        expandPlaylist();

        buildEventName();
        getString(R.string.Podcast_1604925675_8699241ab1_activity_title);

        break;
      }
      // The repeat entries apply only with a playlist; without one they fall through to the
      // superclass.
      case R.id.repeat_mode_off: {
        if (playlist != null) setRepeatMode(Playlist.RepeatMode.OFF, null);
        else handled = false;
        break;
      }
      case R.id.repeat_mode_single: {
        if (playlist != null) setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        else handled = false;
        break;
      }
      case R.id.repeat_mode_all: {
        if (playlist != null) setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        else handled = false;
        break;
      }
      case R.id.shuffle_mode_off: {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        handled = false;
        break;
      }
      case R.id.shuffle_mode_on: {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
        handled = false;
        break;
      }
      case R.id.stop: {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      }
      case R.id.share: {
        // Prefers the service's now-playing text plus the playing item's uri when the service is
        // prepared, then the playlist's current item, then the generic "listening to" title. For
        // example, now-playing text "Ep 5" with uri "u" gives "listening to Ep 5" followed by "
        // u".
        String text = "";

        if (audioService != null && audioService.isPrepared()) {
          String title = audioService.getNowPlayingText();
          if (title != null && title.length() > 0 && !title.equals(Podcast_1604925675_8699241ab1.this.getString(R.string.no_track))) {
            text = getString(R.string.listening_to, title);
          }
          AudioItem audioItem = audioService.getCurrentItem();
          if (audioItem != null) {
            if (text.length() > 0) {
              text += " ";
            }
            text += audioItem.uri;
          }
        }
        else if (playlist != null) {
          int trackNumber = playlist.getCurrentIndex();
          if (trackNumber != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            text = describeAudioItem(audioItem);
          }
        }

        if (text.length() == 0) {
          text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(shareIntent);

        break;
      }
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Builds "title (artist, album, date) uri" from the parts present, then wraps it in the
   * "listening to" string. For example, title "Ep 1", artist "Show", no album, date set gives "Ep
   * 1 (Show, <date>) uri". With no title only the uri is used.
   */
  private String describeAudioItem(AudioItem item) {
    String text = "";

    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String date = item.date;
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasDate = (date != null && date.length() > 0);
        if (hasArtist || hasAlbum || hasDate) {
          title += " (";
          if (hasArtist) {
            title += artist;
            if (hasAlbum) {
              title += ", " + album;
            }
            if (hasDate) {
              Date dt = DateParser.parse(date);
              title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          }
          else if (hasAlbum) {
            title += album;
            if (hasDate) {
              Date dt = DateParser.parse(date);
              title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          }
          else if (hasDate) {
            Date dt = DateParser.parse(date);
            title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
          title += ")";
        }
        if (title.length() > 0) {
          title += " ";
        }
        title += item.uri;
        text = title;
      }
      else {
        String filename = item.uri;
        if (filename != null && filename.length() > 0) {
          text = item.uri;
        }
      }
    }

    return getString(R.string.listening_to, text);
  }

  /**
   * Asks the manager to read the saved JSON playlist, accepting a file no older than
   * ageInMillisecs; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long ageInMillisecs) {
    Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.action.LOAD", null,
        this, Podcast_1604925675_8699241ab1_PlaylistManager.class);
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925675_8699241ab1_playlist.json");
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", ageInMillisecs);
    startService(i);
  }

  /**
   * The local starts as SEQUENTIAL, so that value is returned and the playlist and service
   * branches are not reached.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      }
      else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      }
      else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  /**
   * Applies the mode to the service and playlist, stores its name under "REPEAT_MODE" with a
   * synchronous commit, and reuses a single Toast so quick repeated changes replace the message
   * instead of queueing several.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
        MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * A non-empty result adds the song title after a blank line and builds the station block. For
   * example, title "Radio" and song "Tune" give "Radio", two line breaks, "Tune". Artist, album
   * and year are blanked so onPrepareDialog hides those sections.
   */
  private void fillTrackInfo(AudioItem item, DownloadResult result) {
    String shoutcast;
    if (result != null && result != DownloadResult.empty()) {
      String lineEnd = System.getProperty("line.separator");
      infoTitle = result.getSongTitle().length() > 0
          ? item.title + lineEnd + lineEnd + result.getSongTitle()
          : item.title;
      shoutcast = getString(result.online != 0
              ? R.string.metadata_status_online
              : R.string.metadata_status_offline) + lineEnd +
          getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineEnd +
          getString(R.string.metadata_peak_listeners, result.peakListeners) + lineEnd +
          getString(R.string.metadata_max_listeners, result.maxListeners) + lineEnd +
          getString(R.string.metadata_bitrate, result.bitrate);
    }
    else {
      infoTitle = item.title;
      shoutcast = "";
    }
    infoShoutcast = shoutcast;
    infoArtist = "";
    infoAlbum = "";
    infoYear = "";
    infoDescription = item.description;
  }

  /**
   * May be called from a fetch callback, so the dialog work is posted to the main handler.
   * Clearing pendingTask and pendingItem first keeps the progress dialog's cancel listener from
   * cancelling a finished fetch.
   */
  void showTrackInfo(final AudioItem item, final DownloadResult result) {
    pendingTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // The progress dialog is removed before the info dialog is shown, and the scroll is
          // reset to the top for new content.
          removeDialog(3);
          fillTrackInfo(item, result);
          infoScrollY = 0;

          showingTrackInfo = true;
          showDialog(2);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Reads the player type preference, binds the audio service unless bound or binding, and starts
   * and binds the cache service. Each receiver is registered once, guarded by null and cleared in
   * onStop, so start and stop can alternate any number of times.
   */
  @Override
  public void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
      i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      bindService(i, audioConnection, BIND_AUTO_CREATE);
    }

    if (!cacheBound && !cacheBinding) {
      cacheBinding = true;
      Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
          AudioCacheService.class);
      // Starting the cache service as well as binding it lets it keep running after onStop
      // unbinds.
      startService(i);
      bindService(i, cacheConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
    }
    else if (cacheBound && cacheService != null) {
      cacheService.mergeAndDelete("audio_cache.dat");
      cacheService.setCurrentFile("Podcast_1604925675_8699241ab1_cache.dat");
    }

    if (cacheReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new AudioCacheServiceReceiver();
      if (cacheReceiver != null) {
        broadcastManager.registerReceiver(cacheReceiver, intentFilter);
      }
    }

    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, intentFilter);
      }
    }
  }

  /**
   * True whenever the bound service holds this playlist, whether or not it is actually playing;
   * several callers use it to route prev, next and broadcasts.
   */
  private boolean isCurrentPlaylistPlaying() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  @Override
  protected final boolean isAdEnabled() {
    return adHelper.isEnabled(this, "none");
  }

  @Override
  protected final boolean isHomeActivity() {
    return false;
  }

  /**
   * Looks up the title view only once; playTrack and onStop set titleView to null so the next call
   * finds it again.
   */
  private void setStatusTextInternal(String msg) {
    statusText = msg;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(msg);
    }
  }

  /**
   * True for any non-null uri other than lastBadHtml.
   */
  private boolean isNewHtml(String html) {
    return html != null && !html.equals(lastBadHtml);
  }

  /**
   * Works with onCreateOptionsMenu: without a menu item yet, the request is remembered in
   * progressPending and replayed there.
   */
  private void startRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }

  /**
   * Collapses the action view if present and always clears the pending flag, so a stale request is
   * not replayed after onStop.
   */
  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressPending = false;
  }

  private static String buildEventName() {
    return "Podcast".toLowerCase() + "_event";
  }

  /**
   * Copies the service position into the seek bar and time text; -1 means no position and shows
   * "0:00". It reposts itself every 1000 ms only while the service is playing, so the loop ends
   * when playback stops.
   */
  private Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        SeekBar bar = seekBar;
        if (bar != null) {
          int currentPosition = audioService.getPosition();
          if (currentPosition != -1) {
            bar.setProgress(currentPosition);
            if (currentTimeView == null) {
              currentTimeView = (TextView) findViewById(R.id.time_current);
            }
            if (currentTimeView != null) {
              currentTimeView.setText(FormatUtils.formatMilliseconds(currentPosition));
            }
          }
          else {
            bar.setProgress(currentPosition);
            if (currentTimeView == null) {
              currentTimeView = (TextView) findViewById(R.id.time_current);
            }
            if (currentTimeView != null) {
              currentTimeView.setText("0:00");
            }
          }

          if (audioService.isPlaying()) {
            // Keep sending so we keep incrementing
            bar.postDelayed(progressRunnable, 1000L);
          }
        }
      }
    }
  };

  /**
   * Only records the position; -1 leaves the previous value.
   */
  @Override
  protected final void applyColors(int pos, int y_top) {
    if (pos != -1) {
      pendingIndex = pos;
    }
  }

  /**
   * Throws IllegalArgumentException for any type other than ringtone, notification or alarm;
   * applyRingtone only passes those three.
   */
  private String getRingtoneTypeLabel(int type) {
    String typeText;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        typeText = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeText = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        typeText = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return typeText;
  }

  /**
   * From API 23 changing system sound settings needs the write-settings grant; earlier versions
   * report true.
   */
  private boolean canWriteSettings() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * A device without a telephony service object counts as having phone service; only
   * PHONE_TYPE_NONE means none.
   */
  private boolean hasPhoneService() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
   * not a live stream, and for a ringtone that the device has a phone; each failure shows a toast.
   * Otherwise SetRingtoneService gets the item, folder and type.
   */
  private void applyRingtone(int index, int type) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        }
        if (item != null) {
          if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
          }
          else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else {
            Intent i = new Intent(this, SetRingtoneService.class);
            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
            startService(i);
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Reconciles the cache's records for this playlist with the files on disk and, when the audio
   * service is known, with what is playing. It returns whether anything changed, and only then
   * does onPostExecute redraw the rows.
   */
  final class CacheStateTask extends AsyncTask<Void, Void, Boolean> {

    public CacheStateTask() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // Fields are read once into locals because the UI thread may replace or clear them while
      // this runs.
      final AudioCacheService cache = cacheService;
      final AudioService audioService = Podcast_1604925675_8699241ab1.this.audioService;
      boolean changed = false;
      // Without a playlist or a bound cache nothing is checked and false is returned.
      if (playlist == null || cache == null) {
        if (playlist != null) {
          AudioCacheService cs = cache;
        }
      }
      else {
        boolean storageReadable = StorageUtils.isStorageAvailable();
        boolean resumeDownloads = StorageUtils.isStreamAllowed();
        if (audioService != null) {
          changed = false;
          boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
          // When another playlist is playing, items are compared with AudioItem.empty() instead of
          // the service's item.
          AudioItem currentItem = isPlaylistPlaying
              ? audioService.getCurrentItem() : AudioItem.empty();
          int trackCount = playlist.size();
          // The cancelled flag is checked on each row, so cancel(true) from onStop or a new rescan
          // stops the loop between rows.
          for (int i = 0; i < trackCount && !isCancelled(); ++i) {
            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String fromUri = item.uri;
              boolean isCurrentItem = item.isSameAs(currentItem);
              if (cache.contains(fromUri)) {
                CacheItem ci = cache.getCacheItem(fromUri);
                // A record marked downloaded whose file is missing (or unreadable storage) loses
                // the flag. A record with status DOWNLOADED but no flag gets the flag when the
                // file exists, or is reset to NONE. For example, a deleted "ep.mp3" turns its row
                // back into a downloadable one.
                if (ci.downloaded) {
                  boolean forcePlay = storageReadable && cache != null && ci.fileName != null && ci.fileName.length() > 0 && new File(cache.getFilePath(ci.fileName)).exists();
                  if (!forcePlay) {
                    cache.setDownloaded(fromUri, false);
                    changed = true;
                  }
                }
                else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                  boolean forceDownload = storageReadable && cache != null && ci.fileName != null && ci.fileName.length() > 0 && new File(cache.getFilePath(ci.fileName)).exists();
                  if (!forceDownload) {
                    cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                  }
                  else {
                    cache.setDownloaded(fromUri, true);
                  }
                  changed = true;
                }
                CacheItem.CacheStatus cis = ci.status;

                // QUEUED downloads are resumed only when streaming is allowed; PLAYING or
                // STREAMING left on a row that is not the service's current item becomes STOPPED.
                if (resumeDownloads && cis == CacheItem.CacheStatus.QUEUED) {
                  if (item.isRemote() && !item.type.isLiveStream()) {
                    cache.download(item.uri, false);
                  }
                }
                else if (cis == CacheItem.CacheStatus.PLAYING || cis == CacheItem.CacheStatus.STREAMING) {
                  if (!isPlaylistPlaying || !isCurrentItem) {
                    cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                    changed = true;
                  }
                }
              }
              // The current row of this playlist is then marked STREAMING, PLAYING or PAUSED from
              // the service's live state, overriding the checks above.
              if (isPlaylistPlaying && isCurrentItem) {
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming()) {
                    cache.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
                  }
                  else {
                    cache.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
                  }
                  changed = true;
                }
                else if (audioService.isPaused()) {
                  cache.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }
        else {
          // Without the audio service only the file checks run, and rows with neither flag nor
          // DOWNLOADED status are skipped without counting as changed.
          changed = false;
          int trackCount = playlist.size();
          for (int i = 0; i < trackCount && !isCancelled(); ++i) {
            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String fromUri = item.uri;
              if (!cache.contains(fromUri)) {
                continue;
              }
              CacheItem ci = cache.getCacheItem(fromUri);
              if (ci.downloaded) {
                boolean forcePlay = storageReadable && cache != null && ci.fileName != null && ci.fileName.length() > 0 && new File(cache.getFilePath(ci.fileName)).exists();
                if (forcePlay) {
                  continue;
                }
                cache.setDownloaded(fromUri, false);
              }
              else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                boolean forceDownload = storageReadable && cache != null && ci.fileName != null && ci.fileName.length() > 0 && new File(cache.getFilePath(ci.fileName)).exists();
                if (!forceDownload) {
                  cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                }
                else {
                  cache.setDownloaded(fromUri, true);
                }
              }
              else {
                continue;
              }
              changed = true;
            }
          }
        }
      }

      return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // A cancelled or unchanged scan leaves the list as drawn.
      if (!isCancelled() && result) {
        if (recyclerView != null) {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  /**
   * Creates the adapter on first use with this activity as row, click and menu listener;
   * afterwards only the playlist and cache are swapped in. The saved scroll position is then
   * restored.
   */
  private void updateAdapter() {
    if (recyclerView == null) return;

    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
          playlist, cacheService, R.layout.podcast_list_row_podcast_1604925675_8699241ab1));
    }
    else {
      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
        if (cacheService != null) {
          adapter.setCache(cacheService);
        }
      }
    }

    restoreScrollPosition();

    // Pending autoplay starts only when the service is stopped, or paused on another playlist, so
    // an ongoing session is not interrupted. autoPlayTrack is cleared even when it did not play.
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean isThisPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped()
            || (audioService.isPaused() && !isThisPlaying)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      }
      else if (!autoPlayPending) {
        return;
      }
      else {
        boolean isThisPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped()
            || (audioService.isPaused() && !isThisPlaying)) {
          playTrack(0);
        }
      }

      autoPlayPending = false;
    }
  }

  /**
   * Reconciles a freshly loaded list with the service. When the service's list does not match the
   * one shown, it is kept if it is a different playlist; otherwise the current index is recovered.
   * For example, the service is at 4 playing E, two new episodes push E to 6, loaded.getItem(4) is
   * not E, so indexOf finds 6.
   */
  private void applyLoadedPlaylist(Playlist loaded) {
    if (audioService != null && loaded != null) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.prepare();
        if (!current.matches((Object) playlist)) {
          if (!current.isSamePlaylist(loaded)) {
            return;
          }
          // Falls back from item identity to the uri when the loaded list holds a different
          // instance of the playing item; -1 leaves the loaded list's index unchanged.
          int index = current.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(loaded.getItem(index), audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              index = loaded.indexOf(item);
              if (index == -1) {
                index = loaded.indexOfUri(item.uri);
              }
            }
            else {
              index = -1;
            }
          }
          if (loaded.isValidIndex(index)) {
            loaded.setCurrentIndex(index);
          }
        }
        // Copies the live playback state so rows drawn from the loaded list show the right play
        // and pause state before the service replaces its playlist.
        loaded.state = audioService.getState();
      }
      audioService.setPlaylist(loaded);
      audioService.playerType = 2;
    }
  }

  /**
   * Moves the cursor, reads the row from the adapter, and starts PLAY with the stored cache
   * position as SEEK_TO when it is 0 or more, so a partly heard episode resumes. It rebinds when
   * the service was not bound, and nothing is sent when the row or the service is missing.
   */
  private void playTrack(int trackNum) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackNum);
    }

    AudioItem track = null;
    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
    if (adapter != null) {
      track = adapter.getItem(trackNum);
    }
    if (track != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 2;
      audioService.setAutoPlay(true);

      Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackNum);
      if (cacheService != null) {
        int seekTo = cacheService.getPosition(track.uri);
        if (seekTo >= 0) {
          i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
        }
      }
      startService(i);

      titleView = null;
      if (!serviceBound) {
        serviceBinding = true;
        bindService(i, audioConnection, BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Hands the manager an empty playlist carrying only id, source and modes through
   * setCurrentPlaylist, and passes the resource array ids in the intent. The manager fills and
   * saves it (SAVE_AFTER_EXPANDING) and answers with PLAYLIST_EXPANDED or ERROR, both of which
   * stop the animation started here.
   */
  private void expandPlaylist() {

    Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Podcast_1604925675_8699241ab1_PlaylistManager.class);

    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

    expander.id = "Podcast_1604925675_8699241ab1/podcast_playlist_180";
    expander.source = Playlist.PlaylistSource.MANUAL;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1_Episode";

    Playlist list = expander.build();
    Podcast_1604925675_8699241ab1_PlaylistManager.setCurrentPlaylist(list);

    int filesResID = R.array.Podcast_1604925675_8699241ab1_track_files;
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", filesResID);
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604925675_8699241ab1_track_titles);
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604925675_8699241ab1_track_descriptions);
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604925675_8699241ab1_track_types);
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925675_8699241ab1_playlist.json");
    i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(i);

    startRefreshAnimation();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * The ringtone type doubles as the permission request code, 1 to 3, so
   * onRequestPermissionsResult can map the answer back to a sound type. The rationale dialog
   * appears only when the system says one should be shown.
   */
  private void requestWriteSettingsOrStorage(final int ringtoneType, final int index) {
    pendingRingtoneType = ringtoneType;
    pendingItemIndex = index;

    if (PackageManager.PERMISSION_GRANTED !=
        ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Podcast_1604925675_8699241ab1.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                    break;

                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                    break;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
              }
            }
        );
      }
      else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
        // Result comes back via method below
      }
    }
    else {
      // Already granted or below Marshmallow
      switch (ringtoneType) {
        // Permission already held: the type maps straight to RingtoneManager's constant and the
        // pending fields are cleared at once.
        case 1:
          applyRingtone(index, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          applyRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          applyRingtone(index, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      // Clear
      pendingRingtoneType = -1;
      pendingItemIndex = -1;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    // Applies the remembered row on a grant; an empty results array means the request was
    // interrupted. The pending fields are cleared afterwards whatever the outcome.
    switch (requestCode) {
      case 1: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case 3: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }

    // Clear
    pendingRingtoneType = -1;
    pendingItemIndex = -1;
  }

  /**
   * Opens the system write-settings screen for this package with request code 50; onActivityResult
   * continues the flow from the pending fields.
   */
  private void requestWriteSettings(final int ringtoneType, final int index) {
    pendingRingtoneType = ringtoneType;
    pendingItemIndex = index;

    showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE: {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                startActivityForResult(i, 50);
                break;
              }

              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
          }
        }
    );

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    switch (requestCode) {
      // Returning from the write settings screen
      case 50: {
        // Back from that screen: with the grant given and a request still pending, the flow moves
        // on to the storage permission step; otherwise the request is dropped.
        if (canWriteSettings()) {
          if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
            requestWriteSettingsOrStorage(pendingRingtoneType, pendingItemIndex);
          }
        }
        else {
          pendingRingtoneType = -1;
          pendingItemIndex = -1;
        }
        break;
      }
      default:
        break;
    }

    super.onActivityResult(requestCode, resultCode, resultData);
  }

  @Override
  protected void onRestoreInstanceState(Bundle inState) {
    super.onRestoreInstanceState(inState);
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * rescan, and unbinds the audio service. The adapter's cache reference is dropped before the
   * cache service is released and unbound so rows do not read from it, then all four receivers are
   * unregistered and cached views cleared.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (expandable) {
      if (!Podcast_1604925675_8699241ab1_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }

    if (refreshTask != null) {
      refreshTask.cancel(true);
      refreshTask = null;
    }

    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBinding = false;
    }

    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
    if (adapter != null) {
      adapter.setCache((CacheSnapshot) null);
    }

    AudioCacheService.release(this, cacheService);

    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBinding = false;
      cacheService = null;
    }

    if (cacheReceiver != null) {
      broadcastManager.unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    titleView = null;
    seekBar = null;

    stopRefreshAnimation();
  }

  @Override
  public void onDestroy() {
    // Stops a track-info fetch still running so its callback does not post dialogs to a destroyed
    // activity.
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    pendingItem = null;

    audioService = null;

    super.onDestroy();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks that the instance is being kept across a configuration change; onPause clears it
    // again.
    configRetained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Writes the keys onCreate reads back. The info dialog's scroll offset is taken from the live
   * scroll view only while the dialog is showing, otherwise the previously stored offset is not
   * written.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo) {
      if (infoView != null) {
        View v = infoView.findViewById(R.id.scrollview);
        if (v != null) {
          infoScrollY = v.getScrollY();
          outState.putInt("TrackInfoScrollY", infoScrollY);
        }
      }
    }
    outState.putString("TrackInfoTitle", infoTitle);
    outState.putString("TrackInfoAlbum", infoAlbum);
    outState.putString("TrackInfoArtist", infoArtist);
    outState.putString("TrackInfoYear", infoYear);
    outState.putString("TrackInfoShoutcast", infoShoutcast);
    outState.putString("TrackInfoDescription", infoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefresh);
    outState.putBoolean("PlaylistIsExpandable", expandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog result;
    switch (id) {
      // The info dialog; its OK button and cancel both clear showingTrackInfo so it is not reshown
      // after rotation.
      case 2: {
        infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        result = new AlertDialog.Builder(this)
            .setCancelable(true)
            .setView(infoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            })
            .create();
        break;
      }
      case 3: {
        result = new ProgressDialog(this);
        ProgressDialog d = (ProgressDialog) result;
        d.setMessage(getString(R.string.getting_track_info));
        d.setIndeterminate(true);
        // Cancelling the progress dialog aborts the fetch and forgets the item; without a running
        // task the dialog is left for showTrackInfo to remove.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            if (pendingTask != null) {
              pendingTask.cancel(true);
              pendingTask = null;
              pendingItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      }
      default: {
        result = super.onCreateDialog(id);
      }
    }
    return result;
  }

  /**
   * Runs each time a dialog is shown, so for id 3 every showDialog(3) starts a new fetch, and for
   * id 2 the sections are refilled from the current info fields.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog d) {
    super.onPrepareDialog(id, d);
    switch (id) {
      case 2:
        // Each section's heading, divider and text are shown only when its field is non-empty and
        // set to GONE otherwise; an empty title falls back to the no-title string.
        if (showingTrackInfo) {
          if (infoView != null) {
            TextView tv = (TextView) infoView
                .findViewById(R.id.title_text);
            if (tv != null) {
              tv.setText(infoTitle != null && infoTitle.length() > 0 ? infoTitle
                  : getString(R.string.track_has_no_title));
            }

            View artistHeading = infoView.findViewById(R.id.artist_heading);
            View artistLine = infoView.findViewById(R.id.artist_line);
            tv = (TextView) infoView.findViewById(R.id.artist_text);
            if (infoArtist != null && infoArtist.length() > 0) {
              if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
              }
              if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
              }
              if (tv != null) {
                tv.setText(infoArtist);
                tv.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
              }
              if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
              }
              if (tv != null) {
                tv.setVisibility(View.GONE);
              }
            }

            View albumHeading = infoView.findViewById(R.id.album_heading);
            View albumLine = infoView.findViewById(R.id.album_line);
            tv = (TextView) infoView.findViewById(R.id.album_text);
            if (infoAlbum != null && infoAlbum.length() > 0) {
              if (albumHeading != null) {
                albumHeading.setVisibility(View.VISIBLE);
              }
              if (albumLine != null) {
                albumLine.setVisibility(View.VISIBLE);
              }
              if (tv != null) {
                tv.setText(infoAlbum);
                tv.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (albumHeading != null) {
                albumHeading.setVisibility(View.GONE);
              }
              if (albumLine != null) {
                albumLine.setVisibility(View.GONE);
              }
              if (tv != null) {
                tv.setVisibility(View.GONE);
              }
            }

            View yearHeading = infoView.findViewById(R.id.year_heading);
            View yearLine = infoView.findViewById(R.id.year_line);
            tv = (TextView) infoView.findViewById(R.id.year_text);
            if (infoYear != null && infoYear.length() > 0) {
              if (yearHeading != null) {
                yearHeading.setVisibility(View.VISIBLE);
              }
              if (yearLine != null) {
                yearLine.setVisibility(View.VISIBLE);
              }
              if (tv != null) {
                tv.setText(infoYear);
                tv.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (yearHeading != null) {
                yearHeading.setVisibility(View.GONE);
              }
              if (yearLine != null) {
                yearLine.setVisibility(View.GONE);
              }
              if (tv != null) {
                tv.setVisibility(View.GONE);
              }
            }

            View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
            tv = (TextView) infoView.findViewById(R.id.shoutcast_text);
            if (infoShoutcast != null && infoShoutcast.length() > 0) {
              if (shoutcastHeading != null) {
                shoutcastHeading.setVisibility(View.VISIBLE);
              }
              if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.VISIBLE);
              }
              if (tv != null) {
                tv.setText(infoShoutcast);
                tv.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (shoutcastHeading != null) {
                shoutcastHeading.setVisibility(View.GONE);
              }
              if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.GONE);
              }
              if (tv != null) {
                tv.setVisibility(View.GONE);
              }
            }

            View descriptionHeading = infoView.findViewById(R.id.description_heading);
            View descriptionLine = infoView.findViewById(R.id.description_line);
            tv = (TextView) infoView.findViewById(R.id.description_text);
            if (infoDescription != null && infoDescription.length() > 0) {
              if (descriptionHeading != null) {
                descriptionHeading.setVisibility(View.VISIBLE);
              }
              if (descriptionLine != null) {
                descriptionLine.setVisibility(View.VISIBLE);
              }
              if (tv != null) {
                tv.setText(infoDescription);
                tv.setVisibility(View.VISIBLE);

                // The scroll is posted so it runs after the new text has been laid out; scrolling
                // earlier would be limited by the old content height.
                final ScrollView sv = (ScrollView) infoView.findViewById(R.id.scrollview);
                if (sv != null) {
                  sv.post(new Runnable() {
                    @Override
                    public void run() {
                      sv.scrollTo(0, infoScrollY);
                    }
                  });
                }
              }
            }
            else {
              if (descriptionHeading != null) {
                descriptionHeading.setVisibility(View.GONE);
              }
              if (descriptionLine != null) {
                descriptionLine.setVisibility(View.GONE);
              }
              if (tv != null) {
                tv.setVisibility(View.GONE);
              }
            }
          }
        }
        break;
      case 3:
        if (pendingItem != null) {
          final AudioItem item = pendingItem;
          // Live streams fetch station status through Downloader, unless the uri equals
          // lastBadHtml, in which case an empty result is shown at once.
          if (item.type.isLiveStream()) {
            if (isNewHtml(item.uri)) {
              pendingItem = item;

              Downloader.DownloadListener2 task = new Downloader.DownloadListener2() {
                @Override
                public void onDownloadComplete(DownloadResult result) {
                  Podcast_1604925675_8699241ab1.this.showTrackInfo(item, result);
                }
              };
              Downloader downloader = new Downloader(task);
              pendingTask = downloader;
              downloader.execute(new String[]{item.uri});
            }
            else {
              showTrackInfo(item, DownloadResult.empty());
            }
          }
          else {
            pendingItem = item;

            MetadataListener task = new MetadataListener() {
              @Override
              public void onMetadataLoaded(TrackInfo result) {
                // The tags are not shown: fillTrackInfo gives a file its title and description.
                Podcast_1604925675_8699241ab1.this.showTrackInfo(item, null);
              }
            };
            // Asset files are opened from the assets folder, prefixed with the playlist folder
            // when one is set. For example, folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
            // Other items are read by MetadataLoadTask from their uri.
            if (item.isAsset()) {
              AssetInfoTask assetTask = new AssetInfoTask(task);
              pendingTask = assetTask;
              try {
                String trackData = item.uri;
                String folderName = playlist != null ? playlist.folder : null;
                if (folderName != null && !"".equals(folderName)) {
                  trackData = folderName + "/" + trackData;
                }
                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(trackData)});
              } catch (IOException e) {
                e.printStackTrace();

                pendingTask = null;
                pendingItem = null;

                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      removeDialog(3);
                      new AlertDialog.Builder(Podcast_1604925675_8699241ab1.this)
                          .setMessage(getString(R.string.unable_to_get_track_info, item.title))
                          .setPositiveButton(android.R.string.ok, null)
                          .create().show();
                    }
                  });
                }
              }
            }
            else {
              MetadataLoadTask streamTask = new MetadataLoadTask(task);
              pendingTask = streamTask;
              streamTask.execute(new String[]{item.uri});
            }
          }
        }
        else {
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                removeDialog(3);
                new AlertDialog.Builder(Podcast_1604925675_8699241ab1.this)
                    .setMessage(R.string.unable_to_get_current_track_info)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
              }
            });
          }
        }
        break;
    }
  }


  /**
   * Both buttons share one listener, which tells them apart by the which argument; dismissing by
   * back or outside touch goes to the cancel listener instead.
   */
  private void showConfirmDialog(String message,
                                 DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // isThisPlaying is computed before the playlist field is replaced, so it compares against
      // the list that was shown; a service with no playlist counts as playing this one.
      if ("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        boolean isThisPlaying = audioService != null
            && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        // The manager delivers the list through its static field. Repeat is forced off and shuffle
        // reapplied, then the list is reconciled with the service, shown and saved back to JSON.
        Playlist p = Podcast_1604925675_8699241ab1_PlaylistManager.getCurrentPlaylist();
        if (p != null) {
          playlist = p;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          applyLoadedPlaylist(playlist);
          updateAdapter();
          savePlaylist();
          if (isThisPlaying) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
      }
      else if ("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No usable saved file, too old or absent, so the playlist is rebuilt by expanding the
        // resource arrays.
        expandPlaylist();
      }
      else if ("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Same handover as a load, but without saving here, since the expand request already asked
        // the manager to save afterwards.
        boolean isThisPlaying = audioService != null
            && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist p = Podcast_1604925675_8699241ab1_PlaylistManager.getCurrentPlaylist();
        if (p != null) {
          playlist = p;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          applyLoadedPlaylist(playlist);
          updateAdapter();
          if (isThisPlaying) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
        stopRefreshAnimation();
      }
      else if ("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      }
      else if ("com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
        if (status != null) {
          // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is not one of
          // its constants.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
            case ERROR_EXPANDING:
              stopRefreshAnimation();
              // The feed could not be had: say so rather than leave the list empty.
              Toast.makeText(Podcast_1604925675_8699241ab1.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts are acted on only while the service holds this playlist, so another screen's
      // playback does not redraw these rows.
      boolean isThisPlaying = isCurrentPlaylistPlaying();

      // Ignore broadcasts when not playing this playlist
      if (!isThisPlaying) return;

      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        SeekBar bar = seekBar;
        if (bar != null) {
          // Position extra in milliseconds, defaulting to 0; it drives both the seek bar and the
          // formatted time.
          int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

          bar.setProgress(position);
          if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
          }
          if (currentTimeView != null) {
            currentTimeView.setText(FormatUtils.formatMilliseconds(position));
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        // Service errors are shown in the title line through setStatusTextInternal, which also
        // keeps them for rotation.
        String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
        if (errorText != null) {
          setStatusTextInternal(errorText);
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Cache status changes redraw every row because the broadcast is not mapped to a single
      // position here.
      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
          || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (playlist != null) {
            playlist.indexOfUri(fromUri);
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          // The deletion toast appears only when the deleted uri belongs to this playlist.
          if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
            Toast.makeText(Podcast_1604925675_8699241ab1.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        // If cache file has been loaded then rescan state in case
        // some playing tracks have just been loaded
        String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        if (filename != null) {
          // Either the shared cache file or this screen's own file finishing loading triggers a
          // full rescan and redraw, since records for playing tracks may only now be present.
          if (filename.equals("audio_cache.dat")
              || filename.equals("Podcast_1604925675_8699241ab1_cache.dat")) {
            refreshTask = new CacheStateTask();
            if (refreshTask != null) {
              refreshTask.execute();
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
      }
      else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
        String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
        // Cache errors with a non-empty message are shown as a long toast whatever playlist they
        // concern.
        if (error != null && error.length() > 0) {
          Toast.makeText(Podcast_1604925675_8699241ab1.this, error, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Coming back from the stopped state, an expandable list is refreshed from the manager's
   * recorded status: EXPANDED re-expands, SAVED reloads the JSON with the one-day age limit.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (expandable) {
      AdLoader.reset();
      PlaylistStatus playlistStatus = Podcast_1604925675_8699241ab1_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }

    }
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected final String getActivityType() {
    return "Podcast";
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
}
