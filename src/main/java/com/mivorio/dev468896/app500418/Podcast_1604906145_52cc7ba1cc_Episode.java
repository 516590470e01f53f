/*
 * Runs the Android screen for one podcast episode in a playlist: it shows the track's details,
 * drives playback through a bound AudioService and caching or downloading through a bound
 * AudioCacheService, and mirrors their state from local broadcasts. onStart takes the playlist
 * from the podcast playlist manager, shows the track chosen by trackIndex or by the intent, binds
 * both services and registers three receivers. The connection callbacks then reconcile the
 * playlist, seek bar, status text and menus. Buttons and menus start service actions; broadcasts
 * update the bar, status, download progress and menu visibility. Either service reference may be
 * null whenever it is not connected, so nearly every method checks it first.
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

public class Podcast_1604906145_52cc7ba1cc_Episode extends MivorioActivity
{
	/**
	 * Position of this screen's class in the activity class list, looked up once in onCreate; -1
	 * means it has not been looked up yet.
	 */
	int activityId = -1;
	/**
	 * Index into playlist of the episode shown on this screen, or -1 when none is shown. It is
	 * saved under "Track" in the instance state. It is compared with the service's currentIndex to
	 * decide whether this screen shows the track the service is on.
	 */
	private int trackIndex = -1;
	/**
	 * Comes from the playlist manager. In onServiceConnected it is replaced by the service's own
	 * playlist object when the two match, so both then share one current index.
	 */
	private Playlist playlist;
	private boolean shareEnabled = true;
	/**
	 * Chooses what startPlayback does with a remote item that is not cached: STREAM plays it
	 * directly, and any other value starts a download instead. onStart reloads it from
	 * PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * serviceBindRequested is set before bindService, so onStart and startAndBindAudio do not bind
	 * a second time while the connection is still pending. onStop unbinds when either flag is set.
	 */
	private boolean serviceBound = false, serviceBindRequested = false;
	private AudioService audioService;
	/**
	 * Same pair for the cache service. onStop unbinds and clears both only when cacheServiceBound
	 * is true.
	 */
	private boolean cacheServiceBound = false, cacheBindRequested = false;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * The four menu item fields are filled in onCreateOptionsMenu and stay null until the options
	 * menu exists, so every visibility update checks them for null.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Views looked up lazily on first use. onStop clears statusView and seekBar so that they are
	 * looked up again afterwards.
	 */
	private TextView statusView, timeCurrentView, timeTotalView;
	private AudioServiceReceiver audioServiceReceiver;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	/**
	 * Blink phase: true means the next tick shows the current time text.
	 */
	private boolean blinkVisible;
	private int headerColor;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Runs the delayed status restore that follows a deleted broadcast.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * ARGB tint for the play and pause icons and the time, status, track and date texts.
	 * applyThemeColor replaces it.
	 */
	private int textColor = 0xDFFFFFFF;

	// Whether downloading is offered in the menus
	private static boolean downloadEnabled = true;
	/**
	 * Static, so one helper serves every instance; isAdEnabled asks it.
	 */
	private static AdHelper helper = new AdHelper();

	/**
	 * These single listener instances are reused. updatePlayPauseButtons swaps them on the buttons
	 * area, so a tap there pauses while playing and plays otherwise.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Starts the shown track using the player type from the preferences.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			startPlayback(playerType);

			getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
		}
	}

	/**
	 * Pauses, but only when the service is on this playlist and this track (see pausePlayback).
	 */
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			pausePlayback();
		}
	}

	/**
	 * The binder is a WeakBinder. If its reference no longer holds the service, the method returns
	 * and serviceBound stays false.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service)
		{
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null) return;

			serviceBound = true;

			// Sync the seek bar right away, because the service may already be playing or paused
			// on this track.
			setupSeekBar();

			// Reconcile the playlists. If the service has none, it takes ours. If it holds the
			// same playlist, we adopt its object. If it holds a different one, ours replaces it
			// only when that one is not preparing, playing or paused, so active playback of
			// another playlist continues.
			if (playlist != null)
			{
				final Playlist current = audioService.getPlaylist();
				if (current == null || current.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(current))
					playlist = current;
				else if (current.state != PlaybackState.Preparing && current.state != PlaybackState.Playing && current.state != PlaybackState.Paused)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// The go-to item depends on which playlist the service holds, so the menu is
				// rebuilt.
				supportInvalidateOptionsMenu();

				// When the service is paused on the item shown here, the time text starts
				// blinking, just as a Paused state broadcast would make it.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused)
				{
					final AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem()))
						startBlink();
				}
			}
			else
			{
				// With no playlist of our own, the service's playlist is adopted only when the
				// service uses the player type value this screen sends (2) and the playlist came
				// from this activity. It is recognised by the full class name or by a name
				// contained in it. Its current track is then shown.
				final Playlist current = audioService.getPlaylist();
				if (current != null && current.size() > 0 && audioService.getPlayerType() == 2)
				{
					String className = Podcast_1604906145_52cc7ba1cc_Episode.this.getClass().getName();
					if (className.equals(current.activityClassName) || className.contains(current.activityName))
					{
						playlist = current;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// Called when the service goes away without an unbind. Clearing the reference makes the
		// null checks treat it as unbound.
		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * Connection to the cache service, which holds download status and saved positions per URI.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service)
		{
			// cacheServiceBound is set even if the weak reference has already cleared. Every use
			// still checks audioCacheService for null.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();

			cacheServiceBound = true;

			if (audioCacheService != null)
			{
				// The shared cache file is merged in and this screen's own cache file is selected.
				// onStart repeats the same pair when the service is already bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604906145_52cc7ba1cc_cache.dat");

				if (playlist != null)
				{
					final AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						// The status is refreshed as soon as the cache can be asked for it.
						refreshStatus(item.uri);

						// A saved position is restored only when the service is not on this track.
						// On that track the live position from setupSeekBar and progressUpdater is
						// shown instead.
						final boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (!isCurrentTrack)
							restoreProgress(item.uri);
					}

					// Download, cancel and delete items depend on cache state, which is first
					// known now.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	// Toggles the current time text while paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			// Each tick flips the time text between visible and invisible. stopBlink leaves it
			// visible.
			if (timeCurrentView != null)
			{
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position about once a second. It reposts itself only while the service is
	 * playing, so pausing or stopping ends the chain. setupSeekBar starts it again.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Without a bar or a service, or while neither playing nor paused, it returns without
			// reposting.
			if (seekBar == null || audioService == null) return;
			if (!audioService.isPlaying() && !audioService.isPaused()) return;

			final boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			// The bar moves only when the service is on this playlist and this track; another
			// track's position would not fit this bar.
			if (isCurrentTrack)
			{
				int position = audioService.getPosition();
				// Zero or negative positions show as 0:00. For example, 65000 ms moves the bar to
				// 65000 and formats the text from 65000.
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

			// Posting on the seek bar ties the callback to that view's message queue.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		}
	};

	// View setters and getters

	private void setCurrentTimeText(final String text)
	{
		// Looks the view up once and caches it. A missing view is simply skipped.
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Positive saved positions are applied. Zero or a missing value puts the bar back to the start.
	 */
	private void restoreProgress(final String fromUri)
	{
		// Without the cache service the bar is neither restored nor reset.
		if (audioCacheService != null)
		{
			final int progress = audioCacheService.getPosition(fromUri);
			// getSeekBar fills the seekBar field, so the field is safe to use once the check
			// passes.
			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
			}
			else
			{
				resetProgress();
			}
		}
	}

	/**
	 * Lazy lookup. onStop clears the field, so the next call looks it up again.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * The go-to item is shown only when the service is bound, a track is shown, the service holds
	 * this playlist and that playlist's current index is not the shown track.
	 */
	private void updateGotoMenu()
	{
		if (gotoCurrentItem != null)
		{
			final boolean isVisible = gotoCurrentItem.isVisible();
			final boolean isEnabled = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isAtCurrentTrack();

			// The menu is invalidated only when visibility actually changes, which avoids
			// rebuilding it on every state broadcast.
			if (isVisible != isEnabled)
			{
				gotoCurrentItem.setVisible(isEnabled);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Compares against the playlist's current index, which follows the service only when the
	 * playlist object is shared with it.
	 */
	private boolean isAtCurrentTrack()
	{
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True when the service holds this playlist and is on the shown index. It does not check
	 * whether playback is running, so callers add isPlaying or isPaused where they need to.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * True only because the service holds a matching playlist, whatever its playback state.
	 */
	private boolean isPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns the shown item's URI, or an empty string when there is no playlist or no item at
	 * trackIndex. isCurrentFile and the receivers reject empty names, so that result never matches
	 * a broadcast.
	 */
	private String getCurrentFile()
	{
		if (playlist != null)
		{
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
				return item.uri;
		}
		return "";
	}

	/**
	 * Returns false when the cache is unbound. Otherwise it is true for any status but QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING, so NONE, CANCELLED or ERROR allow a new download.
	 */
	private boolean canStartDownload(final String fromUri)
	{
		if (audioCacheService == null) return false;
		final CacheStatus status = audioCacheService.getStatus(fromUri);
		return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
	}

	/**
	 * Drives the cancel entries in onPrepareOptionsMenu and the context menu. updateMenuItems uses
	 * the narrower isDownloading.
	 */
	private boolean isQueuedOrDownloading(final String fromUri)
	{
		if (audioCacheService == null) return false;
		final CacheStatus status = audioCacheService.getStatus(fromUri);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	private boolean isDownloading(final String fromUri)
	{
		if (audioCacheService == null) return false;
		return audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING;
	}

	/**
	 * Reports NONE when the cache service is not bound.
	 */
	private CacheStatus getCacheState(final String fromUri)
	{
		if (audioCacheService != null)
			return audioCacheService.getStatus(fromUri);
		else
			return CacheStatus.NONE;
	}

	/**
	 * Puts the bar at 0 and the time text at 0:00. It is used when playback stops or the broadcast
	 * is not for this track.
	 */
	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * The bar's progress in milliseconds is the start point sent as SEEK_TO and saved as the cache
	 * position. It is 0 when the bar is missing.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
			return seekBar.getProgress();
		return 0;
	}

	// Menu handling

	private static void addMenuItemIfMissing(final ContextMenu menu, final int itemId, final int itemName)
	{
		// The context menu can be built on top of items already present, so the id check keeps any
		// entry from appearing twice.
		if (menu.findItem(itemId) == null)
			menu.add(Menu.NONE, itemId, Menu.NONE, itemName);
	}

	/**
	 * Recomputes the download, cancel and delete items from cache state. Each item is touched only
	 * when its visibility changes, and the menu is invalidated once at the end.
	 * onPrepareOptionsMenu applies similar rules each time the menu is prepared.
	 */
	private void updateMenuItems()
	{
		boolean update = false;

		if (audioCacheService != null && playlist != null)
		{
			final String fromUri = getCurrentFile();
			final AudioItem item = playlist.getItem(trackIndex);
			// Downloading makes sense only for a remote item that is not cached yet.
			final boolean isPlayable = item != null && item.isRemote() && !audioCacheService.isCached(fromUri);

			if (downloadItem != null)
			{
				final boolean isVisible = downloadItem.isVisible();
				// Download is offered for such an item only when no download is queued or running
				// and it is not downloaded or playing.
				final boolean isEnabled = isPlayable && canStartDownload(fromUri);

				if (isVisible != isEnabled)
				{
					downloadItem.setVisible(isEnabled);
					update = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				final boolean isVisible = cancelDownloadItem.isVisible();
				final boolean isEnabled = isPlayable && isDownloading(fromUri);

				if (isVisible != isEnabled)
				{
					cancelDownloadItem.setVisible(isEnabled);
					update = true;
				}
			}

			if (deleteItem != null)
			{
				final boolean isVisible = deleteItem.isVisible();
				// Delete is offered only for a downloadable item whose file is already cached.
				final boolean isEnabled = (item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentFile());

				if (isVisible != isEnabled)
				{
					deleteItem.setVisible(isEnabled);
					update = true;
				}
			}
		}
		else
		{
			// Without a cache service or a playlist, nothing can be downloaded or deleted, so all
			// three items are hidden.
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				update = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				update = true;
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				update = true;
			}
		}

		// One invalidation covers any number of changed items.
		if (update)
			supportInvalidateOptionsMenu();
	}

	// File handling

	private void showTrack(final int track)
	{
		// Keep a reference to the selected item
		if (playlist == null) return;
		// An index with no item leaves trackIndex and the whole screen unchanged.
		final AudioItem item = playlist.getItem(track);
		if (item == null) return;
		// trackIndex is set before the views are updated, because getCurrentFile and the update
		// helpers read it.
		trackIndex = track;

		// Set the new data
		final String title = item.title;
		final String subTitle = item.description;
		String dateString = "";

		if (item.date != null && item.date.length() > 0)
		{
			final Date date = DateParser.parse(item.date);
			Date now = (new Date());
			// Dates that parse are shown relative to now at minute resolution. Unparseable ones
			// are shown as the raw date text.
			if (date != null)
				dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			else
				dateString = item.date;
		}

		TextView text;
		text = (TextView) findViewById(R.id.title_text);
		if (text != null)
			text.setText(title);

		text = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null)
		{
			// The track number is one-based. For example, trackIndex 0 in a playlist of 12 formats
			// x_of_y with 1 and 12.
			final String trackNumber = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (text != null)
			{
				text.setText(trackNumber);
				text.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (text != null)
				text.setVisibility(View.GONE);
		}

		text = (TextView) findViewById(R.id.date_text);
		// The date row is hidden when there is no date text.
		if (dateString != null && dateString.length() > 0)
		{
			if (text != null)
			{
				text.setText(dateString);
				text.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (text != null)
				text.setVisibility(View.GONE);
		}

		text = (TextView) findViewById(R.id.description_text);
		// A null description is replaced by the no_description text. An empty one is shown as it
		// is.
		if (text != null)
			text.setText((subTitle == null) ? getString(R.string.no_description) : subTitle);

		final TextView heading = (TextView) findViewById(R.id.artist_heading);
		final View line = findViewById(R.id.artist_line);
		final TextView artistText = (TextView) findViewById(R.id.artist_text);
		// artist is an empty string here, so the else branch runs and the artist heading, line and
		// text are hidden.
		final String artist = "";
		if (artist.length() > 0)
		{
			if (heading != null)
				heading.setVisibility(View.VISIBLE);
			if (line != null)
				line.setVisibility(View.VISIBLE);
			if (artistText != null)
			{
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (heading != null)
				heading.setVisibility(View.GONE);
			if (line != null)
				line.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		// The status comes from the cache service when it is bound. Unless this item is
		// downloading, the download bar is hidden so that another track's progress is not left
		// showing.
		refreshStatus(item.uri);

		if (getCacheState(item.uri) != CacheStatus.DOWNLOADING)
			hideDownloadProgress();

		// duration becomes milliseconds to match the seek bar. For example, 1800 s gives a
		// max of 1,800,000. A zero duration leaves the max and total text unchanged.
		if (item.duration > 0)
		{
			setTotalTimeText(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null)
				seekBar.setMax(item.duration * 1000);
		}
		// Restoring after setMax matters because a SeekBar clamps progress to its max. A saved
		// 1,500,000 would be cut down under an older, smaller max.
		restoreProgress(item.uri);

		// The menus and play/pause state depend on the new trackIndex, so they are refreshed last.
		updateGotoMenu();
		updateMenuItems();
		updateUiForState();

		getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
	}

	// Playback

	private void startPlayback(final PlayerType playerType)
	{
		// Does nothing without a playlist or when trackIndex is not a valid index.
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			// Make sure the correct playlist is assigned to the audio service
			if (audioService != null)
			{
				// Our playlist replaces whatever the service holds before any start intent is
				// sent, and auto play is turned on.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				// Local items are played directly
				if (item.isLocalFile() || item.isAsset())
				{
					// A PLAY intent carries the track index, player type and the bar's position as
					// SEEK_TO. The same position is saved in the cache so it can be restored
					// later.
					final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					final int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					if (audioCacheService != null)
						audioCacheService.setPosition(item.uri, seekTo);
					// Shows PLAYING at once, before the service reports its state.
					updateStatusText(CacheStatus.PLAYING);
					startAndBindAudio(intent);
					return;
				}

				else if (!item.isLiveStream() && item.isRemote())
				{
					// Remote items need the cache to know whether a local copy exists, so without
					// it only a toast is shown. Live streams and items that are neither local nor
					// remote reach no branch here, and nothing is started for them.
					if (audioCacheService == null)
					{
						Toast.makeText(Podcast_1604906145_52cc7ba1cc_Episode.this, R.string.error_unable_to_access_cache,  Toast.LENGTH_LONG).show();
						return;
					}

					// Play from the cache if the file is already cached
					if (audioCacheService.isCached(item.uri))
					{
						// A cached copy is played through the same PLAY intent.
						final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						final int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
						audioCacheService.setPosition(item.uri, seekTo);
						// The status reads STREAMING when the service is already streaming this
						// same file, and PLAYING otherwise.
						updateStatusText((audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING);
						startAndBindAudio(intent);
						return;
					}

					// Otherwise start streaming or downloading as requested
					if (playerType == PlayerType.STREAM)
					{
						// Streaming also uses a PLAY intent. The status reads PLAYING when the
						// service is already playing a local copy of this file, and STREAMING
						// otherwise.
						final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						final int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
						audioCacheService.setPosition(item.uri, seekTo);
						updateStatusText((audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
						startAndBindAudio(intent);
						return;
					}
					else
					{
						// Start downloading the file if not already active
						if (canStartDownload(item.uri))
						{
							// Reached when the preferred player type is not STREAM. A download
							// starts only if canStartDownload allows it; otherwise the method
							// falls through and does nothing.
							final String fromUri = item.uri;
							if (fromUri != null && fromUri.length() > 0)
							{
								if (StorageUtils.isStorageAvailable())
								{
									// The bar position is saved first, so playback after the
									// download can start from it.
									audioCacheService.setPosition(item.uri, getSeekPosition());
									// A false return from download is shown as a toast.
									if (!audioCacheService.download(fromUri, true))
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
								else
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. The buttons area gets the listener that matches,
	 * so a tap there toggles playback.
	 */
	private void updatePlayPauseButtons(final boolean isPlaying)
	{
		if (this.playButton == null)
			this.playButton = (ImageButton) findViewById(R.id.play);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		if (this.buttonsView == null)
			this.buttonsView = findViewById(R.id.buttons);

		if (this.buttonsView != null)
			this.buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		if (this.playButton != null)
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (this.pauseButton != null)
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * startService keeps the service running after this screen unbinds. If not bound yet, it binds
	 * with the same intent; if already bound, it resyncs the seek bar straight away.
	 */
	private void startAndBindAudio(final Intent intent)
	{
		// Start the service and bind to it if not bound yet
		startService(intent);
		if (!serviceBound)
		{
			serviceBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			setupSeekBar();
	}

	/**
	 * Acts only when the service is on this playlist and this track. It marks the cache status
	 * PAUSED before sending the PAUSE action.
	 */
	private void pausePlayback()
	{
		if (audioService != null && playlist != null && isPlaylistPlaying() && audioService.currentIndex == trackIndex)
		{
			if (audioCacheService != null)
				audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * The blinker runs the toggle runnable defined above.
	 */
	private void startBlink()
	{
		if (blinker != null)
			blinker.start();
	}

	/**
	 * Only stops when the time view is known, then forces it visible so it is not left hidden
	 * halfway through a blink.
	 */
	private void stopBlink()
	{
		if (blinker != null && timeCurrentView != null)
		{
			blinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again each time. If the service is prepared and on this track, the bar
	 * takes the service's duration and position. Otherwise it shows the position saved in the
	 * cache. Either way the scrub listener and play/pause buttons are refreshed.
	 */
	private void setupSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			final boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			// isPrepared guards getDuration and getPosition, whose values describe the service's
			// current item.
			if (audioService.isPrepared() && isPlaying)
			{
				// Max and progress are both in milliseconds, the unit
				// FormatUtils.formatMilliseconds takes.
				final int maxDuration = audioService.getDuration();
				seekBar.setMax(maxDuration);

				final int position = audioService.getPosition();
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

				// The total time text shows 0:00 when the duration is not positive.
				final int duration = audioService.getDuration();
				setTotalTimeText((duration > 0) ? FormatUtils.formatMilliseconds(duration) : "0:00");
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				// Not on this track, or not prepared: the bar shows the position saved in the
				// cache, and 0 without one.
				final AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && item != null)
				{
					int position = audioCacheService.getPosition(item.uri);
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
				else
					seekBar.setProgress(0);
			}

			// Only user drags take effect. The service seeks only when it is on this track.
			// Otherwise the bar and the saved position still move, and startPlayback later sends
			// that position as SEEK_TO.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
				{
					if (fromUser && audioService != null)
					{
						// Scrubbed
						if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
							audioService.seekTo(progress);
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

						if (audioCacheService != null)
							// Report to cache service every time the thumb is moved so we can recover later
							audioCacheService.setPosition(getCurrentFile(), progress);
					}
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar)
				{
				}
			});

			// Pause shows only when the service is playing and is on this track.
			final boolean isPlaying2 = audioService.isPlaying() && isPlaying;
			updatePlayPauseButtons(isPlaying2);
		}
	}

	/**
	 * Empty or null names never match, even though getCurrentFile can return an empty string.
	 */
	private boolean isCurrentFile(final String filename)
	{
		return (filename != null && filename.length() > 0 && filename.equals(getCurrentFile()));
	}

	/**
	 * Without the cache service the status text is left as it is.
	 */
	private void refreshStatus(final String fromUri)
	{
		if (audioCacheService != null)
		{
			CacheStatus status = audioCacheService.getStatus(fromUri);
			updateStatusText(status);
		}
	}

	/**
	 * Sets free text such as buffering or byte counts. updateStatusText shows the label of a
	 * CacheStatus instead.
	 */
	private void setStatusMessage(final String statusMessage)
	{
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null)
			statusView.setText(statusMessage);
	}

	/**
	 * Mirrors the service's current state on the screen. The state broadcast handler in
	 * AudioServiceReceiver follows the same branches.
	 */
	private void updateUiForState()
	{
		if (audioService != null)
		{
			final boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);

			// In Playing and Stopped, the cache status wins unless it is NONE, which falls back to
			// PLAYING or STOPPED. Paused always shows PAUSED and starts the blink.
			final PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing)
			{
				setupSeekBar();
				stopBlink();

				final CacheStatus status = resolveState(getCurrentFile(), CacheStatus.PLAYING);
				updateStatusText(status);
			}
			else if (state == PlaybackState.Paused)
			{
				startBlink();

				final CacheStatus status = CacheStatus.PAUSED;
				updateStatusText(status);
			}
			else if (state == PlaybackState.Stopped)
			{
				resetProgress();
				stopBlink();

				final CacheStatus status = resolveState(getCurrentFile(), CacheStatus.STOPPED);
				updateStatusText(status);
			}
			else if (state == PlaybackState.Preparing)
			{
				stopBlink();
				if (playlist != null)
				{
					final AudioItem item = playlist.getItem(trackIndex);
					// Buffering is shown only for a remote item with no cached copy, since local
					// and cached files need no network.
					if (item != null && item.isRemote() && (audioCacheService == null || !audioCacheService.isCached(item.uri)))
						setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Returns the cache's status for the URI, or defaultState when that status is NONE or the
	 * cache is unbound. For example, DOWNLOADED stays DOWNLOADED, while NONE with default PLAYING
	 * gives PLAYING.
	 */
	private CacheStatus resolveState(final String fromUri, CacheStatus defaultState)
	{
		CacheStatus status;
		if (audioCacheService != null)
			status = audioCacheService.getStatus(fromUri);
		else
			status = CacheStatus.NONE;

		if (status == CacheStatus.NONE)
			status = defaultState;

		return status;
	}

	private void setTotalTimeText(final String text)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	private void updateStatusText(final CacheStatus status)
	{
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null)
		{
			// STOPPED and READY clear the text. Every other status shows its label from getLabel.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusView.setText("");
			else
				statusView.setText(status.getLabel(this));
		}
	}

	/**
	 * Looks up the download bar lazily and hides it. It is used after completion, cancel, error
	 * and track changes.
	 */
	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * A color of -1 means the text color is taken from the toolbar theme attribute. If the theme
	 * has no such attribute (id 0), the previous textColor stays, which starts as the default
	 * above.
	 */
	private void applyThemeColor(final int color)
	{
		if (color == -1)
		{
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
				this.textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
		}
		else
			this.textColor = color;

		// SRC_IN tints the icon with textColor while keeping its shape.
		ImageView img;
		img = (ImageView) findViewById(R.id.play);
		if (img != null)
			img.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		img = (ImageView) findViewById(R.id.pause);
		if (img != null)
			img.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);

		TextView txt;
		txt = (TextView) findViewById(R.id.time_current);
		if (txt != null)
			txt.setTextColor(this.textColor);
		txt = (TextView) findViewById(R.id.status_text);
		if (txt != null)
			txt.setTextColor(this.textColor);
		txt = (TextView) findViewById(R.id.time_total);
		if (txt != null)
			txt.setTextColor(this.textColor);
		txt = (TextView) findViewById(R.id.track_text);
		if (txt != null)
			txt.setTextColor(this.textColor);
		txt = (TextView) findViewById(R.id.date_text);
		if (txt != null)
			txt.setTextColor(this.textColor);
	}

	/**
	 * Fixed type string this screen reports to MivorioActivity.
	 */
	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
	}

	/**
	 * Asks the shared helper with the key "none".
	 */
	@Override
	protected final boolean isAdEnabled()
	{
		return helper.isEnabled(this, "none");
	}

	/**
	 * This screen is reported as a home activity.
	 */
	@Override
	protected final boolean isHomeActivity() { return true; }

	/**
	 * The activity class list comes from a string-array resource.
	 */
	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Both the content views and the music_controls stub come from this layout.
	 */
	@Override
	protected final void setContentLayout() { setContentView(R.layout.audio_episode_main); }

	/**
	 * The parent's ad loading runs first, then a banner goes into contentAdLayout.
	 */
	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * A headerColor of -1 leaves both backgrounds unchanged. iconSet is passed on as the tint
	 * color, so -1 there makes applyThemeColor use the theme.
	 */
	@Override
	protected final void applyColors(final int headerColor, final int iconSet)
	{
		// Apply the header color
		if (headerColor != -1)
		{
			this.headerColor = headerColor;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
				layout.setBackgroundColor(this.headerColor);

			layout = (LinearLayout) findViewById(R.id.episode_header);
			if (layout != null)
				layout.setBackgroundColor(this.headerColor);
		}

		// Apply the theme color
		applyThemeColor(iconSet);
	}

	// Lifecycle handling

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The manager must exist before onStart registers the three receivers.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);

		// The controls stub is filled with episode_controls, so the play, pause and buttons views
		// exist before they are looked up below.
		final ViewStub floatingBar = (ViewStub) findViewById(R.id.music_controls);
		if (floatingBar != null)
		{
			floatingBar.setLayoutResource(R.layout.episode_controls);
			// With NO_ID the inflated view keeps the id from its own layout.
			floatingBar.setInflatedId(View.NO_ID);
			final View inflatedView = floatingBar.inflate();
			// If inflation yields no view, the stub is hidden.
			if (inflatedView == null)
				floatingBar.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// A long press on the play, pause or buttons views opens onCreateContextMenu.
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

		// The lookup runs only once; -1 marks it as not yet done.
		if (activityId == -1)
			activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906145_52cc7ba1cc");

		// trackIndex comes back from the saved bundle. showTrack runs here only when a playlist is
		// already set; otherwise onStart shows the track.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}

		// Falls back to the intent's TRACK_INDEX, reloading the playlist from the manager first.
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				// This local shadows the field. showTrack sets the field only when the index has
				// an item.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

				// Load the playlist from the playlist manager
				playlist = Podcast_1604906145_52cc7ba1cc_PlaylistManager.getCurrentPlaylist();

				// Display the selected track content
				showTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// The volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 makes the tint come from the toolbar theme.
		applyThemeColor(-1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate() if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate after the process is recreated.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The playlist is loaded once. onNewIntent reloads it when a new intent arrives.
		if (playlist == null)
			playlist = Podcast_1604906145_52cc7ba1cc_PlaylistManager.getCurrentPlaylist();

		if (playlist != null)
		{
			// The shown track is redrawn on each start so it reflects cache and service changes
			// made while stopped.
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
			else
			{
				// Show the track passed in the intent
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
						showTrack(trackIndex);
				}
			}
		}

		// Reread on every start, so a change made on the preferences screen applies when the user
		// returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the playback service
		if (!serviceBound && !serviceBindRequested)
		{
			// The audio service is bound, not started; BIND_AUTO_CREATE creates it if needed.
			// Playback itself starts through startAndBindAudio.
			serviceBindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is both started and bound, so it keeps running after this screen
			// unbinds. BIND_IMPORTANT raises its priority while bound.
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null)
		{
			// Already bound, so the callback will not run again: the same cache file pair is
			// applied here.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604906145_52cc7ba1cc_cache.dat");
		}

		// Each receiver is registered when its field is null. onStop unregisters it and clears the
		// field, so every start registers exactly one of each.
		if (audioServiceReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (fileDownloaderReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				broadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
		}

		if (audioCacheReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
				broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
		}

		// Has effect only if the audio service is already connected; otherwise onServiceConnected
		// calls it.
		setupSeekBar();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * A new intent replaces the current one so later getIntent calls see it.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// Save the new intent and update the track details
			setIntent(intent);

			// Reload the playlist from the playlist manager
			final Playlist loadedPlaylist = Podcast_1604906145_52cc7ba1cc_PlaylistManager.getCurrentPlaylist();
			// A null result from the manager keeps the current playlist.
			if (loadedPlaylist != null) playlist = loadedPlaylist;

			// Display the selected item
			final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			// A missing TRACK_INDEX extra (-1) leaves the shown track as it is.
			if (trackIndex != -1)
				showTrack(trackIndex);
		}
	}

	@Override
	public void onPause()
	{
		// Playback can continue in the background
		super.onPause();
	}

	/**
	 * Service connections, receivers and cached views are all released here and rebuilt in
	 * onStart.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// The cache service is released before its connection is unbound.
		AudioCacheService.release(this, audioCacheService);

		// A bind still pending is unbound as well, and clearing both flags lets onStart bind
		// again.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		// Clearing cacheBindRequested lets the next onStart bind the cache service again.
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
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

		// Both views are looked up again after the next start.
		statusView = null;
		seekBar = null;
	}

	/**
	 * The blinker is stopped before the activity is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		if (blinker != null)
		{
			blinker.stop();
		}
		super.onDestroy();
	}

	/**
	 * finish runs before the default back handling.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	/**
	 * The four items are kept for the visibility updates made elsewhere.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// Show the share item if sharing is enabled
		if (shareEnabled)
		{
			// When sharing is enabled, share is always shown as an action with its icon; otherwise
			// it is removed from the menu.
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
			menu.removeItem(R.id.share);

		// Hands the inflated menu to the parent's createOptionsMenu for its own handling.
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Runs each time the menu is prepared, so visibility follows the current state even when
	 * invalidation was skipped.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Update the go to menu item status
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				final int playingIndex = playlist.getCurrentIndex();
				// Go-to appears only when the service holds this playlist and its current index is
				// set and differs from the shown track.
				final boolean shouldShow = isPlaying && playingIndex != -1 && playingIndex != trackIndex;
				gotoCurrentItem.setVisible(shouldShow);
			}
			else
				gotoCurrentItem.setVisible(false);
		}

		// Update the download menu items
		if (downloadEnabled && audioCacheService != null && playlist != null)
		{
			// Same rules as updateMenuItems, with the downloadEnabled flag added. Cancel also
			// covers QUEUED here through isQueuedOrDownloading.
			final String fromUri = getCurrentFile();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean isPlayable = item != null && item.isRemote() && !audioCacheService.isCached(fromUri);

			if (downloadItem != null)
				downloadItem.setVisible(isPlayable && canStartDownload(fromUri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isPlayable && isQueuedOrDownloading(fromUri));
			if (deleteItem != null)
				deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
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
		Intent intent;
		switch (item.getItemId())
		{
			// Without a bound cache service, the download is requested by a DOWNLOAD intent
			// carrying FROM_URI and AUTOPLAY false.
			case R.id.download:
				if (audioCacheService != null)
					audioCacheService.download(getCurrentFile(), false);
				else
				{
					// The intent starts the cache service as well, so the download still runs
					// while this screen is unbound.
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			// Cancel needs the bound service; without it nothing is sent.
			case R.id.cancel_download:
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentFile());
				return true;

			// Without a bound cache service, the delete goes out as a DELETE intent.
			case R.id.delete:
				if (audioCacheService != null)
					audioCacheService.delete(getCurrentFile());
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;

			// Rewinds the service to 0 and zeroes the saved position of the playlist's current
			// item, which is the one being played. The bar resets only when this screen shows that
			// same track.
			case R.id.rewind:
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null)
					{
						final AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
							audioCacheService.setPosition(currentItem.uri, 0);
					}
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			// STOP goes to the service only when it holds this playlist.
			case R.id.stop:
				if (isPlaylistPlaying())
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				return true;

			// Shows the playlist's current track, or a toast when there is none or no playlist.
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					final int playingIndex = playlist.getCurrentIndex();
					if (playingIndex != -1)
						showTrack(playingIndex);
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			}

			// Builds the text as title, then artist, album and date in parentheses when any are
			// present, then the URI. For example, with artist A and album B and no date it gives
			// "Ep (A, B) uri". Dates that do not parse are left out.
			case R.id.share:
			{
				String shareText = "";
				String title = getTitle().toString();
				if (playlist != null)
				{
					final AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null)
					{
						final String artistStr = currentItem.artist;
						final String albumStr = currentItem.album;
						final String dateStr = currentItem.date;

						boolean hasArtist = artistStr != null && artistStr.length() > 0;
						boolean hasAlbum = albumStr != null && albumStr.length() > 0;
						boolean hasDate = dateStr != null && dateStr.length() > 0;

						StringBuilder sb3 = new StringBuilder().append(currentItem.title);
						// With an artist, the album and date follow it after commas. Without one,
						// album leads. With only a date, the formatted date stands alone.
						if (hasArtist || hasAlbum || hasDate)
						{
							sb3.append(" (");

							if (hasArtist)
							{
								sb3.append(artistStr);
								if (hasAlbum)
									sb3.append(", ").append(albumStr);
								if (hasDate)
								{
									Date date = DateParser.parse(dateStr);
									if (date != null)
										sb3.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
								}
							}
							else if (hasAlbum)
							{
								sb3.append(albumStr);
								if (hasDate)
								{
									Date date = DateParser.parse(dateStr);
									if (date != null)
										sb3.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
								}
							}
							else if (hasDate)
							{
								Date date = DateParser.parse(dateStr);
								if (date != null)
									sb3.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
							}

							sb3.append(')');
						}
						sb3.append(' ');
						sb3.append(currentItem.uri);
						shareText = sb3.toString();
					}
					// With a playlist, the built text replaces the window title in the shared
					// message.
					title = shareText;
				}

				// A plain text ACTION_SEND lets the user pick any app that handles it.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				startActivity(intent);
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Entries use fixed ids 11 to 19 that onContextItemSelected switches on, and the menu is built
	 * only when both the cache service and a playlist exist.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// A null menu returns after the parent's handling.
		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null)
		{
			final AudioItem item = playlist.getItem(trackIndex);
			// For a remote item that is not cached, download and stream entries are offered. Other
			// items get play, pause and stop instead.
			final boolean isPlayable = item != null && item.isRemote() && !audioCacheService.isCached(getCurrentFile());

			if (isPlayable)
			{
				// Download-and-play and download need downloading enabled and no download already
				// queued, running or complete.
				if (downloadEnabled && canStartDownload(getCurrentFile()))
				{
					addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFile()))
					addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);

				// Stream is offered only when the file is not already streaming, downloading,
				// downloaded, playing or paused.
				String fromUri = getCurrentFile();
				if (fromUri != null && audioCacheService != null)
				{
					CacheStatus status = audioCacheService.getStatus(fromUri);
					if (!(status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING || status == CacheStatus.PAUSED))
						addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
				}

				if (isCurrentTrackPlaying() && audioService.isPlaying())
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
			}
			else if (audioService == null)
			{
				if (!isCurrentTrackPlaying() || !audioService.isPlaying())
					addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
			}
			else
			{
				// Play shows unless this track is already playing. Pause needs it playing, and
				// stop needs it playing or paused.
				if (!isCurrentTrackPlaying() || !audioService.isPlaying())
					addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
				if (isCurrentTrackPlaying() && audioService.isPlaying())
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
			}

			// Rewind appears only when the bar has moved past the start.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);

			// Delete appears whenever the shown file is cached, whatever kind of item it is.
			if (audioCacheService.isCached(getCurrentFile()))
				addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Handles the entries added in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			// Download and play
			case 11:
			{
				if (playlist != null)
				{
					final AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null)
					{
						// A new request code for each use keeps every play PendingIntent distinct,
						// so an older one is not reused for this track.
						final int requestCode = RequestCodes.next();
						final PendingIntent playIntent = Podcast_1604906145_52cc7ba1cc.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);

						// The download is started with auto play and the pending intent that opens
						// this track. Without a bound cache, the same request goes out as a
						// DOWNLOAD intent with the AUTOPLAY extras.
						if (audioCacheService != null)
							audioCacheService.download(getCurrentFile(), false, true, playIntent);
						else
						{
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(intent);
						}
						getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
					}
				}
				return true;
			}

			// Download
			case 12:
				// Plain download without auto play. It falls back to an intent when the cache
				// service is not bound.
				if (audioCacheService != null)
					audioCacheService.download(getCurrentFile(), false);
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			// Cancel download
			case 13:
				// Cancelling needs the bound cache service.
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentFile());
				return true;

			// Stream
			case 14:
				// Stream forces STREAM whatever the preference says.
				startPlayback(PlayerType.STREAM);
				getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
				return true;

			// Play
			case 15:
				// Play follows the preferred player type, so it may start a download.
				startPlayback(playerType);
				getString(R.string.Podcast_1604906145_52cc7ba1cc_activity_title);
				return true;

			// Pause
			case 16:
				// Pause applies only when the service is on this track.
				if (isCurrentTrackPlaying())
					pausePlayback();
				return true;

			// Stop
			case 17:
				// STOP is sent only when the service holds this playlist.
				if (isPlaylistPlaying())
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				return true;

			// Rewind
			case 18:
				// Same steps as the rewind menu option: service to 0, saved position to 0, and the
				// bar reset only for the shown track.
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null)
					{
						final AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
							audioCacheService.setPosition(currentItem.uri, 0);
					}
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			// Delete
			case 19:
				// Delete falls back to a DELETE intent when the cache service is not bound.
				if (audioCacheService != null)
					audioCacheService.delete(getCurrentFile());
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Receives the audio service's local broadcasts: playback state, position, track changes and
	 * errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Each branch compares the action with one of the strings registered in onStart.
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerTypeValue = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final AudioItem current = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// A state broadcast counts for this screen only when it carries player type 2, the
				// value this screen sends, and the playlist's current index is the shown track
				// with the same item as the broadcast's current item.
				final boolean isPlaying = playerTypeValue == 2 && playlist != null
						&& current != null && playlist.getCurrentIndex() == trackIndex && current.isSameAs(playlist.getCurrentItem());

				if (isPlaying)
				{
					// valueOf needs the extra to be the exact name of a PlaybackState constant.
					PlaybackState state = PlaybackState.valueOf(stateString);
					updatePlayPauseButtons(state == PlaybackState.Playing);

					final CacheStatus status;
					if (state == PlaybackState.Playing)
					{
						setupSeekBar();
						stopBlink();
						status = resolveState(getCurrentFile(), CacheStatus.PLAYING);
					}
					else if (state == PlaybackState.Paused)
					{
						startBlink();
						status = CacheStatus.PAUSED;
					}
					else if (state == PlaybackState.Stopped)
					{
						resetProgress();
						stopBlink();

						status = resolveState(getCurrentFile(), CacheStatus.STOPPED);
					}
					else if (state == PlaybackState.Preparing)
					{
						stopBlink();
						if (playlist != null)
						{
							final AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote() && (audioCacheService == null || !audioCacheService.isCached(item.uri)))
								setStatusMessage(getString(R.string.buffering));
						}
						// Preparing returns early, so the status label and the go-to menu stay as
						// they are until the next state.
						return;
					}
					else
						status = null;
					if (status != null)
						updateStatusText(status);

					// The go-to menu is refreshed only once playback has started.
					if (PlaybackState.valueOf(stateString) == PlaybackState.Playing)
						updateGotoMenu();
				}
				else
				{
					// A state for some other track or playlist leaves this screen at rest: the bar
					// at 0, play showing and no blink.
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlink();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				// Only positions for the shown file move the bar. The position is also saved in
				// the cache so it survives leaving the screen.
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentFile(fromUri))
				{
					final int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}
					if (audioCacheService != null)
						audioCacheService.setPosition(fromUri, seekPosition);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				// The new index defaults to -1 when the extra is missing.
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Switching tracks in the service on this playlist moves this screen to the new
				// track. The same index is not redrawn.
				if (newTrackIndex != trackIndex && isPlaylistPlaying())
					showTrack(newTrackIndex);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Errors are shown only while the audio service is bound.
				if (audioService != null)
					updateStatusText(CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Receives file downloader broadcasts. Each one is applied only when its FROM_URI is the shown
	 * file.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Progress for any other file is ignored, so downloads in the background do not
				// touch this screen.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					final long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					final long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, both the byte text and the bar are shown. For example,
					// 5,000,000 of 20,000,000 bytes gives max 20,000,000 and progress 5,000,000,
					// with the bar visible.
					if (totalBytes > 0)
					{
						String downloadingText = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusMessage(downloadingText);

						// The byte counts are narrowed to int because ProgressBar takes int
						// values.
						int progress = FormatUtils.toIntExact(progressBytes);
						int progressMax = FormatUtils.toIntExact(totalBytes);
						if (downloadProgress == null)
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						if (downloadProgress != null)
						{
							downloadProgress.setMax(progressMax);
							downloadProgress.setProgress(progress);
							// The bar hides once progress reaches the total.
							downloadProgress.setVisibility((progress < progressMax) ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						// With no total, only the downloaded size is shown as text.
						String downloadingText = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
						setStatusMessage(downloadingText);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					// Cancelled: the status shows CANCELLED, the bar goes away and the menus offer
					// download again.
					updateStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					// A non-empty error message is shown in the error_message format. Otherwise
					// the ERROR label is shown.
					final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, message));
					else
						updateStatusText(CacheStatus.ERROR);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Receives the cache service's broadcasts. All but LOADED are matched against the shown file's
	 * URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// LOADED matters only for the two cache files this screen uses. Menus are
				// refreshed because cached state becomes known then.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604906145_52cc7ba1cc_cache.dat")))
					updateMenuItems();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				// Downloading changes which of download and cancel should be visible.
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
					updateMenuItems();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				// A download that finishes, or a file that was already cached, both end the
				// download UI and show DOWNLOADED.
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					hideDownloadProgress();
					updateMenuItems();
					updateStatusText(CacheStatus.DOWNLOADED);

					// The DOWNLOADED status is stored together with the service's current position
					// when the service is on this track, so the resume point is kept. Otherwise
					// only the status is set.
					if (audioCacheService != null && playlist != null)
					{
						int seek;
						// The service's position is read only when it is on this track; -1 marks
						// the case where no position is saved.
						if (isCurrentTrackPlaying())
							seek = audioService.getPosition();
						else
							seek = -1;
						if (seek != -1)
							audioCacheService.setPositionAndStatus(fromUri, seek, CacheStatus.DOWNLOADED);
						else
							audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				// Deleted: the status and a toast report the deletion, and later a delayed task
				// restores the normal status.
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					setStatusMessage(context.getString(R.string.status_deleted));
					if (uiHandler != null)
					{
						// After 4.5 s the status comes from the service if it is playing or
						// paused, and otherwise from the cache; then the menus are refreshed.
						uiHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (audioService != null)
								{
									if (audioService.isPlaying())
										updateStatusText(CacheStatus.PLAYING);
									else if (audioService.isPaused())
										updateStatusText(CacheStatus.PAUSED);
									else if (audioCacheService != null)
										updateStatusText(audioCacheService.getStatus(getCurrentFile()));
								}
								else
								{
									if (audioCacheService != null)
										updateStatusText(audioCacheService.getStatus(getCurrentFile()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1604906145_52cc7ba1cc_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				// A cancelled download shows CANCELLED and refreshes the menus.
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					updateStatusText(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				// Errors follow the same message rules as the file downloader's error.
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, message));
					else
						updateStatusText(CacheStatus.ERROR);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// This broadcast names the file in the FILE extra, not FROM_URI.
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentFile()))
				{
					final String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusString != null)
					{
						// valueOf needs the STATUS extra to be the exact name of a CacheStatus
						// constant.
						final CacheStatus status = CacheStatus.valueOf(statusString);
						updateStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}
}
