/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, download,
 * cancel, delete or share it. onStart takes the playlist from the playlist manager, shows the
 * episode, binds an audio service and a cache service, and registers three local broadcast
 * receivers. onStop releases all of these. Binding is asynchronous, so the service connections and
 * receivers push later state back into the views through showTrack, showPlaybackState,
 * updateProgressDisplay, updateCacheItems and setStatusText. The playlist, trackIndex and the two
 * service references are shared by every method, and most helpers do nothing or fall back to a
 * default while a service reference is still null.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Episode screen activity: its fields cache views and menu items that are looked up lazily, and it
 * holds the bound-service state that lifecycle callbacks create and clear.
 */
public class Podcast_1604906105_e6769634fc_Episode extends MivorioActivity
{
	// Context menu item ids
	private static final int TRACK_DOWNLOAD_AND_PLAY = 11;
	private static final int TRACK_DOWNLOAD = 12;
	private static final int TRACK_CANCEL_DOWNLOAD = 13;
	private static final int TRACK_STREAM = 14;
	private static final int TRACK_PLAY = 15;
	private static final int TRACK_PAUSE = 16;
	private static final int TRACK_STOP = 17;
	private static final int TRACK_REWIND = 18;
	private static final int TRACK_DELETE = 19;

	/**
	 * Stays -1 until onCreate resolves it from the activity class list; showTrack passes it to
	 * ActivityUtils.getActivityTitle.
	 */
	int screenId = -1;
	private int backgroundColor;

	/**
	 * When true, onCreateOptionsMenu pins the share action to the toolbar with an icon; when
	 * false, it removes the share item from the menu.
	 */
	private boolean shareEnabled = true;

	private MenuItem gotoTrackItem;

	private Playlist playlist;
	/**
	 * Index of the displayed episode in playlist, or -1 when none is shown. Only showTrack and the
	 * saved-state restore in onCreate assign it, and showTrack does so only when the playlist has
	 * an item at that index.
	 */
	private int trackIndex = -1;

	// media controls
	private SeekBar seekBar;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private TextView statusText;
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Container of the play and pause buttons; updatePlayPauseButtons switches its click listener
	 * so that tapping anywhere on it toggles playback.
	 */
	private View controlsView;

	/**
	 * Static, so it is shared by every instance; onPrepareOptionsMenu and onCreateContextMenu hide
	 * or skip the download actions while it is false.
	 */
	private static boolean downloadsEnabled = true;

	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Audio Support
	private LocalBroadcastManager localBroadcastManager;

	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * The bound flags become true only in onServiceConnected. The requested flags are set as soon
	 * as bindService is called, so onStart does not bind twice while a connection is still
	 * pending.
	 */
	private boolean audioBound;
	private boolean cacheBound;
	/**
	 * onStop unbinds audio when it is either bound or requested, but unbinds the cache only when
	 * it is bound.
	 */
	private boolean audioBindRequested;
	private boolean cacheBindRequested;
	/**
	 * Overwritten in onStart from PodcastPreferences; the play button and the TRACK_PLAY context
	 * item pass it to playTrack.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Created while the activity instance is being built, and used to delay restoring the status
	 * line after a delete broadcast.
	 */
	private final Handler handler = new Handler();

	/**
	 * Default colour for the control icons and texts until applyTint replaces it with a theme or
	 * header text colour.
	 */
	private int tintColor = 0xDFFFFFFF;

	/**
	 * Static ad policy shared by all instances; isAdEnabled asks it with the fixed key "none".
	 */
	private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
	}

	@Override
	protected final boolean isAdEnabled()
	{
		return adPolicy.isEnabled(this, "none");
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
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Finds the seek bar on first use. onStop sets the field back to null, so the next call looks
	 * it up again.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns false for null or empty input, so the empty string that getCurrentFileUri returns
	 * when no episode is shown never counts as a match.
	 */
	private boolean isCurrentFile(String path)
	{
		return path != null && path.length() > 0 && path.equals(getCurrentFileUri());
	}

	private int getSeekPosition()
	{
		SeekBar seekBar = getSeekBar();
		return (seekBar != null) ? seekBar.getProgress() : 0;
	}

	/**
	 * Returns the uri of the item at trackIndex, or an empty string when there is no playlist or
	 * no item at that index.
	 */
	private String getCurrentFileUri()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * Returns NONE while the cache service is unbound, so callers treat unbound and "no record"
	 * the same way.
	 */
	private CacheStatus getCacheStatus(String fileUri)
	{
		if (audioCacheService != null)
		{
			return audioCacheService.getStatus(fileUri);
		}
		else
		{
			return CacheStatus.NONE;
		}
	}

	/**
	 * A real cache status takes priority over the playback status. For example, an episode being
	 * played that the cache reports as DOWNLOADED shows DOWNLOADED, while one with NONE falls back
	 * to activeStatus (PLAYING or STOPPED).
	 */
	private CacheStatus resolveStatus(String fileUri, CacheStatus activeStatus)
	{
		CacheStatus status = getCacheStatus(fileUri);
		return (status != CacheStatus.NONE) ? status : activeStatus;
	}

	/**
	 * Stores the new status for fileUri in the cache. When the displayed track is the one the
	 * audio service is on, it stores the service position with it; otherwise it stores the status
	 * alone. audioService is read only after isCurrentTrackPlaying has checked that it is not
	 * null.
	 */
	private void updateCacheProgress(String fileUri, CacheStatus status)
	{
		if (fileUri != null && audioCacheService != null && playlist != null)
		{
			int seekPosition = isCurrentTrackPlaying() ? audioService.getPosition() : -1;
			if (seekPosition != -1)
			{
				audioCacheService.setPositionAndStatus(fileUri, seekPosition, status);
			}
			else
			{
				audioCacheService.setStatus(fileUri, status);
			}
		}
	}

	/**
	 * Maps a playback state broadcast by the service onto the button visibility, the blinking
	 * current time and the status line.
	 */
	private void showPlaybackState(AudioService.PlaybackState playbackState)
	{
		updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);
		// Playing refreshes the seek bar, which also starts the one-second progress polling in
		// updateProgressDisplay.
		if (playbackState == AudioService.PlaybackState.Playing)
		{
			updateProgressDisplay();
			startBlinking();
			setStatusText(resolveStatus(getCurrentFileUri(), CacheStatus.PLAYING));
		}
		else if (playbackState == AudioService.PlaybackState.Paused)
		{
			stopBlinking();
			setStatusText(CacheStatus.PAUSED);
		}
		else if (playbackState == AudioService.PlaybackState.Stopped)
		{
			// Stopped clears the position to 0:00, so a finished or stopped track no longer shows
			// its last position.
			resetSeekBar();
			startBlinking();
			setStatusText(resolveStatus(getCurrentFileUri(), CacheStatus.STOPPED));
		}
		else if (playbackState == AudioService.PlaybackState.Preparing)
		{
			startBlinking();
			if (playlist != null)
			{
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable())
				{
					if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri))
					{
						// Not cached, so assume we're buffering
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Shows the item at newTrackIndex. If the playlist has no item there, nothing changes,
	 * including trackIndex. Otherwise it fills the text views, then the cache status, the download
	 * bar, the duration and position, the menu items and the player state, in that order.
	 */
	private void showTrack(int newTrackIndex)
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(newTrackIndex);
			if (item != null)
			{
				trackIndex = newTrackIndex;
				// Show audio item info
				String title = item.title;
				String description = item.description;

				String dateTest = item.date;
				String dateText = "";

				// A date that parses is shown as a relative span, with minutes as the smallest
				// unit and abbreviated words and months. A non-empty date that fails to parse is
				// shown as its raw text, and an empty or missing date hides the date view.
				if (dateTest != null && dateTest.length() > 0)
				{
					Date dateValue = DateParser.parse(dateTest);

					Date now = new Date();
					if (dateValue != null)
					{
						CharSequence timeDiff = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);

						dateText = timeDiff.toString();
					}
					else
					{
						dateText = dateTest;
					}
				}

				TextView titleTextView = (TextView)findViewById(R.id.title_text);
				if (titleTextView != null)
				{
					titleTextView.setText(title);
				}
				TextView trackTextText = (TextView)findViewById(R.id.track_text);
				// The track line is 1-based. For example, trackIndex 0 in a playlist of 12 items
				// passes 1 and 12 to the x_of_y format.
				if (trackIndex != -1 && playlist != null)
				{
					String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackTextText != null)
					{
						trackTextText.setText(trackText);
						trackTextText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackTextText != null)
					{
						trackTextText.setVisibility(View.GONE);
					}
				}
				TextView dateTextView = (TextView)findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0)
				{
					if (dateTextView != null)
					{
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateTextView != null)
					{
						dateTextView.setVisibility(View.GONE);
					}
				}
				TextView descriptionTextText = (TextView)findViewById(R.id.description_text);
				if (descriptionTextText != null)
				{
					// Only a null description is replaced with the no_description text; an empty
					// string is shown as it is.
					if (description == null)
					{
						description = getString(R.string.no_description);
					}
					descriptionTextText.setText(description);
				}
				TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				// artist starts as an empty string, so the else branch below runs and hides the
				// artist heading, its separator line and its text.
				String artist = "";
				if (artist.length() > 0)
				{
					if (artistHeadingText != null)
					{
						artistHeadingText.setVisibility(View.VISIBLE);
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
					if (artistHeadingText != null)
					{
						artistHeadingText.setVisibility(View.GONE);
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

				// The status line is refreshed from the cache first. The download bar is then
				// hidden unless this episode is downloading, so a bar left over from the previous
				// episode does not stay visible.
				refreshCacheStatus(item.uri);

				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
				{
					hideDownloadProgress();
				}

				// With a duration of 0 or less, the total-time text and the seek bar maximum keep
				// whatever values they already had.
				if (item.duration > 0)
				{
					setTotalTimeText(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null)
					{
						// The item duration is in seconds, but the seek bar works in milliseconds
						// like the service position and formatMilliseconds, so it is scaled by 1000. For
						// example, 95 s gives a maximum of 95000.
						seekBar.setMax(item.duration * 1000);
					}
				}

				// The cached position is restored before syncPlayerState runs. When the service is
				// playing, syncPlayerState calls updateProgressDisplay, which replaces that
				// position with the live one.
				restoreCachedProgress(item.uri);
				updateGotoItem();
				updateCacheItems();
				syncPlayerState();

				getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, screenId)).append(")");
			}
		}
	}

	/**
	 * Acts only when the audio service holds this playlist and is on the displayed index. It marks
	 * the file PAUSED in the cache before sending the PAUSE action, so the stored status does not
	 * depend on the service broadcasting back.
	 */
	private void pausePlayback()
	{
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == this.trackIndex)
		{
			if (audioCacheService != null)
			{
				audioCacheService.setStatus(getCurrentFileUri(), CacheStatus.PAUSED);
			}
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(startIntent);
		}
	}

	/**
	 * Sets free text, such as "buffering" or a byte count, without going through a CacheStatus
	 * label.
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
	 * STOPPED and READY blank the status line; every other status shows its label.
	 */
	private void setStatusText(CacheStatus status)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Does nothing while the cache service is unbound, so the status line keeps its old text until
	 * cacheConnection calls this again.
	 */
	private void refreshCacheStatus(String fileUri)
	{
		if (audioCacheService != null)
		{
			CacheStatus status = audioCacheService.getStatus(fileUri);
			setStatusText(status);
		}
	}

	/**
	 * True when the service holds this playlist, whatever its playback state or current track.
	 */
	private boolean isPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index, not the service's, with the displayed index.
	 */
	private boolean isCurrentTrackIndex()
	{
		return playlist != null && playlist.getCurrentIndex() == this.trackIndex;
	}

	/**
	 * Requires both the same playlist and the service's current index to equal the displayed
	 * index; it does not check whether audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == this.trackIndex;
	}

	/**
	 * Resets the position to zero. It runs on Stopped states, on foreign state broadcasts, and
	 * when no position is cached.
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
	 * Shows exactly one of play or pause, and points the container's click at the matching
	 * listener so that a tap does the opposite of the current state.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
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
			controlsView.setOnClickListener(isPlaying ? pauseListener : playListener);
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
	 * Follows the same branches as showPlaybackState, but reads the state from the bound service
	 * instead of a broadcast. It does nothing while the service is unbound.
	 */
	private void syncPlayerState()
	{
		if (audioService != null)
		{
			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
			final AudioService.PlaybackState playbackState = audioService.getState();
			if (playbackState == AudioService.PlaybackState.Playing)
			{
				updateProgressDisplay();
				startBlinking();
				setStatusText(resolveStatus(getCurrentFileUri(), CacheStatus.PLAYING));
			}
			else if (playbackState == AudioService.PlaybackState.Paused)
			{
				stopBlinking();
				setStatusText(CacheStatus.PAUSED);
			}
			else if (playbackState == AudioService.PlaybackState.Stopped)
			{
				resetSeekBar();
				startBlinking();
				setStatusText(resolveStatus(getCurrentFileUri(), CacheStatus.STOPPED));
			}
			else if (playbackState == AudioService.PlaybackState.Preparing)
			{
				startBlinking();
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isDownloadable())
					{
						if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri))
						{
							// Not cached, so assume we're buffering
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up the seek bar again on every call. When the service is prepared on the displayed
	 * track, it uses the service duration and position, both in milliseconds, and schedules
	 * progressUpdater one second later if audio is playing. Otherwise it shows the position stored
	 * in the cache.
	 */
	private void updateProgressDisplay()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isSameTrack = isCurrentPlaylist && audioService.currentIndex == this.trackIndex;
			if (audioService.isPrepared() && isSameTrack)
			{
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				// A duration of zero or less shows as "0:00" instead of being formatted.
				setTotalTimeText((duration > 0) ? FormatUtils.formatMilliseconds(duration) : "0:00");

				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				AudioItem audioItem = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && audioItem != null)
				{
					int cachedPosition = audioCacheService.getPosition(audioItem.uri);
					if (cachedPosition > 0)
					{
						seekBar.setProgress(cachedPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(cachedPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else
				{
					// Without the cache service or an item, the bar goes to zero but the time text
					// is left unchanged.
					seekBar.setProgress(0);
				}
			}

			// A new listener replaces the previous one on every call.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only user drags are handled. Progress set by code, from polling or
					// broadcasts, does not feed back into the service or the cache.
					if (fromUser && audioService != null)
					{
						boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isSameTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
						if (isSameTrack)
						{
							audioService.seekTo(progress);
						}

						// Store current position so it can be remembered
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						// The dragged position is saved even when another track is playing, so the
						// next playTrack reads it through getSeekPosition and starts from there.
						if (audioCacheService != null)
						{
							audioCacheService.setPosition(getCurrentFileUri(), progress);
						}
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
			// Pause is shown only while the service is playing the displayed track.
			updatePlayPauseButtons(audioService.isPlaying() && isSameTrack);
		}
	}

	/**
	 * Works only after currentTimeText has been looked up by one of the time setters. It makes the
	 * time visible at once, and the blinker then toggles it.
	 */
	private void startBlinking()
	{
		if (blinker != null && currentTimeText != null)
		{
			blinker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the toggling; the time text keeps whatever visibility the last tick gave it.
	 */
	private void stopBlinking()
	{
		if (blinker != null)
		{
			blinker.stop();
		}
	}

	private void setTotalTimeText(String text)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTimeText(String text)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}

	/**
	 * A cached position above zero moves the bar and time text to it; zero or a missing record
	 * resets to 0:00. Does nothing while the cache service is unbound.
	 */
	private void restoreCachedProgress(String fileUri)
	{
		if (audioCacheService != null)
		{
			// Try to restore the saved position
			int cachedPosition = audioCacheService.getPosition(fileUri);
			if (cachedPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(cachedPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(cachedPosition));
				}
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	/**
	 * Counts both waiting and active downloads as queued; this gates the cancel entry in
	 * onPrepareOptionsMenu and in the context menu.
	 */
	private boolean isQueued(String fileUri)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		final CacheStatus status = audioCacheService.getStatus(fileUri);
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}

	/**
	 * A download can start unless the file is queued, downloading, downloaded or playing. It
	 * returns false while the cache service is unbound.
	 */
	private boolean canDownload(String fileUri)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		final CacheStatus status = audioCacheService.getStatus(fileUri);
		return (status != CacheStatus.QUEUED &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING);
	}

	private boolean isDownloading(String fileUri)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		final CacheStatus status = audioCacheService.getStatus(fileUri);
		return status == CacheStatus.DOWNLOADING;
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
	 * The bar is shown only while current is below total. For example, 500 of 1000 shows it half
	 * filled, and 1000 of 1000 hides it.
	 */
	private void setDownloadProgress(int current, int total)
	{
		if (downloadProgress == null)
		{
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null)
		{
			downloadProgress.setMax(total);
			downloadProgress.setProgress(current);
			downloadProgress.setVisibility(current < total ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Recomputes visibility of the download, cancel and delete items. It changes only the items
	 * whose visibility differs and invalidates the menu at most once. With no cache service or
	 * playlist, it hides all three.
	 */
	private void updateCacheItems()
	{
		boolean invalidate = false;

		if (audioCacheService != null && playlist != null)
		{
			String fileUri = getCurrentFileUri();
			AudioItem audioItem = playlist.getItem(trackIndex);

			boolean canDownload = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(fileUri);

			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				// Download needs a downloadable, uncached item whose cache status still allows a
				// download.
				boolean show = canDownload && canDownload(fileUri);
				if (visible != show)
				{
					downloadItem.setVisible(show);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				// Here cancel is shown only while the status is DOWNLOADING.
				boolean show = canDownload && isDownloading(fileUri);
				if (visible != show)
				{
					cancelDownloadItem.setVisible(show);
					invalidate = true;
				}
			}
			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean show = (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFileUri());
				if (visible != show)
				{
					deleteItem.setVisible(show);
					invalidate = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * The service is started before binding. If it is not bound yet, binding triggers
	 * audioConnection, which refreshes the progress display; if it is already bound, the display
	 * is refreshed at once.
	 */
	private void startAudioIntent(Intent audioIntent)
	{
		startService(audioIntent);
		if (!audioBound)
		{
			audioBindRequested = true;
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateProgressDisplay();
		}
	}

	/**
	 * Chooses how to play the displayed item. Local files and assets are played directly. A remote
	 * item that is not live and is downloadable plays from cache when cached, streams when the
	 * mode is STREAM, and otherwise is downloaded with playback started afterwards. When the item
	 * cannot be downloaded, for example because it is already queued, nothing starts.
	 */
	private void playTrack(PlayerType playerType)
	{
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			// When bound, the playlist is handed to the service before the PLAY intent, so the
			// TRACK_INDEX extra refers to this playlist.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				if (!item.isLocalFile() && !item.isAsset())
				{
					if (!item.isLiveStream() && item.isDownloadable())
					{
						if (audioCacheService != null)
						{
							if (audioCacheService.isCached(item.uri))
							{
								// Already cached, so play the local copy
								Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								// The start position is the seek bar progress in milliseconds. It
								// is also written to the cache so the file keeps its resume point.
								int seekPosition = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// A cached file is labelled STREAMING only when the service is
								// already on this file and reports that it is streaming.
								setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
								startAudioIntent(playIntent);
								return;
							}
							if (playerType == PlayerType.STREAM)
							{
								Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// A stream request is labelled PLAYING only when the service is
								// already on this file and is playing a local copy.
								setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
								startAudioIntent(playIntent);
								return;
							}
							if (canDownload(item.uri))
							{
								// Download first, the cache service starts playback when done
								String url = item.uri;
								if (url != null && url.length() > 0)
								{
									if (StorageUtils.isStorageAvailable())
									{
										// The seek position is stored before the download starts,
										// so the deferred playback resumes from it.
										audioCacheService.setPosition(item.uri, getSeekPosition());
										if (!audioCacheService.download(url, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}
									// Without available storage, a toast is shown and nothing is
									// queued.
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
								return;
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null)
					{
						audioCacheService.setPosition(item.uri, seekPosition);
					}
					setStatusText(CacheStatus.PLAYING);
					startAudioIntent(playIntent);
				}
			}
		}
	}

	/**
	 * Handles a relaunch of this activity. The playlist is replaced only when the manager has one,
	 * and the episode changes only when the intent carries TRACK_INDEX.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);
			Playlist newPlaylist = Podcast_1604906105_e6769634fc_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}

	/**
	 * Inflates the control stub and attaches click handlers and context menus to the play and
	 * pause buttons and to their container, so a long press opens the track menu. It then restores
	 * the saved index, applies the banner and the music volume stream, and tints from the theme.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604906105_e6769634fc_activity_title);
		ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the inflated layout's own ids, so the later findViewById lookups for
			// play, pause and buttons still resolve.
			controlStub.setInflatedId(View.NO_ID);
			View controlsView = controlStub.inflate();
			if (controlsView == null)
			{
				controlStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseListener);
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
		if (screenId == -1)
		{
			screenId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc");
		}

		// The saved index is stored in trackIndex even when there is no playlist yet; onStart then
		// shows it once the playlist is loaded.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1)
		{
			// check the intent
			Intent startupIntent = getIntent();
			if (startupIntent != null)
			{
				int startupTrackIndex = startupIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604906105_e6769634fc_PlaylistManager.getCurrentPlaylist();
				showTrack(startupTrackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 asks applyTint to derive the colour from the toolbar theme.
		applyTint(-1);
	}

	/**
	 * A tintColor of -1 means "derive from the toolbar theme". If the theme attribute is missing,
	 * the previous tintColor is kept. The colour is applied to the play and pause icons with
	 * SRC_IN, which replaces their colour, and to the time, status, track and date texts.
	 */
	private void applyTint(int tintColor)
	{
		if (tintColor == -1)
		{
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				Context toolbarContext = ThemeUtils.getThemedContext(this, toolbarTheme);
				tintColor = ThemeUtils.getTextColor(toolbarContext);
				this.tintColor = tintColor;
			}
		}
		else
		{
			this.tintColor = tintColor;
		}

		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
		{
			timeCurrent.setTextColor(this.tintColor);
		}
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
		{
			statusText.setTextColor(this.tintColor);
		}
		TextView timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
		{
			timeTotal.setTextColor(this.tintColor);
		}
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null)
		{
			trackText.setTextColor(this.tintColor);
		}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null)
		{
			dateText.setTextColor(this.tintColor);
		}
	}

	/**
	 * A headerColor of -1 leaves the backgrounds unchanged. The text tint is always reapplied, and
	 * a headerTextColor of -1 falls back to the theme colour.
	 */
	@Override
	protected final void applyColors(int headerColor, int headerTextColor)
	{
		if (headerColor != -1)
		{
			backgroundColor = headerColor;

			LinearLayout bgLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (bgLayout != null)
			{
				bgLayout.setBackgroundColor(backgroundColor);
			}
			LinearLayout headerBg = (LinearLayout)findViewById(R.id.episode_header);
			if (headerBg != null)
			{
				headerBg.setBackgroundColor(backgroundColor);
			}
		}
		applyTint(headerTextColor);
	}

	/**
	 * The goto item is shown only when the service holds this playlist and the playlist's current
	 * track is not the displayed one. The menu is invalidated only when this changes.
	 */
	private void updateGotoItem()
	{
		if (gotoTrackItem != null)
		{
			boolean visible = gotoTrackItem.isVisible();
			boolean show = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrackIndex();
			if (visible != show)
			{
				gotoTrackItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Keeps references to the items that update methods show or hide later, so their visibility
	 * can change without rebuilding the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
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
	 * Recomputes all dynamic items each time the menu is prepared. Goto also requires a current
	 * index other than -1, and cancel here uses isQueued, which covers both queued and downloading
	 * files.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				boolean gotoTrack = isCurrentPlaylist && currentTrack != -1 && currentTrack != trackIndex;
				gotoTrackItem.setVisible(gotoTrack);
			}
			else
			{
				gotoTrackItem.setVisible(false);
			}
		}

		if (!downloadsEnabled || audioCacheService == null || playlist == null)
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
		else
		{
			String fileUri = getCurrentFileUri();
			AudioItem audioItem = playlist.getItem(trackIndex);

			boolean canDownload = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(fileUri);

			if (downloadItem != null)
			{
				downloadItem.setVisible(canDownload && canDownload(fileUri));
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(canDownload && isQueued(fileUri));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible((audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFileUri()));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// These ids come from the context menu built in onCreateContextMenu, not from the options
		// menu.
		switch (item.getItemId())
		{
			case TRACK_PLAY:
				// TRACK_PLAY uses the preferred play mode, while TRACK_STREAM forces streaming.
				playTrack(playMode);
				getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
				return true;

			case TRACK_STREAM:
				playTrack(PlayerType.STREAM);
				getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
				return true;

			case TRACK_PAUSE:
				if (isCurrentTrackPlaying())
				{
					pausePlayback();
				}
				return true;

			// Stop goes through a service intent and is sent whenever the service holds this
			// playlist, even if another episode of it is playing.
			case TRACK_STOP:
				if (isPlaylistPlaying())
				{
					Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(startIntent);
				}
				return true;

			// Seeks the service to zero and clears the stored position of the playlist's current
			// item, which may not be the displayed one. The bar is reset only when the displayed
			// track is the one playing.
			case TRACK_REWIND:
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}

					SeekBar seekBar = getSeekBar();
					if (seekBar != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			case TRACK_DOWNLOAD_AND_PLAY:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						// A fresh request code keeps the pending intent for this episode distinct
						// from those built for other episodes.
						int requestCode = RequestCodes.next();
						PendingIntent playPendingIntent = Podcast_1604906105_e6769634fc.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

						// Without a bound cache service, the same request is sent as a DOWNLOAD
						// intent with autoplay and the pending intent as extras.
						if (audioCacheService != null)
						{
							audioCacheService.download(getCurrentFileUri(), false, true, playPendingIntent);
						}
						else
						{
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
							startService(downloadIntent);
						}
						getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
					}
				}
				return true;

			case TRACK_DOWNLOAD:
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentFileUri(), false);
				}
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;

			case TRACK_CANCEL_DOWNLOAD:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFileUri());
				}
				return true;

			case TRACK_DELETE:
				if (audioCacheService != null)
				{
					audioCacheService.delete(getCurrentFileUri());
				}
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					startService(downloadIntent);
				}
				return true;

			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle item selection
		switch (item.getItemId())
		{
			// Builds "title (artist, album, date) uri" from the fields that are present. For
			// example, with title T, artist A, no album and a date that parses, the text is "T (A,
			// formatted date) uri". A date that fails to parse is dropped, so an item with only
			// such a date yields "T () uri".
			case R.id.share:
			{
				String displayText = "";
				String shareText = getTitle().toString();
				if (playlist != null)
				{
					AudioItem item1 = playlist.getItem(trackIndex);
					if (item1 != null)
					{
						String title = item1.title;
						String author = item1.artist;
						String album = item1.album;
						String pubDate = item1.date;
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;

						if (hasAuthor || hasAlbum || hasDate)
						{
							title += " (";
							if (hasAuthor)
							{
								title += author;
								if (hasAlbum)
								{
									title += ", " + album;
								}
								if (hasDate)
								{
									Date dateValue = DateParser.parse(pubDate);
									if (dateValue != null)
									{
										title += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else
							{
								if (hasAlbum)
								{
									title += album;
									if (hasDate)
									{
										Date dateValue = DateParser.parse(pubDate);
										if (dateValue != null)
										{
											title += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasDate)
								{
									Date dateValue = DateParser.parse(pubDate);
									if (dateValue != null)
									{
										title += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							title += ")";
						}

						title += " ";
						String link = item1.uri;
						title += link;

						displayText = title;
					}
					// Once a playlist exists, shareText becomes displayText, which stays empty
					// when there is no item at trackIndex. The window title is used only when
					// there is no playlist.
					shareText = displayText;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The composed text is placed inside the listening_to string and sent as plain
				// text to any app that accepts ACTION_SEND.
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				startActivity(shareIntent);
				return true;
			}

			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;

			case R.id.stop:
				if (isPlaylistPlaying())
				{
					// Stop the currently-playing item
					Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(startIntent);
				}
				return true;

			// Same rewind steps as the TRACK_REWIND context item.
			case R.id.rewind:
				if (isPlaylistPlaying())
				{
					// Rewind the currently-playing item
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}

					SeekBar seekBar = getSeekBar();
					if (seekBar != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			case R.id.delete:
				if (audioCacheService != null)
				{
					audioCacheService.delete(getCurrentFileUri());
				}
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					startService(downloadIntent);
				}
				return true;

			case R.id.download:
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentFileUri(), false);
				}
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;

			case R.id.cancel_download:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFileUri());
				}
				return true;

			// Jumps the display to the playlist's current track; otherwise a toast explains
			// whether there is no current track or no playlist.
			case R.id.goto_current_track:
				if (playlist != null)
				{
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1)
					{
						showTrack(currentIndex);
						return true;
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						return true;
					}
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds an item only if the menu has none with that id, so an id already added by the
	 * superclass is not repeated.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleRes)
	{
		MenuItem item = menu.findItem(itemId);
		if (item == null)
		{
			menu.add(0, itemId, 0, titleRes);
		}
	}

	/**
	 * Built fresh on each long press. Nothing is added without both a cache service and a
	 * playlist. A downloadable item that is not cached gets the download, cancel, stream, pause
	 * and stop entries its status allows; any other item gets play, pause and stop. Rewind and
	 * delete are then added in both cases.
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

		if (audioCacheService != null && playlist != null)
		{
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(getCurrentFileUri()))
			{
				if (downloadsEnabled && canDownload(getCurrentFileUri()))
				{
					addMenuItem(menu, TRACK_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, TRACK_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentFileUri()))
				{
					addMenuItem(menu, TRACK_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				String fileUri = getCurrentFileUri();
				boolean canStream = false;
				if (audioCacheService != null)
				{
					CacheStatus status = audioCacheService.getStatus(fileUri);
					// Streaming is offered only while the file is not already streaming,
					// downloading, downloaded, playing or paused.
					canStream = status != CacheStatus.STREAMING &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED;
				}
				if (canStream)
				{
					addMenuItem(menu, TRACK_STREAM, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying())
				{
					addMenuItem(menu, TRACK_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, TRACK_STOP, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				if (audioService == null)
				{
					if (!isCurrentTrackPlaying() || !audioService.isPlaying())
					{
						addMenuItem(menu, TRACK_PLAY, R.string.audio_context_menu_play);
					}
				}
				else
				{
					if (!isCurrentTrackPlaying() || !audioService.isPlaying())
					{
						addMenuItem(menu, TRACK_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying())
					{
						addMenuItem(menu, TRACK_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, TRACK_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			// Uses the field as it is, so rewind is offered only after the seek bar has been
			// looked up and shows a position above zero.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItem(menu, TRACK_REWIND, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentFileUri()))
			{
				addMenuItem(menu, TRACK_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Loads the playlist and shows the episode, reads the play mode, binds both services once,
	 * registers the receivers once, and refreshes the progress display. The refresh does nothing
	 * until audioConnection has supplied the service.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if (playlist == null)
		{
			playlist = Podcast_1604906105_e6769634fc_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			// trackIndex here comes from saved state, an earlier start or onNewIntent; otherwise
			// the launch intent's TRACK_INDEX is used if present.
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
			else
			{
				// check the intent
				Intent startupIntent = getIntent();
				if (startupIntent != null)
				{
					int startupTrackIndex = startupIntent.getIntExtra("TRACK_INDEX", -1);
					if (startupTrackIndex != -1)
					{
						showTrack(startupTrackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayerType(this);

		if (!audioBound && !audioBindRequested)
		{
			audioBindRequested = true;
			// The audio service is only bound here, not started. startAudioIntent starts it later
			// when playback is requested.
			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			// The cache service is both started and bound, with BIND_IMPORTANT, so it can run
			// downloads beyond this binding.
			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(audioIntent);
			bindService(audioIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else
		{
			// When the cache is already bound, the same file switch as in cacheConnection is
			// applied again: merge the shared file, then select this podcast's file.
			if (cacheBound && audioCacheService != null)
			{
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604906105_e6769634fc_cache.dat");
			}
		}

		// The receiver fields are set to null in onStop, so each start registers fresh receivers
		// exactly once.
		if (audioReceiver == null)
		{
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

		if (downloaderReceiver == null)
		{
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
			{
				localBroadcastManager.registerReceiver(downloaderReceiver, downloadFilter);
			}
		}

		if (cacheReceiver == null)
		{
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
			{
				localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		updateProgressDisplay();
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
	 * Releases the cache service and undoes every bind and registration made in onStart. It then
	 * drops the cached status and seek bar views so they are looked up again on the next start.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		AudioCacheService.release(this, audioCacheService);

		if (audioBound || audioBindRequested)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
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
		if (downloaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved under "Track"; onCreate reads it back into trackIndex.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed()
	{
		// Finishes before the default back handling, so the activity closes instead of being kept.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		// Stops the blink timer so its runnable stops touching the time text once the activity is
		// gone.
		if (blinker != null)
		{
			blinker.stop();
		}
		super.onDestroy();
	}

	/**
	 * Receives the audio service through a WeakBinder reference; if that reference is already
	 * cleared, the activity stays unbound. It then reconciles this playlist with the one the
	 * service holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The service object comes from the reference inside the binder, not from a proxy, so
			// its methods and fields are called directly.
			audioService = (AudioService)((WeakBinder)binder).reference.get();
			if (audioService == null)
			{
				return;
			}

			audioBound = true;
			updateProgressDisplay();

			if (playlist != null)
			{
				// Check if the playlist is already loaded
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						// Same playlist, so just sync to the service
						playlist = servicePlaylist;
					}
					else
					{
						// A different playlist that is preparing, playing or paused in the service
						// is left in place; only an idle one is replaced.
						AudioService.PlaybackState state = servicePlaylist.state;
						if (state == AudioService.PlaybackState.Preparing || state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Paused)
						{
							// This is not the playlist we're looking for, so do nothing...
						}
						else
						{
							// Load our playlist into the service so it's ready
							// to play, but don't start playback.
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				else
				{
					// An empty or missing service playlist is replaced with this one, ready to
					// play without starting.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				supportInvalidateOptionsMenu();
				if (audioService != null)
				{
					// If the service is paused on the displayed item, the time is frozen instead
					// of blinking.
					if (playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
						{
							stopBlinking();
						}
					}
				}
			}
			else
			{
				// See if there's a playlist down there...
				Playlist servicePlaylist = audioService.getPlaylist();
				// Adopts the service's playlist only when it is non-empty, uses player type 2, and
				// records this activity's class name or name.
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2)
				{
					String className = getClass().getName();
					if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.activityName))
					{
						playlist = servicePlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// Runs when the service process ends unexpectedly; the next onStart binds again because
		// the requested flag is still cleared only in onStop.
		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			audioBound = false;
			audioService = null;
		}
	};

	/**
	 * On connect, merges the shared audio_cache.dat into this podcast's own cache file and selects
	 * that file. It then refreshes the status and menu items, and restores the cached position
	 * only when the service is not playing the displayed track, so a live position is not
	 * overwritten.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			audioCacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
			cacheBound = true;
			if (audioCacheService != null)
			{
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604906105_e6769634fc_cache.dat");

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						refreshCacheStatus(item.uri);

						boolean samePlaylist = audioService != null &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex;
						if (audioService == null || !samePlaylist)
						{
							restoreCachedProgress(item.uri);
						}
					}
					updateCacheItems();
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
	 * Handles downloader broadcasts and ignores any that concern a file other than the displayed
	 * episode.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileUri != null && fileUri.length() > 0)
				{
					if (fileUri.equals(getCurrentFileUri()))
					{
						long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

						// A total of zero means the size is unknown, so only the downloaded byte
						// count is shown and the bar is not updated. For example, 512 of 2048
						// bytes shows the range text and a quarter-filled bar.
						if (totalBytes > 0)
						{
							String sizeTotal = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
							setStatusMessage(sizeTotal);
							setDownloadProgress(FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));
						}
						else
						{
							String sizeTotal = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
							setStatusMessage(sizeTotal);
						}
						updateCacheItems();
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileUri != null && fileUri.length() > 0)
				{
					if (fileUri.equals(getCurrentFileUri()))
					{
						setStatusText(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateCacheItems();
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileUri != null && fileUri.length() > 0)
				{
					if (fileUri.equals(getCurrentFileUri()))
					{
						// A non-empty error message is shown inside error_message; otherwise the
						// generic ERROR label is used.
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							setStatusText(CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateCacheItems();
					}
				}
			}
		}
	}

	/**
	 * Handles cache-service broadcasts. LOADED refreshes the menu items when either cache file
	 * name is reported; every other action applies only to the displayed episode's uri.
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
				if (fileName != null && (fileName.equals("audio_cache.dat") ||
						fileName.equals("Podcast_1604906105_e6769634fc_cache.dat")))
				{
					updateCacheItems();
				}
			}
			else
			{
				if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
				{
					String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
					if (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri()))
					{
						updateCacheItems();
					}
					return;
				}
				else
				{
					if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
					{
						String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
						if (fileUri != null && fileUri.length() > 0)
						{
							if (fileUri.equals(getCurrentFileUri()))
							{
								hideDownloadProgress();
								updateCacheItems();
								setStatusText(CacheStatus.DOWNLOADED);
								updateCacheProgress(fileUri, CacheStatus.DOWNLOADED);
							}
						}
						return;
					}
					else
					{
						if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
						{
							String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
							if (fileUri != null && fileUri.length() > 0)
							{
								if (fileUri.equals(getCurrentFileUri()))
								{
									// The deleted message stays for 4500 ms. The runnable then
									// shows PLAYING or PAUSED from the service, or else the cache
									// status, and refreshes the menu items.
									setStatusMessage(context.getString(R.string.status_deleted));
									if (handler != null)
									{
										// Show the regular status again after a short delay
										handler.postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												if (audioService != null)
												{
													if (audioService.isPlaying())
													{
														setStatusText(CacheStatus.PLAYING);
													}
													else
													{
														if (audioService.isPaused())
														{
															setStatusText(CacheStatus.PAUSED);
														}
														else
														{
															if (audioCacheService != null)
															{
																setStatusText(audioCacheService.getStatus(getCurrentFileUri()));
															}
														}
													}
												}
												else
												{
													if (audioCacheService != null)
													{
														setStatusText(audioCacheService.getStatus(getCurrentFileUri()));
													}
												}
												updateCacheItems();
											}
										}, 4500);
									}
									Toast.makeText(Podcast_1604906105_e6769634fc_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
								}
							}
							return;
						}
						else
						{
							if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
							{
								String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
								if (fileUri != null && fileUri.length() > 0)
								{
									if (fileUri.equals(getCurrentFileUri()))
									{
										setStatusText(CacheStatus.CANCELLED);
										updateCacheItems();
									}
								}
								return;
							}
							else
							{
								if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
								{
									String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
									if (fileUri != null && fileUri.length() > 0)
									{
										if (fileUri.equals(getCurrentFileUri()))
										{
											String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
											if (errorMessage != null && errorMessage.length() > 0)
											{
												setStatusMessage(context.getString(R.string.error_message, errorMessage));
											}
											else
											{
												setStatusText(CacheStatus.ERROR);
											}
											updateCacheItems();
										}
									}
									return;
								}
								else
								{
									// STATUS_CHANGE carries the uri in the FILE extra, not
									// FROM_URI, and the status as a CacheStatus constant name.
									if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
									{
										String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
										if (fileUri != null && fileUri.length() > 0)
										{
											if (fileUri.equals(getCurrentFileUri()))
											{
												String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
												if (statusText != null)
												{
													CacheStatus status = CacheStatus.valueOf(statusText);

													setStatusText(status);
													updateCacheItems();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles audio service broadcasts about state, position, track and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String currentState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem nowPlayingItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// State is applied only for player type 2, when the playlist's current index is
				// the displayed one and the broadcast item matches it. Otherwise the view shows
				// the idle controls at position zero.
				if (playerType == 2 &&
						playlist != null &&
						nowPlayingItem != null &&
						playlist.getCurrentIndex() == trackIndex &&
						nowPlayingItem.isSameAs(playlist.getCurrentItem()))
				{
					showPlaybackState(AudioService.PlaybackState.valueOf(currentState));
					if (AudioService.PlaybackState.valueOf(currentState) == AudioService.PlaybackState.Playing)
					{
						updateGotoItem();
					}
				}
				else
				{
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			}
			else
			{
				// Position updates for the displayed file move the bar and time text and are
				// stored in the cache as the resume point.
				if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
				{
					String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
					if (isCurrentFile(fileUri))
					{
						int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
						{
							SeekBar seekBar = getSeekBar();
							if (seekBar != null)
							{
								seekBar.setProgress(position);
								setCurrentTimeText(FormatUtils.formatMilliseconds(position));
							}
						}

						if (audioCacheService != null)
						{
							audioCacheService.setPosition(fileUri, position);
						}
					}
					return;
				}
				else
				{
					if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
					{
						return;
					}
					else
					{
						if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
						{
							// Follows the service to its new track only while it holds this
							// playlist and the index differs from the displayed one.
							int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
							if (index != trackIndex && isPlaylistPlaying())
							{
								showTrack(index);
							}
							return;
						}
						else
						{
							if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) && audioService != null)
							{
								setStatusText(CacheStatus.ERROR);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each tick flips the current time text between visible and invisible, which produces the
	 * blinking while playback is active or stopped.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeText != null)
			{
				currentTimeText.setVisibility(statusBlinkOn ? View.VISIBLE : View.INVISIBLE);
				statusBlinkOn = !statusBlinkOn;
			}
		}
	});

	/**
	 * Visibility used by the next blink tick; it alternates on every tick.
	 */
	private boolean statusBlinkOn;

	/**
	 * Uses the play mode read in onStart, so a changed preference takes effect on the next start.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			playTrack(playMode);
			getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			pausePlayback();
		}
	}

	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Polls the service once a second. The bar is updated only for the displayed track, but the
	 * runnable keeps re-posting itself for as long as the service is playing any track. When
	 * paused it updates once and stops.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (seekBar != null && audioService != null)
			{
				boolean status = audioService.isPlaying() || audioService.isPaused();
				if (status)
				{
					boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
					if (isCurrentTrack)
					{
						int position = audioService.getPosition();
						if (position > 0)
						{
							seekBar.setProgress(position);
							setCurrentTimeText(FormatUtils.formatMilliseconds(position));
						}
						else
						{
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
}
