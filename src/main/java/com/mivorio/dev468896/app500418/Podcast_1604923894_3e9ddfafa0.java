/*
 * Shows a podcast's episodes in a RecyclerView and drives playback, downloads and ringtone setting
 * through bound services and local broadcasts. The playlist is either built at once from four
 * resource arrays in onCreate, or loaded and expanded by the companion PlaylistManager service,
 * whose results arrive in PlaylistManagerReceiver and are then adopted, synced into AudioService
 * and shown through updateAdapter. onStart binds AudioService and AudioCacheService and registers
 * four receivers; onStop saves an expandable playlist, cancels the cache task, unbinds and
 * unregisters, so those fields are only live between the two calls. Each service connection and
 * each cache LOADED broadcast starts a CacheUpdateTask that matches every episode's cache status
 * to the files on disk and to the service's current item. Row clicks, long-press menus, transport
 * buttons and the options menu turn into service intents, direct service calls, or the permission
 * chain that ends in setAsRingtone.
 */
package com.mivorio.dev468896.app500418;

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
import android.content.res.AssetFileDescriptor;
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
 * The activity is its own click listener for the transport buttons and receives row clicks and
 * long-press menu requests from PlaylistAdapter2, which is built with this instance passed for all
 * three listener roles.
 */
public class Podcast_1604923894_3e9ddfafa0
  extends MivorioActivity
  implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
  /**
   * Static, so it is shared by every instance of this screen; onCreateItemContextMenu adds the two
   * download entries only while it is true.
   */
  private static boolean downloadMenuEnabled = true;
  /**
   * Static helper that isAdEnabled asks, with the key "none", whether ads show on this screen.
   */
  private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
  /**
   * Receives the index passed to applyColors, except when that index is -1.
   */
  private int savedScrollIndex;
  /**
   * Last text given to setStatusText; it is saved under "StatusText" and put back on the title
   * view when onCreate restores the bundle.
   */
  private String statusText;
  /**
   * Set from the binder in audioConnection and cleared in onDestroy; nearly every method checks it
   * for null, because it stays null until the bind completes.
   */
  private AudioService audioService;
  /**
   * Each receiver field is created and registered in onStart only while it is null, and is
   * unregistered and reset to null in onStop, so a non-null value means registered.
   */
  private Podcast_1604923894_3e9ddfafa0.AudioServiceReceiver audioServiceReceiver;
  /**
   * cacheBound turns true in the connection callback, while cacheBinding turns true as soon as
   * bindService is called; onStart needs both to be false before it binds again, so a bind in
   * flight is not repeated.
   */
  private boolean cacheBound;
  private boolean cacheBinding;
  /**
   * Bound cache service, or null when unbound; menu actions that need it fall back to sending
   * intents to AudioCacheService.
   */
  private AudioCacheService cacheService;
  private Podcast_1604923894_3e9ddfafa0.AudioCacheServiceReceiver cacheReceiver;
  private Podcast_1604923894_3e9ddfafa0.SetRingtoneReceiver ringtoneReceiver;
  private Podcast_1604923894_3e9ddfafa0.PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Holds only the newest task started by startCacheUpdate, so onStop can cancel just that one.
   */
  private Podcast_1604923894_3e9ddfafa0.CacheUpdateTask cacheUpdateTask;
  /**
   * Inflated by onCreateDialog for dialog 2 and filled in by onPrepareDialog; onSaveInstanceState
   * reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the track-info dialog; it is 0 for a new dialog and is saved and restored
   * under "TrackInfoScrollY" across recreation.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo strings are written by applyTrackInfo or restored from the bundle, and
   * onPrepareDialog shows each one only when it is non-empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose track info is being fetched; it is non-null from the menu action until
   * showTrackInfo runs, and it is saved as "GettingTrackInfo" so a recreated activity can restart
   * the fetch.
   */
  AudioItem pendingItem;
  /**
   * Loader currently fetching track info; it is cancelled when the progress dialog is cancelled
   * and in onDestroy.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Compared with a live-stream uri in isNewHtml, and a match skips the network fetch; volatile
   * makes a write on any thread visible to the others.
   */
  volatile String lastBadHtml;
  /**
   * True when the track arrays need expanding by the PlaylistManager; it decides whether onStop
   * saves and whether onRestart reloads.
   */
  private boolean playlistExpandable;
  /**
   * When set, the next service connection or updateAdapter plays track 0; onCreate resets it to
   * false.
   */
  private boolean pendingAutoPlay;
  /**
   * Set true when the activity hands back a non-configuration instance and false again in onPause.
   */
  private boolean retainingConfig;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Null until onCreateOptionsMenu keeps the refresh item; while it is null, startRefreshAnimation
   * records its request in progressRunning instead.
   */
  private MenuItem refreshMenuItem;
  /**
   * True while a spinner start is waiting for the refresh item to exist; saved as
   * "StartProgressWhenActionReady" so the request survives recreation.
   */
  private boolean progressRunning;
  /**
   * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
   */
  private boolean needRefreshAction;
  /**
   * True while the track-info dialog is meant to be on screen; OK and cancel clear it, and
   * onCreate uses it to choose a zero max age when reloading.
   */
  boolean showingTrackInfo;
  /**
   * The list this screen shows; it may be swapped for the service's instance or for one the
   * PlaylistManager loaded, so every use checks it for null.
   */
  private Playlist playlist;
  /**
   * Reset to null when the cache service disconnects.
   */
  private CacheSnapshot cacheInfo;
  /**
   * The seek bar, time text and title text views are looked up lazily and set to null in onStop or
   * playTrack, so the next use finds the view again.
   */
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView trackTitleView;
  /**
   * -1 until a track index is known; the share fallback passes it to ActivityUtils.getActivityTitle.
   */
  int lastTrackIndex = -1;
  /**
   * The two pending fields hold one ringtone request while it waits on dialogs, the system
   * settings screen or the permission result; -1 in both means nothing is pending, and every end
   * of the chain resets them.
   */
  private int pendingRequestType = -1;
  private int pendingTrackIndex = -1;
  /**
   * Read from PodcastPreferences in onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Created once and reused by setRepeatMode, so quick repeat taps replace the shown text rather
   * than queue several toasts.
   */
  private Toast toast = null;
  private int unsetValueA = -536870913;
  private int unsetValueB = -536870913;
  /**
   * audioBound turns true when the connection is made, and audioBinding as soon as a bind is asked
   * for; onStart binds only while both are false.
   */
  private boolean audioBound = false;
  private boolean audioBinding = false;
  /**
   * Ringtone, alarm and notification menu actions run only while their switch is true; all three
   * start false.
   */
  private boolean ringtoneMenuEnabled = false;
  private boolean alarmMenuEnabled = false;
  private boolean notificationMenuEnabled = false;
  /**
   * shareMenuEnabled adds Share to each row's long-press menu, and shareActionEnabled pins Share
   * to the action bar in onCreateOptionsMenu.
   */
  private boolean shareMenuEnabled = true;
  private boolean shareActionEnabled = true;
  /**
   * Toggled by titleBlinker on every run to decide whether the time view is shown or hidden next.
   */
  private boolean titleBlinkVisible = false;
  /**
   * A Handler made with no arguments posts to the looper of the thread that builds the activity,
   * so callbacks from loader threads reach the dialogs through it.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation read once in onCreate.
   */
  private int displayRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start; -1
   * means none, and the first service connection or updateAdapter consumes it.
   */
  private int autoPlayTrack = -1;
  
  /**
   * Runs when AudioService binds and brings the activity's playlist and the service's playlist
   * together before any auto play.
   */
  private ServiceConnection audioConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder must be a WeakBinder whose reference holds the service; if that reference gives
      // back null, the null check below skips the playlist sync.
      Podcast_1604923894_3e9ddfafa0.this.audioService = (AudioService)((WeakBinder)binder).reference.get();
      Podcast_1604923894_3e9ddfafa0.this.audioBound = true;
      Podcast_1604923894_3e9ddfafa0.hasNowPlayingBar();
      if ((Podcast_1604923894_3e9ddfafa0.this.playlist != null) && (Podcast_1604923894_3e9ddfafa0.this.audioService != null))
      {
        // If the service already has a non-empty playlist that isSamePlaylist reports as this one,
        // the activity takes the service's instance, so the current index and state shown match
        // what is playing.
        Playlist servicePlaylist = Podcast_1604923894_3e9ddfafa0.this.audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
        {
          if (Podcast_1604923894_3e9ddfafa0.this.playlist.isSamePlaylist(servicePlaylist))
          {
            // A non-empty service playlist for some other list is left alone here, so leaving this
            // screen open does not stop what is playing.
            Podcast_1604923894_3e9ddfafa0.this.playlist = servicePlaylist;
            // Every place that hands this screen's playlist to the service also sets playerType to
            // 2, and the play intents carry the same value.
            Podcast_1604923894_3e9ddfafa0.this.audioService.playerType = 2;
            // usesAudioCache returns true, so auto play is switched on for the adopted playlist.
            Podcast_1604923894_3e9ddfafa0.this.audioService.setAutoPlay(Podcast_1604923894_3e9ddfafa0.usesAudioCache());
            Podcast_1604923894_3e9ddfafa0.usesAudioCache();
            PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923894_3e9ddfafa0.this.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          // A service with no playlist, or an empty one, is given this screen's playlist.
          Podcast_1604923894_3e9ddfafa0.this.audioService.setPlaylist(Podcast_1604923894_3e9ddfafa0.this.playlist);
          Podcast_1604923894_3e9ddfafa0.this.audioService.playerType = 2;
          Podcast_1604923894_3e9ddfafa0.this.audioService.setAutoPlay(Podcast_1604923894_3e9ddfafa0.usesAudioCache());
        }
        Podcast_1604923894_3e9ddfafa0.usesAudioCache();
        // The cache status pass starts only after the sync above, so it compares rows against the
        // service's current item.
        Podcast_1604923894_3e9ddfafa0.this.startCacheUpdate();
        // An explicit autoPlayTrack wins over pendingAutoPlay, and both are cleared so the track
        // starts only once; for example, a launch with AutoPlayTrack 3 plays index 3 and leaves -1
        // and false behind.
        if (Podcast_1604923894_3e9ddfafa0.this.autoPlayTrack >= 0)
        {
          Podcast_1604923894_3e9ddfafa0.this.playTrack(Podcast_1604923894_3e9ddfafa0.this.autoPlayTrack);
          Podcast_1604923894_3e9ddfafa0.this.autoPlayTrack = -1;
          Podcast_1604923894_3e9ddfafa0.this.pendingAutoPlay = false;
        }
        else if (Podcast_1604923894_3e9ddfafa0.this.pendingAutoPlay)
        {
          Podcast_1604923894_3e9ddfafa0.this.playTrack(0);
          Podcast_1604923894_3e9ddfafa0.this.pendingAutoPlay = false;
        }
      }
      // Makes onPrepareOptionsMenu run again, so "go to current track" shows only when the service
      // plays this list.
      Podcast_1604923894_3e9ddfafa0.this.supportInvalidateOptionsMenu();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag changes; audioService keeps its reference until onDestroy.
      Podcast_1604923894_3e9ddfafa0.this.audioBound = false;
    }
  };
  
  /**
   * Runs when AudioCacheService binds; it sets up which cache file is active, hands the cache to
   * the rows and starts a status pass.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      Podcast_1604923894_3e9ddfafa0.this.cacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
      Podcast_1604923894_3e9ddfafa0.this.cacheBound = true;
      // The shared file name goes to mergeAndDelete and this screen's own file becomes the current
      // one; onStart repeats both calls when the binding already exists, and
      // AudioCacheServiceReceiver reacts to LOADED for either name.
      Podcast_1604923894_3e9ddfafa0.this.cacheService.mergeAndDelete("audio_cache.dat");
      Podcast_1604923894_3e9ddfafa0.this.cacheService.setCurrentFile("Podcast_1604923894_3e9ddfafa0_cache.dat");
      Podcast_1604923894_3e9ddfafa0.usesAudioCache();
      // When the service is already playing this playlist, auto play is switched on.
      if ((Podcast_1604923894_3e9ddfafa0.this.audioService != null) && (Podcast_1604923894_3e9ddfafa0.this.playlist != null) && (Podcast_1604923894_3e9ddfafa0.this.playlist.isSamePlaylist(Podcast_1604923894_3e9ddfafa0.this.audioService.getPlaylist()))) {
        // Turns auto play on in the service when it is already playing this list.
        Podcast_1604923894_3e9ddfafa0.this.audioService.setAutoPlay(true);
      }
      // The adapter takes the cache so each row can show its download or playback status.
      PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923894_3e9ddfafa0.this.recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCache(Podcast_1604923894_3e9ddfafa0.this.cacheService);
      }
      // A fresh status pass starts because the cache contents are now reachable.
      Podcast_1604923894_3e9ddfafa0.this.startCacheUpdate();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      Podcast_1604923894_3e9ddfafa0.this.cacheBound = false;
      // After a disconnect the cache snapshot is dropped and the adapter loses its cache, so rows
      // stop showing cache status until the next bind.
      Podcast_1604923894_3e9ddfafa0.this.cacheInfo = null;
      Podcast_1604923894_3e9ddfafa0.usesAudioCache();
      PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923894_3e9ddfafa0.this.recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCache((CacheSnapshot)null);
      }
    }
  };
  
  /**
   * Blink step for the current-time view; each run swaps it between visible (0) and invisible (4),
   * and invisible keeps its space in the layout so nothing around it moves.
   */
  private BlinkTimer titleBlinker = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (Podcast_1604923894_3e9ddfafa0.this.currentTimeView != null)
      {
        TextView view;
        int visibility;
        if (Podcast_1604923894_3e9ddfafa0.this.titleBlinkVisible)
        {
          view = Podcast_1604923894_3e9ddfafa0.this.currentTimeView;
          visibility = 0;
        }
        else
        {
          view = Podcast_1604923894_3e9ddfafa0.this.currentTimeView;
          visibility = 4;
        }
        view.setVisibility(visibility);
        // The flag is flipped after it is applied, so a first run with the flag false hides the
        // view.
        Podcast_1604923894_3e9ddfafa0.this.titleBlinkVisible = !Podcast_1604923894_3e9ddfafa0.this.titleBlinkVisible;
      }
    }
  });
  
  /**
   * Updates the seek bar and time text from the service position, and posts itself again once a
   * second while playback runs.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (Podcast_1604923894_3e9ddfafa0.this.audioService != null)
      {
        if (Podcast_1604923894_3e9ddfafa0.this.seekBar != null)
        {
          int position = Podcast_1604923894_3e9ddfafa0.this.audioService.getPosition();
          // -1 marks an unknown position, so the text shows 0:00 rather than a formatted -1.
          if (position != -1)
          {
            Podcast_1604923894_3e9ddfafa0.this.seekBar.setProgress(position);
            Podcast_1604923894_3e9ddfafa0.this.setCurrentTimeText(Podcast_1604923894_3e9ddfafa0.formatTime(position));
          }
          else
          {
            Podcast_1604923894_3e9ddfafa0.this.seekBar.setProgress(position);
            Podcast_1604923894_3e9ddfafa0.this.setCurrentTimeText("0:00");
          }
          // The repost happens only while playing, so the loop ends by itself once playback pauses
          // or stops and must be posted again to resume.
          if (Podcast_1604923894_3e9ddfafa0.this.audioService.isPlaying()) {
            Podcast_1604923894_3e9ddfafa0.this.seekBar.postDelayed(Podcast_1604923894_3e9ddfafa0.this.progressUpdater, 1000L);
          }
          return;
        }
        Podcast_1604923894_3e9ddfafa0.hasNowPlayingBar();
      }
    }
  };
  
  /**
   * Collapses the refresh action view and clears progressRunning, so a later onCreateOptionsMenu
   * does not start the spinner again.
   */
  private void stopRefreshAnimation()
  {
    if (this.refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(this.refreshMenuItem);
    }
    this.progressRunning = false;
  }
  
  /**
   * Asks the PlaylistManager service to write the current playlist to this screen's JSON file.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.action.SAVE", null, this, Podcast_1604923894_3e9ddfafa0_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923894_3e9ddfafa0_playlist.json");
    // The intent carries only the file name; the playlist itself goes through the static
    // setCurrentPlaylist, which is set before the service is started.
    Podcast_1604923894_3e9ddfafa0_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }
  
  /**
   * PendingIntents whose intents match apart from extras are treated as the same one unless the
   * request code differs, so callers pass a fresh code from RequestCodes.next; with flags 0 an
   * existing match would be reused together with its old extras.
   */
  static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
  {
    return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
  }
  
  /**
   * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
   * when known, the manager's action prefix and an optional non-empty title.
   */
  private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
  {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    if (playlist != null) {
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
    }
    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923894_3e9ddfafa0_PlaylistManager.getActionPrefix());
    if ((title != null) && (!title.isEmpty())) {
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
    }
    // Attaches a PendingIntent for the manager's load intent on this screen's JSON file, with its
    // own request code so it stays separate from other PendingIntents.
    Intent loadIntent = Podcast_1604923894_3e9ddfafa0_PlaylistManager.createLoadIntent(context, "Podcast_1604923894_3e9ddfafa0_playlist.json");
    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
    return intent;
  }
  
  /**
   * Builds share text for one item and wraps it in the listening_to string. Example: title "Ep 1",
   * artist "A", album "B" and a date give "Ep 1 (A, B, formatted date) " followed by the uri; with
   * only an album it is "Ep 1 (B) " and the uri; a title with no details gives "Ep 1 " and the
   * uri; no title gives the uri alone; a null item gives an empty text.
   */
  private String buildShareText(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.title;
      if ((title != null) && (title.length() > 0))
      {
        String artist = item.artist;
        String album = item.album;
        String date = item.date;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasDate = (date != null) && (date.length() > 0);
        // Parentheses are added only when at least one detail is present, and commas go only
        // between details that are present.
        if ((hasArtist) || (hasAlbum) || (hasDate))
        {
          String details = title + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasDate)
            {
              // The date string is parsed and formatted for the device locale with this context.
              Date parsedDate = DateParser.parse(date);
              details = details + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), 524304);
            }
          }
          else if (!hasAlbum)
          {
            if (hasDate)
            {
              Date parsedDate = DateParser.parse(date);
              details = details + DateUtils.formatDateTime(this, parsedDate.getTime(), 524304);
            }
          }
          else
          {
            details = details + album;
            if (hasDate)
            {
              Date parsedDate = DateParser.parse(date);
              details = details + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), 524304);
            }
          }
          title = details + ")";
        }
        // The title is never empty at this point, so a single space always separates it from the
        // uri.
        text = (title.length() > 0 ? title + " " : title) + item.uri;
      }
      else
      {
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0)) {
          text = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }
  
  /**
   * Starts the PlaylistManager LOAD action on this screen's JSON file; maxAgeMillis is sent as the
   * MAX_AGE_MILLISECS extra, and callers pass 86400000 (24 hours) or 0.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.action.LOAD", null, this, Podcast_1604923894_3e9ddfafa0_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923894_3e9ddfafa0_playlist.json");
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }
  
  /**
   * Called by the loader callbacks when a track-info fetch ends; it clears the fetch state at once
   * and posts the dialog work to the handler.
   */
  private void showTrackInfo(final AudioItem item, final DownloadResult result)
  {
    // Both fields are cleared before the post, so a save of instance state in between does not
    // record a fetch that has already finished.
    this.trackInfoTask = null;
    this.pendingItem = null;
    if (this.handler != null) {
      this.handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // Inside the posted step the progress dialog is removed, the fields are filled, the
          // scroll offset is reset to 0 and the info dialog is shown; the isNewHtml result is
          // discarded.
          Podcast_1604923894_3e9ddfafa0.this.removeDialog(3);
          Podcast_1604923894_3e9ddfafa0.this.applyTrackInfo(item, result);
          Podcast_1604923894_3e9ddfafa0.this.trackInfoScrollY = 0;
          Podcast_1604923894_3e9ddfafa0.this.showingTrackInfo = true;
          Podcast_1604923894_3e9ddfafa0.this.showDialog(2);
          Podcast_1604923894_3e9ddfafa0.this.isNewHtml(item.uri);
        }
      });
    }
  }
  
  /**
   * Applies the repeat mode to the service and to the playlist when present, and stores it as
   * REPEAT_MODE in the named preferences; a toast appears only for a non-empty message, and the
   * options menu passes null so it stays silent.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(repeatMode);
    }
    if (this.playlist != null) {
      this.playlist.repeatMode = repeatMode;
    }
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        // commit writes the preference synchronously before the method returns.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0) && (message != null) && (message.length() > 0))
    {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }
  
  /**
   * Fills the trackInfo fields for the info dialog. A real stream result (non-null and not the
   * exact instance returned by DownloadResult.empty(), since the test compares references) adds
   * the song title under the item title after two line separators, and builds five lines: online
   * status, listeners, peak, max and bitrate.
   */
  private void applyTrackInfo(AudioItem item, DownloadResult result)
  {
    String shoutcastInfo;
    if ((result != null) && (result != DownloadResult.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      this.trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
      shoutcastInfo = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
        + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + lineSeparator
        + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + lineSeparator
        + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + lineSeparator
        + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
    }
    else
    {
      // Without stream data only the item title stays and the stream section is blank.
      this.trackInfoTitle = item.title;
      shoutcastInfo = "";
    }
    this.trackInfoShoutcast = shoutcastInfo;
    // Artist, album and year are always blank, so onPrepareDialog hides those three sections.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.description;
  }
  
  /**
   * OK and Cancel share one click listener, which tells them apart by the which value: -1 is the
   * positive button and -2 the negative one.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }
  
  /**
   * False for a null cache or a null or empty file name; otherwise it checks whether the cache's
   * path for that name exists on disk.
   */
  private boolean cachedFileExists(AudioCacheService cache, String fileName)
  {
    return (cache != null) && (fileName != null) && (fileName.length() > 0) && (new File(cache.getFilePath(fileName)).exists());
  }
  
  /**
   * True when html is non-null and differs from lastBadHtml; while lastBadHtml is null any
   * non-null value counts as new.
   */
  private boolean isNewHtml(String html)
  {
    return (html != null) && (!html.equals(this.lastBadHtml));
  }
  
  /**
   * Second step of a ringtone request, for the storage permission. The request is recorded first
   * because the dialog listeners and onRequestPermissionsResult read it from the fields.
   */
  private void requestStoragePermission(int requestType, int trackIndex)
  {
    this.pendingRequestType = requestType;
    this.pendingTrackIndex = trackIndex;
    // checkSelfPermission returns 0 for a granted permission, so anything else means the
    // permission is still needed.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
    {
      // When the system suggests a rationale, the user sees an explanation first and the request
      // goes out only on OK; otherwise the request goes out at once.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            case -1: 
              // The request code is the pending request type, so onRequestPermissionsResult can
              // map the answer back to the ringtone type.
              ActivityCompat.requestPermissions(Podcast_1604923894_3e9ddfafa0.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Podcast_1604923894_3e9ddfafa0.this.pendingRequestType);
              return;
            case -2: 
            default: 
              // Cancel, any other button or dismissing the dialog drops the pending request.
              Podcast_1604923894_3e9ddfafa0.this.pendingRequestType = -1;
              Podcast_1604923894_3e9ddfafa0.this.pendingTrackIndex = -1;
              return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            Podcast_1604923894_3e9ddfafa0.this.pendingRequestType = -1;
            Podcast_1604923894_3e9ddfafa0.this.pendingTrackIndex = -1;
          }
        });
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestType);
      return;
    }
    // With the permission already granted the request runs now: types 1, 2 and 3 become ringtone
    // types 1, 2 and 4, the values getRingtoneTypeName accepts; any other type does nothing.
    switch (requestType)
    {
    case 1: 
      setAsRingtone(trackIndex, 1);
      break;
    case 2: 
      setAsRingtone(trackIndex, 2);
      break;
    case 3: 
      setAsRingtone(trackIndex, 4);
      break;
    default: 
      break;
    }
    // The pending request is cleared after it has run.
    this.pendingRequestType = -1;
    this.pendingTrackIndex = -1;
  }
  
  /**
   * Brings a newly loaded playlist in line with what the service plays and then gives it to the
   * service. A service without a playlist simply gets it; one playing another list that
   * isSamePlaylist does not match is left untouched.
   */
  private void syncWithService(Playlist newPlaylist)
  {
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.prepare();
        // When the service's list does not match this screen's list, the current index is worked
        // out again for the new instance.
        if (!servicePlaylist.matches(this.playlist))
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's index is kept only when the new list has the same item there. Example:
          // the service plays item X at index 5, the reloaded list has a new episode first so X is
          // at 6; areSame fails at 5, indexOf finds 6, and the current index becomes 6.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                // When the item itself is not found, a match by uri is tried; -1 from both leaves
                // the current index as it was, because isValidIndex rejects it.
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            }
            else
            {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The playback state is copied from the service, so rows and menus show the real state.
        newPlaylist.state = this.audioService.getState();
      }
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.playerType = 2;
    }
  }
  
  /**
   * Stores the text for instance state, then finds the title view lazily; a layout without
   * track_title only keeps the text.
   */
  private void setStatusText(String text)
  {
    this.statusText = text;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(text);
    }
  }
  
  /**
   * First step of a ringtone request where writing system settings is not yet allowed; OK opens
   * the system screen for this package with request code 50, and onActivityResult goes on from
   * there.
   */
  private void requestWriteSettingsPermission(int requestType, int trackIndex)
  {
    this.pendingRequestType = requestType;
    this.pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case -1: 
          // The package: uri limits the settings screen to this app's own switch.
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
          Podcast_1604923894_3e9ddfafa0.this.startActivityForResult(intent, 50);
          return;
        case -2: 
        default: 
          Podcast_1604923894_3e9ddfafa0.this.pendingRequestType = -1;
          Podcast_1604923894_3e9ddfafa0.this.pendingTrackIndex = -1;
          return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        Podcast_1604923894_3e9ddfafa0.this.pendingRequestType = -1;
        Podcast_1604923894_3e9ddfafa0.this.pendingTrackIndex = -1;
      }
    });
  }
  
  /**
   * Converts milliseconds to the display text through FormatUtils.
   */
  private static String formatTime(int millis)
  {
    return FormatUtils.formatMilliseconds(millis);
  }
  
  /**
   * Last step of a ringtone request. Checks run in order (storage mounted, playlist present, valid
   * index, not a live stream, and for TYPE_RINGTONE the isWifiNetwork test); the first to fail
   * shows a toast and stops. On success SetRingtoneService gets the item, the playlist folder and
   * the type.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType)
  {
    if (!isExternalStorageMounted())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }
    if (this.playlist == null)
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    AudioItem item;
    if (this.playlist.isValidIndex(trackIndex)) {
      item = this.playlist.getItem(trackIndex);
    } else {
      item = null;
    }
    if (item == null)
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }
    if (item.type.isLiveStream())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }
    // isWifiNetwork is false when the device reports phone type 0, and only TYPE_RINGTONE is
    // blocked in that case.
    if ((!isWifiNetwork()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
    {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
      return;
    }
    Intent intent = new Intent(this, SetRingtoneService.class);
    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    startService(intent);
  }
  
  /**
   * Makes the row current, hands the playlist to the service and sends the play action. The index
   * is set on the playlist even when nothing is played later.
   */
  private void playTrack(int trackIndex)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(trackIndex);
    }
    // The item is taken from the adapter rather than the playlist, so a missing adapter or a
    // missing service means nothing plays.
    PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
    AudioItem item;
    if (adapter != null) {
      item = adapter.getItem(trackIndex);
    } else {
      item = null;
    }
    if ((item != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 2;
      this.audioService.setAutoPlay(true);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      if (this.cacheService != null)
      {
        // A saved position of 0 or more from the cache becomes SEEK_TO, so an episode stopped at
        // 90000 ms starts there; -1 sends no extra.
        int savedPosition = this.cacheService.getPosition(item.uri);
        if (savedPosition >= 0) {
          intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
        }
      }
      startService(intent);
      // Setting the title view to null makes setStatusText find it again on its next call.
      this.trackTitleView = null;
      // If the service is not bound yet, the play intent is also used to bind, so audioConnection
      // runs and syncs the playlist.
      if (!this.audioBound)
      {
        this.audioBinding = true;
        bindService(intent, this.audioConnection, 1);
      }
    }
  }
  
  /**
   * Turns a RingtoneManager type into its display name for error toasts; any other value throws
   * IllegalArgumentException, and the callers only pass 1, 2 or 4.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    int resId;
    switch (ringtoneType)
    {
    case RingtoneManager.TYPE_RINGTONE: 
      resId = R.string.ringtone;
      break;
    case RingtoneManager.TYPE_NOTIFICATION: 
      resId = R.string.notification_sound;
      break;
    case RingtoneManager.TYPE_ALARM: 
      resId = R.string.alarm_sound;
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
    }
    return getString(resId);
  }
  
  /**
   * Same lazy lookup as setStatusText, for the time_current view.
   */
  private void setCurrentTimeText(String text)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(text);
    }
  }
  
  // Fixed feature switches of this generated screen.
  private static boolean hasNowPlayingBar()
  {
    // Every caller ignores this return value, so changing it has no effect on them as the code
    // stands.
    return false;
  }
  
  private static boolean showsNowPlayingText()
  {
    // Its one caller, for NOW_PLAYING_TEXT_CHANGED, ignores the result.
    return false;
  }
  
  private static boolean usesAudioCache()
  {
    // The value reaches setAutoPlay when audioConnection syncs the playlist; the other calls
    // ignore it.
    return true;
  }
  
  private static Playlist.RepeatMode getRepeatMode()
  {
    // Constant OFF, so the repeat button always goes to ONE_TRACK, and every loaded or expanded
    // playlist is set back to OFF.
    return Playlist.RepeatMode.OFF;
  }
  
  /**
   * Every call makes a new task; on its default serial executor, AsyncTask runs the queued updates
   * one after another, and only the newest one is kept for onStop to cancel.
   */
  private void startCacheUpdate()
  {
    this.cacheUpdateTask = new CacheUpdateTask();
    if (this.cacheUpdateTask != null) {
      this.cacheUpdateTask.execute(new Void[0]);
    }
  }
  
  /**
   * The PLAYLIST_LOADED handler calls it and ignores the result.
   */
  private static boolean autoPlaysOnLoad()
  {
    return false;
  }
  
  /**
   * Gives "podcast_event"; every caller ignores the result.
   */
  private static String getEventName()
  {
    return "Podcast".toLowerCase() + "_event";
  }
  
  /**
   * Asks the PlaylistManager to expand the four track resource arrays into a full playlist and
   * save it afterwards, and starts the refresh spinner. The result arrives as PLAYLIST_EXPANDED or
   * ERROR in PlaylistManagerReceiver.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604923894_3e9ddfafa0_PlaylistManager.class);
    // The skeleton playlist with the same id, source, modes and episode activity that onCreate
    // uses for direct builds goes to the manager through setCurrentPlaylist.
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.id = "Podcast_1604923894_3e9ddfafa0/podcast_playlist_155";
    builder.source = Playlist.PlaylistSource.MANUAL;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0_Episode";
    Podcast_1604923894_3e9ddfafa0_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923894_3e9ddfafa0_track_files);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923894_3e9ddfafa0_track_titles);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923894_3e9ddfafa0_track_descriptions);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923894_3e9ddfafa0_track_types);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923894_3e9ddfafa0_playlist.json");
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshAnimation();
  }
  
  /**
   * Builds the adapter on first use, or gives the existing one the new playlist and cache, then
   * puts back the saved scroll position and carries out any pending auto play.
   */
  private void updateAdapter()
  {
    if (this.recyclerView == null) {
      return;
    }
    if (this.recyclerView.getAdapter() == null)
    {
      // The adapter gets this activity as its context and as both listeners, plus the playlist,
      // the cache (possibly still null) and the podcast row layout.
      this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.cacheService, R.layout.podcast_list_row_podcast_1604923894_3e9ddfafa0));
    }
    else
    {
      PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
      if (adapter != null)
      {
        adapter.setPlaylist(this.playlist);
        if (this.cacheService != null) {
          adapter.setCache(this.cacheService);
        }
      }
    }
    restoreScrollPosition();
    if ((this.playlist != null) && (this.audioService != null))
    {
      if (this.autoPlayTrack >= 0)
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // Auto play starts only when the service is stopped, or is paused on another list, so a
        // paused episode of this list is not restarted. The request is cleared even when it did
        // not play.
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
          playTrack(this.autoPlayTrack);
        }
        this.autoPlayTrack = -1;
      }
      else
      {
        if (!this.pendingAutoPlay) {
          // Nothing pending means nothing to play, and the flags are left as they are.
          return;
        }
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
      }
      // Reached after either auto play path, so a pending play is tried only once.
      this.pendingAutoPlay = false;
    }
  }
  
  /**
   * Returns SEQUENTIAL as written, so playlists built or loaded here and the shuffle button test
   * all see SEQUENTIAL.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    if (shuffleMode == null) {
      if (this.playlist != null) {
        shuffleMode = this.playlist.shuffleMode;
      } else if (this.audioService != null) {
        shuffleMode = this.audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }
  
  /**
   * Scrolls to the "listIndex" stored in this activity's own preferences, or to the top when none
   * is stored.
   */
  private void restoreScrollPosition()
  {
    SharedPreferences preferences = getPreferences(0);
    if (preferences != null)
    {
      int listIndex = preferences.getInt("listIndex", 0);
      if (this.layoutManager != null) {
        this.layoutManager.scrollToPosition(listIndex);
      }
    }
  }
  
  /**
   * Stores the first fully visible row, using 0 when no row is fully visible, together with the
   * playlist's state name and current index; nothing is written before the layout manager exists.
   */
  private void saveScrollPosition()
  {
    if (this.layoutManager != null)
    {
      int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisible == -1) {
        firstVisible = 0;
      }
      SharedPreferences preferences = getPreferences(0);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", firstVisible);
          if (this.playlist != null)
          {
            editor.putString("playerState", this.playlist.state.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }
  
  /**
   * True only when the service is bound and isSamePlaylist says it holds this screen's list; the
   * receivers and transport buttons use it to choose between the service and local navigation.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }
  
  /**
   * Before Android M no permission was needed to write system settings, so older versions always
   * return true.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }
  
  /**
   * True when no TelephonyManager is available or the phone type is not 0.
   */
  private boolean isWifiNetwork()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
  }
  
  /**
   * Compares the storage state with "mounted", the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }
  
  /**
   * Expands the refresh action view when the menu item exists; otherwise sets progressRunning so
   * onCreateOptionsMenu starts the spinner once the item exists.
   */
  private void startRefreshAnimation()
  {
    boolean pending;
    if (this.refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(this.refreshMenuItem);
      pending = false;
    }
    else
    {
      pending = true;
    }
    this.progressRunning = pending;
  }
  
  /**
   * Keeps the index for any value other than -1.
   */
  @Override
  protected final void applyColors(int index, int offset)
  {
    if (index != -1) {
      this.savedScrollIndex = index;
    }
  }
  
  /**
   * Builds a row's long-press menu. The group id is the action code and the item id is the row
   * position, the pair that onContextItemSelected decodes. Without a bound cache only Share can
   * appear.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
    {
      AudioItem item = this.playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (this.cacheService != null)
      {
        boolean isCurrent = true;
        // A downloadable remote item that is not yet cached gets download, stream and transport
        // entries; any other item falls to the play, pause, stop, rewind and delete set below.
        if ((item != null) && (item.isDownloadable()) && (!item.isLocalFile()) && (!this.cacheService.isCached(item.uri)))
        {
          if (downloadMenuEnabled)
          {
            boolean canDownload = false;
            if (this.cacheService != null)
            {
              CacheItem.CacheStatus status = this.cacheService.getStatus(item.uri);
              // Downloading is offered only when the item is not already queued, downloading,
              // downloaded or playing.
              canDownload = (status != CacheItem.CacheStatus.QUEUED) && (status != CacheItem.CacheStatus.DOWNLOADING) && (status != CacheItem.CacheStatus.DOWNLOADED) && (status != CacheItem.CacheStatus.PLAYING);
            }
            if (canDownload)
            {
              // "Download and play" is hidden while the item streams; plain download stays.
              if (this.cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
              }
              menu.add(12, position, 0, R.string.audio_context_menu_download);
            }
          }
          if ((this.cacheService != null) && (this.cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING)) {
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
          }
          boolean canStream = false;
          if (this.cacheService != null)
          {
            CacheItem.CacheStatus status = this.cacheService.getStatus(item.uri);
            // Streaming is offered unless the item already streams, downloads, is downloaded or
            // plays.
            canStream = (status != CacheItem.CacheStatus.STREAMING) && (status != CacheItem.CacheStatus.DOWNLOADING) && (status != CacheItem.CacheStatus.DOWNLOADED) && (status != CacheItem.CacheStatus.PLAYING);
          }
          if (canStream) {
            menu.add(14, position, 0, R.string.audio_context_menu_stream);
          }
          // A row is current only when the service is bound, plays this list and the row is the
          // list's current index.
          if ((this.audioService == null) || (!this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || (!this.playlist.isCurrentIndex(position))) {
            isCurrent = false;
          }
          if ((isCurrent) && (this.audioService.isPlaying())) {
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
          }
          // For the current row, stop and rewind follow the service's live state; for any other
          // row, rewind appears only when the cache has a saved position above 0.
          if ((isCurrent) && ((this.audioService.isPlaying()) || (this.audioService.isPaused())))
          {
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
            if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
              menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (this.cacheService.getPosition(item.uri) > 0)
          {
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
          }
        }
        else
        {
          if ((this.audioService == null) || (!this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || (!this.playlist.isCurrentIndex(position))) {
            isCurrent = false;
          }
          // This branch uses the playlist's copy of the playback state, which syncWithService
          // updates from the service.
          AudioService.PlaybackState state = this.playlist.state;
          // Play is offered unless this row is current and already playing.
          if ((!isCurrent) || (state != AudioService.PlaybackState.Playing)) {
            menu.add(15, position, 0, R.string.audio_context_menu_play);
          }
          if (isCurrent)
          {
            if ((state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing)) {
              menu.add(16, position, 0, R.string.audio_context_menu_pause);
            }
            if (state != AudioService.PlaybackState.Stopped) {
              menu.add(17, position, 0, R.string.audio_context_menu_stop);
            }
            if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
              menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (this.cacheService.getPosition(item.uri) > 0)
          {
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
          }
          // Delete appears only for items that are in the cache.
          if ((item != null) && (this.cacheService.isCached(item.uri))) {
            menu.add(19, position, 0, R.string.audio_context_menu_delete);
          }
        }
      }
      if (this.shareMenuEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  @Override
  protected final boolean isHomeActivity()
  {
    return false;
  }
  
  /**
   * The class list comes from the activity_000_classes string array.
   */
  @Override
  public final String[] getActivityClasses()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected final String getActivityType()
  {
    return "Podcast";
  }
  
  /**
   * Opens the episode screen for a tapped row; negative indexes are ignored.
   */
  @Override
  public final void onItemClick(int trackIndex)
  {
    if (trackIndex < 0) {
      return;
    }
    Intent intent = new Intent(this, Podcast_1604923894_3e9ddfafa0_Episode.class);
    // FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task and closes anything
    // above it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("TRACK_INDEX", trackIndex);
    // The playlist goes to the episode screen through the manager's static slot, since the intent
    // carries only the index.
    Podcast_1604923894_3e9ddfafa0_PlaylistManager.setCurrentPlaylist(this.playlist);
    // The launch is handed to AdLoader.showInterstitial inside an IntentLauncher rather than
    // started here.
    AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
  }
  
  @Override
  protected final String getActivityTitle()
  {
    return getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
  }
  
  @Override
  protected final boolean isAdEnabled()
  {
    return adHelper.isEnabled(this, "none");
  }
  
  @Override
  protected final void setContentLayout()
  {
    setContentView(R.layout.audio_main);
  }
  
  /**
   * The superclass loads its ads first, then a banner is put into contentAdLayout.
   */
  @Override
  public final void loadAds()
  {
    super.loadAds();
    AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  /**
   * Request code 50 marks the return from the write-settings screen; with the permission now
   * granted, a pending ringtone request goes on to the storage step, otherwise it is dropped.
   * Every result still reaches the superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50) {
      if (canWriteSettings())
      {
        if ((this.pendingRequestType != -1) && (this.pendingTrackIndex != -1)) {
          requestStoragePermission(this.pendingRequestType, this.pendingTrackIndex);
        }
      }
      else
      {
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * Handles the transport and indicator buttons by view id; a null view is ignored.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    int id = view.getId();
    if (id == R.id.play)
    {
      if (this.audioService != null)
      {
        // Play hands the playlist to the service and plays the list's current index, or index 0
        // when there is no playlist.
        this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 2;
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        startService(intent);
        getEventName();
        getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
      }
    }
    else if (id == R.id.pause)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (id == R.id.stop)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (id == R.id.prev)
    {
      // Previous and next go to the service when it plays this list; otherwise only the local
      // current index moves and the rows are redrawn, and with no playlist a toast says so.
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.previous();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.indicator_shuffle)
    {
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
      {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        getString(R.string.audio_shuffle_is_on);
        return;
      }
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      getString(R.string.audio_shuffle_is_off);
    }
    else if (id == R.id.indicator_repeat)
    {
      // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS to OFF, starting from getRepeatMode, with a
      // toast for each step.
      Playlist.RepeatMode repeatMode = getRepeatMode();
      switch (repeatMode)
      {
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
  
  /**
   * Handles the long-press menu built in onCreateItemContextMenu. The item id is the row position
   * and the group id is the action. An item id of -1 goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int itemId = menuItem.getItemId();
    if (itemId == -1) {
      return super.onContextItemSelected(menuItem);
    }
    // Group 6 shows the progress dialog for the row's item; onPrepareDialog for dialog 3 then
    // starts the fetch that pendingItem names.
    int groupId = menuItem.getGroupId();
    if (groupId == 6)
    {
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(itemId);
        if (item != null)
        {
          this.pendingItem = item;
          showDialog(3);
        }
      }
      return true;
    }
    switch (groupId)
    {
    // Each ringtone group runs only while its menu switch is on; settings write access comes
    // first, then the storage permission, and finally setAsRingtone.
    case 1: 
      if (this.ringtoneMenuEnabled)
      {
        if (canWriteSettings())
        {
          requestStoragePermission(1, itemId);
          break;
        }
        requestWriteSettingsPermission(1, itemId);
      }
      break;
    case 2: 
      if (this.alarmMenuEnabled)
      {
        if (canWriteSettings())
        {
          requestStoragePermission(2, itemId);
          break;
        }
        requestWriteSettingsPermission(2, itemId);
      }
      break;
    case 3: 
      if (this.notificationMenuEnabled)
      {
        if (canWriteSettings())
        {
          requestStoragePermission(3, itemId);
          break;
        }
        requestWriteSettingsPermission(3, itemId);
      }
      break;
    // Share sends a plain-text SEND intent built from the row's item, and a toast explains a
    // missing playlist or item.
    case 4: 
      if (this.shareMenuEnabled)
      {
        Intent shareIntent = null;
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(itemId);
          if (item != null)
          {
            String text = buildShareText(item);
            // An empty share text falls back to listening_to with ActivityUtils.getActivityTitle for
            // lastTrackIndex.
            String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.lastTrackIndex)) : text;
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
          }
          else
          {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      break;
    // Download and play: a fresh request code keeps this play PendingIntent separate, and the
    // cache uses it to start playback when the file is ready.
    case 11: 
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(itemId);
        if ((item != null) && (item.isDownloadable()) && (!item.type.isLiveStream()))
        {
          int requestCode = RequestCodes.next();
          PendingIntent playIntent = createPlayPendingIntent(this, this.playlist, itemId, item.title, requestCode);
          if (playIntent != null)
          {
            if (this.cacheService != null)
            {
              // With the cache bound the download is called directly; otherwise a DOWNLOAD intent
              // carries the uri, AUTOPLAY true and the PendingIntent to the cache service.
              this.cacheService.download(item.uri, false, true, playIntent);
            }
            else
            {
              Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
              downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
              downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
              startService(downloadIntent);
            }
            getEventName();
            getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
            break;
          }
          // Shown only when no PendingIntent could be created.
          Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
        }
      }
      break;
    // Plain download works the same way without auto play: a direct call when bound, otherwise a
    // DOWNLOAD intent with AUTOPLAY false.
    case 12: 
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(itemId);
        if ((item != null) && (item.isDownloadable()) && (!item.type.isLiveStream()))
        {
          if (this.cacheService == null)
          {
            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
            startService(downloadIntent);
            break;
          }
          this.cacheService.download(item.uri, false);
        }
      }
      break;
    // Cancelling needs the bound cache; without it the selection is ignored.
    case 13: 
      if ((this.playlist != null) && (this.cacheService != null))
      {
        AudioItem item = this.playlist.getItem(itemId);
        if (item != null) {
          this.cacheService.cancelDownload(item.uri);
        }
      }
      break;
    // Stream and Play both go through playTrack, which streams or plays from cache as the service
    // decides.
    case 14: 
    case 15: 
      playTrack(itemId);
      getEventName();
      getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
      break;
    // Pause and Stop act only on the current row of the list the service plays, and switch auto
    // play back on before the action is sent.
    case 16: 
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(itemId)))
      {
        this.audioService.playerType = 2;
        this.audioService.setAutoPlay(true);
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 17: 
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(itemId)))
      {
        this.audioService.playerType = 2;
        this.audioService.setAutoPlay(true);
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    // Rewind on the current row seeks the service to 0 and clears the saved cache position; on any
    // other row only the saved position is cleared. It needs the service bound even for the second
    // case.
    case 18: 
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean rewound = false;
        if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(itemId)))
        {
          this.audioService.playerType = 2;
          this.audioService.setAutoPlay(true);
          this.audioService.seekTo(0);
          if (this.cacheService != null) {
            this.cacheService.setPosition(this.playlist.getUri(itemId), 0);
          }
          rewound = true;
        }
        else if (this.cacheService != null)
        {
          this.cacheService.setPosition(this.playlist.getUri(itemId), 0);
          rewound = true;
        }
        // Rows are redrawn only when something was reset, so their position display updates.
        if (rewound)
        {
          RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      break;
    // Delete uses the bound cache, or a DELETE intent to the cache service when unbound.
    case 19: 
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(itemId);
        if (item != null)
        {
          if (this.cacheService == null)
          {
            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
            startService(deleteIntent);
            break;
          }
          this.cacheService.delete(item.uri);
        }
      }
      break;
    default: 
      return super.onContextItemSelected(menuItem);
    }
    return true;
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    // Builds the list, restores saved state, and either builds the playlist at once or asks the
    // manager to load it; services are not bound until onStart.
    super.onCreate(bundle);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    // The row count never changes the RecyclerView's own size, so setHasFixedSize lets it skip
    // re-measuring itself.
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    boolean restoringTrackInfo;
    if (bundle != null)
    {
      // restoringTrackInfo becomes true when the dialog was showing or a fetch was under way.
      restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      // The keys read here must match those written in onSaveInstanceState.
      this.lastBadHtml = bundle.getString("LastBad7Html");
      this.pendingItem = ((AudioItem)bundle.getParcelable("GettingTrackInfo"));
      if (this.pendingItem != null) {
        restoringTrackInfo = true;
      }
      this.trackInfoTitle = bundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = bundle.getString("TrackInfoArtist");
      this.trackInfoYear = bundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = bundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      this.statusText = bundle.getString("StatusText");
      if (this.statusText != null) {
        setStatusText(this.statusText);
      }
      this.progressRunning = bundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    Intent intent = getIntent();
    // The auto play track is read only on a fresh start, so a rotation does not play it again.
    if ((intent != null) && (bundle == null))
    {
      this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    this.pendingAutoPlay = false;
    // If the manager is already loading or expanding, no second request is sent; its broadcast
    // will deliver the playlist.
    if (!Podcast_1604923894_3e9ddfafa0_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923894_3e9ddfafa0_track_types, R.array.Podcast_1604923894_3e9ddfafa0_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // An expandable list is loaded with a one-day limit (86400000 ms), or 0 when the
        // track-info dialog is being restored.
        loadPlaylist((!this.showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      }
      else
      {
        // A list that needs no expanding is built right away from the four parallel resource
        // arrays and shown.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604923894_3e9ddfafa0/podcast_playlist_155";
        Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, R.array.Podcast_1604923894_3e9ddfafa0_track_files, R.array.Podcast_1604923894_3e9ddfafa0_track_titles, R.array.Podcast_1604923894_3e9ddfafa0_track_descriptions, R.array.Podcast_1604923894_3e9ddfafa0_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
        resourceBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0_Episode";
        this.playlist = resourceBuilder.build();
        updateAdapter();
      }
    }
    else
    {
      if (bundle == null) {
        // Only a fresh start computes expandability here; the chained assignment sets
        // needRefreshAction to the same value.
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923894_3e9ddfafa0_track_types, R.array.Podcast_1604923894_3e9ddfafa0_track_files);
      }
      // The spinner resumes only while an expansion is really running.
      if (Podcast_1604923894_3e9ddfafa0_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }
    // The hardware volume keys control the music stream while this screen is in front (3 is
    // AudioManager.STREAM_MUSIC).
    setVolumeControlStream(3);
    AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      this.displayRotation = display.getRotation();
    }
  }
  
  /**
   * Builds the managed dialogs: 2 is the track-info alert, 3 the progress dialog shown while info
   * loads; other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 2: 
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      // OK and cancel both clear showingTrackInfo, so a recreated activity will not open the
      // dialog again.
      dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          Podcast_1604923894_3e9ddfafa0.this.showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          Podcast_1604923894_3e9ddfafa0.this.showingTrackInfo = false;
        }
      }).create();
      break;
    case 3: 
    {
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling the progress dialog stops the loader, forgets the item and removes the dialog,
      // so the next showDialog(3) builds a new one.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          if (Podcast_1604923894_3e9ddfafa0.this.trackInfoTask != null)
          {
            Podcast_1604923894_3e9ddfafa0.this.trackInfoTask.cancel(true);
            Podcast_1604923894_3e9ddfafa0.this.trackInfoTask = null;
            Podcast_1604923894_3e9ddfafa0.this.pendingItem = null;
            Podcast_1604923894_3e9ddfafa0.this.removeDialog(3);
          }
        }
      });
      break;
    }
    default: 
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  /**
   * Sets up the options menu: Share is pinned to the action bar with its icon or removed, and the
   * refresh item is kept only when needed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    if (this.needRefreshAction)
    {
      // Once the refresh item exists, a spinner request that arrived earlier through
      // progressRunning is started.
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.progressRunning) {
        startRefreshAnimation();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    // Ends with the superclass's createOptionsMenu, not onCreateOptionsMenu.
    return super.createOptionsMenu(menuInflater, menu);
  }
  
  @Override
  public void onDestroy()
  {
    // Cancels any track-info loader and drops the service reference; unbinding already happened in
    // onStop.
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingItem = null;
    this.audioService = null;
    super.onDestroy();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    switch (menuItem.getItemId())
    {
    // Opens the episode screen for the playing track only when the service plays this list and an
    // index is set; otherwise a toast says there is no current track.
    case R.id.goto_current_track: 
      if ((this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int currentIndex = this.playlist.getCurrentIndex();
        if ((samePlaylist) && (currentIndex != -1))
        {
          Intent intent = new Intent(this, Podcast_1604923894_3e9ddfafa0_Episode.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("TRACK_INDEX", currentIndex);
          Podcast_1604923894_3e9ddfafa0_PlaylistManager.setCurrentPlaylist(this.playlist);
          startActivity(intent);
          return true;
        }
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      return true;
    case R.id.preferences: 
      startActivity(new Intent(this, PodcastPreferences.class));
      return true;
    case R.id.refresh: 
      // The scroll position is saved before expanding, so updateAdapter can put it back when the
      // new list arrives.
      saveScrollPosition();
      expandPlaylist();
      getEventName();
      getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
      return true;
    // The repeat items change the mode silently and are handled only when a playlist exists;
    // otherwise they fall through to the superclass.
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        return true;
      }
      break;
    case R.id.repeat_mode_off: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        return true;
      }
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        return true;
      }
      break;
    case R.id.share: 
    {
      String text = "";
      // Share prefers the service's now-playing text, skipping the no_track placeholder, with the
      // current item's uri after it; without a prepared service it uses the playlist's current
      // item.
      if ((this.audioService != null) && (this.audioService.isPrepared()))
      {
        String currentTitle = this.audioService.getNowPlayingText();
        if ((currentTitle != null) && (currentTitle.length() > 0) && (!currentTitle.equals(getString(R.string.no_track)))) {
          text = getString(R.string.listening_to, currentTitle);
        }
        AudioItem currentItem = this.audioService.getCurrentItem();
        if (currentItem != null)
        {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + currentItem.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
        text = buildShareText(this.playlist.getCurrentItem());
      }
      // An empty text falls back to listening_to with the activity title for lastTrackIndex.
      String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.lastTrackIndex)) : text;
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.TEXT", shareText);
      startActivity(shareIntent);
      return true;
    }
    case R.id.shuffle_mode_off: 
    {
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      break;
    }
    case R.id.shuffle_mode_on: 
    {
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
      break;
    }
    case R.id.stop: 
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      return true;
    default: 
      break;
    }
    return super.onOptionsItemSelected(menuItem);
  }
  
  @Override
  public void onPause()
  {
    // The scroll position is stored every time the screen leaves the foreground.
    super.onPause();
    saveScrollPosition();
    this.retainingConfig = false;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // Fills the track-info dialog. Each of the five sections shows its heading, divider line and
    // text only when its field is non-empty, and is set to GONE otherwise so no empty gap is left.
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          // A missing title is replaced by the track_has_no_title string.
          titleText.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The restore is posted to the ScrollView's queue so scrollTo runs after the new
              // text is laid out; the offset is 0 for a new dialog and the saved value after
              // recreation.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, Podcast_1604923894_3e9ddfafa0.this.trackInfoScrollY);
                }
              });
            }
            return;
          }
        }
        else
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
        return;
      }
    }
    else if (id == 3)
    {
      // Dialog 3 starts the fetch for pendingItem; every path ends in showTrackInfo, which swaps
      // this dialog for dialog 2.
      final AudioItem item = this.pendingItem;
      if (item != null)
      {
        if (item.type.isLiveStream())
        {
          // A live stream with a new uri is fetched with Downloader; one matching lastBadHtml gets
          // the empty result at once, without network access.
          if (isNewHtml(item.uri))
          {
            this.pendingItem = item;
            Downloader.DownloadListener2 streamCallback = new Downloader.DownloadListener2()
            {
              @Override
              public void onDownloadComplete(DownloadResult result)
              {
                Podcast_1604923894_3e9ddfafa0.this.showTrackInfo(item, result);
              }
            };
            Downloader downloader = new Downloader(streamCallback);
            this.trackInfoTask = downloader;
            downloader.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, DownloadResult.empty());
          return;
        }
        this.pendingItem = item;
        // File items pass null to showTrackInfo and ignore the loaded TrackInfo, so the dialog
        // shows the item's own title and description.
        MetadataListener fileCallback = new MetadataListener()
        {
          @Override
          public void onMetadataLoaded(TrackInfo result)
          {
            Podcast_1604923894_3e9ddfafa0.this.showTrackInfo(item, null);
          }
        };
        if (item.isAsset())
        {
          AssetInfoTask assetTask = new AssetInfoTask(fileCallback);
          this.trackInfoTask = assetTask;
          try
          {
            String uri = item.uri;
            String folder = (this.playlist != null) ? this.playlist.folder : null;
            // The asset path gets the playlist folder in front when it is set: folder "audio" and
            // uri "ep1.mp3" give "audio/ep1.mp3", and an empty folder gives "ep1.mp3".
            String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            this.trackInfoTask = null;
            this.pendingItem = null;
            if (this.handler != null) {
              this.handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  Podcast_1604923894_3e9ddfafa0.this.showTrackInfo(item, null);
                }
              });
            }
            return;
          }
        }
        MetadataLoadTask metadataTask = new MetadataLoadTask(fileCallback);
        this.trackInfoTask = metadataTask;
        metadataTask.execute(new String[] { item.uri });
        return;
      }
      // No pending item means nothing to fetch, so removing the progress dialog is posted to run
      // after this callback.
      if (this.handler != null) {
        this.handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            Podcast_1604923894_3e9ddfafa0.this.removeDialog(3);
          }
        });
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // "Go to current track" is shown under the same test its handler uses: service bound, same
    // list and a current index.
    MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
    if (gotoItem != null)
    {
      boolean visible = false;
      if ((this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int currentIndex = this.playlist.getCurrentIndex();
        if ((samePlaylist) && (currentIndex != -1)) {
          visible = true;
        }
      }
      gotoItem.setVisible(visible);
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Ends a ringtone permission request. An empty grantResults array counts as denied, and 0 means
   * granted; the request codes 1, 2 and 3 become ringtone types 1, 2 and 4 as in
   * requestStoragePermission.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 1: 
      if ((grantResults.length > 0) && (grantResults[0] == 0)) {
        setAsRingtone(this.pendingTrackIndex, 1);
      }
      break;
    case 2: 
      if ((grantResults.length > 0) && (grantResults[0] == 0)) {
        setAsRingtone(this.pendingTrackIndex, 2);
      }
      break;
    case 3: 
      if ((grantResults.length > 0) && (grantResults[0] == 0)) {
        setAsRingtone(this.pendingTrackIndex, 4);
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    // The pending request is cleared for every request code, handled here or not.
    this.pendingRequestType = -1;
    this.pendingTrackIndex = -1;
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
    // When coming back to an expandable list, a status of EXPANDED starts a new expansion and
    // SAVED reloads with the one-day limit; any other status does nothing.
    if (this.playlistExpandable)
    {
      AdLoader.reset();
      PlaylistStatus status = Podcast_1604923894_3e9ddfafa0_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks that a configuration change is keeping a non-configuration instance; onPause resets
    // the flag.
    this.retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  /**
   * Writes the keys that onCreate reads; the dialog's scroll offset is read from the live view
   * only while it is shown.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    // A running fetch is saved as its item, so onCreate can show the dialogs again and
    // onPrepareDialog can restart the fetch.
    if (this.pendingItem != null) {
      bundle.putParcelable("GettingTrackInfo", this.pendingItem);
    }
    bundle.putString("LastBad7Html", this.lastBadHtml);
    bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", this.trackInfoTitle);
    bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    bundle.putString("TrackInfoArtist", this.trackInfoArtist);
    bundle.putString("TrackInfoYear", this.trackInfoYear);
    bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", this.trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", this.progressRunning);
    bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    bundle.putString("StatusText", this.statusText);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // playerType comes from preferences on every start.
    this.playerType = PodcastPreferences.getPlayerType(this);
    // AudioService is only bound, through its START action, so binding alone does not start
    // playback.
    if ((!this.audioBound) && (!this.audioBinding))
    {
      this.audioBinding = true;
      Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
      audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      bindService(audioIntent, this.audioConnection, 1);
    }
    if ((!this.cacheBound) && (!this.cacheBinding))
    {
      this.cacheBinding = true;
      Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      // The cache service is started as well as bound, so it keeps running after onStop unbinds
      // it.
      startService(cacheIntent);
      bindService(cacheIntent, this.cacheConnection, 65);
    }
    else if ((this.cacheBound) && (this.cacheService != null))
    {
      this.cacheService.mergeAndDelete("audio_cache.dat");
      this.cacheService.setCurrentFile("Podcast_1604923894_3e9ddfafa0_cache.dat");
    }
    // Receivers are registered with LocalBroadcastManager, so only broadcasts sent inside this
    // app's process reach them, and each one only once while its field is null.
    if (this.cacheReceiver == null)
    {
      IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
      cacheFilter.addCategory("android.intent.category.DEFAULT");
      this.cacheReceiver = new Podcast_1604923894_3e9ddfafa0.AudioCacheServiceReceiver();
      if (this.cacheReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.cacheReceiver, cacheFilter);
      }
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Podcast_1604923894_3e9ddfafa0.AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Podcast_1604923894_3e9ddfafa0.SetRingtoneReceiver();
      if (this.ringtoneReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Podcast_1604923894_3e9ddfafa0.PlaylistManagerReceiver();
      if (this.playlistReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
      }
    }
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    // An expandable list is saved on stop unless the manager is already saving or expanding.
    if ((this.playlistExpandable) && (!Podcast_1604923894_3e9ddfafa0_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    // The status pass is cancelled, so it will not touch the adapter after the screen stops.
    if (this.cacheUpdateTask != null)
    {
      this.cacheUpdateTask.cancel(true);
      this.cacheUpdateTask = null;
    }
    if (this.audioBound)
    {
      unbindService(this.audioConnection);
      this.audioBound = false;
      this.audioBinding = false;
    }
    // The adapter's cache is set to null before the service is released and unbound, so rows keep
    // no reference to it.
    PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
    if (adapter != null) {
      adapter.setCache((CacheSnapshot)null);
    }
    AudioCacheService.release(this, this.cacheService);
    if (this.cacheBound)
    {
      unbindService(this.cacheConnection);
      this.cacheBound = false;
      this.cacheBinding = false;
      this.cacheService = null;
    }
    if (this.cacheReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
      this.cacheReceiver = null;
    }
    if (this.audioServiceReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    // Cached views are dropped and the spinner stops, so the next start finds everything again.
    this.trackTitleView = null;
    this.seekBar = null;
    stopRefreshAnimation();
  }
  
  @Override
  protected void onUserLeaveHint() {}
  
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
  
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Reacts to the PlaylistManager broadcasts: loaded, not loaded, expanded and error; a saved
      // broadcast does nothing.
      String action = intent.getAction();
      boolean updateService = true;
      if ("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Checked against the old list before it is replaced: the service gets the new list only
        // when it is bound and has no list or this same list. Unbound, the flag is false, which
        // also keeps the later setPlaylist call off a null service.
        if ((Podcast_1604923894_3e9ddfafa0.this.audioService == null) || ((Podcast_1604923894_3e9ddfafa0.this.audioService.getPlaylist() != null) && (!Podcast_1604923894_3e9ddfafa0.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923894_3e9ddfafa0.this.playlist)))) {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = Podcast_1604923894_3e9ddfafa0.getRepeatMode();
        Playlist.ShuffleMode shuffleMode = Podcast_1604923894_3e9ddfafa0.this.getShuffleMode();
        Playlist loadedPlaylist = Podcast_1604923894_3e9ddfafa0_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          // The loaded list is adopted with the screen's fixed repeat and shuffle modes, synced
          // with the service, shown and written back to the file.
          Podcast_1604923894_3e9ddfafa0.this.playlist = loadedPlaylist;
          Podcast_1604923894_3e9ddfafa0.this.playlist.repeatMode = repeatMode;
          Podcast_1604923894_3e9ddfafa0.this.playlist.shuffleMode = shuffleMode;
          Podcast_1604923894_3e9ddfafa0.this.syncWithService(Podcast_1604923894_3e9ddfafa0.this.playlist);
          Podcast_1604923894_3e9ddfafa0.this.updateAdapter();
          Podcast_1604923894_3e9ddfafa0.this.savePlaylist();
          if (updateService)
          {
            Podcast_1604923894_3e9ddfafa0.this.audioService.setPlaylist(Podcast_1604923894_3e9ddfafa0.this.playlist);
            Podcast_1604923894_3e9ddfafa0.this.audioService.playerType = 2;
          }
          Podcast_1604923894_3e9ddfafa0.autoPlaysOnLoad();
          Podcast_1604923894_3e9ddfafa0.hasNowPlayingBar();
          Podcast_1604923894_3e9ddfafa0.usesAudioCache();
          Podcast_1604923894_3e9ddfafa0.this.supportInvalidateOptionsMenu();
        }
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // A playlist that could not be loaded is built again by expanding the resources.
        Podcast_1604923894_3e9ddfafa0.this.expandPlaylist();
        return;
      }
      if ("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same handling as a load, without the save step, since the expand request already asked
        // the manager to save afterwards.
        if ((Podcast_1604923894_3e9ddfafa0.this.audioService == null) || ((Podcast_1604923894_3e9ddfafa0.this.audioService.getPlaylist() != null) && (!Podcast_1604923894_3e9ddfafa0.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923894_3e9ddfafa0.this.playlist)))) {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = Podcast_1604923894_3e9ddfafa0.getRepeatMode();
        Playlist.ShuffleMode shuffleMode = Podcast_1604923894_3e9ddfafa0.this.getShuffleMode();
        Playlist expandedPlaylist = Podcast_1604923894_3e9ddfafa0_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          Podcast_1604923894_3e9ddfafa0.this.playlist = expandedPlaylist;
          Podcast_1604923894_3e9ddfafa0.this.playlist.repeatMode = repeatMode;
          Podcast_1604923894_3e9ddfafa0.this.playlist.shuffleMode = shuffleMode;
          Podcast_1604923894_3e9ddfafa0.this.syncWithService(Podcast_1604923894_3e9ddfafa0.this.playlist);
          Podcast_1604923894_3e9ddfafa0.this.updateAdapter();
          if (updateService)
          {
            Podcast_1604923894_3e9ddfafa0.this.audioService.setPlaylist(Podcast_1604923894_3e9ddfafa0.this.playlist);
            Podcast_1604923894_3e9ddfafa0.this.audioService.playerType = 2;
          }
          Podcast_1604923894_3e9ddfafa0.usesAudioCache();
          Podcast_1604923894_3e9ddfafa0.this.supportInvalidateOptionsMenu();
        }
        // The spinner stops even when no expanded list was delivered.
        Podcast_1604923894_3e9ddfafa0.this.stopRefreshAnimation();
        return;
      }
      if ((!"com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
        if (statusName != null)
        {
          // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
          // constant. Only ERROR_EXPANDING is acted on: the spinner stops and a toast says the
          // feed could not be had.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          // Only ERROR_EXPANDING is acted on: the spinner stops and a toast says the playlist is
          // unavailable.
          switch (status)
          {
          case ERROR_EXPANDING: 
            Podcast_1604923894_3e9ddfafa0.this.stopRefreshAnimation();
            Toast.makeText(Podcast_1604923894_3e9ddfafa0.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
            break;
          default: 
            break;
          }
        }
      }
    }
  }
  
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    /**
     * Reacts to the cache service's broadcasts by redrawing rows or telling the user about
     * deletions and errors.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Podcast_1604923894_3e9ddfafa0.usesAudioCache();
      String action = intent.getAction();
      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
        // A status change redraws every row, so download and playback marks update.
        RecyclerView.Adapter adapter = Podcast_1604923894_3e9ddfafa0.this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if ((!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) && (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
      {
        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
        {
          String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
          // The deletion toast appears only for a uri that belongs to this screen's playlist.
          if ((uri != null) && (uri.length() > 0) && (Podcast_1604923894_3e9ddfafa0.this.playlist != null) && (Podcast_1604923894_3e9ddfafa0.this.playlist.indexOfUri(uri) != -1)) {
            Toast.makeText(Podcast_1604923894_3e9ddfafa0.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
          }
          return;
        }
        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
        {
          String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
          // A cache file load for the shared file or for this screen's file starts a new status
          // pass and redraws the rows.
          if ((fileName != null) && ((fileName.equals("audio_cache.dat")) || (fileName.equals("Podcast_1604923894_3e9ddfafa0_cache.dat"))))
          {
            Podcast_1604923894_3e9ddfafa0.this.startCacheUpdate();
            RecyclerView.Adapter adapter = Podcast_1604923894_3e9ddfafa0.this.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          return;
        }
        if ((!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) && ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)))
        {
          // Cache errors are shown only when the broadcast carries a non-empty message.
          String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          if ((errorMessage != null) && (errorMessage.length() > 0)) {
            Toast.makeText(Podcast_1604923894_3e9ddfafa0.this, errorMessage, Toast.LENGTH_LONG).show();
          }
        }
        return;
      }
      String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && (Podcast_1604923894_3e9ddfafa0.this.playlist != null)) {
        Podcast_1604923894_3e9ddfafa0.this.playlist.indexOfUri(uri);
      }
    }
  }
  
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    /**
     * Reacts to the audio service's broadcasts, but only while it plays this screen's list, so
     * another screen's playback never changes these rows.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!Podcast_1604923894_3e9ddfafa0.this.isPlayingThisPlaylist()) {
        return;
      }
      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
      {
        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        // A state change redraws rows so the play and pause marks follow the service.
        RecyclerView.Adapter adapter = Podcast_1604923894_3e9ddfafa0.this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
      {
        if (Podcast_1604923894_3e9ddfafa0.this.seekBar != null)
        {
          // A new position moves the seek bar and updates the time text when the seek bar exists.
          int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
          Podcast_1604923894_3e9ddfafa0.this.seekBar.setProgress(position);
          Podcast_1604923894_3e9ddfafa0.this.setCurrentTimeText(Podcast_1604923894_3e9ddfafa0.formatTime(position));
          return;
        }
        Podcast_1604923894_3e9ddfafa0.hasNowPlayingBar();
        return;
      }
      if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        Podcast_1604923894_3e9ddfafa0.showsNowPlayingText();
        return;
      }
      if ((!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) && ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)))
      {
        // A playback error replaces the title text with the error message.
        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          Podcast_1604923894_3e9ddfafa0.this.setStatusText(errorMessage);
        }
      }
    }
  }
  
  /**
   * Background pass that matches each playlist item's cache entry to the files on disk and to what
   * the service plays; it returns whether anything changed so onPostExecute knows whether to
   * redraw.
   */
  final class CacheUpdateTask
    extends AsyncTask<Void, Void, Boolean>
  {
    public CacheUpdateTask() {}
    
    @Override
    protected final Boolean doInBackground(Void... params)
    {
      // Services are captured once into locals so the loop keeps working with the same references.
      final AudioCacheService cache = Podcast_1604923894_3e9ddfafa0.this.cacheService;
      final AudioService audioService = Podcast_1604923894_3e9ddfafa0.this.audioService;
      Playlist currentPlaylist = Podcast_1604923894_3e9ddfafa0.this.playlist;
      boolean changed = false;
      if ((currentPlaylist != null) && (cache != null))
      {
        // Storage availability decides whether a downloaded mark can stand, and streaming
        // permission decides whether queued downloads resume.
        boolean storageAvailable = StorageUtils.isStorageAvailable();
        boolean networkAvailable = StorageUtils.isStreamAllowed();
        if (audioService != null)
        {
          boolean samePlaylist = Podcast_1604923894_3e9ddfafa0.this.playlist.isSamePlaylist(audioService.getPlaylist());
          // When the service plays another playlist, AudioItem.empty() stands in as the current
          // item, so no item of this list counts as current.
          AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
          // Each item is checked until the end of the list or until the task is cancelled.
          int count = Podcast_1604923894_3e9ddfafa0.this.playlist.size();
          changed = false;
          for (int index = 0; (index < count) && (!isCancelled()); index++)
          {
            AudioItem item = Podcast_1604923894_3e9ddfafa0.this.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              boolean isCurrentItem = item.isSameAs(currentItem);
              if (cache.contains(uri))
              {
                CacheItem entry = cache.getCacheItem(uri);
                // A downloaded mark without its file, or without storage, is cleared. Example: an
                // episode marked downloaded whose file was removed gets setDownloaded false, and
                // changed becomes true.
                if (entry.downloaded)
                {
                  if (!((storageAvailable) && (Podcast_1604923894_3e9ddfafa0.this.cachedFileExists(cache, entry.fileName))))
                  {
                    cache.setDownloaded(uri, false);
                    changed = true;
                  }
                }
                else if (entry.status == CacheItem.CacheStatus.DOWNLOADED)
                {
                  // A DOWNLOADED status without the downloaded flag gets the flag when the file
                  // exists, and is reset to NONE when it does not.
                  if ((storageAvailable) && (Podcast_1604923894_3e9ddfafa0.this.cachedFileExists(cache, entry.fileName))) {
                    cache.setDownloaded(uri, true);
                  } else {
                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheStatus status = entry.status;
                // Queued downloadable non-live items are started again while streaming is allowed.
                if ((networkAvailable) && (status == CacheItem.CacheStatus.QUEUED))
                {
                  if ((item.isDownloadable()) && (!item.type.isLiveStream())) {
                    cache.download(item.uri, false);
                  }
                }
                else if (((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) && ((!samePlaylist) || (!isCurrentItem)))
                {
                  cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                  changed = true;
                }
              }
              // The current item's status follows the service: STREAMING or PLAYING while it
              // plays, PAUSED while paused, and unchanged in any other state.
              if ((samePlaylist) && (isCurrentItem))
              {
                CacheItem.CacheStatus newStatus;
                if (audioService.isPlaying())
                {
                  if (audioService.isStreaming()) {
                    newStatus = CacheItem.CacheStatus.STREAMING;
                  } else {
                    newStatus = CacheItem.CacheStatus.PLAYING;
                  }
                }
                else
                {
                  if (!audioService.isPaused()) {
                    continue;
                  }
                  newStatus = CacheItem.CacheStatus.PAUSED;
                }
                cache.setStatus(uri, newStatus);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without the audio service only the disk check runs, and entries that already agree
          // with the disk are skipped without marking a change.
          int count = Podcast_1604923894_3e9ddfafa0.this.playlist.size();
          changed = false;
          for (int index = 0; (index < count) && (!isCancelled()); index++)
          {
            AudioItem item = Podcast_1604923894_3e9ddfafa0.this.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              if (cache.contains(uri))
              {
                CacheItem entry = cache.getCacheItem(uri);
                if (entry.downloaded)
                {
                  if ((storageAvailable) && (Podcast_1604923894_3e9ddfafa0.this.cachedFileExists(cache, entry.fileName))) {
                    continue;
                  }
                  cache.setDownloaded(uri, false);
                }
                else
                {
                  if (entry.status != CacheItem.CacheStatus.DOWNLOADED) {
                    continue;
                  }
                  if ((storageAvailable) && (Podcast_1604923894_3e9ddfafa0.this.cachedFileExists(cache, entry.fileName))) {
                    cache.setDownloaded(uri, true);
                  } else {
                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      }
      else if (Podcast_1604923894_3e9ddfafa0.this.playlist != null)
      {
        AudioCacheService service = cache;
      }
      return changed;
    }
    
    @Override
    protected final void onCancelled() {}
    
    /**
     * Rows are redrawn only for a pass that finished, changed something and still has its list.
     */
    @Override
    protected final void onPostExecute(Boolean result)
    {
      if ((!isCancelled()) && (result) && (Podcast_1604923894_3e9ddfafa0.this.recyclerView != null))
      {
        RecyclerView.Adapter adapter = Podcast_1604923894_3e9ddfafa0.this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
