/*
 * Shows one episode of a shared podcast playlist and lets the user play, pause, seek, stream,
 * download, cancel, delete and share it. onStart binds an audio playback service and an audio
 * cache service and registers three local broadcast receivers; onStop unbinds and unregisters them
 * all. The connection callbacks, the receivers and the user actions all funnel into the same
 * refresh helpers, which read the shared fields playlist, currentTrack, audioService and
 * audioCacheService. showTrack picks the episode by setting currentTrack and then redraws the
 * header, the status line, the seek bar and the menus. Playback is started by sending action
 * intents to AudioService. Downloads go through the bound cache service, or through a DOWNLOAD
 * intent when it is not bound.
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
 * The episode in view is currentTrack within playlist. Every helper resolves its file through
 * getCurrentFile, so a change to currentTrack redirects all later status, position and menu work
 * to the new item.
 */
public class Podcast_1604925334_9132738659_Episode extends MivorioActivity
{
	/**
	 * Starts at -1 and is resolved once in onCreate from the index of the podcast list activity
	 * class among this app's activities; showTrack passes it to ActivityUtils.getActivityTitle.
	 */
	int podcastId = -1;
	/**
	 * Each service has two flags. The Bound flag is set by the connection callback. The
	 * BindRequested flag is set as soon as bindService is called, so onStart does not bind a
	 * second time while the first connection is still pending.
	 */
	private boolean cacheServiceBound;
	private AudioCacheService audioCacheService;
	private boolean cacheServiceBindRequested;
	private boolean audioServiceBound;
	private AudioService audioService;
	private boolean audioServiceBindRequested;
	/**
	 * Local broadcasts only reach receivers in this process; the three receivers below are
	 * registered on this manager in onStart and removed in onStop.
	 */
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private Playlist playlist;
	/**
	 * -1 means no episode has been shown yet; showTrack sets it only after the playlist has
	 * returned a non-null item for the index.
	 */
	private int currentTrack = -1;
	private boolean shareEnabled = true;
	/**
	 * STREAM is only the initial value; onStart replaces it with the player type from
	 * PodcastPreferences before any click can use it.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	private TextView statusText;
	/**
	 * Posts the delayed status restore after a cached file is deleted.
	 */
	private final Handler handler = new Handler();
	private ProgressBar downloadProgress;
	private int headerColor;
	/**
	 * Fallback tint used until applyTintColor resolves a color from the theme or from applyColors.
	 */
	private int tintColor = 0xDFFFFFFF;
	/**
	 * These four menu items are null until onCreateOptionsMenu runs, so every method that touches
	 * them checks for null first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	@Override
	public void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected String getActivityType()
	{
		return "Podcast Episode";
	}


	/**
	 * Ads for this screen depend on AdHelper's answer for the key "none".
	 */
	@Override
	protected boolean isAdEnabled()
	{
		return dialogHelper.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Podcast_1604925334_9132738659_activity_title);
	}

	@Override
	public String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Returning true marks this screen as a home activity for MivorioActivity.
	 */
	@Override
	protected boolean isHomeActivity()
	{
		return true;
	}

	/**
	 * A backgroundColor of -1 leaves the header and controls colors unchanged. applyTintColor is
	 * called in every case, so a textColor of -1 falls back to the toolbar theme's text color.
	 */
	@Override
	protected void applyColors(int backgroundColor, int textColor)
	{
		if (backgroundColor != -1)
		{
			headerColor = backgroundColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null)
			{
				musicControls.setBackgroundColor(headerColor);
			}
			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null)
			{
				episodeHeader.setBackgroundColor(headerColor);
			}
		}

		applyTintColor(textColor);
	}

	// -1 takes the text color of the toolbar theme
	private void applyTintColor(int color)
	{
		if (color == -1)
		{
			// When the toolbar_theme attribute does not resolve, themeId is 0 and tintColor keeps
			// its previous value.
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0)
			{
				tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
			}
		}
		else
		{
			tintColor = color;
		}

		// SRC_IN keeps each icon's shape and alpha but replaces its color with the tint, so both
		// play and pause glyphs follow the header text color.
		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null)
		{
			playImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null)
		{
			pauseImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		// All the text in the header and controls gets the same tint, so it stays readable on
		// headerColor.
		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
		{
			timeCurrent.setTextColor(tintColor);
		}
		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null)
		{
			status.setTextColor(tintColor);
		}
		TextView timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
		{
			timeTotal.setTextColor(tintColor);
		}
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null)
		{
			trackText.setTextColor(tintColor);
		}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null)
		{
			dateText.setTextColor(tintColor);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604925334_9132738659_activity_title);

		// The controls layout is inflated into the music_controls stub. With NO_ID as the inflated
		// id, the inflated root keeps the id it has in its own layout.
		ViewStub mc = (ViewStub)findViewById(R.id.music_controls);
		if (mc != null)
		{
			mc.setLayoutResource(R.layout.episode_controls);
			mc.setInflatedId(View.NO_ID);
			View inflated = mc.inflate();
			if (inflated == null)
			{
				mc.setVisibility(View.GONE);
			}
		}

		// The buttons are looked up lazily, and updatePlayPauseButtons repeats the lookup later.
		// Registering them for a context menu makes a long press open the menu built in
		// onCreateContextMenu.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (controlsView == null)
		{
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null)
		{
			registerForContextMenu(controlsView);
		}

		// Resolved only once, because -1 is its initial value and nothing resets it.
		if (podcastId == -1)
		{
			podcastId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925334_9132738659");
		}

		if (savedInstanceState != null)
		{
			// The saved index goes into currentTrack, so onStart can show it once the playlist is
			// available.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
			{
				showTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604925334_9132738659_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Hardware volume keys adjust the music stream while this screen is in front, even when
		// nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Starts the tint from the toolbar theme; applyColors may override it later.
		applyTintColor(-1);
	}

	/**
	 * The seek bar's progress is in milliseconds and serves as the start position handed to
	 * AudioService; without a seek bar, playback starts at 0.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
		{
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Acts only when the service has this very track loaded. The cache entry is marked PAUSED
	 * before the PAUSE action is sent, so the stored status is already set when the service
	 * reports the state change.
	 */
	private void pauseEpisode()
	{
		if (audioService != null && playlist != null && isCurrentTrackPlaying())
		{
			if (audioCacheService != null)
			{
				audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * True when the service holds the same playlist and its current index is the shown track. This
	 * means the track is loaded in the service, not that audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
	}

	/**
	 * Compares against the playlist's own current index, not against the service, so it works even
	 * while unbound.
	 */
	private boolean isCurrentTrack()
	{
		return playlist != null && playlist.getCurrentIndex() == currentTrack;
	}

	/**
	 * The shown item's uri is the key for all cache calls and for matching broadcasts; the empty
	 * string is returned when there is no playlist or no item at currentTrack.
	 */
	private String getCurrentFile()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null)
			{
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * Recomputes the download, cancel and delete items, counts the visibility changes, and calls
	 * supportInvalidateOptionsMenu only when at least one item changed, which avoids needless menu
	 * rebuilds on every progress broadcast.
	 */
	private void updateDownloadMenuItems()
	{
		int itemsUpdated = 0;
		
		if (audioCacheService != null && playlist != null)
		{
			String item = getCurrentFile();
			
			boolean isDownloadable;
			AudioItem audioItem = playlist.getItem(currentTrack);
			// A file can be downloaded only if it is remote and not yet in the cache; local files,
			// assets and cached files fail this test.
			if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(item))
			{
				isDownloadable = true;
			}
			else
			{
				isDownloadable = false;
			}
			
			if (downloadItem != null)
			{
				boolean isVisible = downloadItem.isVisible();
				boolean visibilityChanged = false;
				
				// Download needs both the remote-and-uncached test and a cache status other than
				// QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
				if (isDownloadable && isDownloadable(item))
				{
					if (!isVisible)
					{
						downloadItem.setVisible(true);
						visibilityChanged = true;
					}
				}
				else
				{
					if (isVisible)
					{
						downloadItem.setVisible(false);
						visibilityChanged = true;
					}
				}
				
				if (visibilityChanged)
				{
					itemsUpdated++;					
				}
			}
		
			if (cancelDownloadItem != null)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean visibilityChanged = false;
				
				// In this method the cancel item appears only while the status is DOWNLOADING;
				// onPrepareOptionsMenu also shows it for QUEUED.
				if (isDownloadable && isDownloading(item))
				{
					if (!isVisible)
					{
						cancelDownloadItem.setVisible(true);
						visibilityChanged = true;
					}
				}
				else
				{
					if (isVisible)
					{
						cancelDownloadItem.setVisible(false);
						visibilityChanged = true;
					}
				}
				
				if (visibilityChanged)
				{
					itemsUpdated++;					
				}
			}
				
			if (deleteItem != null)
			{
				boolean isVisible = deleteItem.isVisible();
				boolean visibilityChanged = false;
				
				// Delete is offered only for remote items that already have a cached copy.
				if (audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentFile()))
				{
					if (!isVisible)
					{
						deleteItem.setVisible(true);
						visibilityChanged = true;
					}
				}
				else
				{
					if (isVisible)
					{
						deleteItem.setVisible(false);
						visibilityChanged = true;
					}
				}
					
				if (visibilityChanged)
				{
					itemsUpdated++;					
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				itemsUpdated++;
			}
		
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				itemsUpdated++;
			}
			
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				itemsUpdated++;
			}
		}
		
		// Invalidation makes the framework call onPrepareOptionsMenu, which sets the final
		// visibility again from the current state.
		if (itemsUpdated != 0)
		{
			supportInvalidateOptionsMenu();
		}
	}


	/**
	 * Null or empty filenames never match. This keeps broadcasts without a file, and the empty
	 * name returned when nothing is shown, from being taken as the current episode.
	 */
	private boolean isCurrentFile(String filename)
	{
		return filename != null && filename.length() > 0 && filename.equals(getCurrentFile());
	}

	/**
	 * Reports NONE while the cache service is unbound, so callers treat the file as unknown rather
	 * than failing.
	 */
	private CacheStatus getCacheStatus(String filename)
	{
		if (audioCacheService != null)
		{
			return audioCacheService.getStatus(filename);
		}
		else
		{
			return CacheStatus.NONE;
		}
	}

	/**
	 * Any status other than the four listed, including NONE, counts as downloadable. With no cache
	 * service the answer is false, so download options stay hidden until it binds.
	 */
	private boolean isDownloadable(String filename)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(filename);
		if (status == CacheStatus.QUEUED)
		{
			return false;
		}
		if (status == CacheStatus.DOWNLOADING)
		{
			return false;
		}
		if (status == CacheStatus.DOWNLOADED)
		{
			return false;
		}
		if (status == CacheStatus.PLAYING)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * QUEUED or DOWNLOADING; used to offer cancel in the options menu and the context menu.
	 */
	private boolean isQueuedOrDownloading(String filename)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(filename);
		if (status == CacheStatus.QUEUED)
		{
			return true;
		}
		if (status == CacheStatus.DOWNLOADING)
		{
			return true;
		}
		return false;
	}
	
	private boolean isDownloading(String filename)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(filename);
		if (status == CacheStatus.DOWNLOADING)
		{
			return true;
		}
		return false;
	}
	

	/**
	 * Looks up the seek bar once and keeps it; onStop clears the field, so the next call looks it
	 * up again.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private void setTotalTimeText(String timeText)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(timeText);
		}
	} 

	private void setCurrentTimeText(String timeText)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(timeText);
		}
	} 

	/**
	 * Shows either the live position from the service or the saved position from the cache,
	 * attaches the seek listener, and sets the play/pause buttons. It returns early while the
	 * service is unbound, so it does nothing until the audio connection arrives.
	 */
	private void refreshProgressDisplay()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null)
		{
			return;
		}

		boolean playlistActive = isPlaylistActive();
		// The service's state counts for this screen only if it holds the same playlist and sits
		// on the shown track; otherwise the saved cache position is used.
		boolean currentTrackActive = playlistActive && (audioService.currentIndex == currentTrack);
		if (audioService.isPrepared() && currentTrackActive)
		{
			// Max and progress are both in milliseconds, taken from the service; getDuration is
			// called a second time below for the total label.
			seekBar.setMax(audioService.getDuration());
			int msec = audioService.getPosition();
			if (msec > 0)
			{
				seekBar.setProgress(msec);
				setCurrentTimeText(FormatUtils.formatMilliseconds(msec));
			}
			else
			{
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");	
			}
			int duration = audioService.getDuration();
			if (duration > 0)
			{
				setTotalTimeText(FormatUtils.formatMilliseconds(duration));
			}
			else
			{
				setTotalTimeText("0:00");
			}
			if (audioService.isPlaying())
			{
				// While playing, the position keeps being polled: progressUpdater posts itself
				// again every 1000 ms.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else
		{
			// When the service is not on this track, the bar shows the position the cache saved
			// for this uri, or 0 without a cache service or item.
			AudioItem item = null;
			if (playlist != null)
			{
				item = playlist.getItem(currentTrack);
			}
			if (audioCacheService != null && item != null)
			{
				int msec = audioCacheService.getPosition(item.uri);
				if (msec > 0)
				{
					seekBar.setProgress(msec);
					setCurrentTimeText(FormatUtils.formatMilliseconds(msec));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			else
			{
				seekBar.setProgress(0);
			}
		}

		// A new listener replaces the previous one on each refresh; because the listener reads the
		// fields on each call, it follows the latest service and track.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
                           @Override
                           public void onStartTrackingTouch(SeekBar seekBar)
                           {
                           }

                           @Override
                           public void onStopTrackingTouch(SeekBar seekBar)
                           {
                           }

                           @Override
                           public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                           {
                                   // Programmatic setProgress calls pass fromUser false and are
                                   // ignored here, which keeps progressUpdater's own updates from
                                   // causing seeks.
                                   if (fromUser && audioService != null)
                                   {
                                           boolean playlistActive = isPlaylistActive();
                                           boolean currentTrackActive = playlistActive && (audioService.currentIndex == currentTrack);
                                           if (currentTrackActive)
                                           {
                                                   // Only a loaded track is seeked in the service. For
                                                   // any other track the new position is only stored in
                                                   // the cache, and playEpisode later starts from it
                                                   // through getSeekPosition.
                                                   audioService.seekTo(progress);
                                           }
                                           setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                                           if (audioCacheService != null)
                                           {
                                                   audioCacheService.setPosition(getCurrentFile(), progress);
                                           }
                                   }
                           }
			}
			);


		// The pause button shows only when the service is playing and the playing track is the
		// shown one.
		boolean playing = audioService.isPlaying() && currentTrackActive;
		updatePlayPauseButtons(playing);		
	}

	/**
	 * Exactly one of play or pause is visible. Taps on the whole controls area go to the listener
	 * that matches the visible button.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (controlsView == null)
		{
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null)
		{
			controlsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Same playlist in the service and in this screen, whichever track the service is on.
	 */
	private boolean isPlaylistActive()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Shows the jump item when the service plays this playlist and the playlist's current track
	 * differs from the shown one; the menu is invalidated only when visibility actually flips.
	 */
	private void updateGotoCurrentItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean isVisible = gotoCurrentItem.isVisible();
			// Example: the service plays track 3 of this playlist and the user views track 5, so
			// isCurrentTrack is false and the item appears.
			boolean show = audioService != null && currentTrack != -1 && isPlaylistActive() && !isCurrentTrack();
			if (isVisible != show)
			{
				gotoCurrentItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the service's current state directly. showTrack calls it last, so live playback
	 * overrides the position that restoreProgress set from the cache.
	 */
	private void updateFromServiceState()
	{
		if (audioService == null)
		{
			return;
		}

		// Uses isPlaying without checking the track, so the buttons follow the service even when
		// it is playing another episode.
		updatePlayPauseButtons(audioService.isPlaying());
		PlaybackState currentState = audioService.getState();
		if (currentState == PlaybackState.Playing)
		{
			refreshProgressDisplay();
			stopBlinking();
			String currentFile = getCurrentFile();
			// A known cache status, such as DOWNLOADED, takes precedence over the generic PLAYING
			// label.
			CacheStatus cacheStatus = resolveCacheStatus(currentFile, CacheStatus.PLAYING);
			updateStatusText(cacheStatus);
		}
		else if (currentState == PlaybackState.Paused)
		{
			// While paused, the current time label blinks and the status reads PAUSED.
			startBlinking();
			updateStatusText(CacheStatus.PAUSED);
		}
		else if (currentState == PlaybackState.Stopped)
		{
			resetSeekBar();
			stopBlinking();
			String currentFile = getCurrentFile();
			CacheStatus cacheStatus = resolveCacheStatus(currentFile, CacheStatus.STOPPED);
			updateStatusText(cacheStatus);
		}
		else if (currentState == PlaybackState.Preparing)
		{
			// "Buffering" appears only for remote items without a cached copy; local, asset and
			// cached items leave the status text as it is.
			stopBlinking();
			if (playlist != null)
			{
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null)
				{
					if (item.isRemote())
					{
						boolean buffering = (audioCacheService == null || !audioCacheService.isCached(item.uri));
						if (buffering)
						{
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing while the cache service is unbound.
	 */
	private void refreshCacheStatus(String currentFile)
	{
		if (audioCacheService != null)
		{
			CacheStatus cacheStatus = audioCacheService.getStatus(currentFile);
			updateStatusText(cacheStatus);
		}
	}

	/**
	 * STOPPED and READY clear the label, so an idle episode shows no status; every other status
	 * shows its own label.
	 */
	private void updateStatusText(CacheStatus cacheStatus)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(cacheStatus.getLabel(this));
			}
		}
	}

	/**
	 * Writes free text such as buffering, byte counts or error messages into the same status line
	 * that updateStatusText uses.
	 */
	private void setStatusMessage(String message)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(message);
		}
	}

	
	/**
	 * Returns the cache's status for the file unless it is NONE or the cache is unbound, in which
	 * case the passed playback state is used; for example DOWNLOADED while playing shows
	 * DOWNLOADED, while NONE shows PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String currentFile, CacheStatus currentState)
	{
		CacheStatus cacheStatus = CacheStatus.NONE;
		if (audioCacheService != null)
		{
			cacheStatus = audioCacheService.getStatus(currentFile);
		}
		if (cacheStatus != CacheStatus.NONE)
		{
			return cacheStatus;
		}
		else
		{
			return currentState;
		}
	}

	/**
	 * Only the progress and the time label go back to 0; the seek bar's max stays as it was.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}


	/**
	 * A self-rescheduling poll that moves the seek bar while audio plays. It gives one last update
	 * when paused and stops rescheduling then. It also ends once onStop clears seekBar or
	 * audioService.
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
					boolean playlistActive = isPlaylistActive();
					boolean currentTrackActive = playlistActive && (audioService.currentIndex == currentTrack);
					if (currentTrackActive)
					{
						int msec = audioService.getPosition();
						if (msec > 0)
						{
							seekBar.setProgress(msec);
							setCurrentTimeText(FormatUtils.formatMilliseconds(msec));
						}
						else
						{
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");	
						}
					}
					// Rescheduling depends on the service still playing, so pausing or stopping
					// ends the loop until refreshProgressDisplay starts it again.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * The service is started before it is bound, so it keeps running after this screen unbinds.
	 * When a binding already exists, the display is refreshed at once; otherwise
	 * onServiceConnected does the refresh.
	 */
	private void startAudioService(Intent playIntent)
	{
		startService(playIntent);

		if (!audioServiceBound)
		{
			audioServiceBindRequested = true;
			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			refreshProgressDisplay();
		}
	}


	/**
	 * Loads the playlist, shows the saved or requested track, reads the player preference, binds
	 * both services and registers the receivers. Each step is guarded, so running it again after
	 * onStop does not bind or register twice.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if (playlist == null)
		{
			playlist = Podcast_1604925334_9132738659_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			// An index already restored or shown wins; the intent's TRACK_INDEX applies only to a
			// screen that has not shown a track yet.
			if (currentTrack != -1)
			{
				showTrack(currentTrack);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
						showTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayerType(this);

		// A bind still pending from an earlier call is not repeated. Player type 2 marks requests
		// from this podcast section, and the receivers and the connection filter on it.
		if (!audioServiceBound && !audioServiceBindRequested)
		{
			audioServiceBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBindRequested)
		{
			// The cache service is both started and bound. BIND_IMPORTANT raises the service's
			// priority to that of this foreground screen.
			cacheServiceBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, audioCacheServiceConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		}
		else if (cacheServiceBound && audioCacheService != null)
		{
			// If the cache service is still bound, these are the same two calls the connection
			// callback makes, so this section's cache file is selected again.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604925334_9132738659_cache.dat");
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and sets the field back to null, so each start cycle has one registration.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
			{
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
			}
		}

		// On a fresh bind this returns immediately because audioService is still null; the
		// connection callback repeats it once the service arrives.
		refreshProgressDisplay();
	}


	/**
	 * Releases the cache service, unbinds both connections and unregisters the three receivers.
	 * The audio connection is unbound even if it is only requested, so a pending bind does not
	 * outlive the screen.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		AudioCacheService.release(this, audioCacheService);

		if (audioServiceBound || audioServiceBindRequested)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBindRequested = false;
			audioService = null;
		}

		// The cache connection is unbound only once its callback has marked it bound.
		if (cacheServiceBound)
		{
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Dropping these views forces fresh lookups after a restart, and the null seekBar also
		// ends the progressUpdater loop.
		statusText = null;
		seekBar = null;
	}

	// makes the current time label blink while paused
	private void startBlinking()
	{
		if (blinkTimer != null)
		{
			blinkTimer.start();
		}
	}

	/**
	 * The timer is stopped only once the label has been looked up; the label is then left visible,
	 * so a blink does not end with it hidden.
	 */
	private void stopBlinking()
	{
		if (blinkTimer != null && currentTimeText != null)
		{
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Flipped on each timer tick, so the label alternates between visible and invisible.
	 */
	private boolean labelVisible;

	/**
	 * INVISIBLE rather than GONE keeps the label's space, so the controls row does not shift while
	 * it blinks.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
		{
			@Override
			public void run()
			{
				if (currentTimeText != null)
				{
					currentTimeText.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
					labelVisible = !labelVisible;

				}
			}
		});

	/**
	 * A tap on play uses the player type that onStart read from the preferences.
	 */
	final class PlayClickListener
		implements View.OnClickListener
	{
		@Override
		public final void onClick(View v) 
		{
			playEpisode(playMode);
			getString(R.string.Podcast_1604925334_9132738659_activity_title);
		}
	};

	private PlayClickListener playClickListener = new PlayClickListener();

	final class PauseClickListener
		implements View.OnClickListener
	{
		@Override
		public final void onClick(View v) 
		{
			pauseEpisode();
		}
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();



	/**
	 * Starts the shown track in the way its kind requires: directly for local files and assets,
	 * played or streamed for remote items depending on cache and mode, or by queuing a download.
	 * An index outside the playlist does nothing.
	 */
	private void playEpisode(PlayerType playerType)
	{
        if (playlist != null && playlist.isValidIndex(currentTrack))
        {
        	// Giving the service this playlist first makes the TRACK_INDEX in the PLAY intent
        	// refer to the right list; autoplay is switched on for it.
        	if (audioService != null)
        	{
                audioService.setPlaylist(playlist);
        		audioService.playerType = 2;
        		audioService.setAutoPlay(true);
        	}

            AudioItem item = playlist.getItem(currentTrack);
        	if (item != null)
        	{
               	// Local files and assets play from the seek bar position. The position is also
               	// saved in the cache, so the same point comes back after a restart.
               	if (item.isLocalFile() || item.isAsset())
            	{
	                Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
    	            play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
    	            play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    	            int position = getSeekPosition();
    	            play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
    	            if (audioCacheService != null)
    	            {
                        audioCacheService.setPosition(item.uri, position);
    	            }
        			updateStatusText(CacheStatus.PLAYING);	
        			startAudioService(play);
            	}
               	else if (item.isLiveStream() || !item.isRemote())
               	{
               		// nothing to start for these items
               	}
               	else if (audioCacheService != null)
        		{
               		// A cached remote item plays from the cache. The label reads STREAMING only if
               		// the service is already streaming this same file, otherwise PLAYING.
               		if (audioCacheService.isCached(item.uri))
               		{
    	                Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
        	            play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
	                    play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    	                int position = getSeekPosition();
        	            play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
    	                audioCacheService.setPosition(item.uri, position);
	            		// getCurrentItem is dereferenced whenever the service is bound, so the
	            		// service must then have a current item.
	            		CacheStatus status = (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING;
	        			updateStatusText(status);	
						startAudioService(play);
           		}
               		else if (playerType == PlayerType.STREAM)
               		{
	                Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
    	            play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
	                play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    	                int position = getSeekPosition();
        	            play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
    	                audioCacheService.setPosition(item.uri, position);
            			    CacheStatus status = (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)  && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING;
	        			updateStatusText(status);	
						startAudioService(play);
               		}
               		else if (isDownloadable(item.uri))
               		{
    	        	    String originUrl = item.uri;
            	    	if (originUrl != null && originUrl.length() > 0)
            	    	{
		                    if (StorageUtils.isStorageAvailable())
		                    {
        		                audioCacheService.setPosition(item.uri, getSeekPosition());
		                	    // download returns false when it cannot start, and the user sees a
		                	    // toast; missing storage gives a separate toast.
		                	    if (!audioCacheService.download(originUrl, true))
        		                {
		                	        Toast.makeText(Podcast_1604925334_9132738659_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
        		                }
        		            }
        		            else
        		            {
		                        Toast.makeText(Podcast_1604925334_9132738659_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
		                    }
            		    }
               		}
        		}
            	else
            	{
                    Toast.makeText(Podcast_1604925334_9132738659_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            	}
            }
        }
	}

	/**
	 * Shows the item at trackIndex. If the playlist is missing or has no item at that index, the
	 * method returns before currentTrack changes, so the old episode stays shown.
	 */
	private void showTrack(int trackIndex)
	{
		if (playlist == null)
		{
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
		{
			return;
		}

		// Set before any drawing, because every helper called below reads the shown item through
		// currentTrack.
		currentTrack = trackIndex;

        String title = item.title;
        String description = item.description;

		String relativeDate = "";
		if (item.date != null && item.date.length() > 0)
		{
			// A date that parses is shown relative to now at minute resolution with abbreviations;
			// an unparseable date is shown as the raw string.
			Date date = DateParser.parse(item.date);
			Date now = new Date();
			if (date != null)
			{
				relativeDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else
			{
				relativeDate = item.date;
			}
		}

		TextView textView = (TextView)findViewById(R.id.title_text);
		if (textView != null)
		{
			textView.setText(title);
		}

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null)
		{
			// The counter is 1-based: index 0 in a playlist of 12 shows as item 1 of 12.
			String text = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (trackText != null)
			{
				trackText.setText(text);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (trackText != null)
			{
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (relativeDate != null && relativeDate.length() > 0)
		{
			if (dateText != null)
			{
				dateText.setText(relativeDate);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (dateText != null)
			{
				dateText.setVisibility(View.GONE);
			}
		}

		textView = (TextView)findViewById(R.id.description_text);
		if (textView != null)
		{
			// A null description is replaced by the no-description text; an empty one is shown as
			// it is.
			textView.setText(description == null ? getString(R.string.no_description) : description);
		}

		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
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
		
		refreshCacheStatus(item.uri);
		
		// The download progress bar stays visible only while this file is downloading;
		// FileDownloaderReceiver shows it again as progress arrives.
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
		{
			hideDownloadProgress();
		}
		
		// item.duration is in seconds and the seek bar works in milliseconds, hence the factor;
		// 1800 s gives a max of 1800000. Without a positive duration the previous max stays.
		if (item.duration > 0)
		{
			setTotalTimeText(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null)
			{
				seekBar.setMax(item.duration * 1000);
			}
		}

		// Restore the saved cache position first, then let the service state override it, so a
		// track that is playing live shows its real position.
		restoreProgress(item.uri);

		updateGotoCurrentItem();
		
		updateDownloadMenuItems();

		updateFromServiceState();

        getString(R.string.Podcast_1604925334_9132738659_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, podcastId)).append(")");		
	}

	/**
	 * Restores the position saved for this file, or resets to 0 when none is saved; does nothing
	 * while the cache service is unbound.
	 */
	private void restoreProgress(String filename)
	{
		if (audioCacheService != null)
		{
			int position = audioCacheService.getPosition(filename);
			if (position > 0)
			{
	            if (getSeekBar() != null)
	            {
    	            seekBar.setProgress(position);
    	            setCurrentTimeText(FormatUtils.formatMilliseconds(position));
    	        }
    	    }
			else
			{
				resetSeekBar();
			}
		}
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
		{
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Gets the service through a WeakBinder and reconciles the two playlists. If the referent is
	 * already gone, the callback returns without marking the service bound.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			WeakBinder binder = (WeakBinder)service;
			audioService = (AudioService)binder.reference.get();
			if (audioService == null)
			{
				return;
			}

			audioServiceBound = true;
			
			refreshProgressDisplay();

			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty service takes this screen's playlist; the same playlist is adopted from
				// the service, so its current index and state are shared.
				if (servicePlaylist == null ||
					servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(servicePlaylist))
				{
					playlist = servicePlaylist;
				}
				else if (!(servicePlaylist.state == PlaybackState.Preparing 
				          || servicePlaylist.state == PlaybackState.Playing
				          || servicePlaylist.state == PlaybackState.Paused))
				{
					// Replace playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// The goto and download items depend on the service just bound, so the menu is
				// rebuilt.
				supportInvalidateOptionsMenu();

				// A paused service on this exact item starts the blinking, as a Paused
				// STATE_CHANGED broadcast would.
				if (audioService != null && playlist.getCurrentIndex() == currentTrack && 
					 audioService.state == PlaybackState.Paused)
				{
					AudioItem item = playlist.getCurrentItem();
					if (item != null)
					{
						if (item.isSameAs(audioService.getCurrentItem()))
						{
							startBlinking();
						}
					}
				}
			}
			else // no playlist yet: take the service's playlist if it belongs to this activity
			{
				// Without a playlist of our own, the running one is reused only if it was created
				// for this activity, matched by class name or by activityName being part of it.
				Playlist servicePlaylist = audioService.getPlaylist();
				// Player type 2 marks playlists started from this podcast section, so other
				// sections' playlists are not adopted.
				if (servicePlaylist != null &&
					servicePlaylist.size() > 0 &&
		         	audioService.getPlayerType() == 2)
				{
					// reuse currently running playlist
					String activityName = Podcast_1604925334_9132738659_Episode.this.getClass().getName();
					if (activityName.equals(servicePlaylist.activityClassName) || 
			         	activityName.contains(servicePlaylist.activityName))
					{
						playlist = servicePlaylist;
						// The adopted playlist's current index becomes the shown track, so the
						// screen opens on what is playing.
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// The bound flag and reference are cleared, while audioServiceBindRequested stays set
		// until onStop resets it.
		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			audioServiceBound = false;
			audioService = null;
		}
	};

	/**
	 * Selects this section's cache file, then shows the shown item's cache status and restores its
	 * saved position; it marks the service bound even if the weak reference is gone.
	 */
	private ServiceConnection audioCacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			WeakBinder binder = (WeakBinder)service;
			audioCacheService = (AudioCacheService)binder.reference.get();
			cacheServiceBound = true;
			if (audioCacheService != null)
			{
				// Same order as in onStart: mergeAndDelete on the shared cache file first, then
				// this section's file becomes current.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604925334_9132738659_cache.dat");

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null)
					{
						refreshCacheStatus(item.uri);
						boolean trackLoaded = (audioService != null && 
												  playlist.isSamePlaylist(audioService.getPlaylist()) && 
					                              audioService.currentIndex == currentTrack);
						// A track the audio service has loaded takes its position from the service
						// in refreshProgressDisplay, so the cache position is restored only for
						// other tracks.
						if (!trackLoaded)
						{
							restoreProgress(item.uri);
						}
					}
					updateDownloadMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) 
		{
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Turns playback broadcasts into UI updates for the shown episode only; broadcasts about other
	 * players or other tracks reset the controls to idle.
	 */
	public class AudioServiceReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			String action = intent.getAction();


			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Counts only when the broadcast is from player type 2, carries an item, the
				// playlist's current index is the shown track, and that item matches the
				// broadcast's item; anything else resets the controls to idle.
				if (playerType != 2 || playlist == null || currentItem == null || 
					 !(playlist.getCurrentIndex() == currentTrack && currentItem.isSameAs(playlist.getCurrentItem())))
				{	
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopBlinking();
				}
				else
				{
					// The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
					// throws for a null or unknown name.
					PlaybackState playbackState = PlaybackState.valueOf(state);
					updatePlayPauseButtons(playbackState == PlaybackState.Playing);
					if (playbackState == PlaybackState.Playing)
					{
						refreshProgressDisplay();
						stopBlinking();
						String currentFile = getCurrentFile();
						CacheStatus cacheStatus = resolveCacheStatus(currentFile, CacheStatus.PLAYING);
						updateStatusText(cacheStatus);
						// While playing, the goto item is checked again, because the service may
						// have moved to another track of this playlist.
						updateGotoCurrentItem();
					}
					else if (playbackState == PlaybackState.Paused)
					{
						startBlinking();
						updateStatusText(CacheStatus.PAUSED);
					}
					else if (playbackState == PlaybackState.Stopped)
					{
						resetSeekBar();
						stopBlinking();
						String currentFile = getCurrentFile();
						CacheStatus cacheStatus = resolveCacheStatus(currentFile, CacheStatus.STOPPED);
						updateStatusText(cacheStatus);
					}
					else if (playbackState == PlaybackState.Preparing)
					{
						stopBlinking();
						if (playlist != null)
						{
							AudioItem item = playlist.getItem(currentTrack);
							if (item != null)
							{
								if (item.isRemote())
								{
									boolean buffering = (audioCacheService == null || !audioCacheService.isCached(item.uri));
									if (buffering)
									{
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates for other files are ignored; for the shown file the bar moves
				// and the position is stored in the cache for later resumption.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentFile(file))
				{
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					if (audioCacheService != null)
					{
						audioCacheService.setPosition(file, position);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				// When the service moves to another track of the same playlist, the screen follows
				// it; with another playlist it stays on its episode.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (trackIndex != currentTrack && isPlaylistActive())
				{
					showTrack(trackIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				if (audioService != null)
				{
					// Playback errors show only while bound; the error label replaces whatever
					// status was shown.
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Handles download progress, cancellation and errors reported by the file downloader, but only
	 * for the shown file's uri.
	 */
	public class FileDownloaderReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// A total of 0 means the size is unknown: the status then shows only the bytes
					// received, and the progress bar is left alone.
					if (total > 0)
					{
						setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						// The long byte counts become int progress values; for example 512000 of
						// 2048000 keeps the bar visible, and once progress reaches the total the
						// bar is hidden.
						int pVal = FormatUtils.toIntExact(progress);
						int mVal = FormatUtils.toIntExact(total);
						if (downloadProgress == null)
						{
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null)
						{
							downloadProgress.setMax(mVal);
							downloadProgress.setProgress(pVal);
							downloadProgress.setVisibility(pVal < mVal ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						setStatusMessage(FormatUtils.formatByteSize(context, progress,  context.getString(R.string.downloading_x_bytesize)));
					}
					// A running download changes which of download, cancel and delete should be
					// offered.
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					updateStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// The service's own message is shown when present; otherwise the generic ERROR
					// label.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						updateStatusText(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
		    }
		}
	}

	/**
	 * Handles cache service events for the shown file: load, download start, finish, delete,
	 * cancel, error and status changes.
	 */
	public class AudioCacheServiceReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null)
				{
					// Only loads of the shared cache file or of this section's file affect this
					// screen's menu.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925334_9132738659_cache.dat"))
					{
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{	
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
		             "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		    {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{	
					hideDownloadProgress();
					updateDownloadMenuItems();
					updateStatusText(CacheStatus.DOWNLOADED);
					if (fromUri != null  && audioCacheService != null && playlist != null)
					{
						int position = -1;
						// The live position is taken only when the service has this track loaded.
						if (isCurrentTrackPlaying())
						{
							position = audioService.getPosition();
						}
						// A position of -1 means no audio service on this track. Then only the
						// status is saved, and a known position is stored along with the
						// DOWNLOADED status.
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
		    else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
		    {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					// The deleted notice stays up for 4500 ms; then the status falls back to
					// PLAYING, then PAUSED, then the cache's status for the file, and the menu is
					// refreshed.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null)
					{
						// The runnable reads the fields when it runs, so it uses whatever services
						// are bound by then, possibly none.
						handler.postDelayed(new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			if (audioService != null)
																			{
																				if (audioService.isPlaying())
																				{
																					updateStatusText(CacheStatus.PLAYING);
																				}
																				else if (audioService.isPaused())
																				{
																					updateStatusText(CacheStatus.PAUSED);
																				}
																				else if (audioCacheService != null)
																				{
																					updateStatusText(audioCacheService.getStatus(getCurrentFile()));
																				}
																			}
																			else if (audioCacheService != null)
																			{
																				updateStatusText(audioCacheService.getStatus(getCurrentFile()));
																			}

																			updateDownloadMenuItems();
																		}
																	}
													  , 4500); 

					}
					
					Toast.makeText(Podcast_1604925334_9132738659_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
		    }
		    else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
	        {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					updateStatusText(CacheStatus.CANCELLED);
					updateDownloadMenuItems();
		    	}
	        }
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
	        {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						updateStatusText(CacheStatus.ERROR);
					}
					updateDownloadMenuItems();
				}
		    }
	        else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
	        {
				// STATUS_CHANGE uses the FILE extra, not FROM_URI; the STATUS extra must name a
				// CacheStatus constant, or valueOf throws.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentFile()))
				{
					String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null)
					{
						CacheStatus status = CacheStatus.valueOf(statusName);
						updateStatusText(status);
						updateDownloadMenuItems();
					}
				}
	        }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}



	@Override
	public void onBackPressed()
	{
		// Finish activity and remove from back stack
		finish();

        super.onBackPressed();
	}

    @Override
    public void onResume()
    {
		super.onResume();
    }

    @Override
    public void onPause()
    {
		super.onPause();
    }

    /**
     * The blink timer is stopped when the activity is destroyed, so its runnable stops touching
     * the label.
     */
    @Override
    public void onDestroy()
    {
		super.onDestroy();
		if (blinkTimer != null)
		{
			blinkTimer.stop();
		}
	}
	
	/**
	 * Saves the shown index under "Track", which onCreate reads back into currentTrack.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	
		outState.putInt("Track", currentTrack);
	}

	/**
	 * Inflates the menu and keeps references to the items that the update methods toggle. With
	 * sharing enabled, share is always shown as an action with the share icon; otherwise it is
	 * removed.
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
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

        return super.createOptionsMenu(inflater, menu);
	}


    /**
     * Cases that return true handle the action themselves; preferences and share break out to the
     * shared startActivity call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		Intent intent = null;

		switch (item.getItemId())
		{
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;

			// Rewind seeks the service to 0 and clears the saved position of the playlist's
			// current item; the seek bar resets only if the shown track is the one loaded.
			case R.id.rewind:
                 if (isPlaylistActive())
	             {
	                 audioService.seekTo(0);
	                  if (audioCacheService != null && playlist != null)
	                 {
	                     AudioItem lastItem = playlist.getCurrentItem();
	                     if (lastItem != null)
	                     {
                         audioCacheService.setPosition(lastItem.uri, 0);
	                     }
	                 }
	                 if (getSeekBar() != null && isCurrentTrackPlaying())
	                 {
	                     seekBar.setProgress(0);
	                     setCurrentTimeText("0:00");	
	                 }
	             }		
				return true;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					// This local variable hides the field; showTrack then sets the field to the
					// playlist's current index.
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1)
					{
						showTrack(currentTrack);
					}
					else
					{
						Toast.makeText(Podcast_1604925334_9132738659_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(Podcast_1604925334_9132738659_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;

			// With the cache service bound it downloads directly without autoplay; otherwise an
			// intent carrying the uri and AUTOPLAY false starts the service.
			case R.id.download:
	           	if (audioCacheService != null)
            	{
                    audioCacheService.download(getCurrentFile(), false);
            	}
            	else
            	{
	                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
    	            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
    	            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
	                startService(downloadIntent);
            	}
		   	 	return true;

			case R.id.cancel_download:
		 	  	if (audioCacheService != null)
            	{
                    audioCacheService.cancelDownload(getCurrentFile());
            	}
				return true;

			case R.id.delete:
		 	  	if (audioCacheService != null)
            	{
                    audioCacheService.delete(getCurrentFile());
            	}
            	else
            	{
	                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
    	            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
	                startService(deleteIntent);
            	}
				return true;

			// STOP is sent only while the service holds this playlist, so a playlist from another
			// screen is not stopped.
			case R.id.stop:
				if (isPlaylistActive())
				{
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(i);
				}
				return true;

			case R.id.share:
			{
				String artist = "";
				String album = "";
				// The title starts as the activity title and is replaced by the item's title; when
				// the playlist exists but has no item here, it becomes empty.
				String itemTitle = getTitle().toString();
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentTrack);
					if (audioItem != null)
					{
					    itemTitle = audioItem.title;
	          			artist = audioItem.artist;
	          			album = audioItem.album;
                        String date = audioItem.date;
                        
	            		boolean haveArtist = (artist != null && artist.length() > 0);
    	        		boolean haveAlbum = (album != null && album.length() > 0);
			            boolean haveDate = (date != null && date.length() > 0);
			            // Any of artist, album or a date adds a parenthesis; for title "Ep 5",
			            // artist "A" and album "B" without a date the text is "Ep 5 (A, B)"
			            // followed by a space and the uri.
			            if (haveArtist || haveAlbum || haveDate)
            			{
            				itemTitle += " (";
    			            if (haveArtist)
        			        {
            					itemTitle += artist;
			                	if (haveAlbum)
            					{
									itemTitle += ", " + album;
            					}
            					if (haveDate)
            					{
            						Date d = DateParser.parse(date);
									if (d != null)
									{
	            						itemTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    	        					}
            					}
						    }
			                else if (haveAlbum)
            				{
            					itemTitle += album;
            					if (haveDate)
            					{
            						Date d = DateParser.parse(date);
									if (d != null)
									{
	            						itemTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    	        					}
            					}
        	    			}
            				else if (haveDate)
            				{
            					Date d = DateParser.parse(date);
								if (d != null)
								{
	            					itemTitle += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    	        				}
            				}
            				itemTitle += ")";
                		}
            			itemTitle += " ";
            			itemTitle += audioItem.uri;
					}
					else
					{
						itemTitle = "";
					}
				}
				// A plain-text ACTION_SEND, so any app that accepts text can receive the share.
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, itemTitle));
			}
			break;

			default:
				return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
        return true;
    }

	/**
	 * Runs every time the menu is prepared and sets all four items from the current state, so it
	 * settles whatever updateDownloadMenuItems and updateGotoCurrentItem last set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		if (gotoCurrentItem != null)
		{
			if (playlist == null || audioService == null)
			{
				gotoCurrentItem.setVisible(false);
			}
			else
			{
				boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistTrack = playlist.getCurrentIndex();
				// Hidden when the service holds another playlist, the playlist has no current
				// track, or that track is already shown.
				if ((!inPlaylist ||
				     playlistTrack == -1) || (playlistTrack == currentTrack))
				{
					gotoCurrentItem.setVisible(false);
				}
				else
				{
					gotoCurrentItem.setVisible(true);
				}
			}
		}

		// The static flag switch, a missing cache service or a missing playlist hides all three
		// download-related items.
		if (!DOWNLOAD_ENABLED || audioCacheService == null || playlist == null)
		{
			// Hide items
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
		else
		{
			String file = getCurrentFile();
			
			boolean isDownloadable;
			AudioItem currentItem = playlist.getItem(currentTrack);
			if (currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(file))
			{
				isDownloadable = true;
			}
			else
			{
				isDownloadable = false;
			}
		
			if (downloadItem != null)
			{
				downloadItem.setVisible(isDownloadable && isDownloadable(file));
			}

			if (cancelDownloadItem != null)
			{
				// Here cancel also appears for QUEUED downloads, not only for running ones.
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(file));
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCacheService.isCached(getCurrentFile()));
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds the long-press menu from the current state with numeric ids 11 to 19, which
	 * onContextItemSelected handles. Without both the cache service and a playlist, the menu has
	 * only its header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
		{
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			// Remote uncached items get the download, cancel, stream, pause and stop choices.
			if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentFile()))
			{
				if (DOWNLOAD_ENABLED && isDownloadable(getCurrentFile()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFile()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				CacheStatus status = getCacheStatus(getCurrentFile());
				// Stream is offered only when the file is not already streaming, downloading,
				// downloaded, playing or paused.
				boolean streamable = (status != CacheStatus.STREAMING && 
									  status != CacheStatus.DOWNLOADING &&
				                      status != CacheStatus.DOWNLOADED &&
				                      status != CacheStatus.PLAYING &&
				                      status != CacheStatus.PAUSED);
				if (streamable)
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
				// While unbound, isCurrentTrackPlaying is false, so the || short-circuits before
				// audioService is dereferenced and play is always offered.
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
			
            // Rewind is offered once the seek bar has moved past 0, whether from live playback or
            // a restored position.
            if (seekBar != null && seekBar.getProgress() > 0)
            {
	            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
	        }
	        
	        if (audioCacheService.isCached(getCurrentFile()))
	        {
           		addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	        }
		}
	}

	/**
	 * Adds an item only if its id is not already in the menu, so base-class items with the same id
	 * are not duplicated.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resId)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, resId);
		}
	}

	/**
	 * Dispatches the context menu ids from onCreateContextMenu; ids it does not know go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			case 15: // play
				playEpisode(playMode);
        		getString(R.string.Podcast_1604925334_9132738659_activity_title);
				return true;

			case 14: // stream
				// Stream forces the STREAM player type for this one request, regardless of the
				// preference in playMode.
				playEpisode(PlayerType.STREAM);
        		getString(R.string.Podcast_1604925334_9132738659_activity_title);
				return true;

			case 16: // pause
				// Pausing is limited to the track loaded in the service.
				if (isCurrentTrackPlaying())
				{
					pauseEpisode();
				}
				return true;

			case 18: // rewind
	            if (isPlaylistActive())
	            {
	                audioService.seekTo(0);
	                if (audioCacheService != null && playlist != null)
	                {
	                    AudioItem lastItem = playlist.getCurrentItem();
	                    if (lastItem != null)
	                    {
	                        audioCacheService.setPosition(lastItem.uri, 0);
	                    }
	                }
	     	        if (getSeekBar() != null && isCurrentTrackPlaying())
		            {
	    	            seekBar.setProgress(0);
	        	        setCurrentTimeText("0:00");	
	        	    }
	            }			       
				
				return true;
					
			case 11: // download and play
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentTrack);
					if (audioItem != null)
					{
						// A fresh request code keeps this PendingIntent separate; PendingIntents
						// that differ only in extras would otherwise be treated as the same one.
						int intentRequestCode = RequestCodes.next();
						PendingIntent autoplayIntent =	createPlayIntent(this, playlist, currentTrack, audioItem.title, intentRequestCode);
						if (audioCacheService != null)
						{
							// The autoplay PendingIntent goes to the cache service, which can fire
							// it when the download finishes.
							audioCacheService.download(getCurrentFile(), false, true, autoplayIntent);
						}
						else
						{
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(downloadIntent);
						}
		        		getString(R.string.Podcast_1604925334_9132738659_activity_title);
					}
				}
			}
		
				return true;

			case 12: // download
			{			
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentFile(), false);
				}
				else
				{
					Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(download);
				}
			}
				return true;

			// Cancelling needs the bound cache service; with it unbound the selection is consumed
			// and nothing happens.
			case 13: // cancel download
			{			
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFile());
				}
			}
				return true;

			case 19: // delete
			{			
		 	  	if (audioCacheService != null)
            	{
                    audioCacheService.delete(getCurrentFile());
            	}
            	else
            	{
	                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
    	            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
	                startService(deleteIntent);
            	}
			}
				return true;

			case 17: // stop
			{
				if (isPlaylistActive())
				{
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
			}
				return true;

			default:
				break;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Stores the new intent, so later getIntent calls see it. The playlist is replaced only when
	 * the manager has one, and a track is shown only for an explicit TRACK_INDEX.
	 */
	@Override
	public void onNewIntent(Intent newIntent)
	{
		if (newIntent != null)
		{
			setIntent(newIntent);

			Playlist intentPlaylist = Podcast_1604925334_9132738659_PlaylistManager.getCurrentPlaylist();
			if (intentPlaylist != null)
			{
				playlist = intentPlaylist;
			}

			int trackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
    }
									

	/**
	 * One AdHelper shared by all instances of this screen.
	 */
	private static AdHelper dialogHelper = new AdHelper();

	/**
	 * The play request a finished download-and-play sends, as the podcast's list screen builds
	 * it; this section has no list screen, so its episode screen holds it.
	 */
	private static PendingIntent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title, int requestId)
	{
		// The PLAY request carries the track, player type 2, the playlist id when known, the
		// playlist manager's action prefix and an optional title. Flags 0 reuse a matching
		// PendingIntent, so requestId must differ per request.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null)
		{
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604925334_9132738659_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty())
		{
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		// A second service PendingIntent, built by createLoadIntent for this section's playlist
		// file, travels inside the play request with its own request code.
		Intent loadIntent = Podcast_1604925334_9132738659_PlaylistManager.createLoadIntent(context, "Podcast_1604925334_9132738659_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return PendingIntent.getService(context, requestId, intent, 0);
	}
	
	
	/**
	 * Static switch for the download entries in the options menu and the context menu; it is true
	 * here.
	 */
	private static boolean DOWNLOAD_ENABLED = true;
}
