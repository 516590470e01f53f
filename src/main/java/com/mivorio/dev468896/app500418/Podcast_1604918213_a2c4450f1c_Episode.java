/*
 * Shows one episode from a podcast playlist and lets the user play, pause, seek, stream, download,
 * cancel, delete and share it. The screen binds to AudioService for playback and to
 * AudioCacheService for downloaded copies and saved positions, and listens for local broadcasts
 * from the audio service, the file downloader and the cache. Each broadcast handler acts only when
 * the URL it carries matches the shown track's URL. The fields `playlist`, `trackIndex`,
 * `audioService` and `audioCacheService` are shared by every handler. `onStart` binds both
 * services and registers the three receivers; `onStop` unbinds them, unregisters the receivers and
 * clears the cached views. The service connection callbacks reconcile this screen's playlist with
 * the one the audio service already holds.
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

public class Podcast_1604918213_a2c4450f1c_Episode extends MivorioActivity {
  /*package*/ int activityIndex = -1;
  private static AdHelper adHelper = new AdHelper();
  /**
   * Static switch that gates the download and cancel entries in both the options menu and the
   * context menu.
   */
  private static boolean allowCacheDownload = true;
  private AudioCacheService audioCacheService;
  private AudioCacheServiceReceiver cacheReceiver;
  /**
   * Set before `bindService` so a second `onStart` does not bind again before the connection
   * callback arrives; cleared in `onStop` only when the service was actually bound.
   */
  private boolean cacheBindStarted;
  /**
   * True between the cache connection callback and `onStop` or a disconnect; `onStart` uses it to
   * skip binding and re-select the cache file instead.
   */
  private boolean cacheBound;
  private int headerColor;
  private MenuItem cancelDownloadItem;
  /**
   * Position of the shown episode in `playlist`, or -1 when none is shown. `showTrack` only
   * assigns an index for which the playlist returns an item. The value is saved under KEY_TRACK
   * and read back in `onCreate`.
   */
  private int trackIndex = -1;
  private TextView statusText;
  private MenuItem deleteItem;
  private MenuItem gotoCurrentItem;
  private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
  private MenuItem downloadItem;
  private FileDownloaderReceiver downloadReceiver;
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  /**
   * Playback mode used by the play button and the context-menu play entry; `onStart` replaces this
   * default with the stored preference.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private Playlist playlist;
  private ProgressBar downloadProgress;
  /**
   * Set when binding to the audio service begins so `onStart` and `startAudioIntent` do not bind
   * twice; `onStop` unbinds whenever this or `audioBound` is set.
   */
  private boolean audioBindStarted;
  private boolean audioBound;
  private static final String KEY_TRACK = "Track";
  private boolean shareEnabled = true;
  private TextView totalTimeView;
  /**
   * Flipped on every blink tick to alternate the current-time label between visible and invisible.
   */
  private boolean blinkVisible;
  /**
   * Runs the delayed status refresh posted after a cached file is deleted.
   */
  private final Handler handler = new Handler();
  private ImageButton pauseButton;
  private View buttonsView;
  /**
   * Replaced by `applyTextColor`; used to tint the play and pause icons and the header text views.
   */
  private int textColor = -536870913;
  private ImageButton playButton;
  private PlayClickListener playClickListener = new PlayClickListener();

  /**
   * Starts playback with the player type from preferences rather than forcing streaming.
   */
  final class PlayClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v)
    {
      startPlayback(playerType);
      String s = getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
    }
  }

  private PauseClickListener pauseClickListener = new PauseClickListener();

  /**
   * Pauses only when the audio service is on this track; the check is inside `pausePlayback`.
   */
  final class PauseClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v)
    {
      pausePlayback();
    }
  }

  private TextView currentTimeView;
  private SeekBar seekBar;

  /**
   * Receives playback broadcasts from the audio service. It is registered in `onStart` and
   * unregistered in `onStop`, so it only fires while the screen is visible.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      // A state change is applied to the controls only when the player type is 2, the playlist's
      // current index is the shown track, and the service's item matches that entry. Any other
      // state change means something else is playing, so the seek bar resets, the play button
      // shows and the time label blinks.
      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

        if (playerType == 2 && playlist != null && audioItem != null &&
              playlist.getCurrentIndex() == trackIndex && audioItem.isSameAs(playlist.getCurrentItem())) {
          // The extra must hold the exact name of a PlaybackState constant; `Enum.valueOf` throws
          // on a missing or unknown name.
          PlaybackState state = PlaybackState.valueOf(stateName);
          updateForPlaybackState(state);
          // Once playback starts, the "go to current" menu entry may need to appear or hide.
          if (state == PlaybackState.Playing)
            updateGotoItem();
        } else {
          resetSeekBar();
          updatePlayPauseButtons(false);
          startBlink();
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        // Position broadcasts for other files are ignored. The position is in milliseconds, the
        // same unit as the seek bar's max.
        if (isCurrentUrl(path)) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

          if (getSeekBar() != null) {
            seekBar.setProgress(seekPosition);
            setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
          }

          // Mirrors the live position into the cache so a later visit or restart resumes from the
          // same point.
          if (audioCacheService != null)
            audioCacheService.setPosition(path, seekPosition);
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

        // Now playing text is not shown on this screen.

      } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
        // The index is -1 when the extra is missing. The screen follows the service to a new track
        // only when the service holds this screen's playlist; `showTrack` ignores indexes with no
        // item.
        int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
        if (newTrackIndex != trackIndex && isPlaylistActive())
          showTrack(newTrackIndex);
      } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) && audioService != null) {
        setCacheStatusText(CacheStatus.ERROR);
      } 
    }
  }

  /**
   * Handles binding to the audio service. The binder wraps a weak reference, so the service can
   * already be gone; in that case nothing is marked bound.
   */
  private ServiceConnection audioConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      WeakBinder binder = (WeakBinder)service;
      audioService = (AudioService)binder.reference.get();

      if (audioService == null)
        return;

      audioBound = true;
      // The seek bar can only show a live position once the service is known.
      setupSeekBar();

      // Three cases when this screen already has a playlist: the service has none, so ours is
      // handed over; it holds the same playlist, so its instance is adopted to keep indexes and
      // state in step; or it holds another playlist.
      if (playlist != null) {
        Playlist curPlaylist = audioService.getPlaylist();

        if (curPlaylist == null || curPlaylist.size() == 0) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
        } else if (playlist.isSamePlaylist(curPlaylist)) {
          playlist = curPlaylist;
        } else {
          // A different playlist replaces the service's own only when that playlist is not
          // preparing, playing or paused, so playback started elsewhere is not cut off.
          if (curPlaylist.state != PlaybackState.Preparing && curPlaylist.state != PlaybackState.Playing && curPlaylist.state != PlaybackState.Paused) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
        }

        // Forces `onPrepareOptionsMenu` to run again so the "go to current" entry reflects the
        // reconciled playlist.
        supportInvalidateOptionsMenu();

        // When the service is paused on this exact item, blinking stops so the paused time stays
        // steady.
        if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
          AudioItem curItem = playlist.getCurrentItem();

          if (curItem != null) {
            AudioItem currentAudioItem = audioService.getCurrentItem();
            if (curItem.isSameAs(currentAudioItem))
              stopBlink();
          }
        }
      } else {
        // With no playlist of its own, the screen adopts the service's playlist when that playlist
        // was started by this activity class. The match is either the full class name or a class
        // name that contains the playlist's stored activity name. The screen then shows the
        // playlist's current track.
        Playlist curPlaylist = audioService.getPlaylist();
        if (curPlaylist != null && curPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
          String className = getClass().getName();

          if (className.equals(curPlaylist.activityClassName) || className.contains(curPlaylist.activityName)) {
            playlist = curPlaylist;
            showTrack(playlist.getCurrentIndex());
          }
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the binding state and reference are cleared; the controls keep whatever they last
      // showed.
      audioBound = false;
      audioService = null;
    }
  };

  /**
   * Receives file-downloader broadcasts and updates the status text and progress bar for the shown
   * episode only.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

        // The URI guard is applied to every action, so downloads of other episodes never touch
        // this screen.
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
          long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
          long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

          // With a known total the text reads as bytes of total and the bar is filled; for example
          // 512000 of 1024000 bytes puts the bar at half. When the total is unknown, only the byte
          // count so far is shown.
          if (total > 0) {
            setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
            setDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
          } else {
            setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
          }

          // A download in progress changes which of download, cancel and delete should be visible.
          updateMenuItems();
        }
      } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
          setCacheStatusText(CacheStatus.CANCELLED);
          hideDownloadProgress();
          updateMenuItems();
        }
      } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          // The downloader's own message is shown when present; otherwise the generic ERROR label
          // is used.
          if (errorMessage != null && errorMessage.length() > 0)
            setStatusMessage(context.getString(R.string.error_message, errorMessage));
          else
            setCacheStatusText(CacheStatus.ERROR);
          hideDownloadProgress();
          updateMenuItems();
        }
      }
    }
  }

	/**
	 * Returns false while the cache service is not bound, so menus hide cancel entries in that
	 * case.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(uri);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Unlike `isQueuedOrDownloading`, a queued item returns false.
	 */
	private boolean isDownloading(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(uri);
		return (status == CacheStatus.DOWNLOADING);
	}

	/**
	 * A download may start from any status except queued, downloading, downloaded or playing.
	 * Statuses such as CANCELLED or ERROR return true, which allows a retry. Without the cache
	 * service the method returns false.
	 */
	private boolean canStartDownload(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(uri);
		return (status != CacheStatus.QUEUED &&
		        status != CacheStatus.DOWNLOADING &&
		        status != CacheStatus.DOWNLOADED &&
			      status != CacheStatus.PLAYING);
	}

	/**
	 * Prefers the cache's status and falls back to the given default only when the cache reports
	 * NONE or is unbound. For example, a downloaded file that starts playing keeps showing
	 * DOWNLOADED rather than PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String currentUrl, CacheStatus defaultStatus)
	{
		CacheStatus status = CacheStatus.NONE;

		if (audioCacheService != null)
			status = audioCacheService.getStatus(currentUrl);

		if (status == CacheStatus.NONE)
			status = defaultStatus;

		return status;
	}

  /**
   * The shown track's URL, or an empty string when there is no playlist or item. Every caller that
   * matches broadcasts checks for a non-empty URI first, so the empty value never matches.
   */
  private String getCurrentUrl()
  {
    AudioItem currentItem = null;

    if (playlist != null)
  		currentItem = playlist.getItem(trackIndex);

		return currentItem != null ? currentItem.uri : "";
  }

  @Override
  protected final String getActivityType()
  {
    return "Podcast Episode";
  }

  @Override
  protected final String getActivityTitle()
  {
    return getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
  }

  @Override
  public final String[] getActivityClasses()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * A header color of -1 leaves the control and header backgrounds as they are. The text color is
   * always applied, and -1 there means resolve it from the theme.
   */
  @Override
  protected final void applyColors(int headerColor, int textColor)
  {
    if (headerColor != -1) {
      this.headerColor = headerColor;
      LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);

      if (musicControls != null)
        musicControls.setBackgroundColor(this.headerColor);

      LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
      if (episodeHeader != null)
        episodeHeader.setBackgroundColor(this.headerColor);
    }

    applyTextColor(textColor);
  }

  /**
   * With -1, the color comes from the theme's toolbar_theme attribute. If that attribute is
   * missing, the previous value of the field stays.
   */
  private void applyTextColor(int textColor)
  {
    if (textColor == -1) {
      // Not set, so pull the toolbar text color from the current theme.
      int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (toolbarThemeId != 0) {
        textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
        this.textColor = textColor;
      }
    } else {
      this.textColor = textColor;
    }

    ImageView playIcon = (ImageView)findViewById(R.id.play);
    if (playIcon != null) {
      // SRC_IN replaces the icon's color while keeping its alpha, so the glyph takes the text
      // color.
      playIcon.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
    if (pauseIcon != null) {
      pauseIcon.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }

    TextView headerTime = (TextView)findViewById(R.id.time_current);
    if (headerTime != null)
      headerTime.setTextColor(this.textColor);

    headerTime = (TextView)findViewById(R.id.status_text);
    if (headerTime != null)
      headerTime.setTextColor(this.textColor);

    headerTime = (TextView)findViewById(R.id.time_total);
    if (headerTime != null)
      headerTime.setTextColor(this.textColor);

    headerTime = (TextView)findViewById(R.id.track_text);
    if (headerTime != null)
      headerTime.setTextColor(this.textColor);

    headerTime = (TextView)findViewById(R.id.date_text);
    if (headerTime != null)
      headerTime.setTextColor(this.textColor);
  }

  /**
   * Renders one playlist entry: title, "x of y" position, relative date, description, artist
   * block, cache status, duration and saved position, then refreshes menus and controls. An index
   * with no item returns before anything changes, including `trackIndex`.
   */
  private void showTrack(int trackIndex)
  {
    if (playlist == null)
      return;

    AudioItem currentItem = playlist.getItem(trackIndex);

    if (currentItem == null)
      return;

    this.trackIndex = trackIndex;
    String title = currentItem.title;
    String description = currentItem.description;
    String artist = "";

    String date = "";
    // A parsable date becomes a relative span such as "3 days ago" with minute resolution and
    // abbreviated units. An unparsable date is shown as it came from the feed.
    if (currentItem.date != null && currentItem.date.length() > 0) {
      Date parsedDate = DateParser.parse(currentItem.date);

      Date curDate = new Date();

      if (parsedDate != null)
        date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), curDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
      else
        date = currentItem.date;
    }

    TextView titleHeader = (TextView)findViewById(R.id.title_text);
    if (titleHeader != null)
      titleHeader.setText(title);

		TextView episodeStatus = (TextView)findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The index is zero-based, so the first of 12 episodes reads with arguments 1 and 12.
			String statusText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (episodeStatus != null) {
				episodeStatus.setText(statusText);
				episodeStatus.setVisibility(View.VISIBLE);
			}
		} else {
			if (episodeStatus != null)
				episodeStatus.setVisibility(View.GONE);
		}

    TextView dateTextView = (TextView)findViewById(R.id.date_text);
    if (date != null && date.length() > 0) {
    	if (dateTextView != null) {
	      dateTextView.setText(date);
	      dateTextView.setVisibility(View.VISIBLE);
    	}
    } else {
     	if (dateTextView != null)
        dateTextView.setVisibility(View.GONE);
    }

		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if (descriptionText != null) {
			// Null descriptions get a fallback string; an empty description is shown as empty.
			if (description == null)
				description = getString(R.string.no_description);

			descriptionText.setText(description);
		}

    TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
    View artistLine = findViewById(R.id.artist_line);
    TextView artistText = (TextView)findViewById(R.id.artist_text);
    // `artist` is initialized empty above and not reassigned, so this method hides the artist
    // heading, line and text.
    if (artist.length() > 0) {
    	if (artistHeading != null)
    		artistHeading.setVisibility(View.VISIBLE);
    	if (artistLine != null)
    		artistLine.setVisibility(View.VISIBLE);
    	if (artistText != null) {
    		artistText.setText(artist);
    		artistText.setVisibility(View.VISIBLE);
    	}
    } else {
    	if (artistHeading != null)
    		artistHeading.setVisibility(View.GONE);
    	if (artistLine != null)
    		artistLine.setVisibility(View.GONE);
    	if (artistText != null)
    		artistText.setVisibility(View.GONE);
    }

		// Status comes from the cache first; the progress bar stays only while this URL is
		// actively downloading.
		refreshCacheStatus(currentItem.uri);
		if (getCacheStatus(currentItem.uri) != CacheStatus.DOWNLOADING)
			hideDownloadProgress();

		// The item duration is in seconds, so 1800 seconds gives a seek bar max of 1,800,000. With
		// a zero or missing duration the previous max and total label remain.
		if (currentItem.duration > 0) {
			setTotalTime(FormatUtils.formatDuration(currentItem.duration));
			if (getSeekBar() != null)
				seekBar.setMax(currentItem.duration * 1000); // Duration is in seconds, SeekBar is in milliseconds
		}
		// Puts the bar at the cache's saved position, or resets it when no position is saved.
		restoreCacheProgress(currentItem.uri);

    updateGotoItem();
    updateMenuItems();
    updateControlsState();
    String playlistName = getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
    String title2 = "Podcast" + " (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")";
  }

  /**
   * The new intent replaces the old one so later `getIntent` calls in `onStart` see it. The
   * playlist manager's current playlist is taken when it exists, and a TRACK_INDEX extra selects
   * the track.
   */
  @Override
  public void onNewIntent(Intent intent) {
    if (intent != null) {
      setIntent(intent);

      Playlist playlist = Podcast_1604918213_a2c4450f1c_PlaylistManager.getCurrentPlaylist();

      if (playlist != null)
        this.playlist = playlist;

      int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
      if (trackIndex != -1)
        showTrack(trackIndex);
    }
  }

	/**
	 * Compares only against the playlist's own current index and does not check that the service
	 * holds this playlist.
	 */
	private boolean isCurrentIndex()
	{
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True when the service holds this playlist and its index is the shown track, whatever its
	 * playback state.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return audioService != null && playlist != null &&
		       playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	private boolean isPlaylistActive()
	{
		return audioService != null && playlist != null &&
			     playlist.isSamePlaylist(audioService.getPlaylist());
	}

  /**
   * Maps a broadcast playback state onto the buttons, seek bar, blink timer and status text.
   * Preparing shows "buffering" only for a downloadable item not yet cached. Preparing and any
   * other state return before the status text is touched.
   */
  private void updateForPlaybackState(PlaybackState playbackState)
  {
    updatePlayPauseButtons(playbackState == PlaybackState.Playing);

    CacheStatus status;

    if (playbackState == PlaybackState.Playing) {
      setupSeekBar();
      startBlink();
      // When playing, a cache status other than NONE wins, so a downloaded file still reads as
      // DOWNLOADED.
      status = resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING);
    } else if (playbackState == PlaybackState.Paused) {
      stopBlink();
      // Paused always shows PAUSED, whatever the cache reports.
      status = CacheStatus.PAUSED;
    } else if (playbackState == PlaybackState.Stopped) {
      resetSeekBar();
      startBlink();
      status = resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED);
    } else {
      if (playbackState == PlaybackState.Preparing) {
        startBlink();

        if (playlist != null) {
          AudioItem curItem = playlist.getItem(trackIndex);
          if (curItem != null && curItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(curItem.uri)))
            setStatusMessage(getString(R.string.buffering));
        }
      }

      return;
    }

    setCacheStatusText(status);
  }

  /**
   * Same mapping as `updateForPlaybackState`, but the state is read from the bound service instead
   * of a broadcast. The play and pause buttons follow the service's playing flag even when it
   * plays another track.
   */
  private void updateControlsState()
  {
    if (audioService == null)
      return;

		updatePlayPauseButtons(audioService.isPlaying());

    PlaybackState playbackState = audioService.getState();
    CacheStatus status;

    if (playbackState == PlaybackState.Playing) {
      setupSeekBar();
      startBlink();
      status = resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING);
    } else if (playbackState == PlaybackState.Paused) {
      stopBlink();
      status = CacheStatus.PAUSED;
    } else if (playbackState == PlaybackState.Stopped) {
      resetSeekBar();
      startBlink();
      status = resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED);
    } else if (playbackState == PlaybackState.Preparing) {
      startBlink();

      if (playlist != null) {
        AudioItem curItem = playlist.getItem(trackIndex);
        if (curItem != null && curItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(curItem.uri)))
        	setStatusMessage(getString(R.string.buffering));
      }

      return;
    } else {
      return;
    }

    setCacheStatusText(status);
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // Read back in `onCreate` to restore the shown track after recreation.
    savedInstanceState.putInt(KEY_TRACK, trackIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected final boolean isAdEnabled()
  {
    // Ads follow the helper's setting for the "none" key.
    return adHelper.isEnabled(this, "none");
  }

  @Override
  protected final boolean isHomeActivity()
  {
    return true;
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
    AdLoader.loadBanner(this, ((LinearLayout)findViewById(R.id.contentAdLayout)));
  }

  @Override
  public void onBackPressed()
  {
    // Finishing first ends this screen instead of leaving it in the back stack.
    finish();
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    // The items are kept so `updateMenuItems` and `updateGotoItem` can toggle them without
    // rebuilding the menu.
    gotoCurrentItem = menu.findItem(R.id.goto_current_track);

    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    // Share is forced into the action bar with its own icon when enabled, and removed from the
    // menu otherwise.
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
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // "Go to current" shows only when the service holds this playlist, that playlist has a current
    // track, and that track is not the one shown.
    if (gotoCurrentItem != null) {
      boolean isCurPlaylist = false;

      if (playlist != null && audioService != null) {
        isCurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        int curIndex = playlist.getCurrentIndex();
        gotoCurrentItem.setVisible(isCurPlaylist && curIndex != -1 && curIndex != trackIndex);
      } else {
        gotoCurrentItem.setVisible(false);
      }
    }

    // Download, cancel and delete are computed only with downloads allowed, the cache bound and a
    // playlist present; otherwise all three are hidden.
    if (allowCacheDownload && audioCacheService != null && playlist != null) {
      String currentUrl = getCurrentUrl();
      AudioItem currentItem = playlist.getItem(trackIndex);

      // Only downloadable items that are not yet cached can offer download or cancel.
      boolean canCache = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(currentUrl);

      if (downloadItem != null)
        downloadItem.setVisible(canCache && canStartDownload(currentUrl));
      if (cancelDownloadItem != null)
        cancelDownloadItem.setVisible(canCache && isQueuedOrDownloading(currentUrl));
      // Delete appears only for a downloadable item that is already cached.
      if (deleteItem != null)
      	deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
    } else {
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
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Intent intent;

    // Cases that finish their work return true directly. Share and preferences break out to the
    // shared `startActivity` call at the end.
    switch (item.getItemId()) {

      case R.id.goto_current_track:
        if (playlist != null) {
          int curIndex = playlist.getCurrentIndex();
          // -1 means the playlist has no current track; the user is told instead of moving.
          if (curIndex != -1)
            showTrack(curIndex);
          else
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

        return true;

      case R.id.stop:
        // STOP is sent only when the service holds this screen's playlist, so another screen's
        // playback is not stopped.
        if (isPlaylistActive()) {
          intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }

        return true;

      case R.id.share: {
        String mediaFileName = "";
        String shareText = getTitle().toString();

        if (playlist != null) {
          AudioItem currentItem = playlist.getItem(trackIndex);

          if (currentItem != null) {
            String currentTitle = currentItem.title;
            String currentArtist = currentItem.artist;
            String currentAlbum = currentItem.album;
            String currentDate = currentItem.date;

            boolean hasArtist = currentArtist != null && currentArtist.length() > 0;
            boolean hasAlbum = currentAlbum != null && currentAlbum.length() > 0;
            boolean hasDate = currentDate != null && currentDate.length() > 0;

            // Builds "title (artist, album, date)" from whichever parts exist. For title "Ep 5",
            // artist "A", album "B" and a parsable date the result is "Ep 5 (A, B, date)". With
            // only a date it is "Ep 5 (date)". The item's URI is appended after a space.
            if (hasArtist || hasAlbum || hasDate) {
              String details = currentTitle + " (";

              if (hasArtist) {
                details += currentArtist;

                if (hasAlbum)
                  details += ", " + currentAlbum;

                if (hasDate) {
                  Date parsedDate = DateParser.parse(currentDate);
                  if (parsedDate != null)
                    details += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }

              } else {
                if (hasAlbum) {
                  details += currentAlbum;

                  if (hasDate) {
                    Date parsedDate = DateParser.parse(currentDate);
                    if (parsedDate != null)
                      details += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }

              // A date alone is appended without a leading comma; if it cannot be parsed, the
              // parentheses stay empty.
              if (hasDate && !hasArtist && !hasAlbum) {
                Date parsedDate = DateParser.parse(currentDate);
                if (parsedDate != null)
                  details += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
              }

              currentTitle = details + ")";
            }

            mediaFileName = currentTitle + " ";
            mediaFileName += currentItem.uri;
          }

          // When the playlist has no item at `trackIndex`, the share text becomes empty rather
          // than the screen title.
          shareText = mediaFileName;
        }

        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

        break;
      }

      case R.id.rewind:
        // The service is rewound to zero and the playlist's current item's saved position is
        // cleared. The bar and time reset only when the service is on the shown track.
        if (isPlaylistActive()) {
	      	audioService.seekTo(0);

	        if (audioCacheService != null && playlist != null) {
	          AudioItem currentItem = playlist.getCurrentItem();

	          if (currentItem != null)
	            audioCacheService.setPosition(currentItem.uri, 0);
	        }

	        if (getSeekBar() != null) {
	          if (isPlayingCurrentTrack()) {
              seekBar.setProgress(0);
              setCurrentTime("0:00");
            }
	        }
        }

        return true;

      case R.id.download:
        // With the cache unbound, the request goes through an intent so the service is started to
        // handle it. AUTOPLAY false means downloading only.
        if (audioCacheService != null) {
          audioCacheService.download(getCurrentUrl(), false);
        } else {
          Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
          cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
          startService(cacheIntent);
        }

        return true;

      case R.id.cancel_download:
        // Cancelling requires the bound cache; without it the selection is consumed and nothing
        // happens.
        if (audioCacheService != null)
          audioCacheService.cancelDownload(getCurrentUrl());

        return true;

      case R.id.delete:
        if (audioCacheService != null) {
          audioCacheService.delete(getCurrentUrl());
        } else {
          Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
          startService(cacheIntent);
        }

        return true;

      case R.id.preferences:
        intent = new Intent(this, PodcastPreferences.class);
        break;

      default:
        return super.onOptionsItemSelected(item);
    }

    startActivity(intent);
    return true;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    Intent intent;

    // Context actions mirror the options menu. Download-and-play attaches a PendingIntent that
    // plays this track once the download completes.
    switch (item.getItemId()) {
      case CONTEXT_ITEM_DOWNLOAD_AND_PLAY:
        if (playlist != null) {
          AudioItem currentItem = playlist.getItem(trackIndex);
          if (currentItem != null) {
            // Each download-and-play request receives its own request code from RequestCodes.
            int requestCode = RequestCodes.next();
            PendingIntent playIntent = Podcast_1604918213_a2c4450f1c.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
            if (audioCacheService != null) {
              // The bound-service call carries the same autoplay flag and PendingIntent as the
              // AUTOPLAY extras in the intent form below.
              audioCacheService.download(getCurrentUrl(), false, true, playIntent);
              break;
            }
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
            startService(cacheIntent);
            break;
          }
        }
        return true;

      case CONTEXT_ITEM_DOWNLOAD:
        if (audioCacheService != null) {
          audioCacheService.download(getCurrentUrl(), false);
          return true;
        }
        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
        startService(intent);
        return true;

      case CONTEXT_ITEM_CANCEL_DOWNLOAD:
        if (audioCacheService != null)
          audioCacheService.cancelDownload(getCurrentUrl());
        return true;

      case CONTEXT_ITEM_STREAM:
        // Streaming is forced regardless of the stored player type.
        startPlayback(PlayerType.STREAM);
        break;

      case CONTEXT_ITEM_PLAY:
        // Uses the stored preference, as the play button does.
        startPlayback(playerType);
        break;

      case CONTEXT_ITEM_PAUSE:
        // Pausing applies only when the service is on the shown track.
        if (isPlayingCurrentTrack())
          pausePlayback();
        return true;

      case CONTEXT_ITEM_STOP:
        if (isPlaylistActive()) {
          intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        return true;

      case CONTEXT_ITEM_REWIND:
        if (isPlaylistActive()) {
          // Same rewind steps as the options-menu entry.
          audioService.seekTo(0);

          if (audioCacheService != null && playlist != null) {
            AudioItem currentItem = playlist.getCurrentItem();

            if (currentItem != null)
              audioCacheService.setPosition(currentItem.uri, 0);
          }

          if (getSeekBar() != null && isPlayingCurrentTrack()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        return true;

      case CONTEXT_ITEM_DELETE:
        if (audioCacheService != null) {
          audioCacheService.delete(getCurrentUrl());
          return true;
        }
        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
        startService(intent);
        return true;

      default:
        return super.onContextItemSelected(item);
    }

    String s = getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
    return true;
  }

  /**
   * Builds the context menu for the play, pause and buttons views. With the cache or playlist
   * missing, only the header title is set. Cached or non-downloadable items get play, pause and
   * stop entries. Other items get download, cancel, stream, pause and stop entries. Rewind and
   * delete are then added when they apply.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu == null)
      return;

    menu.setHeaderTitle(R.string.audio_context_menu_title);

    if (audioCacheService == null || playlist == null)
      return;

    AudioItem currentItem = playlist.getItem(trackIndex);

    if (currentItem == null || !currentItem.isDownloadable() || audioCacheService.isCached(getCurrentUrl())) {

      if (audioService == null) {
        if (!isPlayingCurrentTrack() || !audioService.isPlaying())
          addMenuItem(menu, CONTEXT_ITEM_PLAY, R.string.audio_context_menu_play);

      } else {
        // Play is offered unless the service is already playing this track, and pause only while
        // it is. Stop is offered while this track is playing or paused.
        if (!isPlayingCurrentTrack() || !audioService.isPlaying())
          addMenuItem(menu, CONTEXT_ITEM_PLAY, R.string.audio_context_menu_play);

        if (isPlayingCurrentTrack() && audioService.isPlaying())
          addMenuItem(menu, CONTEXT_ITEM_PAUSE, R.string.audio_context_menu_pause);

        if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
          addMenuItem(menu, CONTEXT_ITEM_STOP, R.string.audio_context_menu_stop);
      }

    } else {

      // Both download entries share the same gate as the options-menu download item.
      if (allowCacheDownload && canStartDownload(getCurrentUrl())) {
        addMenuItem(menu, CONTEXT_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
        addMenuItem(menu, CONTEXT_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
      }

      if (isQueuedOrDownloading(getCurrentUrl()))
        addMenuItem(menu, CONTEXT_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

      String currentUrl = getCurrentUrl();

      boolean showStreamOption = false;

      if (audioCacheService != null) {
        CacheStatus curStatus = audioCacheService.getStatus(currentUrl);
        // Streaming is offered unless the item is already streaming, downloading, downloaded,
        // playing or paused; a QUEUED item still offers it.
        if (curStatus != CacheStatus.STREAMING && curStatus != CacheStatus.DOWNLOADING && curStatus != CacheStatus.DOWNLOADED &&
            curStatus != CacheStatus.PLAYING && curStatus != CacheStatus.PAUSED) {
          showStreamOption = true;
        }
      }

      if (showStreamOption)
        addMenuItem(menu, CONTEXT_ITEM_STREAM, R.string.audio_context_menu_stream);

      if (isPlayingCurrentTrack() && audioService.isPlaying())
        addMenuItem(menu, CONTEXT_ITEM_PAUSE, R.string.audio_context_menu_pause);

      if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
        addMenuItem(menu, CONTEXT_ITEM_STOP, R.string.audio_context_menu_stop);
    }

    // Rewind is useful only once the bar has moved past zero.
    if (seekBar != null && seekBar.getProgress() > 0)
      addMenuItem(menu, CONTEXT_ITEM_REWIND, R.string.audio_context_menu_rewind);

    // `audioCacheService` is non-null here because the method returned earlier when it was null.
    if (audioCacheService.isCached(getCurrentUrl()))
      addMenuItem(menu, CONTEXT_ITEM_DELETE, R.string.audio_context_menu_delete);
  }

	/**
	 * Item ids local to the context menu, matched in `onContextItemSelected`; `addMenuItem` skips
	 * an id already present.
	 */
	private static final int CONTEXT_ITEM_STREAM = 14;
	private static final int CONTEXT_ITEM_PLAY = 15;

	private static final int CONTEXT_ITEM_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_ITEM_DOWNLOAD = 12;
	private static final int CONTEXT_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_ITEM_DELETE = 19;
	private static final int CONTEXT_ITEM_PAUSE = 16;
	private static final int CONTEXT_ITEM_STOP = 17;
	private static final int CONTEXT_ITEM_REWIND = 18;

	private static void addMenuItem(ContextMenu menu, int itemId, int resourceId)
	{
		// Skips an id that is already in the menu, so repeated calls never add duplicate entries.
		MenuItem existingMenuItem = menu.findItem(itemId);
		if (existingMenuItem == null)
			menu.add(Menu.NONE, itemId, 0, resourceId);
	}

	/////////////////
	// Status display

	private void setCacheStatusText(CacheStatus status)
	{
		// The status view is looked up lazily and cached; `onStop` clears the cache. STOPPED and
		// READY show a blank line, and every other status shows its label.
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	private void setStatusMessage(String message)
	{
		// Shows free text such as byte counts or error messages instead of a status label.
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(message);
	}

	private void setDownloadProgress(int progress, int max)
	{
		// Hides the bar once progress reaches max; for example 1024 of 1024 sets it to GONE.
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

  /////////////////////
  // Playback controls

  private void updatePlayPauseButtons(boolean isPlaying)
  {
    // Exactly one of play and pause is visible when both views exist. Tapping the surrounding
    // buttons view toggles between the two listeners.
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (buttonsView == null)
      buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
    if (playButton != null)
      playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    if (pauseButton != null)
      pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
  }

  /**
   * Picks how to play the shown track, in this order: invalid index does nothing; the playlist
   * goes to the service with autoplay; local files and assets play directly; live or
   * non-downloadable items stop here; an unbound cache shows an error; cached files play;
   * streaming preference plays remotely; otherwise a download starts and plays when done.
   */
  private void startPlayback(PlayerType playerType)
  {
    if (playlist == null || !playlist.isValidIndex(trackIndex))
      return;

    if (audioService != null) {
      // Handing the playlist over before sending PLAY makes the TRACK_INDEX extra refer to this
      // screen's list.
      audioService.setPlaylist(playlist);
      audioService.playerType = 2;
      audioService.setAutoPlay(true);
    }

    AudioItem currentItem = playlist.getItem(trackIndex);

    if (currentItem == null)
      return;

    if (currentItem.isLocalFile() || currentItem.isAsset()) {
      // Local items play directly without going through the cache.
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      // The start point comes from the seek bar and is also stored in the cache, so a position
      // dragged before playback is honored.
      int seekPosition = getSeekPosition();
      intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
      if (audioCacheService != null)
        audioCacheService.setPosition(currentItem.uri, seekPosition);
      setCacheStatusText(CacheStatus.PLAYING);
      startAudioIntent(intent);
      return;
    }

    // Remote items that cannot be downloaded are not played from this screen.
    if (currentItem.isLiveStream() || !currentItem.isDownloadable())
      return;

    if (audioCacheService == null) {
      Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
      return;
    }

    if (audioCacheService.isCached(currentItem.uri)) {
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      int seekPosition = getSeekPosition();
      intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
      audioCacheService.setPosition(currentItem.uri, seekPosition);
      // Shows STREAMING when the service is already streaming this URL; otherwise PLAYING.
      setCacheStatusText(audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
      startAudioIntent(intent);
      return;
    }

    if (playerType == PlayerType.STREAM) {
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      int seekPosition = getSeekPosition();
      intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
      audioCacheService.setPosition(currentItem.uri, seekPosition);
      // Shows PLAYING when the service is already playing this URL from a local file; otherwise
      // STREAMING.
      setCacheStatusText(audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
      startAudioIntent(intent);
      return;
    }

    // The seek position is saved before the download starts. The true flag matches the AUTOPLAY
    // extra in the intent form, so playback begins when the download completes.
    if (canStartDownload(currentItem.uri)) {
      String url = currentItem.uri;
      if (url != null && url.length() > 0) {
        if (StorageUtils.isStorageAvailable()) {
          audioCacheService.setPosition(currentItem.uri, getSeekPosition());
          if (!audioCacheService.download(url, true))
            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
          return;
        }

        // Reached only when storage is unavailable; the download is not attempted.
        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
      }
    }
  }

  private void pausePlayback()
  {
    // The cache status is set to PAUSED before the PAUSE intent, so the label is already correct
    // when the status broadcast arrives.
    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
    	if (audioCacheService != null)
    		audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
      startService(intent);
    }
  }

  ///////////////////////////////////
  // Common handling of music buttons

  private void startAudioIntent(Intent intent)
  {
    // Starting the service lets it keep playing after this screen unbinds. Binding follows only if
    // the screen is not yet bound; when it is, the seek bar is refreshed.
    startService(intent);

    if (!audioBound) {
      audioBindStarted = true;
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    } else
      setupSeekBar();
  }

	private void hideDownloadProgress()
	{
    // Looks up the progress view lazily, as `setDownloadProgress` does.
    if (downloadProgress == null)
      downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    if (downloadProgress != null)
      downloadProgress.setVisibility(View.GONE);
	}

	private void restoreCacheProgress(String filename)
	{
		// The saved position is in milliseconds; zero or less resets the bar. With the cache
		// unbound, nothing changes.
		if (audioCacheService != null) {
			int progress = audioCacheService.getPosition(filename);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(FormatUtils.formatMilliseconds(progress));
			} else {
				resetSeekBar();
			}
		}
	}

  private void setCurrentTime(String currentTime)
  {
    if (currentTimeView == null)
      currentTimeView = (TextView)findViewById(R.id.time_current);

    if (currentTimeView != null)
      currentTimeView.setText(currentTime);
  }

  private void setTotalTime(String totalTime)
  {
    if (totalTimeView == null)
      totalTimeView = (TextView)findViewById(R.id.time_total);

    if (totalTimeView != null)
      totalTimeView.setText(totalTime);
  }

  /**
   * Resolves the seek bar once per view lifetime; callers then use the field directly.
   */
  private SeekBar getSeekBar()
  {
    if (seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);

    return seekBar;
  }

  private int getSeekPosition()
  {
    // Returns milliseconds, or 0 when the layout has no seek bar.
    if (getSeekBar() != null)
      return seekBar.getProgress();

    return 0;
  }

  private void resetSeekBar()
  {
    if (seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);

    if (seekBar != null)
    	seekBar.setProgress(0);

    setCurrentTime("0:00");
  }

  private void setupSeekBar()
  {
    // Unlike `getSeekBar`, this always looks the view up again, because `onStop` clears the field.
    seekBar = (SeekBar)findViewById(R.id.seekbar);

    if (seekBar == null || audioService == null)
      return;

    boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    boolean isPlayingIndex = isSamePlaylist && audioService.currentIndex == trackIndex;
    
    // While the service has prepared this exact track, the bar's max and progress come from the
    // live player. A duration of 0 shows "0:00" as the total.
    if (audioService.isPrepared() && isPlayingIndex) {
      seekBar.setMax(audioService.getDuration());
      String positionText;
      int position = audioService.getPosition();
      if (position > 0) {
        seekBar.setProgress(position);
        positionText = FormatUtils.formatMilliseconds(position);
      } else {
        seekBar.setProgress(0);
        positionText = "0:00";
      }
      setCurrentTime(positionText);
      String totalText;
      int duration = audioService.getDuration();
      if (duration > 0)
        totalText = FormatUtils.formatMilliseconds(duration);
      else
        totalText = "0:00";
      setTotalTime(totalText);

      // Starts the one-second polling loop in `progressUpdater`.
      if (audioService.isPlaying())
        seekBar.postDelayed(progressUpdater, 1000);
    } else {
      // Set up the position if the track is in the cache but hasn't started playing.
      AudioItem curItem = null;
      if (playlist != null)
        curItem = playlist.getItem(trackIndex);
      
      // When another track or nothing is loaded, the bar shows this episode's saved cache position
      // so play resumes there.
      if (audioCacheService != null && curItem != null) {
        int progress = audioCacheService.getPosition(curItem.uri);
        String positionText;
        if (progress > 0) {
          seekBar.setProgress(progress);
          positionText = FormatUtils.formatMilliseconds(progress);
        } else {
          seekBar.setProgress(0);
          positionText = "0:00";
        }
        setCurrentTime(positionText);
      } else
        seekBar.setProgress(0);
    }

    // The listener is replaced on every call. User drags seek the service only when it is on this
    // track. The time label and saved position always update, so a later play starts from the
    // dragged point through `getSeekPosition`.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        if (fromUser && audioService != null) {
          boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
          boolean isPlayingIndex = isSamePlaylist && audioService.currentIndex == trackIndex;
          if (isPlayingIndex)
            audioService.seekTo(progress);
          setCurrentTime(FormatUtils.formatMilliseconds(progress));
          if (audioCacheService != null)
            audioCacheService.setPosition(getCurrentUrl(), progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
      }
    });

    // Pause shows only when the service is playing this exact track.
    updatePlayPauseButtons(audioService.isPlaying() && isPlayingIndex);
  }

  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      // Polls the service about once per second while playing. It stops re-posting once playback
      // pauses or stops, or once `onStop` clears `seekBar`. Ticks for another track update nothing
      // here but keep the loop alive while playing.
      if (seekBar != null) {
        if (audioService != null) {
          if (audioService.isPlaying() || audioService.isPaused()) {
            boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isPlayingIndex = isSamePlaylist && audioService.currentIndex == trackIndex;
            if (isPlayingIndex) {
              int position = audioService.getPosition();
              if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTime(FormatUtils.formatMilliseconds(position));
              } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
              }
            }
            if (audioService.isPlaying())
              seekBar.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };

	//////////////
	// Blink timer

  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		// Each tick flips the current-time label. Ticks before the label has been looked up do
		// nothing.
		@Override
		public void run()
		{
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private void startBlink()
	{
		// Blinking needs the time label to exist; it is found by `setCurrentTime`. The label is
		// forced visible so blinking starts from a shown state.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void stopBlink()
	{
		// Stopping does not reset the label's visibility, so the label may stay hidden after the
		// last tick.
		if (blinkTimer != null)
			blinkTimer.stop();
	}


	///////////////////////////////
	// AudioCacheService handling

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Handles cache-service broadcasts. Most actions are filtered to the shown episode's URL;
      // LOADED is filtered by cache file name instead.
      String action = intent.getAction();

      if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				// A download starting only changes which menu entries apply.
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
        	updateMenuItems();

      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        // A finished download and an already-cached file are treated the same: the progress bar
        // hides, the menus update, and the status becomes DOWNLOADED.
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				boolean currentUri = uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());

				if (currentUri) {
	        hideDownloadProgress();
					updateMenuItems();
          setCacheStatusText(CacheStatus.DOWNLOADED);

          if (audioCacheService != null && playlist != null) {
            // -1 marks "no player position". With the audio service on this track, its position
            // is stored with the DOWNLOADED status; otherwise only the status is set.
            int seekPosition = -1;

            if (isPlayingCurrentTrack())
            	seekPosition = audioService.getPosition();

            if (seekPosition != -1)
              audioCacheService.setPositionAndStatus(uri, seekPosition, CacheStatus.DOWNLOADED);
            else
              audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
          }
        }

      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
          // The "deleted" message stays for 4.5 seconds. The delayed task then shows PLAYING or
          // PAUSED from the audio service, or the cache status when the service is idle or
          // unbound.
          setStatusMessage(context.getString(R.string.status_deleted));

          if (handler != null) {
            handler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                if (audioService != null) {
                  if (audioService.isPlaying()) {
                    setCacheStatusText(CacheStatus.PLAYING);
                  } else if (audioService.isPaused()) {
                    setCacheStatusText(CacheStatus.PAUSED);
                  } else if (audioCacheService != null) {
                    CacheStatus status = audioCacheService.getStatus(getCurrentUrl());
                    setCacheStatusText(status);
                  }
                } else if (audioCacheService != null) {
                  CacheStatus status = audioCacheService.getStatus(getCurrentUrl());
                  setCacheStatusText(status);
                }
                updateMenuItems();
              }
            }, 4500);
          }

          // The toast is shown right away, independent of the delayed status refresh.
          Toast.makeText(Podcast_1604918213_a2c4450f1c_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
          setCacheStatusText(CacheStatus.CANCELLED);
          updateMenuItems();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
          // The cache's own message is shown when present; otherwise the generic ERROR label is
          // used.
          if (errorMessage != null && errorMessage.length() > 0)
          	setStatusMessage(context.getString(R.string.error_message, errorMessage));
          else
          	setCacheStatusText(CacheStatus.ERROR);
          updateMenuItems();
        }
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        // Reacts only to the two cache files this screen merges and selects in the cache
        // connection callback.
        if (cacheFileName != null && (cacheFileName.equals("audio_cache.dat") || cacheFileName.equals("Podcast_1604918213_a2c4450f1c_cache.dat")))
          updateMenuItems();
      } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        if (path != null && path.length() > 0 && path.equals(getCurrentUrl())) {
          CacheStatus status = null;
          String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
          if (statusName != null) {
            // The extra must name a CacheStatus constant exactly; a null name is skipped, but an
            // unknown name makes `Enum.valueOf` throw.
            status = CacheStatus.valueOf(statusName);
            setCacheStatusText(status);
            updateMenuItems();
          }
        }
      }
    }
  }

  /**
   * Shows "go to current" while the service holds this playlist and its current index is not the
   * shown track. The menu is invalidated only when visibility actually changes.
   */
  private void updateGotoItem()
  {
    if (gotoCurrentItem == null)
      return;

    boolean showItem = gotoCurrentItem.isVisible();
    boolean enableItem = false;

    if (audioService != null) {
      if (trackIndex != -1) {
        if (isPlaylistActive() && !isCurrentIndex())
          enableItem = true;
      }
    }

    if (showItem != enableItem) {
      gotoCurrentItem.setVisible(enableItem);
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Recomputes download, cancel and delete visibility. It invalidates the menu only when an item
   * changed, avoiding needless menu rebuilds on every progress broadcast. Here cancel follows
   * `isDownloading`, so a queued item does not show it.
   */
  private void updateMenuItems()
  {
    boolean refreshMenu = false;

    if (audioCacheService != null && playlist != null) {
      String currentUrl = getCurrentUrl();
      AudioItem currentItem = playlist.getItem(trackIndex);

      boolean canCache = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(currentUrl);

      if (downloadItem != null) {
        boolean showDownload = canCache && canStartDownload(currentUrl);
        if (showDownload != downloadItem.isVisible()) {
          downloadItem.setVisible(showDownload);
          refreshMenu = true;
        }
      }

      if (cancelDownloadItem != null) {
        boolean showCancel = canCache && isDownloading(currentUrl);
        if (showCancel != cancelDownloadItem.isVisible()) {
          cancelDownloadItem.setVisible(showCancel);
          refreshMenu = true;
        }
      }

      if (deleteItem != null) {
        boolean cached = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
        if (cached != deleteItem.isVisible()) {
          deleteItem.setVisible(cached);
        	refreshMenu = true;
        }
      }
    } else {
      if (downloadItem != null && downloadItem.isVisible()) {
        downloadItem.setVisible(false);
        refreshMenu = true;
      }

      if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        refreshMenu = true;
      }

      if (deleteItem != null && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        refreshMenu = true;
      }
    }

    if (refreshMenu)
      supportInvalidateOptionsMenu();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Builds the screen: inflates the controls into the stub, wires the buttons and their context
    // menus, finds this activity's index, restores the track, loads the banner, and points the
    // volume keys at music playback.
    super.onCreate(savedInstanceState);

  	localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
    ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.episode_controls);
      // With NO_ID the inflated layout keeps its own root id.
      musicControls.setInflatedId(View.NO_ID);
      View episodeControls = musicControls.inflate();
      if (episodeControls == null)
        musicControls.setVisibility(View.GONE);
    }

    playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
      registerForContextMenu(playButton);
    }
    pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }
    buttonsView = findViewById(R.id.buttons);
    if (buttonsView != null) {
      registerForContextMenu(buttonsView);
    }

    // The index is looked up only once, while the field still holds -1.
    if (activityIndex == -1)
      activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c");

    if (savedInstanceState != null) {
      trackIndex = savedInstanceState.getInt(KEY_TRACK);
      // The saved track is shown here only if a playlist is already present; otherwise `onStart`
      // shows it after loading one.
      if (playlist != null && trackIndex != -1)
        showTrack(trackIndex);
    }

    if (playlist != null && trackIndex == -1) {
      Intent intent = getIntent();

      if (intent != null) {
        int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);

        playlist = Podcast_1604918213_a2c4450f1c_PlaylistManager.getCurrentPlaylist();

        showTrack(newTrackIndex);
      }
    }

    AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    // Volume keys adjust media volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes `applyTextColor` pull the default from the toolbar theme.
		applyTextColor(-1); // Resolve the default color

  }

  @Override
  public void onDestroy()
  {
    // The blink timer is stopped so its runnable no longer touches views after destruction.
    if (blinkTimer != null)
      blinkTimer.stop();
    super.onDestroy();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onStart()
  {
    // Loads the playlist if needed, shows the saved or requested track, reads the player type,
    // binds both services, registers the receivers, and prepares the seek bar. `onStop` undoes the
    // bindings and registrations.
    super.onStart();

    if (playlist == null) {
      playlist = Podcast_1604918213_a2c4450f1c_PlaylistManager.getCurrentPlaylist();
    }

    if (playlist != null) {
      int trackIndex;

      // A track already chosen wins over the intent's TRACK_INDEX.
      if (this.trackIndex != -1) {
        trackIndex = this.trackIndex;
        showTrack(trackIndex);
      } else {
        Intent intent = getIntent();

        if (intent != null) {
          trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

          if (trackIndex != -1) {
            showTrack(trackIndex);
          }
        }
      }
    }

    playerType = PodcastPreferences.getPlayerType(this);

    // The audio service is only bound here with the START action; it is started as a service only
    // when playback is requested through `startAudioIntent`.
    if (!audioBound && !audioBindStarted) {
      audioBindStarted = true;
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
   	  intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }

    // The cache service is started and bound together, with BIND_IMPORTANT. When it is already
    // bound, the same two cache-file calls as in the connection callback are repeated.
    if (!cacheBound && !cacheBindStarted) {
      cacheBindStarted = true;
      Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      startService(intent);
      bindService(intent, cacheConnection, BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    } else if (cacheBound && audioCacheService != null) {
      audioCacheService.mergeAndDelete("audio_cache.dat");
      audioCacheService.setCurrentFile("Podcast_1604918213_a2c4450f1c_cache.dat");
    }

    // Each receiver is created and registered only while its field is null. `onStop` unregisters
    // it and sets the field back to null, so repeated `onStart` calls never register twice.
    if (audioReceiver == null) {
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
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new AudioCacheServiceReceiver();
      if (cacheReceiver != null)
        localBroadcastManager.registerReceiver(cacheReceiver, filter);
    }
    
    // Runs after binding is requested, so it may return early here and run again from the audio
    // connection callback.
    setupSeekBar();
  }

	@Override
  public void onStop()
  {
    super.onStop();

    // The cache service is released before unbinding, using the reference still held.
    AudioCacheService.release(this, audioCacheService);

    // The audio connection is unbound even while binding is only pending. The cache connection is
    // unbound only after its connection callback has arrived.
    if (audioBound || audioBindStarted) {
      unbindService(audioConnection);
      audioBound = false;
      audioBindStarted = false;
      audioService = null;
    }

    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindStarted = false;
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

    // The cached views are dropped so the next `onStart` finds them again. Clearing `seekBar` also
    // ends the `progressUpdater` loop.
    statusText = null;
    seekBar = null;
  }

	/**
	 * Handles the cache binding. The binder wraps a weak reference, so the service may be null,
	 * yet `cacheBound` is still set so `onStop` unbinds.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			WeakBinder binder = (WeakBinder)service;
			audioCacheService = (AudioCacheService)binder.reference.get();
			cacheBound = true;

			if (audioCacheService != null) {
        audioCacheService.mergeAndDelete("audio_cache.dat");
        audioCacheService.setCurrentFile("Podcast_1604918213_a2c4450f1c_cache.dat");

        if (playlist != null) {
          AudioItem currentItem = playlist.getItem(trackIndex);
          if (currentItem != null) {
            refreshCacheStatus(currentItem.uri);
            // The saved position is restored only when the service is not playing this track, so a
            // live position is not overwritten by an older saved one.
            boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if (!isPlaying)
	            restoreCacheProgress(currentItem.uri);
          }
          
         	// Menus are refreshed once the cache is known, even when the shown index has no item.
         	updateMenuItems();
        }
      }
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			audioCacheService = null;
		}
	};

	private void refreshCacheStatus(String url)
	{
		// Leaves the status text unchanged while the cache is unbound.
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(url);
			setCacheStatusText(status);
		}
	}

	private boolean isCurrentUrl(String path)
	{
		// Empty or null paths never match, even when no track is shown.
		return path != null && path.length() > 0 && path.equals(getCurrentUrl());
	}

	private CacheStatus getCacheStatus(String url)
	{
		// Reports NONE when unbound, so `showTrack` hides the progress bar until the cache
		// connects.
		return audioCacheService != null ? audioCacheService.getStatus(url) : CacheStatus.NONE;
	}

}
