/*
 * Shows one podcast episode from the shared playlist and drives its playback and offline caching
 * through two bound services. onStart picks the playlist and track, binds AudioService and
 * AudioCacheService and registers three local broadcast receivers, and onStop undoes all of it.
 * Clicks, context menu items and options menu items become PLAY, PAUSE, STOP, DOWNLOAD or DELETE
 * intents, or direct calls on the bound services. The receivers and the two ServiceConnection
 * callbacks feed state back into the seek bar, status text, play/pause buttons and menu
 * visibility. currentTrackIndex, the track on screen, is compared against the service's own index
 * throughout to decide whether live playback data belongs to this screen.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

public class Podcast_1604923692_929d30aa7b_Episode extends MivorioActivity
{
	/**
	 * Stays -1 until onCreate resolves it with ActivityUtils.indexOfActivityClass; loadTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int activityId = -1;
	private Playlist playlist;
	/**
	 * Index into playlist of the episode on screen, with -1 meaning none is loaded yet. It is
	 * saved under "Track" across recreation and is only changed by loadTrack, which sets it only
	 * when the playlist has an item at the requested index.
	 */
	private int currentTrackIndex = -1;

	/**
	 * When true, onCreateOptionsMenu pins the share action to the toolbar with its icon; when
	 * false it removes the share item from the menu.
	 */
	private boolean showShareItem = true;

	/**
	 * Refreshed from PodcastPreferences in every onStart. The play button and MENU_PLAY pass it to
	 * playTrack, where it only matters for a remote track that is not cached: STREAM plays it over
	 * the network, and anything else downloads it first.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private AudioService audioService;
	/**
	 * Set only by the connection callback once the weak reference resolves; cleared on disconnect
	 * and in onStop.
	 */
	private boolean audioServiceConnected;
	/**
	 * Set before each bindService so onStart and startAudioService do not bind a second time while
	 * a connection is still pending; onStop clears it after unbinding.
	 */
	private boolean audioServiceBindRequested;
	private AudioCacheService audioCacheService;
	/**
	 * Set as soon as the cache connection arrives, even if the weak reference in the binder has
	 * already been cleared.
	 */
	private boolean cacheServiceConnected;
	/**
	 * Guards onStart against binding the cache service twice in one start/stop cycle; onStop
	 * resets it only on the path where the service was connected.
	 */
	private boolean cacheBindRequested;
	private ImageButton playButton, pauseButton;
	/**
	 * Container around the play and pause images. updateControlButtons swaps its click listener,
	 * so a tap anywhere on it pauses while playing and plays otherwise.
	 */
	private View buttonsView;

	private TextView currentTimeText, statusText, totalTimeText;
	private ProgressBar downloadProgress;

	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * The four menu item references are captured in onCreateOptionsMenu and stay null until then,
	 * so every visibility update before the menu exists is skipped.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Main-thread Handler used only by the DELETED broadcast to refresh the status text 4.5
	 * seconds later.
	 */
	private final Handler handler = new Handler();

	private SeekBar seekBar;
	/**
	 * Tint for the play and pause images and text color for the time, status, track and date
	 * texts; applyThemeColor replaces this starting value.
	 */
	private int themeColor = 0xDFFFFFFF;
	/**
	 * Toolbar color copied onto the control bar and header in applyColors; white is never stored
	 * here.
	 */
	private int backgroundColor;
	/**
	 * Flipped on every blink tick; the tick applies the value from before the flip, so the time
	 * text alternates between visible and invisible.
	 */
	private boolean blinkVisible;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Static, so one instance is shared by all instances of this activity; isAdEnabled asks it
	 * with the key "none".
	 */
	private static MivorioActivity.AdHelper featureGate = new MivorioActivity.AdHelper();

	/**
	 * Static switch for offline downloads. When false, onPrepareOptionsMenu hides download, cancel
	 * and delete, and the context menu leaves out the download entries.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Starts the shown track with the player type from preferences.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			playTrack(playerType);

			String subactivityTitle = getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
		}
	}

	/**
	 * Pauses only when the audio service is on the shown track; pausePlayback checks that.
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
	 * A toolbar color of Color.WHITE leaves both backgrounds untouched. Any other value recolors
	 * the control bar and header, and each may be missing from the layout. The theme color is
	 * applied in every case.
	 */
	@Override
	protected final void applyColors(int toolbarColor, int themeColor)
	{
		if (toolbarColor != Color.WHITE)
		{
			backgroundColor = toolbarColor;
			LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);

			if (controlLayout != null)
				controlLayout.setBackgroundColor(backgroundColor);

			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);

			if (headerLayout != null)
				headerLayout.setBackgroundColor(backgroundColor);
		}

		applyThemeColor(themeColor);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	/**
	 * Color.WHITE is treated as "use the theme": the toolbar_theme attribute is resolved, and its
	 * text color becomes the tint. If that attribute resolves to 0, the tint keeps its previous
	 * value. Any other color is used directly.
	 */
	private void applyThemeColor(int themeColor)
	{
		if (themeColor == Color.WHITE)
		{
			themeColor = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeColor != 0)
			{
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeColor));
				this.themeColor = themeColor;
			}
		}
		else
		{
			this.themeColor = themeColor;
		}

		// Each view may be absent from the layout, so every lookup is null-checked before the tint
		// or text color is set.
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(this.themeColor);

		textView = (TextView) findViewById(R.id.status_text);
		if (textView != null)
			textView.setTextColor(this.themeColor);

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(this.themeColor);

		textView = (TextView) findViewById(R.id.track_text);
		if (textView != null)
			textView.setTextColor(this.themeColor);

		textView = (TextView) findViewById(R.id.date_text);
		if (textView != null)
			textView.setTextColor(this.themeColor);
	}

	/**
	 * Returns the bar's progress in milliseconds, used as the SEEK_TO start point and the saved
	 * cache position. It is 0 when the seek bar cannot be found.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
			return seekBar.getProgress();
		else
			return 0;
	}

	/**
	 * Caches the seek bar on first use. onStop nulls the field and updatePlaybackUi re-finds it,
	 * so the cache never survives a stop.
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
	 * Looks the time view up on the first call and keeps it; the blink timer and stopBlinking only
	 * act once this field is set.
	 */
	private void setCurrentTimeText(String text)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}

	private void setTotalTimeText(String text)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null)
		{
			totalTimeText.setText(text);
		}
	}

	/**
	 * Hides the download bar; FileDownloaderReceiver shows it again on PROGRESS while bytes
	 * remain.
	 */
	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the bar and the elapsed-time text back at the start without touching the saved cache
	 * position.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTimeText("0:00");
	}

	/**
	 * True only for a non-empty name equal to the shown track's uri, so broadcasts about other
	 * files and broadcasts sent while no track is loaded are ignored.
	 */
	private boolean isCurrentFile(String filename)
	{
		return (filename != null && filename.length() > 0 && filename.equals(getCurrentUri()));
	}

	/**
	 * Uri of the playlist item at currentTrackIndex. It falls back to an empty string when there
	 * is no playlist or no item there, so comparisons against it never meet null.
	 */
	private String getCurrentUri()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrackIndex);

			if (item != null)
			{
				return item.uri;
			}
		}

		return "";
	}

	/**
	 * False while the cache service is unbound. Otherwise a new download is allowed unless the
	 * file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, so statuses such as NONE, CANCELLED or
	 * ERROR allow one.
	 */
	private boolean isDownloadable(String filename)
	{
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(filename);

		return !(status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING);
	}

	/**
	 * Counts only an active transfer; a QUEUED file gives false here.
	 */
	private boolean isDownloading(String filename)
	{
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(filename);

		return (status == CacheStatus.DOWNLOADING);
	}

	/**
	 * Used by the context menu and onPrepareOptionsMenu to offer cancel for a file that is waiting
	 * as well as one that is transferring.
	 */
	private boolean isQueuedOrDownloading(String filename)
	{
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(filename);

		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}

	/**
	 * Reports NONE while the cache service is unbound, so loadTrack then hides the download bar.
	 */
	private CacheStatus getCacheStatus(String filename)
	{
		if (audioCacheService != null)
		{
			return audioCacheService.getStatus(filename);
		}

		return CacheStatus.NONE;
	}

	/**
	 * True when the service holds this playlist and its own index is the shown track.
	 * isPlaylistActive ignores the index, and isCurrentIndex reads the playlist's index without
	 * asking the service.
	 */
	private boolean isServiceOnCurrentTrack()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == currentTrackIndex);
	}

	private boolean isCurrentIndex()
	{
		return playlist != null && playlist.getCurrentIndex() == currentTrackIndex;
	}

	private boolean isPlaylistActive()
	{
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * The "go to current track" item shows when the service is on this playlist but the playlist's
	 * current index is not the shown track. For example, it shows while index 4 plays and index 2
	 * is viewed. The menu is invalidated only when the visibility changes.
	 */
	private void updateGotoTrackItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean currentState = gotoCurrentItem.isVisible();
			boolean newState = (audioService != null && currentTrackIndex != -1 && isPlaylistActive() && !isCurrentIndex());
			if (currentState != newState)
			{
				gotoCurrentItem.setVisible(newState);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Keeps the same visibility rules as onPrepareOptionsMenu but flips only items whose state
	 * differs and invalidates the menu at most once. Here cancel follows DOWNLOADING alone, while
	 * onPrepareOptionsMenu also counts QUEUED.
	 */
	private void updateMenuItems()
	{
		boolean invalidateOptionsMenu = false;

		if (audioCacheService != null && playlist != null)
		{
			String file = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrackIndex);
			// A remote episode that is already cached is not a network track, so download and
			// cancel hide and only delete can appear.
			boolean isNetworkTrack = (item != null && item.isRemote()
					&& !audioCacheService.isCached(file));

			if (downloadItem != null)
			{
				boolean currentState = downloadItem.isVisible();
				boolean newState = (isNetworkTrack && isDownloadable(file));
				if (currentState != newState)
				{
					downloadItem.setVisible(newState);
					invalidateOptionsMenu = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean currentState = cancelDownloadItem.isVisible();
				boolean newState = (isNetworkTrack && isDownloading(file));
				if (currentState != newState)
				{
					cancelDownloadItem.setVisible(newState);
					invalidateOptionsMenu = true;
				}
			}

			if (deleteItem != null)
			{
				boolean currentState = deleteItem.isVisible();
				// Delete needs a cached file whose item reports isDownloadable; a cached remote
				// track therefore shows delete and no download.
				boolean newState = (item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));

				if (currentState != newState)
				{
					deleteItem.setVisible(newState);
					invalidateOptionsMenu = true;
				}
			}
		}
		else
		{
			// Without the cache service or a playlist nothing can be decided, so all three items
			// are hidden.
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
		}

		if (invalidateOptionsMenu)
			supportInvalidateOptionsMenu();
	}

	/**
	 * Shows exactly one of the play and pause images, and points the surrounding container at the
	 * matching listener so the whole control area toggles playback.
	 */
	private void updateControlButtons(boolean isPlaying)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener
					: playClickListener);

		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private void setStatusText(String text)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null)
		{
			statusText.setText(text);
		}
	}

	/**
	 * STOPPED and READY clear the text. Every other status shows its own label from
	 * CacheStatus.getLabel.
	 */
	private void updateStatusText(CacheStatus status)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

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
	 * Does nothing while the cache service is unbound, so the previous status text stays.
	 */
	private void updateCacheStatus(String filename)
	{
		if (audioCacheService != null)
		{
			CacheStatus status = audioCacheService.getStatus(filename);

			updateStatusText(status);
		}
	}

	/**
	 * Restores the position saved in the cache under this uri, in milliseconds. It only acts when
	 * the cache service is bound.
	 */
	private void restoreCachedProgress(String filename)
	{
		if (audioCacheService != null)
		{
			int seekPosition = audioCacheService.getPosition(filename);

			// A positive saved position moves the bar there, and 0 puts it back to the start.
			if (seekPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	/**
	 * startService runs first so the service keeps playing after this activity unbinds. If no
	 * connection exists yet, it binds and the connection callback refreshes the UI; otherwise the
	 * UI is refreshed at once.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);

		if (!audioServiceConnected)
		{
			audioServiceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updatePlaybackUi();
		}
	}

	/**
	 * Chooses how to play the shown track. Local files and assets go straight to PLAY. A remote,
	 * non-live track plays from cache if cached, streams if the type is STREAM, or is queued for a
	 * download with autoplay when allowed. A live stream, or an item that is neither local, asset
	 * nor remote, starts nothing here.
	 */
	private void playTrack(PlayerType type)
	{
		if (playlist != null && playlist.isValidIndex(currentTrackIndex))
		{
			// Handing the playlist to the service first makes TRACK_INDEX in the PLAY intent refer
			// to this playlist.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null)
			{
				if (!item.isLocalFile() && !item.isAsset())
				{
					if (!item.isLiveStream() && item.isRemote())
					{
						if (audioCacheService != null)
						{
							if (audioCacheService.isCached(item.uri))
							{
								// Cached file: the bar position becomes SEEK_TO and is also saved
								// in the cache, so reopening the episode restores the same spot.
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// The label is a guess made before the service answers. It says
								// STREAMING only if the service is already on this file and still
								// streaming, and PLAYING otherwise; later state broadcasts replace
								// it.
								updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
										? CacheStatus.STREAMING : CacheStatus.PLAYING);
								startAudioService(intent);
							}
							else if (type == PlayerType.STREAM)
							{
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// Uncached streaming: it shows PLAYING only when the service is
								// already on this file from a local copy, and STREAMING otherwise.
								updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
										? CacheStatus.PLAYING : CacheStatus.STREAMING);
								startAudioService(intent);
							}
							else if (isDownloadable(item.uri))
							{
								// Download first, playback starts once the file is cached
								String uri = item.uri;
								if (uri != null && uri.length() > 0)
								{
									if (StorageUtils.isStorageAvailable())
									{
										// The bar position is stored under the uri before the
										// download is queued. download(uri, true) returning false
										// produces a toast, and unavailable storage queues
										// nothing.
										audioCacheService.setPosition(item.uri, getSeekPosition());
										if (!audioCacheService.download(uri, true))
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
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
				else
				{
					// Local and asset items skip all cache checks; the position is stored only if
					// the cache service happens to be bound.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null)
						audioCacheService.setPosition(item.uri, seekPosition);
					updateStatusText(CacheStatus.PLAYING);
					startAudioService(intent);
				}
			}
		}
	}

	/**
	 * Acts only when the service is on the shown track. It marks the file PAUSED in the cache
	 * first and then sends PAUSE, and the resulting state broadcast starts the blinking.
	 */
	private void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.currentIndex == currentTrackIndex;

			if (isCurrentTrack)
			{
				if (audioCacheService != null)
				{
					audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				}

				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	// Toggles the current time text on each tick while playback is paused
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
	 * Starts the blink ticks; the time text only changes once setCurrentTimeText has looked the
	 * view up.
	 */
	private void startBlinking()
	{
		if (blinkTimer != null)
		{
			blinkTimer.start();
		}
	}

	/**
	 * Stops the ticks and forces the time text visible so it cannot stay hidden after a tick. It
	 * is skipped while the view was never looked up.
	 */
	private void stopBlinking()
	{
		if (blinkTimer != null && currentTimeText != null)
		{
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		// The binder is a WeakBinder. If its reference is already cleared, the method returns
		// without marking the service connected.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null)
				return;

			audioServiceConnected = true;

			updatePlaybackUi();

			// Reconciles playlists. An empty or missing service playlist takes ours. An equal
			// playlist is replaced by the service's copy. A different playlist that is preparing,
			// playing or paused is left alone, and any other is replaced by ours.
			if (playlist != null)
			{
				Playlist oldPlaylist = audioService.getPlaylist();
				if (oldPlaylist == null || (oldPlaylist != null && oldPlaylist.size() == 0))
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(oldPlaylist))
				{
					// Switch to updated playlist
					playlist = oldPlaylist;
				}
				else if (oldPlaylist.state == AudioService.PlaybackState.Preparing
						|| oldPlaylist.state == AudioService.PlaybackState.Playing
						|| oldPlaylist.state == AudioService.PlaybackState.Paused)
				{
					// Leave old playlist as is
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				supportInvalidateOptionsMenu();

				// Blinking resumes only if the service is paused on this very item, so returning
				// to a paused episode keeps the paused look.
				if (audioService != null && playlist.getCurrentIndex() == currentTrackIndex
						&& audioService.state == AudioService.PlaybackState.Paused)
				{
					AudioItem audioItem = playlist.getCurrentItem();

					if (audioItem != null && audioItem.isSameAs(audioService.getCurrentItem()))
						startBlinking();
				}
			}
			else
			{
				// With no playlist here, the service's playlist is adopted only if it has player
				// type 2 and was started from this activity class. That holds when the full class
				// name matches or contains the stored activity name, and then its current track is
				// shown.
				Playlist oldPlaylist = audioService.getPlaylist();

				if (oldPlaylist != null && oldPlaylist.size() > 0)
				{
					if (audioService.getPlayerType() == 2)
					{
						String classId = getClass().getName();
						if (classId.equals(oldPlaylist.activityClassName) || classId.contains(oldPlaylist.activityName))
						{
							playlist = oldPlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clearing the reference makes every helper fall back to its no-service path until the
			// next bind.
			audioServiceConnected = false;
			audioService = null;
		}
	};

	/**
	 * Re-finds the seek bar every time. If the service is prepared on the shown track, the bar
	 * shows its live position and duration, and progressUpdater is scheduled one second later
	 * while playing. Otherwise the bar shows the position saved in the cache, or 0. It ends by
	 * installing the seek listener and setting the buttons.
	 */
	private void updatePlaybackUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null)
		{
			boolean isCurrent = ((playlist != null && playlist.isSamePlaylist(audioService
					.getPlaylist())) && (audioService.currentIndex == currentTrackIndex));

			if (audioService.isPrepared() && isCurrent)
			{
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();

				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils
							.formatMilliseconds(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int duration = audioService.getDuration();
				// A duration of 0 or less shows "0:00" instead of a formatted time.
				setTotalTimeText((duration > 0) ? FormatUtils
						.formatMilliseconds(duration) : "0:00");

				if (audioService.isPlaying())
				{
					// progressUpdater keeps reposting itself every second for as long as the
					// service stays playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				AudioItem item = (playlist != null ? playlist.getItem(currentTrackIndex) : null);

				if (audioCacheService != null && item != null)
				{
					int seekPosition = audioCacheService.getPosition(item.uri);

					if (seekPosition > 0)
					{
						seekBar.setProgress(seekPosition);

						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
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

			// A new listener replaces the old one on each refresh, so only one is ever attached.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser)
				{
					// Only user drags act; the programmatic setProgress calls from the updater and
					// receivers do not feed back into seekTo.
					if (fromUser && audioService != null)
					{
						boolean isCurrent = ((playlist != null && playlist
								.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == currentTrackIndex));

						// When another track is playing, a drag only moves the bar and stores the
						// position in the cache, so the next play of this track starts there via
						// getSeekPosition.
						if (isCurrent)
							audioService.seekTo(progress);

						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

						if (audioCacheService != null)
						{
							audioCacheService.setPosition(getCurrentUri(), progress);
						}
					}
				}
			});

			updateControlButtons((audioService.isPlaying() && (isCurrent)));
		}
	}

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Marked connected even when the weak reference is empty, and then nothing else runs.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceConnected = true;

			if (audioCacheService != null)
			{
				// Merges entries from "audio_cache.dat" and selects this podcast's own cache file;
				// onStart repeats both calls when the service is already connected.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604923692_929d30aa7b_cache.dat");

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null)
					{
						updateCacheStatus(item.uri);

						boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == currentTrackIndex;

						// The saved position is restored only when the service is not on this
						// track; otherwise updatePlaybackUi shows the live position instead.
						if (!isCurrent)
							restoreCachedProgress(item.uri);
					}

					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheServiceConnected = false;
			audioCacheService = null;
		}
	};

	@Override
	public void onDestroy()
	{
		// Stops the blink ticks so they do not keep running on a destroyed activity's views.
		if (blinkTimer != null)
		{
			blinkTimer.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}

	/**
	 * Leaves everything unchanged when the playlist has no item at the index. Otherwise it makes
	 * that item current and fills title, "x of y", date, description, cache status, duration and
	 * saved position. It then refreshes the menus and the playback state.
	 */
	private void loadTrack(int index)
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				currentTrackIndex = index;

				String title = item.title;
				String description = item.description;
				String date = "";

				// A parsable date becomes an abbreviated span relative to now, such as a few days
				// ago, in minute resolution. An unparsable date is shown as its raw text, and an
				// empty one hides the date view.
				if (item.date != null && item.date.length() > 0)
				{
					Date d = DateParser.parse(item.date);
					Date currentDate = new Date();

					if (d != null)
						date = DateUtils.getRelativeTimeSpanString(d.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					else
						date = item.date;
				}

				TextView textView = null;

				textView = (TextView) findViewById(R.id.title_text);
				if (textView != null)
					textView.setText(title);

				textView = (TextView) findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null)
				{
					// The position is shown 1-based: index 2 in a playlist of 10 passes 3 and 10
					// to x_of_y.
					String text = Podcast_1604923692_929d30aa7b_Episode.this.getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());

					if (textView != null)
					{
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				textView = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (textView != null)
					{
						textView.setText(date);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				textView = (TextView) findViewById(R.id.description_text);
				if (textView != null)
					textView.setText((description != null ? description
							: getString(R.string.no_description)));

				textView = (TextView) findViewById(R.id.artist_heading);
				View divider = findViewById(R.id.artist_line);

				// The artist is always empty here, so the artist heading, divider and text are
				// always hidden.
				String artist = "";
				TextView artistTextView = (TextView) findViewById(R.id.artist_text);
				if (artist.length() > 0)
				{
					if (textView != null)
						textView.setVisibility(View.VISIBLE);
					if (divider != null)
						divider.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(artist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
						textView.setVisibility(View.GONE);
					if (divider != null)
						divider.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}

				updateCacheStatus(item.uri);

				// The download bar stays only while this uri is actively downloading; progress
				// broadcasts show it again.
				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
					hideDownloadProgress();

				// The bar works in milliseconds, so the item duration is scaled by 1000: a
				// duration of 1800 gives a max of 1,800,000. A duration of 0 or less leaves max
				// and total text unchanged.
				if (item.duration > 0)
				{
					setTotalTimeText(FormatUtils.formatDuration(item.duration));

					if (getSeekBar() != null)
					{
						seekBar.setMax((item.duration) * 1000);
					}
				}

				restoreCachedProgress(item.uri);

				updateGotoTrackItem();
				updateMenuItems();

				// Runs last so the buttons and status reflect the service after the menus have
				// been brought up to date.
				syncPlaybackState();

				String subactivityTitle = getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
				String activityTitle = ActivityUtils.getActivityTitle(this, activityId);

				String futureTitle = "Podcast" + " (" + activityTitle + ")";
			}
		}
	}

	/**
	 * Maps the service's current state onto the UI the same way the STATE_CHANGED broadcast does.
	 * Playing and Stopped show the cache status, with NONE replaced by PLAYING or STOPPED. Paused
	 * blinks, and Preparing shows "buffering" for an uncached remote track.
	 */
	private void syncPlaybackState()
	{
		if (audioService == null)
			return;

		updateControlButtons(audioService.isPlaying());

		AudioService.PlaybackState playbackState = audioService.getState();
		if (playbackState == AudioService.PlaybackState.Playing)
		{
			updatePlaybackUi();

			stopBlinking();

			String uri = getCurrentUri();
			CacheStatus status = CacheStatus.PLAYING;

			if (audioCacheService != null)
				status = audioCacheService.getStatus(uri);

			if (status == CacheStatus.NONE)
				status = CacheStatus.PLAYING;

			updateStatusText(status);
		}
		else
		{
			if (playbackState == AudioService.PlaybackState.Paused)
			{
				startBlinking();

				updateStatusText(CacheStatus.PAUSED);
			}
			else if (playbackState == AudioService.PlaybackState.Stopped)
			{
				resetSeekBar();
				stopBlinking();

				String uri = getCurrentUri();
				CacheStatus status = CacheStatus.STOPPED;

				if (audioCacheService != null)
					status = audioCacheService.getStatus(uri);

				if (status == CacheStatus.NONE)
					status = CacheStatus.STOPPED;

				updateStatusText(status);
			}
			else if (playbackState == AudioService.PlaybackState.Preparing)
			{
				stopBlinking();

				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentTrackIndex);
					if (audioItem != null)
					{
						if (audioItem.isRemote())
						{
							if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri))
								setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the item only if its id is not already in the menu, so one id never appears twice.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleResId)
	{
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, titleResId);
	}

	/**
	 * Builds the menu for the play, pause and button views registered in onCreate. For a remote,
	 * uncached track it offers download, cancel, stream, pause and stop as the status allows. For
	 * any other track it offers play, pause and stop. Rewind and delete are added in both cases.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrackIndex);

			if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUri()))
			{
				if (downloadEnabled && isDownloadable(getCurrentUri()))
				{
					addMenuItemIfMissing(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUri()))
					addMenuItemIfMissing(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

				// Streaming is offered unless the file is already STREAMING, DOWNLOADING,
				// DOWNLOADED, PLAYING or PAUSED.
				boolean isPlayable = true;

				if (audioCacheService != null)
				{
					String uri = getCurrentUri();
					CacheStatus status = audioCacheService.getStatus(uri);

					if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING
							|| status == CacheStatus.DOWNLOADED
							|| status == CacheStatus.PLAYING
							|| status == CacheStatus.PAUSED)
						isPlayable = false;
				}

				if (isPlayable)
				{
					addMenuItemIfMissing(menu, MENU_PLAY_STREAM, R.string.audio_context_menu_stream);
				}

				if (isServiceOnCurrentTrack() && audioService.isPlaying())
				{
					addMenuItemIfMissing(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}

				if (isServiceOnCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItemIfMissing(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				if (audioService == null)
				{
					if (!isServiceOnCurrentTrack() || !audioService.isPlaying())
						addMenuItemIfMissing(menu, MENU_PLAY, R.string.audio_context_menu_play);
				}
				else
				{
					// Play appears unless the service is playing this track; pause needs it
					// playing, and stop needs it playing or paused.
					if (!isServiceOnCurrentTrack() || !audioService.isPlaying())
						addMenuItemIfMissing(menu, MENU_PLAY, R.string.audio_context_menu_play);

					if (isServiceOnCurrentTrack() && audioService.isPlaying())
						addMenuItemIfMissing(menu, MENU_PAUSE, R.string.audio_context_menu_pause);

					if (isServiceOnCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItemIfMissing(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			}

			// Rewind appears once the bar has moved past 0; it reads the cached seekBar field
			// without looking it up again.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItemIfMissing(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}

			if (audioCacheService.isCached(getCurrentUri()))
			{
				addMenuItemIfMissing(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Context menu ids 11 to 19, all in group 0; onContextItemSelected switches on them, and
	 * options menu items use R.id values instead.
	 */
	static final int MENU_DOWNLOAD_AND_PLAY = 11;
	static final int MENU_DOWNLOAD = 12;
	static final int MENU_CANCEL_DOWNLOAD = 13;
	static final int MENU_PLAY_STREAM = 14;
	static final int MENU_PLAY = 15;
	static final int MENU_PAUSE = 16;
	static final int MENU_STOP = 17;
	static final int MENU_REWIND = 18;
	static final int MENU_DELETE = 19;

	/**
	 * Most cases return true themselves. MENU_PLAY_STREAM, MENU_PLAY and a successful
	 * MENU_DOWNLOAD_AND_PLAY break out to the trailing return true, and unknown ids go to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_DOWNLOAD:
				// With the cache service unbound, the same request goes out as a DOWNLOAD intent
				// to AudioCacheService with AUTOPLAY false.
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			case MENU_DOWNLOAD_AND_PLAY:
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentTrackIndex);
					if (audioItem != null)
					{
						// Each request gets a fresh code from RequestCodes.next() for the
						// PendingIntent built by buildPlayPendingIntent. That intent is handed to
						// the cache service as the completion intent, either directly or as
						// AUTOPLAY_INTENT.
						int requestCode = RequestCodes.next();
						PendingIntent onComplete = Podcast_1604923692_929d30aa7b.buildPlayPendingIntent(this, playlist, currentTrackIndex, audioItem.title, requestCode);

						if (audioCacheService != null)
						{
							audioCacheService.download(getCurrentUri(), false, true, onComplete);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", onComplete);
							startService(intent);
						}
						break;
					}
				}

				return true;
			}

			// Cancel has no intent fallback: with the cache service unbound nothing happens.
			case MENU_CANCEL_DOWNLOAD:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;

			// Delete falls back to a DELETE intent when unbound; the DELETED broadcast then
			// updates the screen.
			case MENU_DELETE:
				if (audioCacheService != null)
				{
					audioCacheService.delete(getCurrentUri());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;

			case MENU_PLAY_STREAM:
				playTrack(PlayerType.STREAM);
				break;

			case MENU_PLAY:
				playTrack(playerType);
				break;

			case MENU_PAUSE:
			{
				if (isServiceOnCurrentTrack())
					pausePlayback();
			}
			return true;

			// STOP is sent whenever the service holds this playlist, whichever track it is on.
			case MENU_STOP:
			{
				if (isPlaylistActive())
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
			}
			return true;

			// Rewinds the service to 0 and clears the saved position of the playlist's current
			// item. The bar on screen is reset only when the service is on the shown track.
			case MENU_REWIND:
			{
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem playlistItem = playlist.getCurrentItem();

						if (playlistItem != null)
						{
							audioCacheService.setPosition(playlistItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isServiceOnCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			return true;

			default:
				return super.onContextItemSelected(item);
		}

		String subactivityTitle = getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
		return true;
	}

	/**
	 * Replaces the stored intent and, when one exists, the playlist from the playlist manager. A
	 * TRACK_INDEX of -1 keeps the episode already shown.
	 */
	@Override
	public void onNewIntent(Intent newIntent)
	{
		if (newIntent != null)
		{
			setIntent(newIntent);

			Playlist newPlaylist = Podcast_1604923692_929d30aa7b_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				playlist = newPlaylist;
			}

			int trackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}

	/**
	 * Keeps references to the four items whose visibility changes later; the share item is pinned
	 * or removed according to showShareItem.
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

		if (showShareItem)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Recomputes every item from scratch each time the menu is prepared. Go-to shows when the
	 * service holds this playlist and its current index is set and differs from the shown track.
	 * The download group follows downloadEnabled, cache state and the remote check.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();

				// Example: the service plays index 4 while index 2 is viewed, so the item shows;
				// with index -1 or index 2 it hides.
				gotoCurrentItem.setVisible(isCurrent && (currentIndex != -1 && currentIndex != currentTrackIndex));
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}

		if (downloadEnabled)
		{
			if (audioCacheService != null && playlist != null)
			{
				String file = getCurrentUri();
				AudioItem item = playlist.getItem(currentTrackIndex);
				boolean isNetworkTrack = item != null && item.isRemote() && !audioCacheService.isCached(file);

				if (downloadItem != null)
				{
					downloadItem.setVisible(isNetworkTrack && isDownloadable(file));
				}

				if (cancelDownloadItem != null)
				{
					cancelDownloadItem.setVisible(isNetworkTrack && isQueuedOrDownloading(file));
				}

				if (deleteItem != null)
				{
					deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
				}
			}
			else
			{
				if (downloadItem != null)
					downloadItem.setVisible(false);
				if (cancelDownloadItem != null)
					cancelDownloadItem.setVisible(false);
				if (deleteItem != null)
					deleteItem.setVisible(false);
			}
		}
		else
		{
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
		switch (item.getItemId())
		{
			case R.id.share:
			{
				// The shared text is "listening_to" around either the activity title or the track
				// text. With a playlist but no item at the index, the title becomes an empty
				// message.
				String message = "";
				String title = getTitle().toString();

				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(currentTrackIndex);

					if (audioItem != null)
					{
						String trackTitle = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;

						boolean showArtist = (artist != null && artist.length() > 0);
						boolean showAlbum = (album != null && album.length() > 0);
						boolean showDate = (date != null && date.length() > 0);

						// Builds "Title (artist, album, date) uri" from whatever parts are
						// non-empty. For example, only an album and a parsable date give "Title
						// (Album, date) uri". An unparsable date adds nothing, but the parentheses
						// stay.
						if (showArtist || showAlbum || showDate)
						{
							trackTitle += " (";

							if (showArtist)
							{
								trackTitle += artist;

								if (showAlbum)
									trackTitle += ", " + album;

								if (showDate)
								{
									Date podcastDate = DateParser.parse(date);
									if (podcastDate != null)
										trackTitle += ", " + DateUtils.formatDateTime(this, podcastDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							else if (showAlbum)
							{
								trackTitle += album;
								if (showDate)
								{
									Date podcastDate = DateParser.parse(date);
									if (podcastDate != null)
										trackTitle += ", " + DateUtils.formatDateTime(this, podcastDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							else if (showDate)
							{
								Date podcastDate = DateParser.parse(date);
								if (podcastDate != null)
									trackTitle += DateUtils.formatDateTime(this, podcastDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							}

							trackTitle += ")";
						}

						message = trackTitle + " ";

						message += audioItem.uri;
					}

					title = message;
				}

				String subject = getString(R.string.listening_to, title);

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, subject);

				startActivity(shareIntent);
			}
			return true;

			case R.id.stop:
			{
				if (isPlaylistActive())
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
			}
			return true;

			case R.id.rewind:
			{
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem playlistItem = playlist.getCurrentItem();

						if (playlistItem != null)
						{
							audioCacheService.setPosition(playlistItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isServiceOnCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			return true;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;

			// Jumps the screen to the playlist's current track; a toast explains when there is no
			// current index or no playlist.
			case R.id.goto_current_track:

				if (playlist != null)
				{
					int trackIndex = playlist.getCurrentIndex();

					if (trackIndex != -1)
					{
						loadTrack(trackIndex);
						return true;
					}
					else
					{
						Toast.makeText(Podcast_1604923692_929d30aa7b_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(Podcast_1604923692_929d30aa7b_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				return true;

			// Same download path as the context menu: a direct call when bound, and otherwise a
			// DOWNLOAD intent without autoplay.
			case R.id.download:
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			case R.id.cancel_download:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;

			case R.id.delete:
				if (audioCacheService != null)
				{
					audioCacheService.delete(getCurrentUri());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;

				default:
				return super.onOptionsItemSelected(item);
		}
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
	 * Finishes explicitly before the default back handling runs.
	 */
	@Override
	public void onBackPressed()
	{
		finish();

		super.onBackPressed();
	}

	@Override
	protected final void setContentLayout()
	{
		// Sets the episode layout; the ViewStub with id music_controls inside it is filled in
		// onCreate.
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Inflates the controls stub, wires play, pause and the button area to their listeners and
	 * context menus, and resolves activityId. It also restores the track index, loads the banner
	 * and applies the theme tint. The track loads here only if a playlist is already set;
	 * otherwise onStart loads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604923692_929d30aa7b_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			// With NO_ID the inflated root keeps the id from episode_controls instead of taking
			// the stub's id.
			stub.setInflatedId(View.NO_ID);

			View selectedView = stub.inflate();

			// A null result hides the stub so no empty space is left.
			if (selectedView == null)
				stub.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			registerForContextMenu(buttonsView);

		if (activityId == -1)
			activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923692_929d30aa7b");

		if (savedInstanceState != null)
		{
			// The saved "Track" value replaces the index, and onStart then loads that track once
			// the playlist is known.
			currentTrackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrackIndex != -1)
			{
				loadTrack(currentTrackIndex);
			}
		}

		if (playlist != null && currentTrackIndex == -1)
		{
			Intent intent = getIntent();

			if (intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast_1604923692_929d30aa7b_PlaylistManager.getCurrentPlaylist();

				loadTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Passing Color.WHITE makes applyThemeColor take the text color of the toolbar theme.
		applyThemeColor(Color.WHITE);
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		// Only the index is saved; the playlist is fetched again from the playlist manager in
		// onStart.
		state.putInt("Track", currentTrackIndex);
	}

	/**
	 * The order matters. The playlist and track come first so the service callbacks find them,
	 * then the player type, then binds to both services and the receiver registrations.
	 * updatePlaybackUi does nothing while audioService is still null, and the connection callback
	 * repeats it later.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if (playlist == null)
		{
			playlist = Podcast_1604923692_929d30aa7b_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			int trackIndex;

			if (currentTrackIndex != -1)
			{
				trackIndex = currentTrackIndex;
				loadTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();

				if (intent != null)
				{
					trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

					if (trackIndex != -1)
						loadTrack(trackIndex);
				}
			}
		}

		playerType = PodcastPreferences.getPlayerType(this);

		if (!audioServiceConnected && !audioServiceBindRequested)
		{
			audioServiceBindRequested = true;

			// The audio service is only bound here, not started; playTrack starts it through
			// startAudioService when playback begins.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(),
					AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceConnected && !cacheBindRequested)
		{
			cacheBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
					AudioCacheService.class);
			// The cache service is started as well as bound, and BIND_IMPORTANT is used, so
			// downloads can keep going after onStop unbinds.
			startService(intent);

			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceConnected && audioCacheService != null)
		{
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923692_929d30aa7b_cache.dat");
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and nulls the field, so there is one registration per start/stop cycle.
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
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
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
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver();

			if (audioCacheReceiver != null)
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
		}

		updatePlaybackUi();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Released while the reference is still set, before the unbind below clears it.
		AudioCacheService.release(this, audioCacheService);

		if (audioServiceConnected || audioServiceBindRequested)
		{
			// Unbinds when connected or when a bind is still pending, so a bind made in onStart is
			// always matched.
			unbindService(audioServiceConnection);

			audioServiceConnected = false;
			audioServiceBindRequested = false;
			audioService = null;
		}

		if (cacheServiceConnected)
		{
			unbindService(cacheServiceConnection);

			cacheServiceConnected = false;
			cacheBindRequested = false;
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

		if (audioCacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Drops the cached views so the next start looks them up again.
		statusText = null;
		seekBar = null;
	}

	@Override
	public final String[] getActivityClasses()
	{
		// The class list comes from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604923692_929d30aa7b_activity_title);
	}

	@Override
	protected final boolean isAdEnabled()
	{
		// Ads are on only when the shared gate allows them for the key "none".
		return featureGate.isEnabled(this, "none");
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();

		// Loads the banner again into the content ad area after the base class runs.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * One-second progress tick. It updates the bar only when the service is on the shown track,
	 * and reposts itself only while playing, so pause or stop ends the loop until updatePlaybackUi
	 * schedules it again.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
			{
				boolean isCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == currentTrackIndex));

				if (isCurrent)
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
	};

	/**
	 * Handles playback broadcasts from the audio service and applies them only when they concern
	 * the episode on screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				// Positions for other files are ignored. The shown file's position moves the bar
				// and is also saved in the cache, so a later visit resumes there.
				if (isCurrentFile(filename))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}

					if (audioCacheService != null)
					{
						audioCacheService.setPosition(filename, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String playbackState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// State broadcasts count only when the player type is 2, the playlist's current
				// index is the shown track, and the broadcast item is the same as the playlist's
				// current item. Any other broadcast puts the screen into its idle look: bar at 0,
				// play button, no blinking.
				if (playerType == 2 && playlist != null && audioItem != null
						&& playlist.getCurrentIndex() == currentTrackIndex
						&& audioItem.isSameAs(playlist.getCurrentItem()))
				{
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playbackState);

					updateControlButtons(state == AudioService.PlaybackState.Playing);

					// Playing refreshes the bar and starts the progress tick through
					// updatePlaybackUi, and the cache status falls back to PLAYING when the cache
					// reports NONE.
					if (state == AudioService.PlaybackState.Playing)
					{
						updatePlaybackUi();
						stopBlinking();

						String uri = getCurrentUri();
						CacheStatus status = CacheStatus.PLAYING;

						if (audioCacheService != null)
							status = audioCacheService.getStatus(uri);

						if (status == CacheStatus.NONE)
							status = CacheStatus.PLAYING;

						updateStatusText(status);
					}
					else
					{
						if (state == AudioService.PlaybackState.Paused)
						{
							startBlinking();

							updateStatusText(CacheStatus.PAUSED);
						}
						else if (state == AudioService.PlaybackState.Stopped)
						{
							// Stopped returns the bar to 0 and shows the cache status, with NONE
							// shown as STOPPED.
							resetSeekBar();
							stopBlinking();

							String uri = getCurrentUri();
							CacheStatus status = CacheStatus.STOPPED;

							if (audioCacheService != null)
								status = audioCacheService.getStatus(uri);

							if (status == CacheStatus.NONE)
								status = CacheStatus.STOPPED;

							updateStatusText(status);
						}
						else if (state == AudioService.PlaybackState.Preparing)
						{
							// Preparing shows "buffering" only for a remote track without a cached
							// copy; a cached or local track keeps its status text.
							stopBlinking();

							if (playlist != null)
							{
								AudioItem playlistAudioItem = playlist.getItem(currentTrackIndex);

								if (playlistAudioItem != null)
								{
									if (playlistAudioItem.isRemote())
									{
										if (audioCacheService == null || !audioCacheService.isCached(playlistAudioItem.uri))
											setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					}

					// Playing may mean the service moved to another track, so the go-to item is
					// refreshed.
					if (AudioService.PlaybackState.valueOf(playbackState) == AudioService.PlaybackState.Playing)
						updateGotoTrackItem();
				}
				else
				{
					resetSeekBar();
					updateControlButtons(false);
					stopBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// no-op for now
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

				// A new index is loaded only when it differs from the shown one and the service
				// holds this playlist, so track changes in another playlist do not move this
				// screen.
				if (newTrackIndex != currentTrackIndex && isPlaylistActive())
				{
					loadTrack(newTrackIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Errors are shown only while the service is bound.
				if (audioService != null)
				{
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Handles cache service broadcasts. Apart from LOADED, each action acts only when its uri
	 * equals the shown track's uri.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

				// Either the shared cache file or this podcast's file finishing loading can change
				// cached states, so the menu items are recomputed.
				if (filename != null
						&& (filename.equals("audio_cache.dat") || filename
								.equals("Podcast_1604923692_929d30aa7b_cache.dat")))
				{
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE"
					.equals(action)))
			{
				// A completed download and a file found already cached get the same handling: the
				// download bar is hidden, the menu refreshed and the status set to DOWNLOADED.
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						hideDownloadProgress();

						updateMenuItems();
						updateStatusText(CacheStatus.DOWNLOADED);

						if (audioCacheService != null && playlist != null)
						{
							// -1 marks "no audio service on this track". Only a real position from
							// the service is stored along with the DOWNLOADED status.
							int seekPosition = -1;

							// The live position is stored with the DOWNLOADED status only when the
							// service is on this track. Otherwise only the status changes and the
							// saved position stays as it was.
							if (isServiceOnCurrentTrack())
								seekPosition = audioService.getPosition();

							if (seekPosition != -1)
							{
								audioCacheService.setPositionAndStatus(filename, seekPosition,
										CacheStatus.DOWNLOADED);
							}
							else
							{
								audioCacheService.setStatus(filename, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						// Shows the deleted text at once and a toast. 4.5 seconds later the status
						// is recomputed and the menu refreshed.
						setStatusText(context.getString(R.string.status_deleted));

						if (handler != null)
						{
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// After the delay the text shows PLAYING or PAUSED from the
									// service, or else the cache's status for the current uri.
									// With neither service bound, only the menu is refreshed.
									if (audioService != null)
									{
										CacheStatus status;

										if (audioService.isPlaying())
										{
											status = CacheStatus.PLAYING;
											updateStatusText(status);
										}
										else
										{
											if (audioService.isPaused())
											{
												status = CacheStatus.PAUSED;
												updateStatusText(status);
											}
											else if (audioCacheService != null)
											{
												status = audioCacheService.getStatus(getCurrentUri());
												updateStatusText(status);
											}
										}
									}
									else if (audioCacheService != null)
									{
										CacheStatus status = audioCacheService.getStatus(getCurrentUri());
										updateStatusText(status);
									}

									updateMenuItems();
								}
							}, 4500);
						}

						Toast
								.makeText(Podcast_1604923692_929d30aa7b_Episode.this,
										context
												.getString(R.string.downloaded_file_deleted),
										Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						// A cancelled download shows CANCELLED and brings the download menu item
						// back.
						updateStatusText(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						String message = intent
								.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

						// A non-empty error message is shown through error_message; otherwise the
						// ERROR label is used.
						if (message != null && message.length() > 0)
							setStatusText(context.getString(R.string.error_message, message));
						else
							updateStatusText(CacheStatus.ERROR);

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String filename = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						String statusString = intent
								.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

						if (statusString != null)
						{
							// The STATUS extra is turned back into a CacheStatus by name and
							// shown, followed by a menu refresh.
							CacheStatus status = CacheStatus.valueOf(statusString);

							updateStatusText(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles byte-level progress from the file downloader for the shown track only.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						long bytesDownloaded = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

						// With a known total, the text shows "x of y" and the bar tracks bytes.
						// For example, 2,500,000 of 10,000,000 sets max 10,000,000 and progress
						// 2,500,000 and keeps the bar visible. Once progress reaches the total,
						// the bar hides.
						if (totalBytes > 0)
						{
							setStatusText(
									FormatUtils.formatByteRange(
											context,
											bytesDownloaded,
											totalBytes,
											context.getString(R.string.downloading_x_of_y_bytesize)));

							int progress = FormatUtils.toIntExact(bytesDownloaded);
							int total = FormatUtils.toIntExact(totalBytes);

							if (downloadProgress == null)
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

							if (downloadProgress != null)
							{
								downloadProgress.setMax(total);
								downloadProgress.setProgress(progress);

								downloadProgress.setVisibility(progress >= total ? View.GONE : View.VISIBLE);
							}
						}
						else
						{
							// With no positive total, only the downloaded byte count is shown and
							// the bar is left as it is.
							setStatusText(
									FormatUtils.formatByteSize(
											context,
											bytesDownloaded,
											context.getString(R.string.downloading_x_bytesize)));
						}

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						// A cancelled transfer shows CANCELLED, hides the bar and restores the
						// download menu item.
						updateStatusText(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filename != null && filename.length() > 0)
				{
					if (filename.equals(getCurrentUri()))
					{
						String message = intent
								.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

						if (message != null && message.length() > 0)
							setStatusText(context.getString(R.string.error_message, message));
						else
							updateStatusText(CacheStatus.ERROR);

						// After an error the bar is hidden and the menu recomputed so download can
						// be offered again.
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
}
