/*
 * Shows one podcast episode from a playlist, with play and pause controls, a seek bar, a playback
 * and download status line, and menus to download, cancel, delete, share, rewind and stop. onStart
 * loads the playlist from the playlist manager, shows the item at selectedIndex through showTrack,
 * then binds AudioService and AudioCacheService and registers three local broadcast receivers.
 * onStop undoes all of this. The service connections and the receivers write to shared state
 * (playlist, selectedIndex and the two service fields) and repaint the views. Most helpers do
 * nothing, or return false or NONE, while a service is unbound, so the screen fills in gradually
 * as each connection arrives. Receivers act only on broadcasts whose URI equals getCurrentUrl(),
 * the URI of the selected item.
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * The base-class hooks overridden near the end (setContentLayout, applyColors, getActivityTitle,
 * isAdEnabled, loadAds) supply the layout, the colors and the ad setup. The lifecycle methods and
 * inner classes hold the playback logic.
 */
public class Podcast_1604918293_c249b67eff_Episode extends MivorioActivity
{
   // Content Ads
   private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

   // Receivers
   private FileDownloaderReceiver downloadReceiver;
   /**
    * Registered with the local broadcast manager in onStart and set back to null in onStop, so
    * each started period gets exactly one registration.
    */
   private AudioServiceReceiver audioReceiver;

   // Audio service
   private boolean audioBound;
   /**
    * Set before bindService and checked in onStart, so a second onStart does not bind again before
    * onServiceConnected has set audioBound. onStop clears it.
    */
   private boolean audioBindRequested;
   private AudioService audioService;
   private AudioCacheServiceReceiver cacheReceiver;
   /**
    * Set in cacheConnection.onServiceConnected even when the weak reference is empty. onStart then
    * treats the cache as bound and re-selects the cache file instead of binding again.
    */
   private boolean cacheBound;
   /**
    * Keeps onStart from binding the cache service twice while a connection is still pending.
    * onStop resets it only when cacheBound is true.
    */
   private boolean cacheBindRequested;
   /**
    * Fetched in onCreate. onStart and onStop use it to register and unregister the receivers, so
    * it has to be set before the first onStart.
    */
   private LocalBroadcastManager localBroadcastManager;
   private AudioCacheService audioCacheService;
   /**
    * Last background color applied by applyColors. A bkColor of -1 leaves it as it was.
    */
   private int backgroundColor;

   // Audio Data
   private MenuItem gotoCurrentItem;
   /**
    * The download, cancel and delete item references are captured in onCreateOptionsMenu. They
    * stay null until the menu exists, and updateMenuItems and onPrepareOptionsMenu skip null
    * items.
    */
   private MenuItem cancelDownloadItem;
   private MenuItem downloadItem;
   private MenuItem deleteItem;
   /**
    * Looked up on first use by the PROGRESS handler or by hideDownloadProgress.
    * FileDownloaderReceiver shows it, and hideDownloadProgress hides it.
    */
   private ProgressBar downloadProgress;
   /**
    * Cached seek bar whose scale is milliseconds. onStop sets it to null, and getSeekBar,
    * resetSeekBar and updateSeekBar look it up again.
    */
   private SeekBar seekBar;
   private TextView currentTimeView;
   private TextView totalTimeView;
   private TextView statusText;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private View buttonsView;
   /**
    * Flipped by each blinkTimer tick, which alternates the current-time view between visible and
    * invisible.
    */
   private boolean timeVisible;
   /**
    * The playlist being browsed. When the audio service already holds an equal playlist,
    * audioConnection replaces this field with the service's instance, so current-index reads then
    * come from the service's object.
    */
   private Playlist playlist;

   // Navigation
   int activityIndex = -1;
   /**
    * Index of the displayed item, -1 when none is shown. It is saved under "Track" in
    * onSaveInstanceState and restored in onCreate.
    */
   private int selectedIndex = -1;
   /**
    * When false, onCreateOptionsMenu removes the share item.
    */
   private boolean shareEnabled = true;
   /**
    * Static, so its value is shared by every instance of this activity. It gates the download menu
    * item and the context-menu download entries.
    */
   private static boolean downloadEnabled = true;

   // Preferences
   private PlayerType playerType = PlayerType.STREAM;

   // Color Theme
   private int textColor = 0xDfffffff;

   /**
    * Created on the main thread with the activity. The DELETED handler uses it to restore the
    * status text after a delay.
    */
   private final Handler handler = new Handler();

   /**
    * Inflates the episode controls into the stub, caches the play, pause and buttons views, and
    * attaches click listeners and context menus to them. It also resolves the parent activity
    * index and restores the saved selection. Loading the playlist and binding the services are
    * left to onStart.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      localBroadcastManager = LocalBroadcastManager.getInstance(this);

      setActivityTitle(R.string.Podcast_1604918293_c249b67eff_activity_title);

      // The stub is swapped for the episode_controls layout. When inflation yields no view, the
      // stub is hidden so it takes no space.
      ViewStub audioStub = (ViewStub) findViewById(R.id.music_controls);
      if (audioStub != null)
      {
         audioStub.setLayoutResource(R.layout.episode_controls);
         // -1 is View.NO_ID, so the inflated root keeps the id from its own layout instead of
         // taking a new one.
         audioStub.setInflatedId(-1);
         View inflated = audioStub.inflate();
         if (inflated == null)
         {
            audioStub.setVisibility(View.GONE);
         }
      }

      // Each control is looked up only if not already cached. It then gets a click listener and is
      // registered for the context menu, so a long press reaches onCreateContextMenu.
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(playClickListener);
         registerForContextMenu(playButton);
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(pauseClickListener);
         registerForContextMenu(pauseButton);
      }

      if (buttonsView == null)
      {
         buttonsView = findViewById(R.id.buttons);
      }
      if (buttonsView != null)
      {
         registerForContextMenu(buttonsView);
      }

      // Resolved once from the parent activity's class name. showTrack uses it when building the
      // title with ActivityUtils.
      if (activityIndex == -1)
      {
         activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff");
      }

      // The restored "Track" value matches the key written in onSaveInstanceState. If playlist is
      // null here, onStart redraws the track once it loads the playlist.
      if (savedInstanceState != null)
      {
         // Restore the selected track - playlist and player handled in onStart
         selectedIndex = savedInstanceState.getInt("Track");

         if (playlist != null && selectedIndex != -1)
         {
            // Restore the display of the selected track
            showTrack(selectedIndex);
         }
      }

      // This intent path runs only when a playlist is already set and nothing was restored. The
      // playlist is fetched again from the manager before TRACK_INDEX (default -1) is shown.
      if (playlist != null && selectedIndex == -1)
      {
         // Get the 'Selected Item' from the intent that launched this activity
         Intent intent = getIntent();
         if (intent != null)
         {
            int index = intent.getIntExtra("TRACK_INDEX", -1);

            playlist = Podcast_1604918293_c249b67eff_PlaylistManager.getCurrentPlaylist();
            showTrack(index);
         }
      }

      // Requests a banner into contentAdLayout. loadAds does the same when the base class calls
      // it.
      AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

      // The hardware volume keys on this screen change the music stream, not the ringer.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      // -1 tells applyTheme to take the text color from the toolbar theme attribute.
      applyTheme(-1);
   }

   /**
    * A bkColor of -1 keeps the current background. Otherwise the color is stored and painted on
    * music_controls and episode_header. textColor passes straight to applyTheme, where -1 again
    * means the theme default.
    */
   @Override
   protected final void applyColors(int bkColor, int textColor)
   {
      if (bkColor != -1)
      {
         backgroundColor = bkColor;

         LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
         if (layout != null)
         {
            layout.setBackgroundColor(backgroundColor);
         }

         layout = (LinearLayout) findViewById(R.id.episode_header);
         if (layout != null)
         {
            layout.setBackgroundColor(backgroundColor);
         }
      }

      applyTheme(textColor);
   }

   /**
    * True for QUEUED or DOWNLOADING. Returns false while the cache service is unbound, which hides
    * cancel options until it connects.
    */
   private boolean isQueued(String url)
   {
      if (audioCacheService == null)
      {
         return false;
      }

      CacheStatus status = audioCacheService.getStatus(url);

      return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
   }

   /**
    * True for any status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, ERROR,
    * CANCELLED and PAUSED allow a new download. Returns false while the cache service is unbound.
    */
   private boolean canDownload(String url)
   {
      if (audioCacheService == null)
      {
         return false;
      }

      CacheStatus status = audioCacheService.getStatus(url);

      return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
   }

   /**
    * Narrower than isQueued: only DOWNLOADING counts. updateMenuItems uses it for the cancel
    * item's visibility.
    */
   private boolean isDownloading(String url)
   {
      if (audioCacheService == null)
      {
         return false;
      }

      return audioCacheService.getStatus(url) == CacheStatus.DOWNLOADING;
   }

   /**
    * Works out the effective text color. It then tints the play and pause icons and colors the
    * current-time, status, total-time, track and date texts.
    */
   private void applyTheme(int textColor)
   {
      // A theme attribute id of 0 means the toolbar theme is not defined. In that case
      // this.textColor keeps its previous value, which starts as the field default.
      if (textColor == -1)
      {
         // No override. Apply the default theme.
         int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (attr != 0)
         {
            Context themedContext = ThemeUtils.getThemedContext(this, attr);
            textColor = ThemeUtils.getTextColor(themedContext);
            this.textColor = textColor;
         }
      }
      else
      {
         this.textColor = textColor;
      }

      ImageView image = (ImageView) findViewById(R.id.play);
      if (image != null)
      {
         // SRC_IN keeps the icon's alpha shape and fills it with the text color, so the icons
         // follow the theme.
         image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
      }
      image = (ImageView) findViewById(R.id.pause);
      if (image != null)
      {
         image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
      }
      TextView time = (TextView) findViewById(R.id.time_current);
      if (time != null)
      {
         time.setTextColor(this.textColor);
      }
      time = (TextView) findViewById(R.id.status_text);
      if (time != null)
      {
         time.setTextColor(this.textColor);
      }
      time = (TextView) findViewById(R.id.time_total);
      if (time != null)
      {
         time.setTextColor(this.textColor);
      }
      time = (TextView) findViewById(R.id.track_text);
      if (time != null)
      {
         time.setTextColor(this.textColor);
      }
      time = (TextView) findViewById(R.id.date_text);
      if (time != null)
      {
         time.setTextColor(this.textColor);
      }
   }

   /**
    * Maps a cache status onto the status line. STOPPED and READY clear the text, and every other
    * status shows its label. The view is looked up lazily because onStop clears statusText.
    */
   private void showStatus(CacheStatus state)
   {
      if (statusText == null)
      {
         statusText = (TextView) findViewById(R.id.status_text);
      }

      if (statusText != null)
      {
         // A state of null falls to the else branch and its getLabel call, so callers pass
         // resolved statuses.
         if (state == CacheStatus.STOPPED || state == CacheStatus.READY)
         {
            statusText.setText("");
         }
         else
         {
            statusText.setText(state.getLabel(this));
         }
      }
   }

   /**
    * Starts only once currentTimeView has been looked up through setCurrentTime. The view is made
    * visible first, so the first visible moment does not depend on timeVisible.
    */
   private void startBlink()
   {
      if (blinkTimer != null)
      {
         if (currentTimeView != null)
         {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Only stops the timer. The current-time view keeps whatever visibility the last tick left it
    * with.
    */
   private void stopBlink()
   {
      if (blinkTimer != null)
      {
         blinkTimer.stop();
      }
   }

   /**
    * Returns the cache's status unless it is NONE, which includes an unbound cache. Example:
    * playing while the cache is unbound gives NONE, so the caller's default PLAYING is shown.
    */
   private CacheStatus resolveStatus(String url, CacheStatus defaultIfNone)
   {
      CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(url) : CacheStatus.NONE;

      if (status == CacheStatus.NONE)
      {
         return defaultIfNone;
      }

      return status;
   }

   /**
    * Same lookup as resolveStatus without a fallback. An unbound cache yields NONE.
    */
   private CacheStatus getStatus(String url)
   {
      if (audioCacheService != null)
      {
         return audioCacheService.getStatus(url);
      }

      return CacheStatus.NONE;
   }

   /**
    * Null or empty paths never match. Otherwise the path is compared with the selected item's URI,
    * so a broadcast about another episode is ignored.
    */
   private boolean isCurrentTrack(String filePath)
   {
      return filePath != null && filePath.length() > 0 && filePath.equals(getCurrentUrl());
   }

   /**
    * Central redraw for one playlist item. If getItem returns null, nothing changes and
    * selectedIndex keeps its old value. Otherwise it fills title, position, date and description,
    * then status, download progress, duration and seek position, then the menus. Last,
    * syncPlaybackState lets a bound audio service override the saved position with live state.
    */
   private void showTrack(int index)
   {
      if (playlist != null)
      {
         AudioItem item = playlist.getItem(index);

         if (item != null)
         {

            selectedIndex = index;

            String title = item.title;
            String description = item.description;
            String published = "";

            // Parsed dates become a relative span at minute resolution with abbreviated month and
            // relative words. A date string that does not parse is shown as written.
            if (item.date != null && item.date.length() > 0)
            {
               Date pubDate = DateParser.parse(item.date);
               Date now = new Date();
               if (pubDate != null)
               {
                  published = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
               }
               else
               {
                  published = item.date;
               }
            }

            TextView t = (TextView) findViewById(R.id.title_text);
            if (t != null)
            {
               t.setText(title);
            }

            t = (TextView) findViewById(R.id.track_text);
            String trackText = "";

            // The position is one-based. Index 2 in a 10-item playlist passes 3 and 10 to the
            // x_of_y format.
            if (selectedIndex != -1 && playlist != null)
            {
               // Show "Track x of y"
               trackText = getString(R.string.x_of_y, selectedIndex + 1, playlist.size());
               if (t != null)
               {
                  t.setText(trackText);
                  t.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (t != null)
               {
                  t.setVisibility(View.GONE);
               }
            }

            t = (TextView) findViewById(R.id.date_text);
            if (published != null && published.length() > 0)
            {
               if (t != null)
               {
                  t.setText(published);
                  t.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (t != null)
               {
                  t.setVisibility(View.GONE);
               }
            }

            // A null description falls back to the no_description text, so the view never shows
            // stale text from a previous track.
            t = (TextView) findViewById(R.id.description_text);
            if (t != null)
            {
               t.setText(description != null ? description : getString(R.string.no_description));
            }

            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);

            // artist is set to an empty string here, so the artist heading, divider and text are
            // hidden.
            String artist = "";
            if (artist.length() > 0)
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null)
               {
                  artistText.setText(artist);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null)
               {
                  artistText.setVisibility(View.GONE);
               }
            }

            // The status comes from the cache (a no-op while unbound). The download bar is hidden
            // unless this URI is DOWNLOADING, and PROGRESS broadcasts show it again.
            refreshStatus(item.uri);

            // If not downloading, stop the download progress
            if (getStatus(item.uri) != CacheStatus.DOWNLOADING)
            {
               hideDownloadProgress();
            }

            // item.duration is in seconds and the seek bar works in milliseconds. A 90-second item
            // gives max 90000. With a duration of 0, the previous max and total text stay as they
            // were.
            if (item.duration > 0)
            {
               setTotalTime(FormatUtils.formatDuration(item.duration));

               if (getSeekBar() != null)
               {
                  // The seekBar field is used directly because the getSeekBar call just above has
                  // filled it.
                  seekBar.setMax(item.duration * 1000);
               }
            }

            // Applies the position saved in the cache. syncPlaybackState below may replace it with
            // the service's live position when this track is playing.
            refreshProgress(item.uri);

            // The goto item is refreshed before the download items, and both only flip visibility
            // when it changes.
            updateGotoMenuItem();
            updateMenuItems();
            syncPlaybackState();

            String title2 = getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
            title2 = "Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")";
         }
      }
   }

   @Override
   protected final String getActivityTitle()
   {
      return getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
   }

   // Set the Status TextView from the cache Status of the given url
   private void refreshStatus(String filePath)
   {
      // A no-op while the cache service is unbound. cacheConnection calls this again once the
      // service connects.
      if (audioCacheService != null)
      {
         showStatus(audioCacheService.getStatus(filePath));
      }
   }

   // Update the seek bar with the cached progress for the given file path
   private void refreshProgress(String filePath)
   {
      // If there is a saved position in the cache, use it to set the seek bar position
      if (audioCacheService != null)
      {
         // The position is in milliseconds, the same scale as the seek bar. 125000 puts the thumb
         // 125 seconds in. An unbound cache leaves the bar untouched.
         int position = audioCacheService.getPosition(filePath);
         // A positive saved position is put on the bar; 0 puts the bar back to the start.
         if (position > 0)
         {
            if (getSeekBar() != null)
            {
               seekBar.setProgress(position);

               setCurrentTime(FormatUtils.formatMilliseconds(position));
            }
         }
         else
         {
            // Also writes "0:00", so a track with no saved position does not show the previous
            // track's time.
            resetSeekBar();
         }
      }
   }

   /**
    * Lazy lookup. Callers test the return value and then use the seekBar field directly.
    */
   private SeekBar getSeekBar()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      return seekBar;
   }

   /**
    * Caching the view here is also what lets startBlink and the blink runnable act on it.
    */
   private void setCurrentTime(String text)
   {
      if (currentTimeView == null)
      {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }

      if (currentTimeView != null)
      {
         currentTimeView.setText(text);
      }
   }

   /**
    * Looked up lazily like the other views, so a layout without time_total just skips the text.
    */
   private void setTotalTime(String text)
   {
      if (totalTimeView == null)
      {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }

      if (totalTimeView != null)
      {
         totalTimeView.setText(text);
      }
   }

   /**
    * Stores the item references used by later visibility updates. The share item is either forced
    * into the app bar with its icon or removed, depending on shareEnabled.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);

      gotoCurrentItem = menu.findItem(R.id.goto_current_track);

      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);

      if (shareEnabled)
      {
         // Always show the share button with its icon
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

      // Returns through the base class's createOptionsMenu with the same inflater and menu, so
      // shared items are added there.
      return super.createOptionsMenu(inflater, menu);
   }

   /**
    * Shows the goto item when the service holds this playlist and its current track differs from
    * the selected one. Example: the service plays index 4 while index 2 is shown. Download needs a
    * downloadable, uncached item with a permitted status. Cancel needs QUEUED or DOWNLOADING, and
    * delete needs a cached item.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      if (gotoCurrentItem != null)
      {
         if (playlist != null && audioService != null)
         {
            boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            int currentTrack = playlist.getCurrentIndex();

            gotoCurrentItem.setVisible(currentPlaylist && (currentTrack != -1) && (currentTrack != selectedIndex));
         }
         else
         {
            gotoCurrentItem.setVisible(false);
         }
      }

      // The else branch hides every download item while downloads are disabled, the cache is
      // unbound or there is no playlist, so no action can reach a missing service.
      if (downloadEnabled && audioCacheService != null && playlist != null)
      {
         String item = getCurrentUrl();

         AudioItem audioItem = playlist.getItem(selectedIndex);
         boolean downloadable = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(item);

         if (downloadItem != null)
         {
            downloadItem.setVisible(downloadable && canDownload(item));
         }
         if (cancelDownloadItem != null)
         {
            cancelDownloadItem.setVisible(downloadable && isQueued(item));
         }
         if (deleteItem != null)
         {
            deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
         }
      }
      else
      {
         if (downloadItem != null)
         {
            downloadItem.setVisible(false);
         }
         if (cancelDownloadItem != null)
         {
            cancelDownloadItem.setVisible(false);
         }
         if (deleteItem != null)
         {
            deleteItem.setVisible(false);
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Handles app-bar actions. Download and delete call the cache service directly when it is
    * bound. Otherwise they start it with an action intent carrying the URI, so the request still
    * goes through.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int itemId = item.getItemId();

      switch (itemId)
      {
         case R.id.goto_current_track:
            if (playlist != null)
            {
               int index = playlist.getCurrentIndex();
               if (index != -1)
               {
                  showTrack(index);
               }
               else
               {
                  Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            return true;
         case R.id.download:
            if (audioCacheService != null)
            {
               audioCacheService.download(getCurrentUrl(), false);
            }
            else
            {
               // AUTOPLAY false only fetches the file. The context menu's download-and-play entry
               // sets it to true.
               Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
               downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
               startService(downloadIntent);
            }

            return true;
         case R.id.cancel_download:
         {
            if (audioCacheService != null)
            {
               audioCacheService.cancelDownload(getCurrentUrl());
            }

            return true;
         }
         case R.id.delete:
            if (audioCacheService != null)
            {
               audioCacheService.delete(getCurrentUrl());
            }
            else
            {
               Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
               startService(deleteIntent);
            }

            return true;
         // Runs only when the service holds this playlist. It seeks to 0 and clears the saved
         // position of the playlist's current item. The bar is reset only if the selected item is
         // the service's track, so browsing another episode keeps its own position.
         case R.id.rewind:
            if (isPlaylistActive())
            {
               audioService.seekTo(0);

               if (audioCacheService != null && playlist != null)
               {
                  AudioItem audioItem = playlist.getCurrentItem();
                  if (audioItem != null)
                  {
                     audioCacheService.setPosition(audioItem.uri, 0);
                  }
               }

               if (getSeekBar() != null && isCurrentTrackPlaying())
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }

            return true;
         // Stopping goes through a STOP intent to the service and only when it holds this
         // playlist, so another playlist's playback is never stopped from here.
         case R.id.stop:
            if (isPlaylistActive())
            {
               Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(stopIntent);
            }

            return true;
         // Opens the podcast preferences. onStart reads the player type again when the user
         // returns.
         case R.id.preferences:
            Intent i = new Intent(this, PodcastPreferences.class);
            startActivity(i);

            return true;
         // Builds "title (artist, album, date) uri" from the parts that are present. Example:
         // title "Ep 5", artist "A", no album and an unparseable date give "Ep 5 (A) uri". With
         // only an unparseable date the text is "Ep 5 () uri". Without a playlist the activity
         // title is shared.
         case R.id.share:
         {
            String text = "";
            String title = getTitle().toString();

            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(selectedIndex);
               if (audioItem != null)
               {
                  text = audioItem.title;

                  String artist = audioItem.artist;
                  String album = audioItem.album;
                  String published = audioItem.date;

                  boolean showArtist = artist != null && artist.length() > 0;
                  boolean showAlbum = album != null && album.length() > 0;
                  boolean showPublished = published != null && published.length() > 0;

                  if (showArtist || showAlbum || showPublished)
                  {
                     text += " (";
                     if (showArtist)
                     {
                        text += artist;
                        if (showAlbum)
                        {
                           text += ", " + album;
                        }

                        if (showPublished)
                        {
                           Date publishDate = DateParser.parse(published);

                           if (publishDate != null)
                           {
                              text += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           }
                        }
                     }
                     else if (showAlbum)
                     {
                        text += album;

                        if (showPublished)
                        {
                           Date publishDate = DateParser.parse(published);

                           if (publishDate != null)
                           {
                              text += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           }
                        }
                     }
                     else if (showPublished)
                     {
                        Date pubDate = DateParser.parse(published);
                        if (pubDate != null)
                        {
                           text += DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                     }

                     text += ")";
                  }

                  // The space and URI are appended whenever an item exists, even when no bracketed
                  // details were added.
                  text += " ";
                  text += audioItem.uri;
               }

               title = text;
            }

            // Sent as plain text wrapped in the listening_to format, so any app that accepts
            // ACTION_SEND text can take it.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
            startActivity(shareIntent);

            return true;
         }
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Looks up the id first, so building the same menu twice never duplicates an entry.
    */
   private static void addMenuItem(ContextMenu contextMenu, int id, int titleRes)
   {
      MenuItem item = contextMenu.findItem(id);
      if (item == null)
      {
         contextMenu.add(0, id, 0, titleRes);
      }
   }

   /**
    * Builds the long-press menu from cache and playback state. Ids 11 to 19 pair with the cases in
    * onContextItemSelected. A downloadable, uncached item gets download, cancel, stream, pause and
    * stop options. Any other item gets play, pause and stop. Rewind and delete are added last for
    * every item.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      if (menu == null)
      {
         return;
      }

      // Nothing but the header is added when the cache service or the playlist is missing.
      menu.setHeaderTitle(R.string.audio_context_menu_title);

      if (audioCacheService != null && playlist != null)
      {
         String audioItem = getCurrentUrl();
         AudioItem currentItem = playlist.getItem(selectedIndex);
         boolean downloadable = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(audioItem);

         if (downloadable)
         {
            if (downloadEnabled && canDownload(getCurrentUrl()))
            {
               addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
               addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueued(getCurrentUrl()))
            {
               addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            String currentUrl = getCurrentUrl();
            CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(currentUrl) : CacheStatus.NONE;
            // Stream is offered only when the item is not already streaming, downloading,
            // downloaded, playing or paused.
            if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED)
            {
               addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            if (isCurrentTrackPlaying() && audioService.isPlaying())
            {
               addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
            {
               addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
         }
         else if (audioService == null)
         {
            if (!isCurrentTrackPlaying() || !audioService.isPlaying())
            {
               addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
         }
         else
         {
            if (!isCurrentTrackPlaying() || !audioService.isPlaying())
            {
               addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }

            if (isCurrentTrackPlaying() && audioService.isPlaying())
            {
               addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
            {
               addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
         }

         // Reads the seekBar field without a lookup, so rewind is offered only after the bar has
         // been found and moved past 0.
         if (seekBar != null && seekBar.getProgress() > 0)
         {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
         }

         if (audioCacheService.isCached(getCurrentUrl()))
         {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
         }
      }
   }

   /**
    * Runs the entries added by onCreateContextMenu. Download, delete and cancel mirror the options
    * menu, including the intent fallback while the cache is unbound.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      int itemId = item.getItemId();

      switch (itemId)
      {
         case 12:
         {
            if (audioCacheService != null)
            {
               audioCacheService.download(getCurrentUrl(), false);
            }
            else
            {
               Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
               downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
               startService(downloadIntent);
            }
            return true;
         }

         // Download and play. A PendingIntent that plays the selected index is built and passed
         // with the download, so playback starts when the file arrives.
         case 11:
         {
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(selectedIndex);
               if (audioItem != null)
               {
                  // A fresh request code keeps this PendingIntent from being merged with an
                  // earlier one that has an equal intent.
                  int id = RequestCodes.next();
                  PendingIntent autoPlayIntent = Podcast_1604918293_c249b67eff.createPlayPendingIntent(this, playlist, selectedIndex, audioItem.title, id);
                  if (audioCacheService != null)
                  {
                     audioCacheService.download(getCurrentUrl(), false, true, autoPlayIntent);
                  }
                  else
                  {
                     Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                     downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                     downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                     startService(downloadIntent);
                  }
                  getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
               }
            }

            return true;
         }
         case 13:
         {
            if (audioCacheService != null)
            {
               audioCacheService.cancelDownload(getCurrentUrl());
            }

            return true;
         }
         case 19:
         {
            if (audioCacheService != null)
            {
               audioCacheService.delete(getCurrentUrl());
            }
            else
            {
               Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
               startService(deleteIntent);
            }

            return true;
         }
         // The stream entry forces PlayerType.STREAM whatever the preference. The play entry below
         // uses the preference loaded in onStart.
         case 14:
            playTrack(PlayerType.STREAM);
            getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
            return true;
         case 15:
            playTrack(playerType);
            getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
            return true;
         // Pause acts only when the service is on this playlist and on the selected index.
         case 16:
            if (isCurrentTrackPlaying())
            {
               pausePlayback();
            }
            return true;
         case 17:
         {
            if (isPlaylistActive())
            {
               Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(stopIntent);
            }

            return true;
         }
         // Rewind works the same way as the options-menu rewind.
         case 18:
         {
            if (isPlaylistActive())
            {
               audioService.seekTo(0);

               if (audioCacheService != null && playlist != null)
               {
                  AudioItem audioItem = playlist.getCurrentItem();
                  if (audioItem != null)
                  {
                     audioCacheService.setPosition(audioItem.uri, 0);
                  }
               }

               if (getSeekBar() != null && isCurrentTrackPlaying())
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }

            return true;
         }
         default:
            return super.onContextItemSelected(item);
      }
   }

   /**
    * Handles a new launch of a running instance. The playlist is replaced only when the manager
    * has one, and a missing TRACK_INDEX keeps the current selection.
    */
   @Override
   public void onNewIntent(Intent intent)
   {
      if (intent != null)
      {
         // When the intent is received by a running instance, you must remember to call
         // setIntent(), which updates the activity's intent.
         setIntent(intent);

         // Reinitialize data from the playlist manager and the intent
         Playlist newPlaylist = Podcast_1604918293_c249b67eff_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null)
         {
            playlist = newPlaylist;
         }

         int index = intent.getIntExtra("TRACK_INDEX", -1);

         if (index != -1)
         {
            showTrack(index);
         }
      }
   }

   /**
    * The playlist is loaded before binding, so audioConnection can compare it with the service's
    * playlist. The selection or the intent's track is shown, the player type preference is read,
    * both services are bound, receivers are registered and the seek bar is synced.
    */
   @Override
   public void onStart()
   {
      super.onStart();

      if (playlist == null)
      {
         // No playlist yet so get the one assigned in the
         // invisible playlist manager (if it has one)
         playlist = Podcast_1604918293_c249b67eff_PlaylistManager.getCurrentPlaylist();
      }

      if (playlist != null)
      {
         // Select the current track on the user interface
         if (selectedIndex != -1)
         {
            showTrack(selectedIndex);

         }
         else
         {
            // Get the 'Selected Item' from the intent that launched this activity
            Intent intent = getIntent();
            if (intent != null)
            {
               int index = intent.getIntExtra("TRACK_INDEX", -1);

               if (index != -1)
               {
                  showTrack(index);
               }
            }
         }
      }

      // Read on every start, so a change made in PodcastPreferences takes effect when the user
      // comes back.
      playerType = PodcastPreferences.getPlayerType(this);

      // audioBindRequested prevents a second bind while the first is pending. The player type
      // extra 2 matches the value this class compares against everywhere.
      if (!audioBound && !audioBindRequested)
      {
         audioBindRequested = true;
         Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
         audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
         bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      // The cache service is both started and bound, so it keeps running after this activity
      // unbinds in onStop.
      if (!cacheBound && !cacheBindRequested)
      {
         cacheBindRequested = true;

         Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
         startService(cacheIntent);
         bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
      }
      else if (cacheBound && audioCacheService != null)
      {
         // When already bound, the same merge-then-select order as in cacheConnection is used, so
         // the cache works on this podcast's file.
         audioCacheService.mergeAndDelete("audio_cache.dat");
         audioCacheService.setCurrentFile("Podcast_1604918293_c249b67eff_cache.dat");
      }

      // Audio broadcasts cover state, position, track changes, now-playing text and errors. They
      // are delivered to AudioServiceReceiver.
      if (audioReceiver == null)
      {
         // Register to receive broadcasts from the audio service
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioReceiver = new AudioServiceReceiver();
         if (audioReceiver != null)
         {
            localBroadcastManager.registerReceiver(audioReceiver, filter);
         }
      }

      // Downloader broadcasts drive the progress bar and the cancel and error texts.
      if (downloadReceiver == null)
      {
         // Register to receive broadcasts from the file downloader service
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
         filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         downloadReceiver = new FileDownloaderReceiver();
         if (downloadReceiver != null)
         {
            localBroadcastManager.registerReceiver(downloadReceiver, filter);
         }
      }

      // Cache broadcasts cover loading, downloading, downloaded, status changes, already in cache,
      // deleted, cancelled and error.
      if (cacheReceiver == null)
      {
         // Register to receive broadcasts from the audio cache service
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
         {
            localBroadcastManager.registerReceiver(cacheReceiver, filter);
         }
      }

      // A no-op until the audio service connects. onServiceConnected calls it again.
      updateSeekBar();
   }

   /**
    * Undoes onStart. The cache service is released, both bindings and flags are reset, the three
    * receivers are unregistered, and cached views are cleared for a fresh lookup.
    */
   @Override
   public void onStop()
   {
      super.onStop();

      AudioCacheService.release(this, audioCacheService);

      // Unbinding also when a bind was only requested drops a connection whose callback has not
      // arrived yet. bindService registers the connection as soon as it is called.
      if (audioBound || audioBindRequested)
      {
         unbindService(audioConnection);
         audioBound = false;
         audioBindRequested = false;
         audioService = null;
      }

      // After this the cache service field is null, so every cache-dependent helper falls back to
      // false or NONE until the next connection.
      if (cacheBound)
      {
         unbindService(cacheConnection);
         cacheBound = false;
         cacheBindRequested = false;
         audioCacheService = null;
      }

      if (audioReceiver != null)
      {
         localBroadcastManager.unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }
      if (downloadReceiver != null)
      {
         localBroadcastManager.unregisterReceiver(downloadReceiver);
         downloadReceiver = null;
      }
      if (cacheReceiver != null)
      {
         localBroadcastManager.unregisterReceiver(cacheReceiver);
         cacheReceiver = null;
      }

      // The seek bar and status views are looked up again after the next start.
      statusText = null;
      seekBar = null;
   }

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   /**
    * Only the selected index is saved. The playlist comes back from the playlist manager or the
    * service in onStart.
    */
   @Override
   public void onSaveInstanceState(Bundle state)
   {
      super.onSaveInstanceState(state);

      // Save the selected track index
      state.putInt("Track", selectedIndex);
   }

   @Override
   protected void onRestoreInstanceState(Bundle state)
   {
      super.onRestoreInstanceState(state);
   }

   /**
    * Stops the blink timer so its runnable no longer toggles the time view after the activity is
    * gone.
    */
   @Override
   public void onDestroy()
   {
      if (blinkTimer != null)
      {
         blinkTimer.stop();
      }
      super.onDestroy();
   }

   /**
    * finish() runs before the default back handling, so the activity closes rather than being
    * kept.
    */
   @Override
   public void onBackPressed()
   {
      finish();

      super.onBackPressed();
   }

   @Override
   protected final String getActivityType()
   {
      return "Podcast Episode";
   }

   @Override
   protected final boolean isHomeActivity()
   {
      return true;
   }

   @Override
   public final String[] getActivityClasses()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final boolean isAdEnabled()
   {
      return adHelper.isEnabled(this, "none");
   }

   @Override
   protected final void setContentLayout()
   {
      setContentView(R.layout.audio_episode_main);
   }

   @Override
   public final void loadAds()
   {
      super.loadAds();
      AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }

   /**
    * Receives the audio service through a WeakBinder. If the reference is empty, audioBound stays
    * false while audioBindRequested stays true, so onStart does not bind again until onStop resets
    * it.
    */
   private ServiceConnection audioConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service)
      {
         audioService = (AudioService) ((WeakBinder) service).reference.get();
         if (audioService == null)
         {
            // The service has been garbage collected - don't connect
            return;
         }

         audioBound = true;

         // Initialize seek bar status
         updateSeekBar();

         // Reconciles playlists. An empty service gets this playlist. An equal service playlist
         // replaces ours, so both share one current index. A different one is replaced only when
         // the service is not preparing, playing or paused, so running playback is not
         // interrupted.
         if (playlist != null)
         {
            Playlist localPlaylist = audioService.getPlaylist();

            if (localPlaylist == null || localPlaylist.size() == 0)
            {
               // Copy the selected items to the shared playlist
               audioService.setPlaylist(playlist);
               audioService.playerType = 2;
            }
            else if (playlist.isSamePlaylist(localPlaylist))
            {
               // Get the playlist back from the service
               playlist = localPlaylist;
            }
            else
            {
               PlaybackState state = localPlaylist.state;
               if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused)
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 2;
               }
            }

            // Redraw the menu having acquired the audio service
            supportInvalidateOptionsMenu();

            // Resume the paused state display if this track is the one paused in the service
            if (audioService != null)
            {
               // When the service's paused item is the one shown, the blinking stops.
               if (playlist.getCurrentIndex() == selectedIndex)
               {
                  if (audioService.state == PlaybackState.Paused)
                  {
                     AudioItem currentItem = playlist.getCurrentItem();
                     if (currentItem != null)
                     {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (currentItem.isSameAs(serviceItem))
                        {
                           stopBlink();
                        }
                     }
                  }
               }
            }
         }
         else
         {
            // With no playlist of our own, the service's playlist is adopted only when it has
            // player type 2 and its activityClassName equals this class's name or this class's
            // name contains its activityName.
            Playlist localPlaylist = audioService.getPlaylist();
            if (localPlaylist != null && localPlaylist.size() > 0)
            {
               if (audioService.getPlayerType() == 2)
               {
                  // Check to make sure the current playlist was loaded by this activity
                  String className2 = Podcast_1604918293_c249b67eff_Episode.this.getClass().getName();
                  if (className2.equals(localPlaylist.activityClassName) || className2.contains(localPlaylist.activityName))
                  {
                     playlist = localPlaylist;
                     showTrack(playlist.getCurrentIndex());
                  }
               }
            }
         }
      }

      // Called only when the service process goes away unexpectedly. The flags are cleared so
      // helpers stop calling into the service.
      @Override
      public void onServiceDisconnected(ComponentName arg0)
      {
         audioBound = false;
         audioService = null;
      }
   };

   /**
    * Receives the cache service, switches it to this podcast's cache file after merging the shared
    * file, then shows the selected item's status and position.
    */
   private ServiceConnection cacheConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service)
      {
         audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
         cacheBound = true;

         if (audioCacheService != null)
         {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918293_c249b67eff_cache.dat");

            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(selectedIndex);
               if (audioItem != null)
               {
                  refreshStatus(audioItem.uri);

                  // Don't refresh save position if it is the current track playing - the audio service should have it
                  boolean currentTrackPlaying = audioService != null ? playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == selectedIndex : false;
                  // The saved position is skipped while the audio service is on this track, so the
                  // live position set by updateSeekBar is not overwritten.
                  if (!currentTrackPlaying)
                  {
                     refreshProgress(audioItem.uri);
                  }
               }

               // Update the download menu items
               updateMenuItems();
            }
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName arg0)
      {
         cacheBound = false;
         audioCacheService = null;
      }
   };

   /**
    * Each tick sets the time view from timeVisible and then flips the flag, so the view alternates
    * between visible and invisible.
    */
   private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
   {
      @Override
      public void run()
      {
         // Blink the current time text view off and on
         if (currentTimeView != null)
         {
            currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
            timeVisible = !timeVisible;
         }
      }
   });

   /**
    * Looks up the bar if needed, puts it at 0 and shows "0:00" even when the bar is missing.
    */
   private void resetSeekBar()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }

      setCurrentTime("0:00");
   }

   /**
    * Always looks up the seek bar again and needs a bound audio service. If the service is
    * prepared on this track, the live duration and position are used, with one-second polling
    * while playing. Otherwise the cached position is shown. The listener is attached again and the
    * play and pause buttons are set.
    */
   private void updateSeekBar()
   {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null && audioService != null)
      {
         boolean currentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
         boolean currentTrackPlaying = currentPlaylist && audioService.currentIndex == selectedIndex;

         // Here getDuration is in milliseconds, unlike item.duration in showTrack. A 90-second
         // track gives max 90000.
         if (audioService.isPrepared() && currentTrackPlaying)
         {
            // Set the max size of the seek bar to the current track duration
            int max = audioService.getDuration();
            seekBar.setMax(max);

            // Update the current progress in the seek bar and the current time text view
            int playbackPosition = audioService.getPosition();
            if (playbackPosition > 0)
            {
               seekBar.setProgress(playbackPosition);

               setCurrentTime(FormatUtils.formatMilliseconds(playbackPosition));
            }
            else
            {
               seekBar.setProgress(0);

               setCurrentTime("0:00");
            }

            // Set the total duration on the total time text view
            int duration = audioService.getDuration();
            setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

            // Start updating the progress
            if (audioService.isPlaying())
            {
               // Starts the progressUpdater loop, which reposts itself while playing.
               seekBar.postDelayed(progressUpdater, 1000);
            }
         }
         else
         {
            // Get the saved position if any
            AudioItem item = playlist != null ? playlist.getItem(selectedIndex) : null;
            // With no cache or no item, only the bar is reset. The time text is left unchanged.
            if (audioCacheService != null && item != null)
            {
               int savedPosition = audioCacheService.getPosition(item.uri);
               if (savedPosition > 0)
               {
                  seekBar.setProgress(savedPosition);

                  setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
               }
               else
               {
                  seekBar.setProgress(0);

                  setCurrentTime("0:00");
               }
            }
            else
            {
               seekBar.setProgress(0);
            }
         }

         // Reacts only to user drags. The service seeks only when it is on this track, but the
         // position is always saved. Example: dragging to 30000 on an idle episode saves 30000,
         // and playTrack later sends it as SEEK_TO.
         seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
         {
            @Override
            public void onStopTrackingTouch(SeekBar bar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
               if (fromUser && audioService != null)
               {
                  // Seek to the new position
                  boolean currentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                  boolean currentTrackPlaying = currentPlaylist && audioService.currentIndex == selectedIndex;

                  if (currentTrackPlaying)
                  {
                     audioService.seekTo(progress);
                  }

                  // Update the current position timer
                  setCurrentTime(FormatUtils.formatMilliseconds(progress));

                  // Save the position
                  if (audioCacheService != null)
                  {
                     String item1 = getCurrentUrl();
                     audioCacheService.setPosition(item1, progress);
                  }
               }
            }
         });

         // The pause button shows only when the service is playing and on this track. Playback of
         // another episode shows play.
         updatePlayButtons(audioService.isPlaying() && currentTrackPlaying);
      }
   }

   /**
    * Polls the service once a second. It updates the bar only for this track and stops
    * rescheduling once playback is not playing.
    */
   private Runnable progressUpdater = new Runnable()
   {
      @Override
      public void run()
      {
         if (seekBar != null && audioService != null)
         {
            if (audioService.isPlaying() || audioService.isPaused())
            {
               boolean currentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
               boolean currentTrackPlaying = currentPlaylist && audioService.currentIndex == selectedIndex;

               if (currentTrackPlaying)
               {
                  int playbackPosition = audioService.getPosition();
                  if (playbackPosition > 0)
                  {
                     seekBar.setProgress(playbackPosition);

                     setCurrentTime(FormatUtils.formatMilliseconds(playbackPosition));
                  }
                  else
                  {
                     seekBar.setProgress(0);

                     setCurrentTime("0:00");
                  }
               }

               if (audioService.isPlaying())
               {
                  seekBar.postDelayed(this, 1000);
               }
            }
         }
      }
   };

   /**
    * Copies the service's state onto the screen after showTrack, using the same rules as the
    * STATE_CHANGED broadcast. It is a no-op while the audio service is unbound.
    */
   private void syncPlaybackState()
   {
      if (audioService == null)
      {
         return;
      }

      // Buttons follow isPlaying without checking the track, unlike updateSeekBar's own button
      // update.
      updatePlayButtons(audioService.isPlaying());

      PlaybackState state = audioService.getState();
      if (state == PlaybackState.Playing)
      {
         updateSeekBar();
         startBlink();
         CacheStatus status = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
         showStatus(status);
      }
      else if (state == PlaybackState.Paused)
      {
         stopBlink();
         showStatus(CacheStatus.PAUSED);
      }
      else if (state == PlaybackState.Stopped)
      {
         resetSeekBar();
         startBlink();
         CacheStatus status = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
         showStatus(status);
      }
      else if (state == PlaybackState.Preparing)
      {
         startBlink();
         if (playlist != null)
         {
            AudioItem audioItem = playlist.getItem(selectedIndex);
            if (audioItem != null)
            {
               // Buffering is shown only for a downloadable item that is not cached, or whose
               // cache state is unknown because the cache is unbound.
               if (audioItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)))
               {
                  showStatusText(getString(R.string.buffering));
               }
            }
         }
      }
   }

   /**
    * Shows exactly one of play and pause, and points the whole buttons area at the matching click
    * listener.
    */
   private void updatePlayButtons(boolean isPlaying)
   {
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (buttonsView == null)
      {
         buttonsView = findViewById(R.id.buttons);
      }

      if (buttonsView != null)
      {
         buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
      }

      if (playButton != null)
      {
         playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      }
      if (pauseButton != null)
      {
         pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Plays the selected item. Local files and assets play directly. A downloadable, non-live item
    * plays from the cache if cached, streams if STREAM is requested, and otherwise downloads with
    * autoplay. Each path saves the seek-bar position first.
    */
   private void playTrack(PlayerType requestedType)
   {
      if (playlist != null && playlist.isValidIndex(selectedIndex))
      {
         // The service gets this playlist with autoplay before any intent is sent. When unbound,
         // the PLAY intent alone carries the index.
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
         }

         AudioItem audioItem = playlist.getItem(selectedIndex);
         if (audioItem != null)
         {
            // Local files and assets play directly. They resume at the seek bar position, which is
            // also saved to the cache.
            if (audioItem.isLocalFile() || audioItem.isAsset())
            {
               // A direct PLAY intent with the track index and player type 2.
               Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
               playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
               playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

               // Save and restore the seek position
               int seekPosition = getSeekPosition();
               // SEEK_TO is the bar's position in milliseconds, or 0 when there is no bar. It is
               // also stored so the cache agrees.
               playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
               if (audioCacheService != null)
               {
                  audioCacheService.setPosition(audioItem.uri, seekPosition);
               }

               showStatus(CacheStatus.PLAYING);

               startAudio(playIntent);
            }
            else if (!audioItem.isLiveStream() && audioItem.isDownloadable())
            {
               // The file is missing but may be present in the cache
               if (audioCacheService != null)
               {
                  // A cached file is played through the same PLAY intent, and the service decides
                  // how to read it.
                  if (audioCacheService.isCached(audioItem.uri))
                  {
                     // Play the file from cache
                     Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
                     playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                     // Save and restore the seek position
                     int seekPosition = getSeekPosition();
                     playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                     audioCacheService.setPosition(audioItem.uri, seekPosition);

                     // Determine whether the item is currently being played
                     boolean currentTrack = audioService != null ? isCurrentTrack(audioService.getCurrentItem().uri) : false;
                     // STREAMING is shown only when the service is already on this item and
                     // streaming it. Otherwise PLAYING.
                     CacheStatus status = currentTrack && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING;
                     showStatus(status);

                     startAudio(playIntent);
                  }
                  else if (requestedType == PlayerType.STREAM)
                  {
                     // Always stream remote files if preference is set to stream only
                     Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
                     playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                     // Save and restore the seek position
                     int seekPosition = getSeekPosition();
                     playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                     audioCacheService.setPosition(audioItem.uri, seekPosition);

                     // Determine whether the item is currently being played
                     boolean currentTrack = audioService != null ? isCurrentTrack(audioService.getCurrentItem().uri) : false;
                     // For the stream request the status is PLAYING only if the service is on this
                     // item and playing a local file. Every other case shows STREAMING.
                     CacheStatus status = currentTrack ? audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING : CacheStatus.STREAMING;
                     showStatus(status);

                     startAudio(playIntent);
                  }
                  else if (canDownload(audioItem.uri))
                  {
                     // Download the file
                     String url = audioItem.uri;
                     // An empty URI does nothing. Without external storage a toast explains why
                     // nothing happens.
                     if (url != null && url.length() > 0)
                     {
                        // Make sure that external storage is available
                        if (StorageUtils.isStorageAvailable())
                        {
                           int seekPosition = getSeekPosition();
                           audioCacheService.setPosition(audioItem.uri, seekPosition);
                           // The true argument requests autoplay after the download. A false
                           // return shows the unable-to-start toast.
                           boolean success = audioCacheService.download(url, true);
                           if (!success)
                           {
                              Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                           }
                        }
                        else
                        {
                           Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                     }
                  }
               }
               else
               {
                  Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }

   /**
    * Pauses only when the service is on this playlist and the selected index. The cache status is
    * set to PAUSED before the PAUSE intent is sent.
    */
   private void pausePlayback()
   {
      if (audioService != null && playlist != null)
      {
         boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
         boolean currentTrackPlaying = currentPlaylist && audioService.currentIndex == selectedIndex;

         if (currentTrackPlaying)
         {
            if (audioCacheService != null)
            {
               String item1 = getCurrentUrl();
               audioCacheService.setStatus(item1, CacheStatus.PAUSED);
            }

            Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
         }
      }
   }

   /**
    * Acts on audio-service broadcasts. State changes update the screen only when the broadcast
    * item is this playlist's current item and that item is the one shown. Any other state change
    * resets the controls to an idle look.
    */
   public class AudioServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
         if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
         {
            String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

            // Player type 2 plus the item match keeps broadcasts from other players or tracks from
            // changing this screen.
            if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == selectedIndex && item.isSameAs(playlist.getCurrentItem()))
            {
               // stateName must be the exact name of a PlaybackState constant. Enum.valueOf throws
               // for any other string.
               PlaybackState state = PlaybackState.valueOf(stateName);

               updatePlayButtons(state == PlaybackState.Playing);

               if (state == PlaybackState.Playing)
               {
                  updateSeekBar();
                  startBlink();
                  CacheStatus status = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
                  showStatus(status);

                  if (state == PlaybackState.Playing)
                  {
                     updateGotoMenuItem();
                  }
               }
               else if (state == PlaybackState.Paused)
               {
                  stopBlink();
                  showStatus(CacheStatus.PAUSED);
               }
               else if (state == PlaybackState.Stopped)
               {
                  resetSeekBar();
                  startBlink();
                  CacheStatus status = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
                  showStatus(status);
               }
               else if (state == PlaybackState.Preparing)
               {
                  startBlink();
                  if (playlist != null)
                  {
                     AudioItem audioItem = playlist.getItem(selectedIndex);
                     if (audioItem != null)
                     {
                        if (audioItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)))
                        {
                           showStatusText(getString(R.string.buffering));
                        }
                     }
                  }
               }
            }
            else
            {
               // Another track or player changed state, so the bar, the play button and the blink
               // are set for an episode that is not playing.
               resetSeekBar();
               updatePlayButtons(false);
               startBlink();
            }
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
         {
            String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            // The position is in milliseconds. It is shown and saved only for the selected item,
            // so the cache tracks progress while this screen is open.
            if (isCurrentTrack(filePath))
            {
               // Set the current position time on the seek bar
               int playbackPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
               if (getSeekBar() != null)
               {
                  seekBar.setProgress(playbackPosition);

                  setCurrentTime(FormatUtils.formatMilliseconds(playbackPosition));
               }

               // Save the current position of the track
               if (audioCacheService != null)
               {
                  audioCacheService.setPosition(filePath, playbackPosition);
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            // The now playing text is not shown here
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
         {
            int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
            // Follows the service to the new track only when it is playing this playlist and the
            // index differs.
            if (trackIndex != selectedIndex && isPlaylistActive())
            {
               showTrack(trackIndex);
            }
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
         {
            if (audioService != null)
            {
               showStatus(CacheStatus.ERROR);
            }
         }
      }
   }

   /**
    * Acts on cache-service broadcasts about the selected URI. Each branch updates the status text
    * and, through updateMenuItems, the download menu items.
    */
   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
         if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
         {
            String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
            // Only loads of the shared file or this podcast's file change the menu.
            if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604918293_c249b67eff_cache.dat")))
            {
               updateMenuItems();
            }
         }
         else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
         {
            String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (filePath != null && filePath.length() > 0)
            {
               if (filePath.equals(getCurrentUrl()))
               {
                  // Update the download menu items
                  updateMenuItems();
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
         {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
               // A finished or already-present download hides progress, shows DOWNLOADED and
               // records the status.
               if (fromUri.equals(getCurrentUrl()))
               {
                  hideDownloadProgress();
                  updateMenuItems();

                  showStatus(CacheStatus.DOWNLOADED);

                  if (audioCacheService != null && playlist != null)
                  {
                     // Store the current playback position (if known) along with the new status
                     int position = isCurrentTrackPlaying() ? audioService.getPosition() : -1;
                     // When the service is on this track, the live position is saved with the
                     // status. Example: at 42000 ms this calls setPositionAndStatus(uri, 42000,
                     // DOWNLOADED). Otherwise only the status is saved.
                     if (position != -1)
                     {
                        audioCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                     }
                     else
                     {
                        audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                     }
                  }
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
         {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
               if (fromUri.equals(getCurrentUrl()))
               {
                  // "Deleted" is shown at once. After 4500 ms the status is worked out again from
                  // the service or the cache, and the menu items are refreshed.
                  showStatusText(context.getString(R.string.status_deleted));

                  if (handler != null)
                  {
                     handler.postDelayed(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           if (audioService != null)
                           {
                              if (audioService.isPlaying())
                              {
                                 showStatus(CacheStatus.PLAYING);
                              }
                              else if (audioService.isPaused())
                              {
                                 showStatus(CacheStatus.PAUSED);
                              }
                              else if (audioCacheService != null)
                              {
                                 showStatus(audioCacheService.getStatus(getCurrentUrl()));
                              }
                           }
                           else if (audioCacheService != null)
                           {
                              showStatus(audioCacheService.getStatus(getCurrentUrl()));
                           }

                           updateMenuItems();
                        }
                     }, 4500);
                  }

                  // The toast is shown alongside the delayed refresh, for the selected item only.
                  Toast.makeText(Podcast_1604918293_c249b67eff_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
         {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
               if (fromUri.equals(getCurrentUrl()))
               {
                  showStatus(CacheStatus.CANCELLED);
                  updateMenuItems();
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
         {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
               if (fromUri.equals(getCurrentUrl()))
               {
                  String exceptionMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                  if (exceptionMessage != null && exceptionMessage.length() > 0)
                  {
                     showStatusText(context.getString(R.string.error_message, exceptionMessage));
                  }
                  else
                  {
                     showStatus(CacheStatus.ERROR);
                  }
                  updateMenuItems();
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
         {
            // This action carries the URI in the FILE extra, not FROM_URI.
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            if (fromUri != null && fromUri.length() > 0)
            {
               if (fromUri.equals(getCurrentUrl()))
               {
                  String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                  if (statusString != null)
                  {
                     // Enum.valueOf throws for any status name that is not a CacheStatus constant.
                     CacheStatus status = CacheStatus.valueOf(statusString);
                     showStatus(status);
                     updateMenuItems();
                  }
               }
            }
         }
      }
   }

   /**
    * Recomputes the download, cancel and delete visibility. The menu is invalidated only when one
    * of them actually changes, so frequent PROGRESS broadcasts do not redraw the app bar each
    * time.
    */
   private void updateMenuItems()
   {
      boolean refreshAppBar = false;

      if (audioCacheService != null && playlist != null)
      {
         String item = getCurrentUrl();

         AudioItem audioItem = playlist.getItem(selectedIndex);
         boolean downloadable = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(item);

         if (downloadItem != null)
         {
            // Each item compares its wanted visibility with the current one and flips only on a
            // mismatch.
            if (downloadItem.isVisible() != (downloadable && canDownload(item)))
            {
               downloadItem.setVisible(downloadable && canDownload(item));
               refreshAppBar = true;
            }
         }
         if (cancelDownloadItem != null)
         {
            if (cancelDownloadItem.isVisible() != (downloadable && isDownloading(item)))
            {
               cancelDownloadItem.setVisible(downloadable && isDownloading(item));
               refreshAppBar = true;
            }
         }
         if (deleteItem != null)
         {
            if (deleteItem.isVisible() != (audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl())))
            {
               deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
               refreshAppBar = true;
            }
         }
      }
      else
      {
         if (downloadItem != null)
         {
            if (downloadItem.isVisible())
            {
               downloadItem.setVisible(false);
               refreshAppBar = true;
            }
         }
         if (cancelDownloadItem != null)
         {
            if (cancelDownloadItem.isVisible())
            {
               cancelDownloadItem.setVisible(false);
               refreshAppBar = true;
            }
         }
         if (deleteItem != null)
         {
            if (deleteItem.isVisible())
            {
               deleteItem.setVisible(false);
               refreshAppBar = true;
            }
         }
      }

      // A single invalidation covers all changed items.
      if (refreshAppBar)
      {
         // Redraw the menu
         supportInvalidateOptionsMenu();
      }
   }

   /**
    * Shows free text such as buffering or byte counts, bypassing the status mapping in showStatus.
    */
   private void showStatusText(String message)
   {
      if (statusText == null)
      {
         statusText = (TextView) findViewById(R.id.status_text);
      }

      if (statusText != null)
      {
         statusText.setText(message);
      }
   }

   /**
    * Handles downloader broadcasts for the selected URI: progress text and bar, cancel, and error.
    */
   public class FileDownloaderReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
         if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
         {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
               if (fromUri.equals(getCurrentUrl()))
               {
                  long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                  long siteLength = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                  // A known total gives "x of y" text and a determinate bar. An unknown or zero
                  // total shows only the downloaded size.
                  if (siteLength > 0)
                  {
                     // Show the download progress as 2 MB of 18 MB
                     showStatusText(FormatUtils.formatByteRange(context, progress, siteLength, context.getString(R.string.downloading_x_of_y_bytesize)));

                     // Both byte counts are converted to int for the ProgressBar, which takes int
                     // values.
                     int value = FormatUtils.toIntExact(progress);
                     int max = FormatUtils.toIntExact(siteLength);
                     if (downloadProgress == null)
                     {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                     }

                     if (downloadProgress != null)
                     {
                        downloadProgress.setMax(max);
                        downloadProgress.setProgress(value);
                        // The bar disappears once the value reaches the max. Example: 18 of 18 MB
                        // hides it.
                        downloadProgress.setVisibility(value < max ? View.VISIBLE : View.GONE);
                     }
                  }
                  else
                  {
                     // Show the download progress without maximum as 2MB
                     showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                  }

                  // Menu items are refreshed on every progress step, and updateMenuItems redraws
                  // only when something changed.
                  updateMenuItems();
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
         {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
               if (fromUri.equals(getCurrentUrl()))
               {
                  showStatus(CacheStatus.CANCELLED);
                  hideDownloadProgress();
                  updateMenuItems();
               }
            }
         }
         else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
         {
            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
               if (fromUri.equals(getCurrentUrl()))
               {
                  String exceptionMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                  if (exceptionMessage != null && exceptionMessage.length() > 0)
                  {
                     showStatusText(context.getString(R.string.error_message, exceptionMessage));
                  }
                  else
                  {
                     showStatus(CacheStatus.ERROR);
                  }
                  hideDownloadProgress();
                  updateMenuItems();
               }
            }
         }
      }
   }

   /**
    * Looked up lazily, so it works before any PROGRESS broadcast has cached the bar.
    */
   private void hideDownloadProgress()
   {
      if (downloadProgress == null)
      {
         downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
      }

      if (downloadProgress != null)
      {
         downloadProgress.setVisibility(View.GONE);
      }
   }

   /**
    * A click plays with the preferred player type read in onStart.
    */
   private View.OnClickListener playClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         playTrack(playerType);
         getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
      }
   };

   /**
    * Pausing goes through pausePlayback, which acts only when the selected track is the one in the
    * service.
    */
   private View.OnClickListener pauseClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         pausePlayback();
      }
   };

   /**
    * Milliseconds from the seek bar, or 0 when the bar is missing, so playback starts from the
    * beginning.
    */
   private int getSeekPosition()
   {
      return getSeekBar() != null ? seekBar.getProgress() : 0;
   }

   /**
    * Starts the service with the given intent. If not bound, it also binds with the same intent
    * and the connection syncs the bar. If already bound, the bar is synced here.
    */
   private void startAudio(Intent audioIntent)
   {
      startService(audioIntent);

      if (!audioBound)
      {
         audioBindRequested = true;
         bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
         // Initialize seek bar status
         updateSeekBar();
      }
   }

   /**
    * Returns the selected item's URI, or an empty string when there is no playlist or item.
    * Broadcast URIs are checked for emptiness first, so "" never matches them.
    */
   private String getCurrentUrl()
   {
      if (playlist != null)
      {
         AudioItem item = playlist.getItem(selectedIndex);
         if (item != null)
         {
            return item.uri;
         }
      }

      return "";
   }

   /**
    * True when the audio service holds this playlist, whatever track it is on.
    */
   private boolean isPlaylistActive()
   {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Checks only that the service's index equals the selection. It does not check whether audio is
    * actually playing.
    */
   private boolean isCurrentTrackPlaying()
   {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == selectedIndex;
   }

   private boolean isCurrentTrackSelected()
   {
      // Compares against the playlist's own current index, not the service's currentIndex.
      return playlist != null && playlist.getCurrentIndex() == selectedIndex;
   }

   // Check whether to show the 'Go to current track' menu item
   private void updateGotoMenuItem()
   {
      // Visible only when the service holds this playlist, something is selected and the
      // playlist's current index differs from the selection. The menu is invalidated only on a
      // change.
      if (gotoCurrentItem != null)
      {
         boolean vis = gotoCurrentItem.isVisible();
         boolean newVis = audioService != null && selectedIndex != -1 ? isPlaylistActive() && !isCurrentTrackSelected() : false;
         if (vis != newVis)
         {
            gotoCurrentItem.setVisible(newVis);
            supportInvalidateOptionsMenu();
         }
      }
   }
}
