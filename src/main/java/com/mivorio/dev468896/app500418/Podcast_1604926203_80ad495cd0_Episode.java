/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, rewind,
 * stop, download, cancel, delete and share it. Each onStart takes the playlist from the playlist
 * manager, binds to an audio service and an audio cache service, and registers three local
 * broadcast receivers; onStop unbinds and unregisters them again so the next onStart can repeat
 * the setup. Service connections, broadcasts and user actions all feed the same helpers
 * (showTrack, updateSeekBar, updateMenuItems, showCacheStatus), which read the shared fields
 * playlist, trackIndex, audioService and audioCacheService. Most helpers accept either service
 * being null and then leave the display alone or hide the cache menu items. Playback positions are
 * milliseconds and are copied into the cache service, so a later play resumes from the stored
 * position.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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

public class Podcast_1604926203_80ad495cd0_Episode extends MivorioActivity {
	/**
	 * Static, so every instance of this activity shares one helper; it is only consulted by
	 * isAdEnabled.
	 */
	private static AdHelper adHelper = new AdHelper();

	/**
	 * Static switch that gates the download entries in onPrepareOptionsMenu and the context menu;
	 * this class only reads it.
	 */
	private static boolean allowCacheDownload = true;

	/**
	 * Stays -1 until onCreate looks the activity up by class name; showTrack passes it to
	 * ActivityUtils to build a title.
	 */
	int activityIndex = -1;

	/**
	 * Shared with the audio service when the two playlists match, so the current index and state
	 * read from it can reflect live playback.
	 */
	private Playlist playlist;

	/**
	 * Index of the shown episode within playlist, or -1 when none is shown; it is written to the
	 * saved state under "Track" and read back in onCreate.
	 */
	private int trackIndex = -1;
	/**
	 * When true the share item is forced into the action bar with its own icon; when false the
	 * item is removed from the menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * Captured in onCreateOptionsMenu and null until the menu exists, which is why every method
	 * that toggles their visibility checks for null first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * These view references are filled lazily by findViewById on first use; onStop clears
	 * statusText and seekBar so they are looked up again after a restart.
	 */
	private TextView statusText;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Taken from a weak binder, so it can be null even after a connection callback; every use is
	 * guarded by a null check or by a helper that checks it.
	 */
	private AudioService audioService;
	private boolean audioBound;
	/**
	 * Set when bindService is called and cleared only in onStop, so onStart and startAudioService
	 * never issue a second bind while one is pending.
	 */
	private boolean bindRequested;
	private AudioServiceReceiver audioReceiver;

	private FileDownloaderReceiver downloadReceiver;

	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * Set when onStart starts and binds the cache service; onStop resets it together with
	 * cacheBound so the next onStart binds again.
	 */
	private boolean cacheStarted;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Flipped by each blink tick to alternate the current-time view between visible and invisible.
	 */
	private boolean blinkOn;
	private BlinkTimer blinkTimer = new BlinkTimer(new BlinkTimerTask());

	private int backgroundColor;
	/**
	 * Text color applied to the controls; it keeps this starting value when applyColors finds no
	 * toolbar theme to read a color from.
	 */
	private int textColor = 0xDFFFFFFF;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Replaced from the podcast preferences on every onStart; playTrack uses it to decide whether
	 * an uncached downloadable episode is streamed or downloaded first.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created on the thread that builds the activity, so the delayed status refresh posted through
	 * it runs on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Single instances reused both on the individual buttons and on the buttons container, whose
	 * listener is swapped by updatePlayPauseButtons.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();

	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Reconciles this screen's playlist with the one held by the audio service once the bind
	 * completes, then refreshes seek bar and menu.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			WeakBinder binder = (WeakBinder) service;
			audioService = (AudioService) binder.reference.get();

			// A cleared weak reference returns here with audioBound still false, so the later
			// cleanup in onStop only runs because bindRequested is set.
			if (audioService == null)
			{
				return;
			}

			audioBound = true;

			// show the current playback time while playing
			updateSeekBar();

			if (playlist != null)
			{
				Playlist currentPlaylist = audioService.getPlaylist();

				// An empty service takes this screen's playlist and is tagged with player type 2,
				// the value the STATE_CHANGED receiver and the else branch below both require.
				if (currentPlaylist == null || currentPlaylist.size() == 0)
				{
					// set current service playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else
				{
					// When both describe the same playlist the service's instance is adopted, so
					// its current index and playback state become visible here.
					if (playlist.isSamePlaylist(currentPlaylist) == true)
					{
						// Playlists match, so use the whole playlist from the service
						playlist = currentPlaylist;
					}
					else
					{
						// Playlists don't match.

						// make sure we're not stopping a playing track
						if (currentPlaylist.state != PlaybackState.Preparing &&
								currentPlaylist.state != PlaybackState.Playing &&
								currentPlaylist.state != PlaybackState.Paused)
						{
							// The service's playlist is only replaced when it is not preparing,
							// playing or paused; otherwise this screen keeps its own list and the
							// service keeps playing its other one.
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

				// The goto-current-track item depends on the service link just established, so the
				// menu is rebuilt.
				supportInvalidateOptionsMenu();

				// When the shown track is the service's current, paused item, blinking is stopped
				// so the paused time stays steadily visible.
				if (audioService != null &&
						playlist.getCurrentIndex() == trackIndex &&
						audioService.state == PlaybackState.Paused)
				{
					AudioItem item = playlist.getCurrentItem();

					if (item != null)
					{
						AudioItem serviceItem = audioService.getCurrentItem();

						if (item.isSameAs(serviceItem) == true)
						{
							stopBlinking();
						}
					}
				}
			}
			else
			{
				// Without a local playlist the service's list is adopted only if it was set by
				// player type 2 and its recorded activity class equals this class, or this class
				// name contains its recorded activity name; its current track is then shown.
				Playlist currentPlaylist = audioService.getPlaylist();

				if (currentPlaylist != null && currentPlaylist.size() > 0)
				{
					if (audioService.getPlayerType() == 2)
					{
						String name = getClass().getName();
						if (name.equals(currentPlaylist.activityClassName) ||
								name.contains(currentPlaylist.activityName))
						{
							// Playlist match this activity
							playlist = currentPlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		// Called when the service process goes away; clearing both fields makes every later helper
		// treat playback as absent.
		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			audioBound = false;
			audioService = null;
		}
	};

	/**
	 * Loads the episode cache for this activity and, once available, fills the cache status,
	 * stored position and download menu items for the shown track.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			WeakBinder binder = (WeakBinder) service;
			audioCacheService = (AudioCacheService) binder.reference.get();
			// Marked bound even when the weak reference is empty, so onStop still unbinds; the
			// calls below are skipped in that case.
			cacheBound = true;

			if (audioCacheService != null)
			{
				// make sure the cache is loaded
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604926203_80ad495cd0_cache.dat");

				// Before any status query the service is told to merge and delete audio_cache.dat
				// and to use this activity's own cache file; onStart repeats these two calls when
				// the service is already bound.
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);

					if (item != null)
					{
						updateCacheStatus(item.uri);

						// If the audio service is playing this very track, updateSeekBar already
						// shows its live position; only otherwise is the stored position from the
						// cache put on the seek bar.
						boolean matchingPlaylist = audioService != null ? playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex : false;

						if (!matchingPlaylist)
						{
							// no matching play track, so show cached position
							updateCacheProgress(item.uri);
						}
					}

					updateMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * startService keeps the service alive independently of the binding; the bind is only issued
	 * when no connection exists yet, and an existing connection just refreshes the seek bar.
	 */
	private void startAudioService(Intent intent) {
		// start the service, then bind to it if we haven't done so already
		startService(intent);

		if (audioBound == false)
		{
			bindRequested = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}

	/**
	 * Adds a context item only if its id is not present yet, so branches that both ask for pause
	 * or stop never produce duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int nameResourceId) {
		if (menu.findItem(id) == null)
		{
			menu.add(Menu.NONE, id, Menu.NONE, nameResourceId);
		}
	}

	/**
	 * The cache status wins unless it is NONE. Example: a cached file reports DOWNLOADED while
	 * playing, so DOWNLOADED is shown; an unknown file reports NONE, so the given default such as
	 * PLAYING is shown.
	 */
	private CacheStatus resolveCacheStatus(String url, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;

		if (audioCacheService != null)
		{
			status = audioCacheService.getStatus(url);
		}

		return status != CacheStatus.NONE ? status : defaultStatus;
	}

	/**
	 * STOPPED and READY clear the status line; every other status shows its own label from
	 * getLabel.
	 */
	private void showCacheStatus(CacheStatus status) {
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED ||
					status == CacheStatus.READY)
			{
				// no status text for stopped or ready items
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Free text written here overrides whatever status label was shown, for example buffering,
	 * download byte counts or error messages.
	 */
	private void setStatusMessage(String message) {
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			statusText.setText(message);
		}
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null)
		{
			totalTimeView.setText(timeString);
		}
	}

	private void setCurrentTime(String timeString) {
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * Lazily finds the seek bar; callers that get non-null back then use the field directly.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * The shown item's uri is the key for every cache service call and for matching broadcasts; it
	 * is the empty string when no playlist or no item at trackIndex exists.
	 */
	private String getCurrentFile() {
		String file = "";

		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null)
			{
				file = item.uri;
			}
		}

		return file;
	}

	/**
	 * Null and empty names never match, so a broadcast without a file name cannot be taken for the
	 * shown episode even when getCurrentFile also returns the empty string.
	 */
	private boolean isCurrentFile(String file) {
		return (file == null || file.length() == 0) ? false : file.equals(getCurrentFile());
	}

	private void hideDownloadProgress() {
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
	 * True only when a service is connected and it holds the same playlist as this screen; the
	 * rewind and stop actions rely on this also meaning audioService is non-null.
	 */
	private boolean isCurrentPlaylist() {
		return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	/**
	 * Compares with the playlist's own current index, unlike isPlayingCurrentTrack, which uses the
	 * service's currentIndex.
	 */
	private boolean isCurrentTrackIndex() {
		return playlist != null ? playlist.getCurrentIndex() == trackIndex : false;
	}

	/**
	 * Returns false without a service, so expressions written as isPlayingCurrentTrack() &&
	 * audioService.isPlaying() never reach the service call when it is null.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex : false;
	}

	/**
	 * Returns the seek bar progress in milliseconds, or 0 when the seek bar cannot be found;
	 * playTrack sends this value as the start position.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;

		if (getSeekBar() != null)
		{
			seekPosition = seekBar.getProgress();
		}

		return seekPosition;
	}

	/**
	 * The item is shown only when the service holds this playlist, a track is shown and it is not
	 * the playlist's current track; the menu is invalidated only on a real visibility change.
	 */
	private void updateGotoMenuItem() {
		if (gotoCurrentItem != null)
		{
			boolean isVisible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = audioService != null && trackIndex != -1 &&
					isCurrentPlaylist() && !isCurrentTrackIndex();

			if (isVisible != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * True for every status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, including NONE;
	 * without a cache service nothing is downloadable.
	 */
	private boolean canDownload(String fileName) {
		if (audioCacheService == null)
		{
			return false;
		}

		CacheStatus cacheStatus = audioCacheService.getStatus(fileName);

		return (cacheStatus != CacheStatus.QUEUED &&
				cacheStatus != CacheStatus.DOWNLOADING &&
				cacheStatus != CacheStatus.DOWNLOADED &&
				cacheStatus != CacheStatus.PLAYING);
	}

	private boolean isDownloading(String fileName) {
		if (audioCacheService == null)
		{
			return false;
		}

		CacheStatus cacheStatus = audioCacheService.getStatus(fileName);

		return (cacheStatus == CacheStatus.DOWNLOADING);
	}

	/**
	 * Unlike isDownloading, a queued file also counts, which is what the context menu and
	 * onPrepareOptionsMenu use for the cancel entry.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		if (audioCacheService == null)
		{
			return false;
		}

		CacheStatus cacheStatus = audioCacheService.getStatus(fileName);

		return (cacheStatus == CacheStatus.QUEUED ||
				cacheStatus == CacheStatus.DOWNLOADING);
	}

	/**
	 * Recomputes the download, cancel and delete items and invalidates the menu only if at least
	 * one visibility actually changed, avoiding rebuilds on each progress broadcast.
	 */
	private void updateMenuItems() {
		boolean refreshMenu = false;

		if (audioCacheService != null && playlist != null)
		{
			String fileName = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);

			// Downloadable here means the item allows download and is not in the cache yet; this
			// gate applies to both the download and the cancel item.
			boolean downloadable =
					item != null && item.isDownloadable() &&
					!audioCacheService.isCached(fileName);

			if (downloadItem != null)
			{
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = downloadable && canDownload(fileName);

				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = downloadable && isDownloading(fileName);

				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}

			if (deleteItem != null)
			{
				boolean isVisible = deleteItem.isVisible();
				// Delete is offered only for a downloadable item that is already cached.
				boolean shouldBeVisible = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile());

				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
		}
		else
		{
			// Without a cache service or playlist every cache item is hidden, again only
			// invalidating when something was visible.
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					refreshMenu = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					refreshMenu = true;
				}
			}

			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					refreshMenu = true;
				}
			}
		}

		if (refreshMenu)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Exactly one of play and pause is visible; the container's click listener is swapped to
	 * match, so a tap anywhere on the controls does what the visible button does.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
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
	 * Displays the episode at index and makes it the shown track; an index with no item leaves
	 * trackIndex and all views unchanged.
	 */
	private void showTrack(int index) {
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(index);

			if (item != null)
			{
				trackIndex = index;

				String title = item.title;
				String description = item.description;
				String date = "";

				// A parsable date is shown relative to now at minute resolution with abbreviated
				// units; an unparsable date is shown as its raw text, and an empty one hides the
				// date view.
				if (item.date != null && item.date.length() > 0)
				{
					Date dateObj = DateParser.parse(item.date);

					Date now = new Date();

					if (dateObj != null)
					{
						date = DateUtils.getRelativeTimeSpanString(dateObj.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						date = item.date;
					}
				}

				TextView titleView = (TextView) findViewById(R.id.title_text);

				if (titleView != null)
				{
					titleView.setText(title);
				}

				String trackString;

				TextView trackView = (TextView) findViewById(R.id.track_text);

				if (trackIndex != -1 && playlist != null)
				{
					// Positions are shown one-based. Example: trackIndex 2 in a playlist of 10
					// gives the arguments 3 and 10.
					trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

					if (trackView != null)
					{
						trackView.setText(trackString);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackView != null)
					{
						trackView.setVisibility(View.GONE);
					}
				}

				TextView dateView = (TextView) findViewById(R.id.date_text);

				if (date != null && date.length() > 0)
				{
					if (dateView != null)
					{
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateView != null)
					{
						dateView.setVisibility(View.GONE);
					}
				}

				TextView descriptionView = (TextView) findViewById(R.id.description_text);

				if (descriptionView != null)
				{
					descriptionView.setText(description != null ?
							description : getString(R.string.no_description));
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistView = (TextView) findViewById(R.id.artist_text);

				String artist = "";

				if (artist != null && artist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null)
					{
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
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

					if (artistView != null)
					{
						artistView.setVisibility(View.GONE);
					}
				}

				// The download bar stays visible only while the cache reports DOWNLOADING for this
				// item, so switching to another track hides a bar left from a different download.
				updateCacheStatus(item.uri);

				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
				{
					hideDownloadProgress();
				}

				// The item duration is in seconds while seek positions are milliseconds. Example:
				// 125 seconds sets the seek bar maximum to 125000; a duration of 0 leaves maximum
				// and total time unchanged.
				int durationSeconds = item.duration;

				if (durationSeconds > 0)
				{
					setTotalTime(FormatUtils.formatDuration(durationSeconds));

					if (getSeekBar() != null)
					{
						seekBar.setMax(durationSeconds * 1000);
					}
				}

				// The stored position is applied after the maximum is set, so a saved progress is
				// not clipped by an older, smaller maximum.
				updateCacheProgress(item.uri);

				updateGotoMenuItem();
				updateMenuItems();
				updateTrackState();

				String detailTitle = getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);

				detailTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")";
			}
		}
	}

	/**
	 * Color.WHITE means take the text color from the toolbar theme; a theme id of 0 keeps the
	 * current textColor. The chosen color then tints the play and pause icons and colors the time,
	 * status, track and date texts.
	 */
	private void applyColors(int color) {
		if (color == Color.WHITE)
		{
			// use default color from theme
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

			if (themeId != 0)
			{
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
			}
		}
		else
		{
			textColor = color;
		}

		ImageView playView = (ImageView) findViewById(R.id.play);

		if (playView != null)
		{
			playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseView = (ImageView) findViewById(R.id.pause);

		if (pauseView != null)
		{
			pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null)
		{
			currentTimeView.setTextColor(textColor);
		}

		TextView statusView = (TextView) findViewById(R.id.status_text);

		if (statusView != null)
		{
			statusView.setTextColor(textColor);
		}

		TextView totalTimeView = (TextView) findViewById(R.id.time_total);

		if (totalTimeView != null)
		{
			totalTimeView.setTextColor(textColor);
		}

		TextView trackTextView = (TextView) findViewById(R.id.track_text);

		if (trackTextView != null)
		{
			trackTextView.setTextColor(textColor);
		}

		TextView dateTextView = (TextView) findViewById(R.id.date_text);

		if (dateTextView != null)
		{
			dateTextView.setTextColor(textColor);
		}
	}

	/**
	 * A white background leaves the control and header backgrounds as they are; the text color is
	 * applied in every case.
	 */
	@Override
	protected void applyColors(int backgroundColor, int textColor) {
		if (backgroundColor != Color.WHITE)
		{
			this.backgroundColor = backgroundColor;

			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);

			if (controls != null)
			{
				controls.setBackgroundColor(this.backgroundColor);
			}

			LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);

			if (header != null)
			{
				header.setBackgroundColor(this.backgroundColor);
			}
		}

		applyColors(textColor);
	}

	/**
	 * Mirrors the service's current playback state onto buttons, seek bar, blinking and status
	 * line; it does nothing while no service is connected.
	 */
	private void updateTrackState() {
		if (audioService != null)
		{
			updatePlayPauseButtons(audioService.isPlaying());

			PlaybackState state = audioService.getState();

			CacheStatus status = CacheStatus.NONE;

			if (state == PlaybackState.Playing)
			{
				// While playing, the seek bar is synced and the progress updater is started by
				// updateSeekBar.
				updateSeekBar();
				startBlinking();
				status = resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING);
			}
			else if (state == PlaybackState.Paused)
			{
				stopBlinking();
				status = CacheStatus.PAUSED;
			}
			else if (state == PlaybackState.Stopped)
			{
				resetSeekBar();
				startBlinking();
				status = resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED);
			}
			else if (state == PlaybackState.Preparing)
			{
				// Preparing returns before showCacheStatus, so the buffering text set for an
				// uncached downloadable item is not overwritten by a status label.
				startBlinking();

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);

					if (item != null)
					{
						if (item.isDownloadable())
						{
							// If this item can be downloaded and it is not currently
							// cached locally, then this is a streaming file
							if (audioCacheService == null ||
									!audioCacheService.isCached(item.uri))
							{
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}

				return;
			}
			else
			{
				// Any state not handled above leaves the status line untouched.
				return;
			}

			showCacheStatus(status);
		}
	}

	/**
	 * Shows the cache service's status label for fileName; without a cache service the status line
	 * is left unchanged.
	 */
	private void updateCacheStatus(String fileName) {
		if (audioCacheService != null)
		{
			showCacheStatus(audioCacheService.getStatus(fileName));
		}
	}

	/**
	 * Only a positive saved position is applied. A position of 0 puts the seek bar and time back
	 * to 0.
	 */
	private void updateCacheProgress(String fileName) {
		if (audioCacheService != null)
		{
			int cachedProgress = audioCacheService.getPosition(fileName);

			// A negative stored value takes the reset branch too; without a cache service nothing
			// changes at all.
			if (cachedProgress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(cachedProgress);
				setCurrentTime(FormatUtils.formatMilliseconds(cachedProgress));
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	/**
	 * NONE is returned both for unknown files and when no cache service is bound.
	 */
	private CacheStatus getCacheStatus(String fileName) {
		if (audioCacheService != null)
		{
			return audioCacheService.getStatus(fileName);
		}
		else
		{
			return CacheStatus.NONE;
		}
	}

	/**
	 * Syncs seek bar and times with the player when the service is on this track, otherwise with
	 * the cached position, then installs the drag listener and sets the buttons.
	 */
	private void updateSeekBar() {
		// Always looked up anew, so the field points at the current view even after onStop cleared
		// it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null)
		{
			boolean matchingTrack = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.currentIndex == trackIndex : false;

			String maxTimeString;

			// Live values are used only when the player is prepared and on this playlist and
			// track; otherwise the stored position is shown.
			if (audioService.isPrepared() && matchingTrack)
			{
				// set the max time and the time displays from the player
				seekBar.setMax(audioService.getDuration());

				int currentTime = audioService.getPosition();

				if (currentTime > 0)
				{
					seekBar.setProgress(currentTime);
					maxTimeString = FormatUtils.formatMilliseconds(currentTime);
				}
				else
				{
					seekBar.setProgress(0);
					maxTimeString = "0:00";
				}

				setCurrentTime(maxTimeString);

				// The same variable is reused for the total time, starting again from "0:00" so a
				// duration of 0 or less shows zero.
				maxTimeString = "0:00";

				int durationTime = audioService.getDuration();

				if (durationTime > 0)
				{
					maxTimeString = FormatUtils.formatMilliseconds(durationTime);
				}

				setTotalTime(maxTimeString);

				// The progress updater is scheduled only while playing and then reschedules itself
				// every second.
				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				// item not playing, so show cached data
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;

				// Without a cache service or shown item the progress drops to 0 and the current
				// time text is left as it was.
				if (audioCacheService != null && item != null)
				{
					int cachedProgress = audioCacheService.getPosition(item.uri);

					if (cachedProgress > 0)
					{
						seekBar.setProgress(cachedProgress);
						maxTimeString = FormatUtils.formatMilliseconds(cachedProgress);
					}
					else
					{
						seekBar.setProgress(0);
						maxTimeString = "0:00";
					}

					setCurrentTime(maxTimeString);
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			// The listener is replaced on every call, so only one is attached to the seek bar.
			seekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Only user drags act here; programmatic setProgress calls report
							// fromUser false and are ignored.
							if (fromUser && audioService != null)
							{
								boolean matchingTrack = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) &&
										audioService.currentIndex == trackIndex : false;

								if (matchingTrack)
								{
									audioService.seekTo(progress);
								}

								setCurrentTime(FormatUtils.formatMilliseconds(progress));

								// The dragged position is stored for the shown file even when
								// nothing is playing. Example: dragging to 60000 while stopped
								// stores 60000, and the next playTrack sends SEEK_TO 60000 from
								// the seek bar progress.
								if (audioCacheService != null)
								{
									audioCacheService.setPosition(getCurrentFile(), progress);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

			// which button should appear depends on whether or not we're playing audio
			updatePlayPauseButtons(audioService.isPlaying() && matchingTrack);
		}
	}

	/**
	 * Puts progress and the current time text back to zero; the seek bar maximum is left
	 * unchanged.
	 */
	private void resetSeekBar() {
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
	 * Nothing happens until currentTimeView has been found by setCurrentTime, and the time view is
	 * made visible when blinking begins.
	 */
	private void startBlinking() {
		if (blinkTimer != null && currentTimeView != null)
		{
			blinkTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void stopBlinking() {
		if (blinkTimer != null)
		{
			blinkTimer.stop();
		}
	}

	/**
	 * Each run flips the time view between visible and invisible, producing a blink when the timer
	 * repeats it.
	 */
	private class BlinkTimerTask implements Runnable {
		@Override
		public final void run() {
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	}

	/**
	 * After 4.5 seconds the status line is rebuilt from the current state, so a message such as
	 * the deleted notice stays visible for that long before being replaced.
	 */
	private void updateTrackListAfterDelay() {
		if (handler != null)
		{
			// refresh the status 4.5 seconds from now
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					// Live playback takes priority: playing or paused wins over whatever status
					// the cache reports for the file.
					if (audioService != null)
					{
						if (audioService.isPlaying())
						{
							showCacheStatus(CacheStatus.PLAYING);
						}
						else if (audioService.isPaused())
						{
							showCacheStatus(CacheStatus.PAUSED);
						}
						else
						{
							if (audioCacheService != null)
							{
								showCacheStatus(audioCacheService.getStatus(getCurrentFile()));
							}
						}
					}
					else
					{
						if (audioCacheService != null)
						{
							showCacheStatus(audioCacheService.getStatus(getCurrentFile()));
						}
					}

					updateMenuItems();
				}
			}, 4500);
		}
	}

	/**
	 * Acts only when the service is on this playlist and track; PAUSED is written to the cache
	 * before the pause intent is sent, so the stored status already matches.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null)
		{
			boolean matchingTrack = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.currentIndex == trackIndex : false;

			if (matchingTrack)
			{
				if (audioCacheService != null)
				{
					audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
				}

				startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class));
			}
		}
	}

	/**
	 * Picks how to play the shown item: local files and assets play directly, live streams and
	 * non-downloadable items do nothing, cached items play from the cache, and the rest either
	 * stream or download depending on the player type. Each play path stores the seek bar position
	 * and passes it as SEEK_TO.
	 */
	private void playTrack(PlayerType playerType) {
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			// The service receives this playlist and auto-play before the play intent arrives, so
			// the track index in the intent refers to this playlist.
			if (audioService != null)
			{
				// hand the playlist to the service
				audioService.setPlaylist(playlist);

				audioService.playerType = 2;

				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(trackIndex);

			if (item != null)
			{
				// Example: with the seek bar at 90000 the intent carries SEEK_TO 90000 and the
				// cache stores 90000 for the item before the service is started.
				if (item.isLocalFile() || item.isAsset())
				{
					// play the file directly
					Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);

					serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

					int seekPosition = getSeekPosition();

					serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

					if (audioCacheService != null)
					{
						audioCacheService.setPosition(item.uri, seekPosition);
					}

					showCacheStatus(CacheStatus.PLAYING);

					startAudioService(serviceIntent);
				}
				else if (item.isLiveStream() || !item.isDownloadable())
				{
					// nothing to play from the cache
				}
				else
				{
					// Every branch below needs the cache service; without it a toast reports that
					// the cache cannot be accessed and nothing plays.
					if (audioCacheService != null)
					{
						if (audioCacheService.isCached(item.uri))
						{
							// item is in the cache
							// play it from there
							Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);

							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

							int seekPosition = getSeekPosition();

							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

							audioCacheService.setPosition(item.uri, seekPosition);

							// A cached file is labelled STREAMING only if the service is currently
							// streaming this same file; otherwise PLAYING is shown.
							CacheStatus cacheStatus = (audioService != null &&
									isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) ?
									CacheStatus.STREAMING : CacheStatus.PLAYING;

							showCacheStatus(cacheStatus);

							startAudioService(serviceIntent);
						}
						else if (playerType == PlayerType.STREAM)
						{
							// play as a stream
							Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);

							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

							int seekPosition = getSeekPosition();

							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

							audioCacheService.setPosition(item.uri, seekPosition);

							// In the stream branch the label is PLAYING only if the service is
							// already playing this same file from a local copy, otherwise
							// STREAMING.
							CacheStatus cacheStatus = (audioService != null &&
									isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ?
									CacheStatus.PLAYING : CacheStatus.STREAMING;

							showCacheStatus(cacheStatus);

							startAudioService(serviceIntent);
						}
						else
						{
							// see if we can download the file

							if (canDownload(item.uri))
							{
								// With the download player type the file is downloaded with the
								// second argument true, and only if canDownload allows it; a false
								// result from download shows an error toast.
								String url = item.uri;

								if (url != null && url.length() > 0)
								{
									if (StorageUtils.isStorageAvailable() == true)
									{
										// save the current position first
										audioCacheService.setPosition(item.uri, getSeekPosition());

										if (audioCacheService.download(url, true) == false)
										{
											Toast.makeText(this, R.string.error_unable_to_start_download,
													Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										// When external storage is unavailable no download is
										// attempted and the user is told why.
										Toast.makeText(this, R.string.error_external_storage_not_available,
												Toast.LENGTH_LONG).show();
									}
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
	 * Plays the shown episode with the player type read from preferences in onStart.
	 */
	private class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			playTrack(playerType);

			String detailTitle = getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);

		}
	}

	private class PauseClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Inflates the controls, wires buttons and context menus, finds this activity's index and
	 * restores the shown track index; services and receivers are set up later in onStart.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604926203_80ad495cd0_activity_title);

		// The stub is filled with the episode controls layout; NO_ID lets the inflated view keep
		// the id from its own layout instead of taking one from the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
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
			// Long-pressing play, pause or the buttons container opens the context menu built in
			// onCreateContextMenu.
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

		if (activityIndex == -1)
		{
			activityIndex = ActivityUtils.indexOfActivityClass(this,
					"com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0");
		}

		// The track index saved in onSaveInstanceState is restored here; onStart shows it once a
		// playlist is available.
		if (bundle != null)
		{
			trackIndex = bundle.getInt("Track");

			if (playlist != null && trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}

		// When a playlist exists but no track was restored, the intent's TRACK_INDEX selects the
		// episode, with -1 meaning none.
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();

			if (intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926203_80ad495cd0_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// White asks applyColors to take the text color from the toolbar theme.
		applyColors(Color.WHITE);
	}

	/**
	 * A reused activity takes the new intent, switches to the manager's current playlist if one
	 * exists, and shows its TRACK_INDEX; -1 keeps the shown track.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null)
		{
			setIntent(intent);

			Playlist currentPlaylist = Podcast_1604926203_80ad495cd0_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null)
			{
				playlist = currentPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}

	/**
	 * Keeps references to the cache and goto items so the update helpers can toggle them later
	 * without searching the menu again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled)
		{
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (menuItem != null)
				{
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					menuItem.setIcon(R.drawable.ic_share_black_24dp);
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
	 * Handles the options menu; every handled item returns true, and unknown items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent settingsIntent = null;
		Intent serviceIntent = null;

		switch (item.getItemId())
		{
		// Builds "title (artist, album, date) uri" from whichever parts exist. Example: artist A,
		// no album, parsable date gives "Title (A, date) uri"; only an unparsable date gives
		// "Title () uri". Without a playlist the activity title is shared.
		case R.id.share:
			String media = "";

			String detailTitle = getTitle().toString();

			if (playlist != null)
			{
				AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioItem != null)
				{
					String string = audioItem.title;

					String artist = audioItem.artist;
					boolean hasArtist = artist != null && artist.length() > 0;

					String album = audioItem.album;
					boolean hasAlbum = album != null && album.length() > 0;

					String date = audioItem.date;
					boolean hasDate = date != null && date.length() > 0;

					if (hasArtist || hasAlbum || hasDate)
					{
						string += " (";

						if (hasArtist)
						{
							string += artist;
							if (hasAlbum)
							{
								string += ", " + album;
							}

							if (hasDate)
							{
								Date dateObj = DateParser.parse(date);

								if (dateObj != null)
								{
									string += ", " +
											DateUtils.formatDateTime(this, dateObj.getTime(),
													(DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
								}
							}
						}
						else if (hasAlbum)
						{
							string += album;

							if (hasDate)
							{
								Date dateObj = DateParser.parse(date);

								if (dateObj != null)
								{
									string += ", " +
											DateUtils.formatDateTime(this, dateObj.getTime(),
													(DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
								}
							}
						}
						else if (hasDate)
						{
							Date dateObj = DateParser.parse(date);

							if (dateObj != null)
							{
								string +=
										DateUtils.formatDateTime(this, dateObj.getTime(),
												(DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
							}
						}

						string += ")";
					}

					media = string + " " + audioItem.uri;
				}
			}
			else
			{
				media = detailTitle;
			}

			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");

			// The text is sent as a plain-text ACTION_SEND intent, so the system chooser picks the
			// receiving app.
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, media));
			startActivity(sendIntent);
			return true;

		// Rewinds the playlist's current item, stores position 0 for it in the cache, and zeroes
		// the seek bar only if the service is on the shown track.
		case R.id.rewind:
			if (isCurrentPlaylist())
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

				if (getSeekBar() != null)
				{
					if (isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
						return true;
					}
				}
			}
			return true;

		// Sends STOP only when the service holds this playlist, so another screen's playback is
		// not stopped from here.
		case R.id.stop:
			if (isCurrentPlaylist())
			{
				startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			return true;

		// With a bound cache service the download runs through it directly; otherwise a DOWNLOAD
		// intent with autoplay false starts the cache service to do it.
		case R.id.download:
			if (audioCacheService != null)
			{
				audioCacheService.download(getCurrentFile(), false);
			}
			else
			{
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(serviceIntent);
			}
			return true;

		// Deletion follows the same pattern: direct call when bound, otherwise a DELETE intent
		// naming the file.
		case R.id.delete:
			if (audioCacheService != null)
			{
				audioCacheService.delete(getCurrentFile());
			}
			else
			{
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				startService(serviceIntent);
			}
			return true;

		// Cancel has no fallback intent, so it has no effect while the cache service is not bound.
		case R.id.cancel_download:
			if (audioCacheService != null)
			{
				audioCacheService.cancelDownload(getCurrentFile());
			}
			return true;

		// Jumps to the playlist's current track, with a toast when the playlist has none or no
		// playlist exists.
		case R.id.goto_current_track:
			if (playlist != null)
			{
				int currentTrackIndex = playlist.getCurrentIndex();

				if (currentTrackIndex != -1)
				{
					showTrack(currentTrackIndex);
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

		case R.id.preferences:
			settingsIntent = new Intent(this, PodcastPreferences.class);
			startActivity(settingsIntent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Rebuilds every toggled item from scratch each time the menu is prepared, so it also corrects
	 * visibilities set earlier by updateMenuItems.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

				int currentTrackIndex = playlist.getCurrentIndex();

				// Example: service on this playlist with current index 4 while index 2 is shown
				// makes the goto item visible; showing index 4 hides it.
				gotoCurrentItem.setVisible(isCurrent &&
						currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}

		// The cache items are hidden when downloads are disabled or the cache service or playlist
		// is missing.
		if (allowCacheDownload && audioCacheService != null && playlist != null)
		{
			String fileName = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);

			boolean downloadable = item != null && item.isDownloadable() && !audioCacheService.isCached(fileName);

			if (downloadItem != null)
			{
				downloadItem.setVisible(downloadable && canDownload(fileName));
			}

			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(fileName));
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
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
	 * Without a cache service or playlist only the header is set; otherwise items depend on
	 * whether the shown episode still needs downloading.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
		{
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService == null || playlist == null)
		{
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);

		// Items that are not downloadable or already cached get play, and pause or stop when the
		// service is on this track.
		if (item == null || item.isDownloadable() == false || audioCacheService.isCached(getCurrentFile()))
		{
			if (audioService == null || !(isPlayingCurrentTrack() && audioService.isPlaying()))
			{
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}

			if (audioService != null)
			{
				if (isPlayingCurrentTrack() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
		}
		else
		{
			// downloadable item that is not cached yet

			if (allowCacheDownload &&
					canDownload(getCurrentFile()))
			{
				// Ids 11 to 19 are matched in onContextItemSelected; 11 downloads with a play
				// intent for autoplay, 12 downloads without playing.
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}

			if (isQueuedOrDownloading(getCurrentFile()))
			{
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}

			// Streaming is offered unless the file is already streaming, downloading, downloaded,
			// playing or paused.
			if (canStreamFile(getCurrentFile()))
			{
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}

			// isPlayingCurrentTrack is false without a service, so the isPlaying call is only
			// reached with a connected service.
			if (isPlayingCurrentTrack() && audioService.isPlaying())
			{
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}

			if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
			{
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}

		// Rewind is offered whenever the seek bar shows progress above zero, whether or not the
		// service is on this track.
		if (seekBar != null && seekBar.getProgress() > 0)
		{
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}

		// Delete is offered for any cached file, in both branches above.
		if (audioCacheService.isCached(getCurrentFile()))
		{
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * A queued file still counts as streamable; only STREAMING, DOWNLOADING, DOWNLOADED, PLAYING
	 * and PAUSED prevent it.
	 */
	private boolean canStreamFile(String currentFile) {
		if (audioCacheService == null)
		{
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(currentFile);

		return (status != CacheStatus.STREAMING &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING &&
				status != CacheStatus.PAUSED);
	}

	/**
	 * Dispatches the numeric ids added by onCreateContextMenu; each handled id returns true even
	 * if it did nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle item selection
		Intent serviceIntent = null;
		String detailTitle;

		switch (item.getItemId())
		{
		case 15:
			playTrack(playerType);

			detailTitle = getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
			return true;

		case 14:
			// Forces streaming for this play even if the preferred player type is download.
			playTrack(PlayerType.STREAM);

			detailTitle = getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
			return true;

		case 13:
			if (audioCacheService != null)
			{
				audioCacheService.cancelDownload(getCurrentFile());
			}
			return true;

		case 12:
			if (audioCacheService != null)
			{
				audioCacheService.download(getCurrentFile(), false);
			}
			else
			{
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(serviceIntent);
			}
			return true;

		case 11:
			if (playlist != null)
			{
				AudioItem playItem = playlist.getItem(trackIndex);

				if (playItem != null)
				{
					// download and play
					PendingIntent intent = Podcast_1604926203_80ad495cd0.createPlayPendingIntent(this, playlist, trackIndex,
							playItem.title, RequestCodes.next());

					// The pending intent lets the cache service start playback of this track once
					// the download finishes; without a bound service it travels in the DOWNLOAD
					// intent together with autoplay true.
					if (audioCacheService != null)
					{
						audioCacheService.download(getCurrentFile(), false, true, intent);
					}
					else
					{
						serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
						startService(serviceIntent);
					}

					detailTitle = getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
				}
			}
			return true;

		case 16:
			if (isPlayingCurrentTrack())
			{
				pausePlayback();
			}
			return true;

		case 17:
			if (isCurrentPlaylist())
			{
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(serviceIntent);
			}
			return true;

		// Same rewind handling as the options menu: seek to 0, store 0 for the current item, and
		// zero the seek bar only when the service is on the shown track.
		case 18:
			if (isCurrentPlaylist())
			{
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null)
				{
					AudioItem playItem = playlist.getCurrentItem();

					if (playItem != null)
					{
						audioCacheService.setPosition(playItem.uri, 0);
					}
				}

				if (getSeekBar() != null)
				{
					if (isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			return true;

		case 19:
			if (audioCacheService != null)
			{
				audioCacheService.delete(getCurrentFile());
			}
			else
			{
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				startService(serviceIntent);
			}
			return true;

		default:
			return super.onContextItemSelected(item);
		}

	}

	@Override
	protected boolean isHomeActivity() {
		return true;
	}

	@Override
	public void loadAds() {
		super.loadAds();

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

		AdLoader.loadBanner(this, linearLayout);
	}

	@Override
	protected String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
	}

	@Override
	protected boolean isAdEnabled() {
		// Ads depend on the shared helper's decision for the key "none".
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Shows byte progress, cancellation and errors from the file downloader, but only for
	 * broadcasts naming the shown episode's file.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fileName != null && fileName.length() > 0)
				{
					if (isCurrentFile(fileName))
					{
						long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

						// A known total shows "x of y" text and the progress bar; an unknown total
						// of 0 or less shows only the downloaded byte count.
						if (totalBytes > 0)
						{
							setStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes,
									context.getString(R.string.downloading_x_of_y_bytesize)));

							// The bar works in ints, so both byte counts go through toIntExact
							// before use.
							int progress = FormatUtils.toIntExact(progressBytes);
							int max = FormatUtils.toIntExact(totalBytes);

							if (downloadProgress == null)
							{
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}

							if (downloadProgress != null)
							{
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);

								// The bar hides itself once progress reaches the maximum. Example:
								// 500 of 1000 bytes shows it, 1000 of 1000 hides it.
								downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
							}
						}
						else
						{
							setStatusMessage(FormatUtils.formatByteSize(context, progressBytes,
									context.getString(R.string.downloading_x_bytesize)));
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
					if (isCurrentFile(fileName))
					{
						showCacheStatus(CacheStatus.CANCELLED);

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
					if (isCurrentFile(fileName))
					{
						// error occurred
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

						// A non-empty error message is shown verbatim inside the error format;
						// otherwise the generic ERROR label is shown.
						if (errorMessage != null && errorMessage.length() > 0)
						{
							// show a descriptive error message
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}

						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Keeps status line, progress bar and cache menu items in step with the cache service's
	 * broadcasts for the shown episode.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

				if (fileName != null)
				{
					// Only a load of the shared cache file or this activity's own cache file
					// refreshes the menu.
					if (fileName.equals("audio_cache.dat") ||
							fileName.equals("Podcast_1604926203_80ad495cd0_cache.dat"))
					{
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentFile()))
					{
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentFile()))
					{
						// A finished download or a file already in the cache hides the progress
						// bar and shows DOWNLOADED before the status is stored.
						hideDownloadProgress();
						updateMenuItems();
						showCacheStatus(CacheStatus.DOWNLOADED);

						if (audioCacheService != null && playlist != null)
						{
							// -1 marks "no audio service on this track". Then only the status is
							// changed and the stored position is kept. Otherwise the service's
							// current position is stored with the DOWNLOADED status.
							int seekPosition = isPlayingCurrentTrack() ? audioService.getPosition() : -1;

							if (seekPosition != -1)
							{
								audioCacheService.setPositionAndStatus(fileName, seekPosition, CacheStatus.DOWNLOADED);
							}
							else
							{
								audioCacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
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
					// A deletion shows the deleted text and a toast, then a refresh 4.5 seconds
					// later restores the real status and menu items.
					if (fileName.equals(getCurrentFile()))
					{
						setStatusMessage(context.getString(R.string.status_deleted));

						updateTrackListAfterDelay();

						Toast.makeText(Podcast_1604926203_80ad495cd0_Episode.this,
								context.getString(R.string.downloaded_file_deleted),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentFile()))
					{
						showCacheStatus(CacheStatus.CANCELLED);

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentFile()))
					{
						// error occurred
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

						if (errorMessage != null && errorMessage.length() > 0)
						{
							// show a descriptive error message
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// Status changes name the file under the FILE extra, not FROM_URI as the other
				// actions do.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				if (fileName != null && fileName.length() > 0)
				{
					if (fileName.equals(getCurrentFile()))
					{
						String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

						if (status != null)
						{
							// valueOf needs the exact enum constant name and throws
							// IllegalArgumentException for any other text.
							CacheStatus cacheStatus = CacheStatus.valueOf(status);
							showCacheStatus(cacheStatus);

							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Reacts to the audio service's state, position, track and error broadcasts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");

				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Only player type 2 and only the item that is both this playlist's current item
				// and the shown track drive the detailed state display; anything else resets the
				// controls.
				if (playerType == 2 &&
						playlist != null && item != null &&
						playlist.getCurrentIndex() == trackIndex &&
						item.isSameAs(playlist.getCurrentItem()))
				{
					// state depends on which state the player just assumed
					PlaybackState playbackState = PlaybackState.valueOf(state);

					// The buttons follow the new state first, so even the early returns for
					// Preparing and unknown states leave them correct.
					updatePlayPauseButtons(playbackState == PlaybackState.Playing);

					CacheStatus status = CacheStatus.NONE;

					if (playbackState == PlaybackState.Playing)
					{
						updateSeekBar();
						startBlinking();
						status = resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING);
					}
					else if (playbackState == PlaybackState.Paused)
					{
						stopBlinking();
						status = CacheStatus.PAUSED;
					}
					else if (playbackState == PlaybackState.Stopped)
					{
						resetSeekBar();

						startBlinking();
						status = resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED);
					}
					else if (playbackState == PlaybackState.Preparing)
					{
						startBlinking();

						if (playlist != null)
						{
							AudioItem playlistItem = playlist.getItem(trackIndex);

							if (playlistItem != null)
							{
								if (playlistItem.isDownloadable())
								{
									// If this item can be downloaded and it is not currently
									// cached locally, then this is a streaming file
									if (audioCacheService == null ||
											!audioCacheService.isCached(playlistItem.uri))
									{
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}

						return;
					}
					else
					{
						return;
					}

					showCacheStatus(status);

					// A newly playing track may differ from the shown one, so the goto item is
					// re-evaluated only on Playing.
					if (PlaybackState.valueOf(state) == PlaybackState.Playing)
					{
						updateGotoMenuItem();
					}
				}
				else
				{
					// not the current episode, so reset the seekBar
					resetSeekBar();
					// Another episode's state change means this one is not playing, so play is
					// shown and the time starts blinking.
					updatePlayPauseButtons(false);
					startBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				// Positions for other files are ignored; a matching one moves the seek bar and is
				// stored in the cache so it survives the player stopping.
				if (isCurrentFile(fileName))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}

					if (audioCacheService != null)
					{
						audioCacheService.setPosition(fileName, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

				// The new track is shown only if it differs from the shown one and the service
				// still holds this playlist.
				if (index != trackIndex && isCurrentPlaylist())
				{
					showTrack(index);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// The error label is shown only while a service is connected; the error is not
				// matched against the shown file.
				if (audioService != null)
				{
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Loads the playlist and track, reads the player type, binds both services and registers the
	 * receivers; onStop releases all of these so this sequence runs on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// check if we already have a playlist and, if so,
		// load the current playlist on this page

		if (playlist == null)
		{
			// The shared playlist manager supplies the list unless this activity already holds one
			// from an earlier start or from the service.
			playlist = Podcast_1604926203_80ad495cd0_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			// A restored or previously shown index takes priority over the intent's TRACK_INDEX.
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
			else
			{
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

		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested blocks a second bind while the first connection is still pending.
		if (audioBound == false && bindRequested == false)
		{
			bindRequested = true;

			// bind to the audio service
			Intent bindIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			bindIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
		}

		if (cacheBound == false && cacheStarted == false)
		{
			cacheStarted = true;

			// bind to the audio cache service
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);

			// also make sure the cache service is running
			startService(cacheIntent);

			// BIND_IMPORTANT asks the system to treat the cache service with the binding client's
			// importance.
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound == true &&
				audioCacheService != null)
		{
			// make sure the cache is loaded
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926203_80ad495cd0_cache.dat");
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so registrations never pile up across restarts.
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

		if (downloadReceiver == null)
		{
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

		if (cacheReceiver == null)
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

			cacheReceiver = new AudioCacheServiceReceiver();

			if (cacheReceiver != null)
			{
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		// Done last, once playlist, track and any already-connected services are in place; fresh
		// bindings refresh the seek bar again in their own callbacks.
		updateSeekBar();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * Only the track index is saved; the playlist itself is taken again from the manager or the
	 * service on the next start.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// remember the shown track
		state.putInt("Track", trackIndex);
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
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Releases the cache service, unbinds both services, unregisters all three receivers and
	 * clears the view fields, mirroring onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();

		AudioCacheService.release(this, audioCacheService);

		// unbind from the audio service
		if (audioBound == true || bindRequested == true)
		{
			// bindRequested alone also triggers the unbind, covering a bind whose connection never
			// delivered a live service.
			unbindService(audioConnection);
			audioBound = false;
			bindRequested = false;
			audioService = null;
		}

		if (cacheBound == true)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			// Clearing cacheStarted lets the next onStart start and bind the cache service again.
			cacheStarted = false;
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

		// Don't keep references to sub controls
		statusText = null;
		// Cleared so updateSeekBar and the lazy getters find the views again, and so a
		// still-pending progressUpdater run sees null and stops.
		seekBar = null;
	}

	/**
	 * The blink timer is stopped here in addition to any stops done by the state handlers, so no
	 * blink task keeps running after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (blinkTimer != null)
		{
			blinkTimer.stop();
		}
	}

	/**
	 * Once-a-second seek bar refresh, started by updateSeekBar while playing.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			// make sure we have a valid reference to the current seek bar
			if (seekBar == null || audioService == null)
			{
				return;
			}

			boolean isPlaying = audioService.isPlaying();
			boolean isPaused = audioService.isPaused();

			// A paused player gets one final refresh; only a playing player schedules the next
			// run, so the loop ends when playback stops or pauses.
			if (isPlaying || isPaused)
			{
				boolean matchingTrack = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) &&
						audioService.currentIndex == trackIndex : false;

				// Positions from another playlist or track are not shown, but the loop keeps
				// running while that playback continues.
				if (matchingTrack)
				{
					// Get the current time.
					int currentTime = audioService.getPosition();

					if (currentTime > 0)
					{
						seekBar.setProgress(currentTime);
						setCurrentTime(FormatUtils.formatMilliseconds(currentTime));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				if (isPlaying)
				{
					// Run this again in 1 second.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}

	};
}
