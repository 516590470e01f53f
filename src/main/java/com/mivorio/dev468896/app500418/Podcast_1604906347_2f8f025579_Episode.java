/*
 * Shows one episode of a podcast playlist and lets the user play, pause, stream, download and
 * delete it. The activity binds to an audio playback service and an audio cache service in onStart
 * and drops both in onStop, so either reference may be null at any moment and most methods check
 * for that first. Three local broadcast receivers, also registered in onStart, keep the status
 * line, seek bar, play/pause buttons and menu items in step, and each acts only on broadcasts
 * whose URI equals getCurrentUri(). The fields playlist and trackIndex are the shared state:
 * showTrack sets trackIndex and redraws every view from it. Menu visibility is worked out in two
 * places, incrementally in updateMenuItems and in full in onPrepareOptionsMenu.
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

public class Podcast_1604906347_2f8f025579_Episode extends MivorioActivity
{
	/**
	 * Starts playback with the player type read from preferences in onStart. It is attached to the
	 * play button in onCreate, and updatePlayButtons also sets it on the buttons container
	 * whenever nothing is playing.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startPlayback(playerType);
			getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
		}
	}
	
	/**
	 * Goes through pausePlayback, so a tap does nothing unless the service holds this playlist and
	 * is on the shown track index.
	 */
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			pausePlayback();
		}
	}
	
	/**
	 * Shared by all instances. Both the context menu and onPrepareOptionsMenu check it before
	 * offering download entries.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Read only by isAdEnabled.
	 */
	private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
	
	/**
	 * Stays -1 until onCreate looks up this activity's index among the configured activity
	 * classes.
	 */
	int activityId = -1;
	/**
	 * Set true only after onServiceConnected receives a live AudioService. serviceBindPending is
	 * raised as soon as bindService is requested, so onStart and startAudioService do not bind
	 * twice. onStop clears both flags.
	 */
	private boolean serviceBound;
	private boolean serviceBindPending;
	private AudioService audioService;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Same pair of flags for the cache service. onStop clears cacheBindPending only inside its
	 * cacheBound branch.
	 */
	private boolean cacheBound;
	private boolean cacheBindPending;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	/**
	 * Flipped on each tick of blinkTimer so the current-time text alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private int backgroundColor;
	/**
	 * Tint for the play/pause icons and header texts. It holds this starting value until
	 * applyColors(int) receives an explicit color or finds one in the toolbar theme.
	 */
	private int toolbarColor = -536870913;
	private LocalBroadcastManager broadcastManager;
	private Playlist playlist;
	/**
	 * Index of the episode on screen, or -1 when none has been shown. Only showTrack changes it
	 * during use, and only after the playlist returns an item for the new index. It is saved under
	 * "Track" across recreation.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Overwritten in onStart from PodcastPreferences. startPlayback compares it with STREAM to
	 * choose between streaming and downloading an uncached item.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * These four items stay null until onCreateOptionsMenu inflates the menu, so every update
	 * checks them for null first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Used only to delay the status reset that follows a DELETED broadcast.
	 */
	private final Handler uiHandler = new Handler();
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Returns the cache's status for the file unless the cache is unbound or reports NONE; in
	 * those cases it returns the fallback. Example: the cache reports DOWNLOADED, so the playing
	 * branch shows DOWNLOADED. If it reports NONE, the same call returns PLAYING.
	 */
	private CacheItem.CacheStatus cacheStatusOr(String fileName, CacheItem.CacheStatus fallbackStatus)
	{
		CacheItem.CacheStatus status;
		
		if (cacheService != null)
		{
			status = cacheService.getStatus(fileName);
		}
		else
		{
			status = CacheItem.CacheStatus.NONE;
		}
		
		return status != CacheItem.CacheStatus.NONE ? status : fallbackStatus;
	}
	
	/**
	 * startService runs before binding, so the service keeps running after this activity unbinds
	 * in onStop. When already bound, onServiceConnected will not fire again, so the UI is
	 * refreshed directly.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);
		
		if (!serviceBound)
		{
			serviceBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			refreshPlaybackUi();
		}
	}
	
	/**
	 * Skips ids already in the menu, so the same id added twice during one onCreateContextMenu
	 * call appears once. Every item goes into group 0 with order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, title);
		}
	}
	
	/**
	 * Looks the status view up on first use, because onStop clears the field. STOPPED and READY
	 * blank the line. Every other status shows the text from its getLabel.
	 */
	private void setStatusText(CacheItem.CacheStatus status)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			CharSequence statusDisplay;
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
			{
				statusDisplay = "";
			}
			else
			{
				statusDisplay = status.getLabel(this);
			}
			statusText.setText(statusDisplay);
		}
	}
	
	/**
	 * Picks one of three routes for the shown item. A local file or asset plays at once. A
	 * downloadable item that is not a live stream plays from the cache if cached, streams if the
	 * type is STREAM, or else starts a download. Any other item, such as a live stream, gets no
	 * action here. Nothing happens without a playlist or with an index the playlist rejects.
	 */
	private void startPlayback(PlayerType type)
	{
		if (playlist == null || !playlist.isValidIndex(trackIndex))
		{
			return;
		}
		
		// The bound service gets the playlist and autoplay before any PLAY intent is sent, so the
		// action applies to this playlist. If the service is not bound yet, onServiceConnected
		// hands the playlist over instead.
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			// The same value 2 goes into every PLAY and START intent here, and
			// AudioServiceReceiver and onServiceConnected compare against it, so these places must
			// change together.
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
		{
			return;
		}
		
		if (item.isLocalFile() || item.isAsset())
		{
			// Local items are played directly without going through the cache
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// The start point is the seek bar's current progress in milliseconds. It is also
			// stored in the cache, so a position the user dragged to before pressing play is kept.
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			if (cacheService != null)
			{
				cacheService.setPosition(item.uri, seekPosition);
			}
			setStatusText(CacheItem.CacheStatus.PLAYING);
			startAudioService(intent);
		}
		else if (!item.isLiveStream() && item.isDownloadable())
		{
			if (cacheService != null)
			{
				if (cacheService.isCached(item.uri))
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					cacheService.setPosition(item.uri, seekPosition);
					// Shows STREAMING only when the service's current item has this URI and the
					// service reports streaming; otherwise it shows PLAYING.
					setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
							&& audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
					startAudioService(intent);
					return;
				}
				
				// Uncached item with the STREAM type: it plays straight from the network. The
				// label becomes PLAYING only if the service is already on this URI and playing a
				// local file.
				if (type == PlayerType.STREAM)
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					cacheService.setPosition(item.uri, seekPosition);
					setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
							&& audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
					startAudioService(intent);
					return;
				}
				
				// Download route. It runs only when the cache status is not QUEUED, DOWNLOADING,
				// DOWNLOADED or PLAYING, so repeated taps during a download queue nothing more.
				// The seek position is saved first so later playback can resume from it. The flag
				// passed here is true, while the plain Download menu entry passes false.
				if (isDownloadable(item.uri))
				{
					String uri = item.uri;
					if (uri != null && uri.length() > 0)
					{
						if (StorageUtils.isStorageAvailable())
						{
							cacheService.setPosition(item.uri, getSeekPosition());
							if (!cacheService.download(uri, true))
							{
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
							return;
						}
						// Reached only when the URI is non-empty and storage is not available.
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				// Without a bound cache service none of the downloadable routes can run, so the
				// user gets a message instead.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Shows one of play or pause and routes taps on the whole buttons container to the opposite
	 * action. Example: isPlaying true hides play, shows pause and makes the container pause. Views
	 * are looked up lazily and each is skipped if absent from the layout.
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
	 * False while the cache is unbound. Otherwise true for every status except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING, so an item in CANCELLED or ERROR can be downloaded
	 * again.
	 */
	private boolean isDownloadable(String fileName)
	{
		if (cacheService == null)
		{
			return false;
		}
		
		CacheItem.CacheStatus status = cacheService.getStatus(fileName);
		return status != CacheItem.CacheStatus.QUEUED
				&& status != CacheItem.CacheStatus.DOWNLOADING
				&& status != CacheItem.CacheStatus.DOWNLOADED
				&& status != CacheItem.CacheStatus.PLAYING;
	}
	
	/**
	 * Narrower than isQueued: a QUEUED item returns false here. updateMenuItems uses this for the
	 * cancel entry.
	 */
	private boolean isDownloading(String fileName)
	{
		if (cacheService == null)
		{
			return false;
		}
		
		CacheItem.CacheStatus status = cacheService.getStatus(fileName);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}
	
	/**
	 * An argument of -1 means no color was given. In that case the text color of the toolbar theme
	 * is used when the theme defines one, and otherwise the earlier toolbarColor stays. SRC_IN
	 * keeps each icon's shape and replaces its pixels with the tint.
	 */
	private void applyColors(int toolbarColor)
	{
		if (toolbarColor != -1)
		{
			// Toolbar color specified, save for later use
			this.toolbarColor = toolbarColor;
		}
		else
		{
			// Toolbar color not specified, try to get a toolbar text color from the theme
			int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			// A resource id of 0 means the toolbar_theme attribute is not set in the current
			// theme.
			if (toolbarThemeResId != 0)
			{
				this.toolbarColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
			}
		}
		
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null)
		{
			play.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null)
		{
			pause.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
		{
			timeCurrent.setTextColor(this.toolbarColor);
		}
		
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			statusText.setTextColor(this.toolbarColor);
		}
		
		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null)
		{
			timeTotal.setTextColor(this.toolbarColor);
		}
		
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackText != null)
		{
			trackText.setTextColor(this.toolbarColor);
		}
		
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateText != null)
		{
			dateText.setTextColor(this.toolbarColor);
		}
	}
	
	/**
	 * Counts both waiting and running downloads. The context menu and onPrepareOptionsMenu use it
	 * to offer cancel.
	 */
	private boolean isQueued(String fileName)
	{
		if (cacheService == null)
		{
			return false;
		}
		
		CacheItem.CacheStatus status = cacheService.getStatus(fileName);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Redraws the whole screen for one playlist index. If there is no playlist, or no item at that
	 * index, it returns before trackIndex changes, so the old episode stays on screen. Afterwards
	 * it refreshes cache status, saved position, menu items and playback state, in that order.
	 */
	private void showTrack(int index)
	{
		if (playlist == null)
		{
			return;
		}
		
		AudioItem item = playlist.getItem(index);
		if (item == null)
		{
			return;
		}
		
		trackIndex = index;
		
		String title = item.title;
		String description = item.description;
		String date = "";
		if (item.date != null && item.date.length() > 0)
		{
			// DateParser returning null means the text could not be parsed, and then the raw feed
			// text is shown as is.
			Date postDate = DateParser.parse(item.date);
			Date today = new Date();
			
			if (postDate != null)
			{
				// Formats the date relative to now, at minute resolution and with abbreviated
				// units and months. A date from three hours ago gives an abbreviated "hours ago"
				// phrase rather than a calendar date.
				date = DateUtils.getRelativeTimeSpanString(postDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else
			{
				date = item.date;
			}
		}
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
		{
			titleText.setText(title);
		}
		
		TextView trackText = (TextView) findViewById(R.id.track_text);
		String trackInfo;
		if (trackIndex != -1 && playlist != null)
		{
			// Shown one-based. Example: index 4 in a 10-item playlist displays as "5 of 10".
			trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null)
			{
				trackText.setText(trackInfo);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else if (trackText != null)
		{
			trackText.setVisibility(View.GONE);
		}
		
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0)
		{
			if (dateText != null)
			{
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else if (dateText != null)
		{
			dateText.setVisibility(View.GONE);
		}
		
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null)
		{
			// Only null gets the placeholder; an empty description is shown as empty.
			if (description == null)
			{
				description = getString(R.string.no_description);
			}
			descriptionText.setText(description);
		}
		
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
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
		
		// The progress bar stays only while this item is downloading. FileDownloaderReceiver shows
		// it again on the next PROGRESS broadcast.
		if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING)
		{
			hideDownloadProgress();
		}
		
		// Show the episode duration when it is known
		if (item.duration > 0)
		{
			// The duration is scaled by 1000 to match the millisecond positions the seek bar uses
			// elsewhere. Example: 1800 gives a maximum of 1,800,000. With no positive duration the
			// previous maximum and total time stay.
			String duration = FormatUtils.formatDuration(item.duration);
			setTotalTime(duration);
			
			SeekBar seekBar = getSeekBar();
			if (seekBar != null)
			{
				seekBar.setMax(item.duration * 1000);
			}
		}
		
		// Restores the saved position first. updateStateUi then overwrites the status line and
		// buttons from the live service when one is bound.
		updateSeekProgress(item.uri);
		updateGotoCurrentItem();
		updateMenuItems();
		updateStateUi();
		
		getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
		StringBuilder sb = new StringBuilder().append("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
	}
	
	private boolean isCurrentTrack(String fileName)
	{
		// A null or empty name never matches, so broadcasts that lack the file extra are ignored.
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri());
	}
	
	private CacheItem.CacheStatus getCacheStatus(String fileName)
	{
		// Treats an unbound cache as NONE, so showTrack then hides the download progress bar.
		return cacheService != null ? cacheService.getStatus(fileName) : CacheItem.CacheStatus.NONE;
	}
	
	/**
	 * Free text such as buffering notices, byte counts or error messages. It bypasses the status
	 * labels that setStatusText uses.
	 */
	private void setStatusMessage(String message)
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
	
	private void refreshCacheStatus(String fileName)
	{
		// Without a bound cache the line keeps its previous text; cacheConnection calls this again
		// once the cache connects.
		if (cacheService != null)
		{
			CacheItem.CacheStatus status = cacheService.getStatus(fileName);
			setStatusText(status);
		}
	}
	
	private void updateSeekProgress(String fileName)
	{
		if (cacheService != null)
		{
			// getSeekBar also fills the seekBar field, which the next line then uses directly.
			int position = cacheService.getPosition(fileName);
			// A saved position of zero puts the bar and time text back to the start.
			if (position > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(position);
				String time = FormatUtils.formatMilliseconds(position);
				setCurrentTime(time);
			}
			else
			{
				resetSeekBar();
			}
		}
	}
	
	private void setTotalTime(String time)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(time);
		}
	}
	
	private void setCurrentTime(String time)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(time);
		}
	}
	
	/**
	 * Cached after the first lookup. onStop clears the field so the view is looked up again after
	 * a restart.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	private boolean isServicePlayingTrack()
	{
		// Checks only that the service holds the same playlist, whatever track it is on. Stop,
		// rewind and TRACK_CHANGED depend on this wider test.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isCurrentTrackSelected()
	{
		// Compares the playlist's own current index with the shown track, with no reference to the
		// service.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}
	
	private boolean isPlayingThisTrack()
	{
		boolean samePlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		// Same playlist and the service's index equals trackIndex. It does not check whether audio
		// is playing; callers test isPlaying or isPaused separately.
		return samePlaylist && audioService.currentIndex == trackIndex;
	}
	
	private void pausePlayback()
	{
		boolean samePlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		
		// The PAUSED status is written to the cache before the PAUSE action is sent, so the status
		// line and menus see it even before the service broadcasts its new state.
		if (samePlaylist && audioService.currentIndex == trackIndex)
		{
			if (cacheService != null)
			{
				cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
			}
			
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	private int getSeekPosition()
	{
		SeekBar seekBar = getSeekBar();
		// 0 when the layout has no seek bar, so playback then starts from the beginning.
		return seekBar != null ? seekBar.getProgress() : 0;
	}
	
	private String getCurrentUri()
	{
		// Returns an empty string when no item is shown. Receivers compare broadcast URIs with
		// this only after checking they are non-empty, so an empty value matches none of them.
		String uri = "";
		
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				uri = item.uri;
			}
		}
		
		return uri;
	}
	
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
	 * Visible when the service is on this playlist and the playlist's current index differs from
	 * the shown one. Example: the service plays index 2 while the user views index 5. The menu is
	 * invalidated only when visibility actually changes.
	 */
	private void updateGotoCurrentItem()
	{
		// Update menu item visibility
		if (gotoCurrentItem != null)
		{
			boolean shouldBeVisible = audioService != null && trackIndex != -1 && isServicePlayingTrack() && !isCurrentTrackSelected();
			
			if (gotoCurrentItem.isVisible() != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Keeps the download, cancel and delete items in line with the cache state. It flips only
	 * items whose visibility differs and invalidates the menu once at the end. Unlike
	 * onPrepareOptionsMenu it does not check downloadsEnabled, and cancel follows isDownloading
	 * rather than isQueued.
	 */
	private void updateMenuItems()
	{
		boolean changed = false;
		
		if (cacheService != null && playlist != null)
		{
			String fileName = getCurrentUri();
			
			boolean canDownload;
			AudioItem item = playlist.getItem(trackIndex);
			// Once the file is cached, canDownload is false, which hides download and cancel and
			// leaves only delete.
			canDownload = item != null && item.isDownloadable() && !cacheService.isCached(fileName);
			
			if (downloadItem != null)
			{
				boolean shouldBeVisible = canDownload && isDownloadable(fileName);
				
				if (downloadItem.isVisible() != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
			
			if (cancelDownloadItem != null)
			{
				boolean shouldBeVisible = canDownload && isDownloading(fileName);
				
				if (cancelDownloadItem.isVisible() != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
			
			if (deleteItem != null)
			{
				// Delete needs a downloadable item whose file is in the cache.
				boolean shouldBeVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri());
				
				if (deleteItem.isVisible() != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
		}
		else
		{
			// Without a cache or a playlist all three items are hidden, and only those currently
			// visible count as a change.
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		
		if (changed)
		{
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Syncs the screen with the bound service's current state, in the same way
	 * AudioServiceReceiver handles STATE_CHANGED. Playing refreshes the seek bar and stops the
	 * blink. Paused starts the blink. Stopped rewinds the bar. Preparing may show buffering. With
	 * no service bound nothing changes.
	 */
	private void updateStateUi()
	{
		if (audioService == null)
		{
			return;
		}
		
		CacheItem.CacheStatus status;
		// The buttons follow the service's playing flag, whichever track it is on.
		updatePlayButtons(audioService.isPlaying());
		
		AudioService.PlaybackState state = audioService.getState();
		if (state == AudioService.PlaybackState.Playing)
		{
			refreshPlaybackUi();
			stopBlink();
			
			status = cacheStatusOr(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
		}
		else if (state == AudioService.PlaybackState.Paused)
		{
			startBlink();
			status = CacheItem.CacheStatus.PAUSED;
		}
		else if (state == AudioService.PlaybackState.Stopped)
		{
			resetSeekBar();
			stopBlink();
			
			status = cacheStatusOr(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
		}
		else
		{
			// Preparing and any other state leave the status line alone and return early, so no
			// status is assigned. Buffering is not shown for a file already in the cache, since it
			// loads locally.
			if (state == AudioService.PlaybackState.Preparing)
			{
				stopBlink();
				
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					// Show "buffering" unless this track is already downloaded
					if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri)))
					{
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
			return;
		}
		setStatusText(status);
	}
	
	private void resetSeekBar()
	{
		SeekBar seekBar = getSeekBar();
		
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		// The time text is reset along with the bar, so the two never disagree.
		setCurrentTime("0:00");
	}
	
	/**
	 * Always looks the seek bar up again because onStop clears the field. If the service is
	 * prepared on this track, the bar takes the service's duration and position and a one-second
	 * refresh is scheduled while playing. Otherwise it shows the position saved in the cache.
	 * Nothing happens until the audio service is bound.
	 */
	private void refreshPlaybackUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			// Get current position from audio service
			boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean currentFile = samePlaylist && audioService.currentIndex == trackIndex;
			
			if (audioService.isPrepared() && currentFile)
			{
				// Here the maximum is the service's duration, in the same milliseconds as
				// getPosition.
				seekBar.setMax(audioService.getDuration());
				
				int seekPosition = audioService.getPosition();
				if (seekPosition > 0)
				{
					seekBar.setProgress(seekPosition);
					
					String time = FormatUtils.formatMilliseconds(seekPosition);
					setCurrentTime(time);
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int totalDuration = audioService.getDuration();
				setTotalTime(totalDuration > 0 ? FormatUtils.formatMilliseconds(totalDuration) : "0:00");
				
				if (audioService.isPlaying())
				{
					// Posting through the seek bar runs the updater on the UI thread.
					// positionUpdater keeps posting itself only while audio is playing.
					seekBar.postDelayed(positionUpdater, 1000);
				}
				
			}
			else
			{
				// Not the active track: shows the position saved in the cache. It only resets the
				// progress when cache or item is missing, and leaves the time text as it was.
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				
				if (cacheService != null && item != null)
				{
					int seekPosition = cacheService.getPosition(item.uri);
					if (seekPosition > 0)
					{
						seekBar.setProgress(seekPosition);
						
						String time = FormatUtils.formatMilliseconds(seekPosition);
						setCurrentTime(time);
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
			
			// The listener is replaced on every refresh. Only drags by the user act: the service
			// seeks only when it is on this track, but the new position is always saved to the
			// cache. startPlayback later reads the same progress as its SEEK_TO.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					if (fromUser && audioService != null)
					{
						boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean currentFile = samePlaylist && audioService.currentIndex == trackIndex;
						
						// Seek to new position
						if (currentFile)
						{
							audioService.seekTo(progress);
						}
						
						String time = FormatUtils.formatMilliseconds(progress);
						setCurrentTime(time);
						
						// Update position cache
						if (cacheService != null)
						{
							cacheService.setPosition(getCurrentUri(), progress);
						}
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{}
			});
			
			// Uses samePlaylist from the enclosing method, so pause shows only when the service is
			// playing this exact track.
			boolean isPlaying = audioService.isPlaying() && samePlaylist && audioService.currentIndex == trackIndex;
			updatePlayButtons(isPlaying);
		}
	}
	
	/**
	 * While playback is paused, each tick alternates the visibility of the current-time text.
	 * stopBlink shows it again. Ticks do nothing until the time view has been looked up.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeText != null)
			{
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Refreshes the bar from the service once a second while this track is active. It reposts
	 * itself only while audio is playing, so pausing or stopping ends the chain, and
	 * refreshPlaybackUi starts it again.
	 */
	private Runnable positionUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// A paused service still gives one final position update here, but no repost.
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
			{
				boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean currentFile = samePlaylist && audioService.currentIndex == trackIndex;
				
				// Get current position from audio service if this track is current
				if (currentFile)
				{
					int seekPosition = audioService.getPosition();
					if (seekPosition > 0)
					{
						seekBar.setProgress(seekPosition);
						
						String time = FormatUtils.formatMilliseconds(seekPosition);
						setCurrentTime(time);
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				
				if (audioService.isPlaying())
				{
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
		}
	};
	
	private void startBlink()
	{
		// Called from the Paused branches and from onServiceConnected when the service is paused
		// on this track.
		if (blinkTimer != null)
		{
			blinkTimer.start();
		}
	}
	
	private void stopBlink()
	{
		// The timer is stopped only once the time view exists. The view is then forced visible,
		// since a blink tick may have left it hidden.
		if (blinkTimer != null && currentTimeText != null)
		{
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Gets the cache service through a WeakBinder reference, which may already be cleared. If the
	 * service is alive, it calls mergeAndDelete with the shared cache file name and makes this
	 * screen's own cache file current, then refreshes status and menu items.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			
			// Marked bound even when the reference came back null, so later calls see cacheService
			// as null and treat the cache as absent.
			cacheBound = true;
			
			if (cacheService != null)
			{
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604906347_2f8f025579_cache.dat");
				
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						refreshCacheStatus(item.uri);
						
						boolean isPlayingTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						// The saved position is restored only when the service is not on this
						// track; otherwise refreshPlaybackUi already shows the live position.
						if (!isPlayingTrack)
						{
							updateSeekProgress(item.uri);
						}
					}
					
					updateMenuItems();
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Cleared so every method treats the cache as unavailable until it reconnects.
			cacheBound = false;
			cacheService = null;
		}
	};
	
	/**
	 * Handles cache broadcasts by action. Every branch except LOADED ignores broadcasts whose URI
	 * extra differs from the shown track. LOADED instead checks the file extra against the two
	 * cache file names used in cacheConnection, and then recomputes the menu items.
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
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604906347_2f8f025579_cache.dat")))
				{
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					// Update menu items if the current track changes state
					if (fileName.equals(getCurrentUri()))
					{
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					// Update UI state and menu items if the current track changes state
					if (fileName.equals(getCurrentUri()))
					{
						hideDownloadProgress();
						updateMenuItems();
						
						// The line shows DOWNLOADED at once, before the cache record is updated
						// below.
						setStatusText(CacheItem.CacheStatus.DOWNLOADED);
						
						// Update resume position for this file
						if (cacheService != null && playlist != null)
						{
							// -1 marks that no audio service is on this track. Then only the
							// status changes and the saved resume position is kept.
							int position = isPlayingThisTrack() ? audioService.getPosition() : -1;
							if (position != -1)
							{
								cacheService.setPositionAndStatus(fileName, position, CacheItem.CacheStatus.DOWNLOADED);
							}
							else
							{
								cacheService.setStatus(fileName, CacheItem.CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					// Update menu items if the current track changes state
					if (fileName.equals(getCurrentUri()))
					{
						// The deleted notice stays for 4500 ms. After that the line shows PLAYING
						// or PAUSED from the service, or else the cache status, and the menu items
						// are recomputed. Example: deleting while audio plays shows the notice,
						// then PLAYING four and a half seconds later.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (uiHandler != null)
						{
							uiHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (audioService != null)
									{
										if (audioService.isPlaying())
										{
											setStatusText(CacheItem.CacheStatus.PLAYING);
										}
										else if (audioService.isPaused())
										{
											setStatusText(CacheItem.CacheStatus.PAUSED);
										}
										else if (cacheService != null)
										{
											setStatusText(cacheService.getStatus(getCurrentUri()));
										}
									}
									else if (cacheService != null)
									{
										setStatusText(cacheService.getStatus(getCurrentUri()));
									}
									updateMenuItems();
								}
							}, 4500);
						}
						
						Toast.makeText(Podcast_1604906347_2f8f025579_Episode.this, context
								.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentUri()))
					{
						setStatusText(CacheItem.CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentUri()))
					{
						String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0)
						{
							// A non-empty message from the broadcast is shown in the error format
							// string; otherwise the ERROR label appears.
							setStatusMessage(context.getString(R.string.error_message, message));
						}
						else
						{
							setStatusText(CacheItem.CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fileName != null && fileName.length() > 0)
				{
					// Update menu items if the current track changes state
					if (fileName.equals(getCurrentUri()))
					{
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusString != null)
						{
							// valueOf throws IllegalArgumentException when the text is not the
							// name of a CacheStatus constant.
							CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
							setStatusText(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles downloader progress, cancellation and errors for the shown track only. Progress
	 * updates both the status text and the download progress bar, and all three branches recompute
	 * the menu items.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentUri()))
					{
						// Show progress in the status line and update the menu items
						long bytesReceived = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						
						// A total of 0, which is also the default when the extra is missing, means
						// an unknown size, so only the received byte count is shown. Example:
						// 5,242,880 of 20,971,520 bytes sets the bar to that progress and maximum.
						// The bar hides once progress reaches the maximum.
						if (totalBytes > 0)
						{
							setStatusMessage(FormatUtils.formatByteRange(context, bytesReceived, totalBytes, context
									.getString(R.string.downloading_x_of_y_bytesize)));
							
							// Also update download progress bar
							int progressInt = FormatUtils.toIntExact(bytesReceived);
							int maxInt = FormatUtils.toIntExact(totalBytes);
							
							if (downloadProgress == null)
							{
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							
							if (downloadProgress != null)
							{
								downloadProgress.setMax(maxInt);
								downloadProgress.setProgress(progressInt);
								downloadProgress.setVisibility(progressInt < maxInt ? View.VISIBLE : View.GONE);
							}
						}
						else
						{
							setStatusMessage(FormatUtils.formatByteSize(context, bytesReceived, context
									.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentUri()))
					{
						setStatusText(CacheItem.CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentUri()))
					{
						String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0)
						{
							setStatusMessage(context.getString(R.string.error_message, message));
						}
						else
						{
							setStatusText(CacheItem.CacheStatus.ERROR);
						}
						// Cancellation and errors both hide the progress bar so a stale partial
						// bar does not stay on screen.
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Reconciles this screen's playlist with the service's on connect. An empty service gets ours.
	 * An equal playlist is replaced by the service's instance. A different one is replaced only
	 * when the service is not preparing, playing or paused. With no playlist of our own, the
	 * service's playlist is adopted when it belongs to this activity.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			
			if (audioService == null)
			{
				// A cleared weak reference leaves serviceBound false, so the screen behaves as if
				// no service were present.
				return;
			}
			
			serviceBound = true;
			// Runs before the playlists are reconciled, so the seek bar reflects the service as it
			// was at connect time.
			refreshPlaybackUi();
			
			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(servicePlaylist))
				{
					// Adopting the service's own instance keeps the current index and state read
					// here identical to what the service uses.
					playlist = servicePlaylist;
				}
				else if (servicePlaylist.state != AudioService.PlaybackState.Preparing
						&& servicePlaylist.state != AudioService.PlaybackState.Playing
						&& servicePlaylist.state != AudioService.PlaybackState.Paused)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				
				// The goto-current item depends on the service's playlist, so the menu is
				// re-prepared.
				supportInvalidateOptionsMenu();
				
				if (audioService != null && playlist.getCurrentIndex() == trackIndex)
				{
					if (audioService.state == AudioService.PlaybackState.Paused)
					{
						// Only blink if the service's current item is this track
						AudioItem currentItem = playlist.getCurrentItem();
						// Blinking starts only when the playlist's current item matches the
						// service's current item, not just the index.
						boolean sameItem = currentItem != null ? currentItem.isSameAs(audioService.getCurrentItem()) : false;
						if (sameItem)
						{
							startBlink();
						}
					}
				}
			}
			else
			{
				// No passed-in playlist, rebuild it from the service
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2)
				{
					String myName = getClass().getName();
					String playlistName = servicePlaylist.activityClassName;
					String playlistClassFragment = servicePlaylist.activityName;
					// The playlist is adopted when its class name equals this class or this class
					// name contains the recorded fragment, and it must use player type 2.
					boolean isPlaylistClass = myName.equals(playlistName) || myName.contains(playlistClassFragment);
					if (isPlaylistClass)
					{
						playlist = servicePlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			serviceBound = false;
			// Cleared so later calls treat playback as unavailable until a new bind connects.
			audioService = null;
		}
	};
	
	/**
	 * Handles playback broadcasts. STATE_CHANGED updates buttons, blink, seek bar and status only
	 * when player type is 2 and the reported item is the playlist's current item at the shown
	 * index; otherwise the controls go back to idle. POSITION_CHANGED, TRACK_CHANGED and ERROR are
	 * handled separately.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				
				// Both tests are needed: the shown index must be the playlist's current one, and
				// the broadcast item must be that same item.
				boolean isCurrentItem = playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem());
				
				if (playerType == 2 && playlist != null && isCurrentItem)
				{
					// valueOf throws IllegalArgumentException when the state extra is not the name
					// of a PlaybackState constant.
					AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
					boolean isPlaying = playbackState == AudioService.PlaybackState.Playing;
					CacheItem.CacheStatus status;
					
					updatePlayButtons(isPlaying);
					
					if (isPlaying)
					{
						refreshPlaybackUi();
						stopBlink();
						
						status = cacheStatusOr(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
					}
					else if (playbackState == AudioService.PlaybackState.Paused)
					{
						startBlink();
						status = CacheItem.CacheStatus.PAUSED;
					}
					else if (playbackState == AudioService.PlaybackState.Stopped)
					{
						resetSeekBar();
						stopBlink();
						status = cacheStatusOr(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
					}
					else
					{
						if (playbackState == AudioService.PlaybackState.Preparing)
						{
							stopBlink();
							
							if (playlist != null)
							{
								item = playlist.getItem(trackIndex);
								// Show "buffering" unless this track is already downloaded
								if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri)))
								{
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
						return;
					}
					setStatusText(status);
					
					// The goto-current item is refreshed only when playback starts, since that is
					// when the service's track can move away from the shown one.
					if (isPlaying)
					{
						updateGotoCurrentItem();
					}
				}
				else
				{
					// A state change for another track or player resets this screen to idle.
					// Example: the service moves on to the next episode, and this screen's
					// controls show play with the bar at 0:00.
					resetSeekBar();
					updatePlayButtons(false);
					stopBlink();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentTrack(fileName))
				{
					// The position is mirrored into both the seek bar and the cache, so it
					// survives after the service stops.
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					
					SeekBar seekBar = getSeekBar();
					if (seekBar != null)
					{
						seekBar.setProgress(seekPosition);
						
						String time = FormatUtils.formatMilliseconds(seekPosition);
						setCurrentTime(time);
					}
					
					// Update position cache
					if (cacheService != null)
					{
						cacheService.setPosition(fileName, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new index only when the service holds this playlist.
				// A missing extra arrives as -1.
				if (newTrackIndex != trackIndex && isServicePlayingTrack())
				{
					showTrack(newTrackIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// The error label is shown only while the service is bound.
				if (audioService != null)
				{
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}
	
	/**
	 * Handles the context-menu ids 11 to 19 added in onCreateContextMenu. Cases that break fall
	 * through to the final return true; the others return directly. With no cache service,
	 * download and delete are sent as service intents instead.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		
		switch (item.getItemId())
		{
		case 11:
			// Download and play
			if (playlist != null)
			{
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null)
				{
					// A fresh request code keeps this PendingIntent separate from earlier ones,
					// since the platform treats PendingIntents with equal intents and request
					// codes as the same.
					int requestCode = RequestCodes.next();
					PendingIntent pendingIntent = Podcast_1604906347_2f8f025579.createPendingIntent(this, playlist, trackIndex,
							currentItem.title, requestCode);
					
					if (cacheService != null)
					{
						cacheService.download(getCurrentUri(), false, true, pendingIntent);
					}
					else
					{
						// Without a bound cache, the same download-and-play request goes by intent
						// with the autoplay flag and the PendingIntent as extras.
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
						startService(intent);
					}
					break;
				}
				return true;
			}
			return true;
		case 12:
			// Download
			if (cacheService != null)
			{
				cacheService.download(getCurrentUri(), false);
				return true;
			}
			else
			{
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13:
			// Cancel download
			if (cacheService != null)
			{
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case 14:
			// Stream
			startPlayback(PlayerType.STREAM);
			break;
		case 15:
			// Play
			startPlayback(playerType);
			break;
		case 16:
			// Pause
			if (isPlayingThisTrack())
			{
				pausePlayback();
			}
			return true;
		case 17:
			// Stop
			if (isServicePlayingTrack())
			{
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case 18:
			// Rewind
			if (isServicePlayingTrack())
			{
				// isServicePlayingTrack checks only the playlist, so this rewinds whatever track
				// the service has. The cleared position is the playlist's current item, and the
				// seek bar resets only if that is the shown track.
				audioService.seekTo(0);
				
				// Update cached audio position
				if (cacheService != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
					{
						cacheService.setPosition(currentItem.uri, 0);
					}
				}
				
				SeekBar seekBar = getSeekBar();
				if (seekBar != null && isPlayingThisTrack())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case 19:
			// Delete
			if (cacheService != null)
			{
				cacheService.delete(getCurrentUri());
				return true;
			}
			else
			{
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
		return true;
	}
	
	/**
	 * Inflates the episode controls into the stub, wires play, pause and the buttons container to
	 * clicks and the context menu, and looks up activityId. It then loads the banner, points the
	 * volume keys at the music stream and applies theme colors.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604906347_2f8f025579_activity_title);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			// With NO_ID the inflated view keeps the id from its own layout. applyColors(int, int)
			// later looks the controls up by that id.
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null)
			{
				stub.setVisibility(View.GONE);
			}
		}
		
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
		
		if (activityId == -1)
		{
			activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579");
		}
		
		if (savedInstanceState != null)
		{
			// The restored index is kept even when nothing is shown here; onStart then shows it
			// once the playlist is loaded.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604906347_2f8f025579_PlaylistManager.getCurrentPlaylist();
				showTrack(newTrackIndex);
			}
		}
		
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		applyColors(-1);
	}
	
	/**
	 * Builds the menu only when both the cache and a playlist are present. An item that is cached
	 * or not downloadable gets play, pause and stop according to playback state. Others get
	 * download, cancel, stream, pause and stop according to cache status. Rewind appears once the
	 * seek bar is past zero, and delete appears for cached files.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null)
		{
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item == null || !item.isDownloadable() || cacheService.isCached(getCurrentUri()))
			{
				if (audioService == null)
				{
					// Service is not running yet
					boolean currentlyPlaying = isPlayingThisTrack() && audioService.isPlaying();
					if (!currentlyPlaying)
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				else
				{
					// Service is running, present play/pause/stop options
					boolean currentlyPlaying = isPlayingThisTrack() && audioService.isPlaying();
					if (!currentlyPlaying)
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingThisTrack() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}
			else
			{
				// Both download entries need downloads enabled and a cache status that
				// isDownloadable accepts.
				if (downloadsEnabled && isDownloadable(getCurrentUri()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentUri()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				
				String fileName = getCurrentUri();
				CacheItem.CacheStatus status;
				// Streaming is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED,
				// PLAYING or PAUSED. Example: a QUEUED item offers stream alongside cancel.
				boolean streamable = cacheService != null
						&& ((status = cacheService.getStatus(fileName)) != CacheItem.CacheStatus.STREAMING
								&& status != CacheItem.CacheStatus.DOWNLOADING
								&& status != CacheItem.CacheStatus.DOWNLOADED
								&& status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED);
				
				if (streamable)
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				
				if (isPlayingThisTrack() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			
			if (cacheService.isCached(getCurrentUri()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	/**
	 * Caches the four items whose visibility changes later and pins share to the action bar with
	 * its icon, or removes it when sharing is disabled. The result comes from the base class's
	 * createOptionsMenu.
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
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				// Make it appear as action bar item if possible.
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
		
		return super.createOptionsMenu(inflater, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		int messageId;
		
		switch (item.getItemId())
		{
		case R.id.cancel_download:
			if (cacheService != null)
			{
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case R.id.delete:
			if (cacheService != null)
			{
				cacheService.delete(getCurrentUri());
			}
			else
			{
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		case R.id.download:
			if (cacheService != null)
			{
				cacheService.download(getCurrentUri(), false);
			}
			else
			{
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		// Jumps to the playlist's current index. When that is -1 or there is no playlist, a toast
		// appears, with separate messages for the two cases.
		case R.id.goto_current_track:
			boolean foundCurrentTrack = false;
			if (playlist != null)
			{
				int playlistIndex = playlist.getCurrentIndex();
				if (playlistIndex != -1)
				{
					foundCurrentTrack = true;
					showTrack(playlistIndex);
				}
			}
			if (!foundCurrentTrack)
			{
				messageId = playlist != null ? R.string.no_current_track : R.string.error_no_playlist;
				
				Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			return true;
		case R.id.rewind:
			if (isServicePlayingTrack())
			{
				audioService.seekTo(0);
				
				// Update cached audio position
				if (cacheService != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
					{
						cacheService.setPosition(currentItem.uri, 0);
					}
				}
				SeekBar seekBar = getSeekBar();
				if (seekBar != null && isPlayingThisTrack())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		// Builds the share text from the item title with optional artist, album and date in
		// parentheses, followed by the URI. Example: title "Ep 5", artist "Host", album "Show"
		// gives "Ep 5 (Host, Show) " plus the URI. With no playlist only the activity title is
		// shared.
		case R.id.share:
			String text = ""; 
			String title = getTitle().toString();
			
			if (playlist != null)
			{
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null)
				{
					title = currentItem.title;
					
					String artist = currentItem.artist;
					String album = currentItem.album;
					String pubDate = currentItem.date;
					
					boolean haveArtist = artist != null && artist.length() > 0;
					boolean haveAlbum = album != null && album.length() > 0;
					boolean haveDate = pubDate != null && pubDate.length() > 0;
					
					if (haveArtist || haveAlbum || haveDate)
					{
						title += " (";
						Date date;
						
						if (haveArtist)
						{
							title += artist;
							
							if (haveAlbum)
							{
								title += ", " + album;
							}
							
							if (haveDate)
							{
								date = DateParser.parse(pubDate);
								if (date != null)
								{
									// The date appears only when DateParser can read it. An
									// unreadable date leaves the text in parentheses without it.
									title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (haveAlbum)
						{
							title += album;
							
							if (haveDate)
							{
								date = DateParser.parse(pubDate);
								if (date != null)
								{
									title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (haveDate)
						{
							date = DateParser.parse(pubDate);
							if (date != null)
							{
								title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						title += ")";
					}
					title += " ";
					
					text = title + currentItem.uri;
				}
			}
			else
			{
				text = title;
			}
			
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The text goes inside the listening_to format string and is offered to any app that
			// accepts plain text.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
			startActivity(intent);
			return true;
		case R.id.stop:
			if (isServicePlayingTrack())
			{
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs each time the menu is shown and sets every item outright. Goto-current needs the
	 * service on this playlist with a current index other than -1 and the shown one. Download
	 * entries also need downloads enabled, and cancel follows isQueued, so it covers queued as
	 * well as running downloads.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean shouldBeVisible = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				shouldBeVisible = shouldBeVisible && current != -1 && current != trackIndex;
				gotoCurrentItem.setVisible(shouldBeVisible);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}
		
		if (downloadsEnabled && cacheService != null && playlist != null)
		{
			String fileName = getCurrentUri();
			
			boolean canDownload;
			AudioItem item = playlist.getItem(trackIndex);
			canDownload = item != null && item.isDownloadable() && !cacheService.isCached(fileName);
			
			if (downloadItem != null)
			{
				downloadItem.setVisible(canDownload && isDownloadable(fileName));
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(canDownload && isQueued(fileName));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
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
	
	@Override
	protected final void setContentLayout()
	{
		// Called by the base activity to set this screen's layout, which the stub and views looked
		// up in onCreate come from.
		setContentView(R.layout.audio_episode_main);
	}
	
	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}
	
	@Override
	public final void loadAds()
	{
		super.loadAds();
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loads a banner into the same layout that onCreate fills.
		AdLoader.loadBanner(this, contentAdLayout);
	}
	
	/**
	 * A background of -1 leaves the current background untouched. Either way the toolbar color
	 * then goes through applyColors(int), where -1 also means "from theme".
	 */
	@Override
	protected final void applyColors(int backgroundColor, int toolbarColor)
	{
		if (backgroundColor != -1)
		{
			this.backgroundColor = backgroundColor;
			
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null)
			{
				musicControls.setBackgroundColor(this.backgroundColor);
			}
			
			LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
			if (episodeHeader != null)
			{
				episodeHeader.setBackgroundColor(this.backgroundColor);
			}
		}
		
		applyColors(toolbarColor);
	}
	
	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final boolean isAdEnabled()
	{
		// Ads depend on the shared AdHelper's answer for this activity.
		return licenseChecker.isEnabled(this, "none");
	}
	
	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
	}
	
	@Override
	public void onBackPressed()
	{
		// Finishes before the default back handling runs.
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy()
	{
		// Stops the blink ticks so they do not keep running against a destroyed screen.
		if (blinkTimer != null)
		{
			blinkTimer.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Replaces the playlist only when the manager has one, and shows the passed index. Without a
	 * TRACK_INDEX extra the current track stays.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);
			
			Playlist newPlaylist = Podcast_1604906347_2f8f025579_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				playlist = newPlaylist;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1)
			{
				showTrack(newTrackIndex);
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate, and onStart then shows it.
		outState.putInt("Track", trackIndex);
	}
	
	/**
	 * Loads the playlist from the manager if none is held, then shows the saved index or else the
	 * intent's index. It reads the player type, binds the audio service once, starts and binds the
	 * cache service once, and registers the three receivers. Finally it refreshes the playback UI,
	 * which changes nothing until the audio service is connected.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		if (playlist == null)
		{
			playlist = Podcast_1604906347_2f8f025579_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null)
		{
			int newTrackIndex;
			if (trackIndex != -1)
			{
				newTrackIndex = trackIndex;
				showTrack(newTrackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (newTrackIndex != -1)
					{
						showTrack(newTrackIndex);
					}
				}
			}
		}
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The audio service is only bound here, not started; startAudioService starts it once
		// playback is requested.
		if (!serviceBound && !serviceBindPending)
		{
			serviceBindPending = true;
			
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheBindPending)
		{
			cacheBindPending = true;
			
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
					AudioCacheService.class);
			// Started as well as bound, so the cache service keeps running after onStop unbinds
			// it. BIND_IMPORTANT raises its priority while this screen is bound.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound)
		{
			// When already bound, onServiceConnected will not run again, so the cache file setup
			// is repeated here.
			if (cacheService != null)
			{
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604906347_2f8f025579_cache.dat");
			}
		}
		
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field, so each start registers exactly once.
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (downloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
			{
				broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
			}
		}
		
		if (cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
			{
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}
		
		refreshPlaybackUi();
	}
	
	/**
	 * Releases the cache service through AudioCacheService.release, unbinds both services,
	 * unregisters the three receivers and clears the cached status and seek bar views. onStart
	 * then rebuilds all of this.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		AudioCacheService.release(this, cacheService);
		
		// A bind still pending is also undone, so a connection that never completed is not left
		// behind.
		if (serviceBound || serviceBindPending)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindPending = false;
			audioService = null;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}
		
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// These two views are looked up again on the next start; the other cached views keep their
		// references.
		statusText = null;
		seekBar = null;
	}
}
