/*
 * Shows one podcast episode from a shared playlist and drives its playback and offline caching
 * through two bound services. onStart loads the playlist, binds the audio and cache services and
 * registers three local broadcast receivers. onStop undoes all of this, so service and view
 * references are only valid between those two calls. Clicks and menu entries call playEpisode,
 * pausePlayback or cache actions, and fall back to start intents when a service is not bound yet.
 * The service connections and receivers feed state back into the seek bar, time labels, status
 * text and menu visibility, matched against trackIndex and the item's uri.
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

/**
 * Overrides the MivorioActivity hooks applyColors, setContentLayout, isAdEnabled and loadAds near
 * the end of the class; everything else is driven from the lifecycle methods and the three
 * receivers.
 */
public class Podcast_1604924601_c5cb3191a0_Episode extends MivorioActivity {

	/**
	 * Passed to mergeAndDelete each time the cache service becomes available, before
	 * AUDIO_SETTINGS_FILENAME is made the current file. A LOADED broadcast naming either file
	 * refreshes the menu items.
	 */
	static final String AUDIO_FILENAME = "audio_cache.dat";
	static final String AUDIO_SETTINGS_FILENAME = "Podcast_1604924601_c5cb3191a0_cache.dat";

	/**
	 * Shared by all instances. When false, onCreateContextMenu offers no download entries and
	 * onPrepareOptionsMenu hides the download, cancel and delete items.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Static helper consulted by isAdEnabled with the key "none".
	 */
	private static MivorioActivity.AdHelper helper = new MivorioActivity.AdHelper();

	// Components
	private boolean audioBound;
	/**
	 * Set as soon as bindService is called, before onServiceConnected runs, so onStart and
	 * startAudioService do not bind twice. onStop clears it together with audioBound.
	 */
	private boolean audioBindRequested;
	/**
	 * Taken from the WeakBinder on connect. It is null while unbound or when the weak reference
	 * was already cleared, so callers check it directly or through a helper that does.
	 */
	private AudioService audioService;
	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop; null means
	 * not registered.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	/**
	 * Same pair of flags as for the audio service, except that onStop only clears them once the
	 * connection has actually completed.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * The visibility the blink runnable applies on its next tick. It flips after each tick, so the
	 * current time label alternates between shown and hidden.
	 */
	private boolean blinkVisible;
	/**
	 * Last title color received by applyColors, painted on the control panel and header
	 * backgrounds.
	 */
	private int headerColor;
	/**
	 * Obtained in onCreate. All three receivers register with it, so they only see broadcasts sent
	 * through LocalBroadcastManager within this process.
	 */
	private LocalBroadcastManager broadcastManager;

	// Player data
	private Playlist playlist;

	// Menu items
	private MenuItem gotoTrackItem;
	/**
	 * Captured in onCreateOptionsMenu and null until the options menu is first created, which is
	 * why each visibility update checks them.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// UI
	private ProgressBar downloadProgress;
	/**
	 * Looked up lazily with findViewById the first time they are needed. onStop clears statusText
	 * and seekBar, so both are looked up again after a restart.
	 */
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Position of this page's activity class. It is looked up in onCreate while still -1 and
	 * passed to ActivityUtils.getActivityTitle in showEpisode.
	 */
	int activityIndex = -1;
	/**
	 * Index into playlist of the episode on screen; -1 means none. It is saved under "Track", and
	 * getCurrentUri, status refreshes and the service comparisons are based on it.
	 */
	private int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
	 * bar.
	 */
	private boolean showShareItem = true;
	/**
	 * Mode used by the play button and the Play context entry. Each onStart replaces it with the
	 * stored preference.
	 */
	private PlayerType playerMode = PlayerType.STREAM;

	// Handler for delayed operations
	private final Handler handler = new Handler();
	/**
	 * Tint for the controls and text labels. applyTheme replaces it, either with the given color
	 * or with the toolbar theme's text color.
	 */
	private int themeColor = 0xdfffffff;

	/**
	 * Kept as single instances so updatePlayPauseButtons can switch the buttons container between
	 * them as playback starts and stops.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Reconciles the audio service's playlist with this page's playlist. The page hands its own
	 * playlist to the service, adopts the service's instance, or leaves a busy service alone when
	 * it is playing something else.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder holds only a weak reference. If that reference is already cleared, the
			// connection is treated as not bound and audioBound stays false.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			if (audioService == null) return;

			audioBound = true;

			// Draws the seek bar and buttons from the service right away, using the playlist as it
			// was before the reconciliation below.
			refreshPlayback();

			if (playlist != null) {
				Playlist currentPlaylist = audioService.getPlaylist();

				// Make this playlist current, if it's different from the current one in use by audio service
				if (currentPlaylist != null && currentPlaylist.size() != 0) {
					// The service's copy carries the live current index and state, so adopting it
					// keeps later getCurrentIndex and state checks accurate.
					if (playlist.isSamePlaylist(currentPlaylist)) {
						// Not switching playlists; just update current playlist reference
						playlist = currentPlaylist;
					} else if (currentPlaylist.state != AudioService.PlaybackState.Preparing &&
							currentPlaylist.state != AudioService.PlaybackState.Playing &&
							currentPlaylist.state != AudioService.PlaybackState.Paused) {
						// Current playlist is idle; switch playlists
						audioService.setPlaylist(playlist);
						// Player type 2 is the same value this page puts in its play intents, and
						// the state receiver and the adoption check below test for it.
						audioService.playerType = 2;
					}
				} else {
					// A missing or empty service playlist is replaced by this page's playlist no
					// matter what state the service is in.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// The goto item depends on whether the two playlists match, so the menu is rebuilt
				// after any switch.
				supportInvalidateOptionsMenu();

				// Update the playback state, if this page has the current playlist
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
						startBlinking();
					}
				}
				// Returning here means the adoption path below runs only when the page had no
				// playlist of its own.
				return;
			}

			// With no playlist of its own, the page adopts the service's playlist only when that
			// playlist is non-empty, has player type 2 and names this activity class, either
			// exactly or as a substring.
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
				String activityClass = Podcast_1604924601_c5cb3191a0_Episode.this.getClass().getName();
				if (activityClass.equals(currentPlaylist.activityClassName) || activityClass.contains(currentPlaylist.activityName)) {
					// Current playlist belongs to this activity class; use it
					playlist = currentPlaylist;
					// Shows the service's current track, so a page opened without its own playlist
					// lands on whatever is loaded in the player.
					showEpisode(playlist.getCurrentIndex());
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Android calls this only when the service goes away unexpectedly; the normal
			// unbinding in onStop clears the same fields itself.
			audioBound = false;
			audioService = null;
		}
	};

	/**
	 * Selects the cache files once connected, then refreshes the status, saved position and menu
	 * items for the shown track.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			// Marked bound even when the weak reference is already empty, so onStop still unbinds
			// this connection.
			cacheBound = true;
			if (cacheService != null) {
				// Runs on each connection, and onStart repeats it when already bound, so the
				// current cache file is selected whenever the page becomes visible.
				cacheService.mergeAndDelete(AUDIO_FILENAME);
				cacheService.setCurrentFile(AUDIO_SETTINGS_FILENAME);

				// Update status here, after cache service is ready
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshStatus(item.uri);

						// Restore the saved position unless this track is the one being played
						if (audioService == null || !(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)) {
							// The track currently loaded in the player gets its position from the
							// audio service through refreshPlayback and progressUpdater instead.
							restoreCacheProgress(item.uri);
						}
					}

					// Update the menu options to match the state of the current file
					updateMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheService = null;
		}
	};

	// Toggles the current time display while paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Ticks that arrive before currentTimeText has been looked up change nothing, not even
			// blinkVisible.
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the audio service once per second while it plays and copies the position onto the seek
	 * bar when the service is on this page's track. It reposts itself only while playing, so
	 * pausing or stopping ends the loop; refreshPlayback starts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			// Ends without reposting when the views or the service are gone, or when the player is
			// neither playing nor paused.
			if (seekBar == null || audioService == null || !(audioService.isPlaying() || audioService.isPaused())) {
				return;
			}
			boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
			if (isCurrentTrack) {
				int position = audioService.getPosition();
				// Positions of zero or less are shown as 0:00 rather than passed to the formatter.
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			// A playing service keeps the loop alive even while it plays a different track, in
			// which case the seek bar is left alone.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Returns the cache service's status for uri unless that status is NONE or the service is
	 * unbound; then defaultStatus is used. For example, if the cache reports DOWNLOADED for a uri
	 * that starts playing, DOWNLOADED is shown; with NONE, the PLAYING default is shown.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String uri, CacheItem.CacheStatus defaultStatus) {
		CacheItem.CacheStatus status = cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
		return status != CacheItem.CacheStatus.NONE ? status : defaultStatus;
	}

	/**
	 * startService keeps the service running after this page unbinds in onStop. An unbound page
	 * binds here and audioConnection refreshes the display on connect; an already bound page
	 * refreshes immediately.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshPlayback();
		}
	}

	/**
	 * Adds the entry in group 0 with order 0, only if no item with that id exists yet, so calling
	 * it twice for the same id still leaves a single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		MenuItem menuItem = menu.findItem(id);
		if (menuItem == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	/**
	 * STOPPED and READY clear the status line; any other status shows its label from getLabel.
	 */
	private void showStatus(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Shows the bar only while progress is below max. At 300 of 1000 it is visible, at 1000 of
	 * 1000 it is hidden, and 0 of 0 hides it too.
	 */
	private void showDownloadProgress(int progress, int max) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Maps a broadcast playback state onto the buttons, blink, seek bar and status line. Playing
	 * and Stopped prefer the cache status for the uri, and Paused shows PAUSED. Preparing only
	 * shows buffering, and only for a remote track that is not cached. Other states leave the
	 * status line untouched.
	 */
	private void onPlaybackStateChanged(AudioService.PlaybackState state) {
		// The pause button appears only for Playing; every other state shows the play button.
		updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
		CacheItem.CacheStatus status;
		if (state == AudioService.PlaybackState.Playing) {
			refreshPlayback();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
		} else if (state == AudioService.PlaybackState.Paused) {
			startBlinking();
			status = CacheItem.CacheStatus.PAUSED;
		} else if (state == AudioService.PlaybackState.Stopped) {
			resetProgress();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
		} else {
			if (state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
						showStatusMessage(getString(R.string.buffering));
					}
				}
			}
			return;
		}
		showStatus(status);
	}

	/**
	 * Hands this page's playlist to the audio service and starts the shown track. Local files and
	 * assets play at once. A remote, non-live track plays from the cache if it is cached;
	 * otherwise it streams in STREAM mode or starts a download. Any other item starts nothing. The
	 * paths that act record the seek bar position in the cache when it is bound, so playback
	 * starts where the bar stands.
	 */
	private void playEpisode(PlayerType mode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// A bound service gets the playlist and player type directly. Otherwise only the PLAY
		// intent below reaches it, and audioConnection reconciles the playlists once the binding
		// completes.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) return;

		Intent intent;
		int position;
		// Local files and assets skip all cache checks.
		if (!item.isLocalFile() && !item.isAsset()) {
			if (!item.isLiveStream() && item.isRemote()) {
				// Remote playback needs the cache service to choose between cache, stream and
				// download; without it, only an error toast is shown.
				if (cacheService != null) {
					String uri = item.uri;
					if (cacheService.isCached(uri)) {
						intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						// SEEK_TO carries the seek bar progress in milliseconds, so a bar left at
						// 30000 starts playback 30 seconds in.
						position = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
						cacheService.setPosition(item.uri, position);
						// The status reads STREAMING only if the service is already on this uri
						// and streaming; otherwise it reads PLAYING.
						showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
								? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
						startAudioService(intent);
					} else if (mode == PlayerType.STREAM) {
						intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						position = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
						cacheService.setPosition(item.uri, position);
						showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
								? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
						startAudioService(intent);
					} else if (isDownloadable(uri)) {
						if (uri != null && uri.length() > 0) {
							if (StorageUtils.isStorageAvailable()) {
								cacheService.setPosition(item.uri, getSeekPosition());
								// A false return from download is reported with the
								// unable-to-start toast.
								if (!cacheService.download(uri, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			position = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			if (cacheService != null) {
				cacheService.setPosition(item.uri, position);
			}
			showStatus(CacheItem.CacheStatus.PLAYING);
			startAudioService(intent);
		}
	}

	/**
	 * Shows one of play or pause and points the whole buttons container at the matching click
	 * listener, so a tap anywhere in it toggles playback.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False while unbound, or when the cache already has the uri queued, downloading, downloaded
	 * or playing; NONE and every other status allow a download.
	 */
	private boolean isDownloadable(String uri) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(uri);
		return status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * Matches only DOWNLOADING. A QUEUED uri does not count here, unlike in isQueued.
	 */
	private boolean isDownloading(String uri) {
		if (cacheService == null) {
			return false;
		}
		return cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * A color of -1 asks for the toolbar theme's text color; if that attribute resolves to 0, the
	 * previous themeColor stays. The color tints the two button icons with an SRC_IN filter and
	 * sets the text color of five labels.
	 */
	private void applyTheme(int color) {
		if (color == -1) {
			// Get the theme color
			int styleToolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (styleToolbarTheme != 0) {
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleToolbarTheme));
			}
		} else {
			themeColor = color;
		}
		ImageView playView = (ImageView)findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(themeColor);
		}
		TextView statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null) {
			statusView.setTextColor(themeColor);
		}
		TextView totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(themeColor);
		}
		TextView trackTextView = (TextView)findViewById(R.id.track_text);
		if (trackTextView != null) {
			trackTextView.setTextColor(themeColor);
		}
		TextView dateTextView = (TextView)findViewById(R.id.date_text);
		if (dateTextView != null) {
			dateTextView.setTextColor(themeColor);
		}
	}

	/**
	 * True for QUEUED or DOWNLOADING, so the cancel entry covers both waiting and running
	 * downloads.
	 */
	private boolean isQueued(String uri) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(uri);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Makes index the shown track and fills the views from its AudioItem, then refreshes status,
	 * progress and menus from the services. If the playlist is null or getItem returns null,
	 * nothing changes, not even trackIndex.
	 */
	private void showEpisode(int index) {
		if (playlist == null) return;
		AudioItem item = playlist.getItem(index);
		if (item == null) return;

		trackIndex = index;
		String title = item.title;
		String description = item.description;
		String date = "";
		// A date that parses becomes a span relative to now, measured in whole minutes with
		// abbreviated units. A date that does not parse is shown as stored.
		if (item.date != null && item.date.length() > 0) {
			Date d = DateParser.parse(item.date);
			Date now = new Date();
			if (d != null) {
				date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = item.date;
			}
		}
		// Bind the views
		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// x_of_y is filled with a one-based position: index 0 in a 12-item playlist gives 1
			// and 12.
			String trackName = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackName);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}
		TextView summaryText = (TextView)findViewById(R.id.description_text);
		if (summaryText != null) {
			summaryText.setText(description != null ? description : getString(R.string.no_description));
		}

		String artist = "";
		TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		if (artist != null && artist.length() > 0) {
			if (artistHeadingText != null) {
				artistHeadingText.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeadingText != null) {
				artistHeadingText.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}

		refreshStatus(item.uri);
		// The progress bar stays only for an active download; FileDownloaderReceiver shows it
		// again on the next progress broadcast.
		if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		int duration = item.duration;
		// Item durations are multiplied by 1000 because the seek bar works in milliseconds: 90
		// becomes a maximum of 90000. A zero duration leaves the previous maximum and total time
		// in place.
		if (duration > 0) {
			setTotalTime(FormatUtils.formatDuration(duration));
			if (getSeekBar() != null) {
				seekBar.setMax(duration * 1000);
			}
		}

		// Shows the position saved in the cache for this uri, or 0:00 when there is none.
		restoreCacheProgress(item.uri);

		// These updates come last, after trackIndex has changed, because all three compare against
		// it.
		updateGotoTrackItem();
		updateMenuItems();
		updatePlaybackState();

		getString(R.string.Podcast_1604924601_c5cb3191a0_activity_title);
		String activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")";
	}

	/**
	 * Null or empty uris never match. This keeps uri-less broadcasts from matching even when no
	 * track is shown and getCurrentUri returns an empty string.
	 */
	private boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(getCurrentUri());
	}

	/**
	 * Returns NONE while the cache service is unbound.
	 */
	private CacheItem.CacheStatus getCacheStatus(String uri) {
		return cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
	}

	private void showStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Does nothing while the cache service is unbound; cacheConnection calls it again once
	 * connected.
	 */
	private void refreshStatus(String uri) {
		if (cacheService != null) {
			showStatus(cacheService.getStatus(uri));
		}
	}

	/**
	 * A saved position of zero or less, or a missing seek bar, resets the bar and label to 0:00.
	 * While the cache is unbound, both are left as they are.
	 */
	private void restoreCacheProgress(String uri) {
		if (cacheService != null) {
			int position = cacheService.getPosition(uri);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(FormatUtils.formatMilliseconds(position));
			} else {
				resetProgress();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Looks the seek bar up once and caches it. onStop clears the cached reference so it is looked
	 * up again after a restart.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the service holds the same playlist as this page, whatever its state or track.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares against the playlist's own current index, not the service's, so it can answer
	 * without a bound service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True when the service holds this playlist and its current index is this page's track. It
	 * does not say whether audio is actually playing.
	 */
	private boolean isPlayingThisTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Acts only when the service is on this page's track. It marks the uri PAUSED in the cache,
	 * then sends PAUSE to the service as a start intent.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
			if (isCurrentTrack) {
				if (cacheService != null) {
					cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	/**
	 * Returns 0 when the seek bar view cannot be found.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * An empty string means no track is shown. isCurrentFile and the receivers reject empty uris,
	 * so it matches nothing.
	 */
	private String getCurrentUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Visible only when the service plays this page's playlist while that playlist's current index
	 * is another track. A change invalidates the menu, and onPrepareOptionsMenu then recomputes
	 * the item with its own rule, which also requires a current index other than -1.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean isVisibleNew = gotoTrackItem.isVisible();
			boolean isVisible = audioService != null && trackIndex != -1 && isPlaylistPlaying()
					&& !isCurrentTrack();
			if (isVisibleNew != isVisible) {
				gotoTrackItem.setVisible(isVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Collects visibility changes and invalidates the menu once at the end, and only when at least
	 * one item changed. With no cache service or no playlist, all three items are hidden.
	 */
	private void updateMenuItems() {
		boolean dirty = false;
		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel apply only to remote items that are not cached, delete to
			// downloaded ones.
			boolean isDownloadableFile = item != null && item.isRemote() && !cacheService.isCached(uri);
			if (downloadItem != null) {
				boolean isVisibleNew = downloadItem.isVisible();
				boolean isVisible = isDownloadableFile && isDownloadable(uri);
				if (isVisibleNew != isVisible) {
					downloadItem.setVisible(isVisible);
					dirty = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisibleNew = cancelDownloadItem.isVisible();
				boolean isVisible = isDownloadableFile && isDownloading(uri);
				if (isVisibleNew != isVisible) {
					cancelDownloadItem.setVisible(isVisible);
					dirty = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisibleNew = deleteItem.isVisible();
				// Delete depends only on the item being downloadable and cached, not on whether it
				// is remote.
				boolean isVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri());
				if (isVisibleNew != isVisible) {
					deleteItem.setVisible(isVisible);
					dirty = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		if (dirty) {
			supportInvalidateOptionsMenu();
		}
	}

	// Updates the play and pause buttons and the status from the audio service state
	private void updatePlaybackState() {
		// Same mapping as onPlaybackStateChanged, but the state is read from the bound service
		// instead of a broadcast.
		if (audioService == null) {
			return;
		}
		updatePlayPauseButtons(audioService.isPlaying());

		AudioService.PlaybackState state = audioService.getState();
		CacheItem.CacheStatus status;
		if (state == AudioService.PlaybackState.Playing) {
			refreshPlayback();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
		} else if (state == AudioService.PlaybackState.Paused) {
			startBlinking();
			status = CacheItem.CacheStatus.PAUSED;
		} else if (state == AudioService.PlaybackState.Stopped) {
			resetProgress();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
		} else {
			if (state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
						showStatusMessage(getString(R.string.buffering));
					}
				}
			}
			return;
		}
		showStatus(status);
	}

	/**
	 * Unlike restoreCacheProgress, this always ends at 0:00, whatever the cache holds.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Looks the seek bar up again on every call, since onStop clears it. It then shows either the
	 * live position of this track from the service or the position saved in the cache. Each call
	 * installs a new seek listener in place of the previous one and ends by updating the buttons.
	 */
	private void refreshPlayback() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}

		boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;

		// Only a prepared player on this page's track supplies duration and position; every other
		// case falls back to the cache.
		if (audioService.isPrepared() && isCurrentTrack) {
			// The service duration is used directly as the maximum, in the same millisecond scale
			// as its positions.
			seekBar.setMax(audioService.getDuration());
			int position = audioService.getPosition();
			if (position > 0) {
				seekBar.setProgress(position);
				setCurrentTime(FormatUtils.formatMilliseconds(position));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int duration = audioService.getDuration();
			setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
			// Starts the once-per-second progressUpdater loop.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
			if (cacheService != null && item != null) {
				int progress = cacheService.getPosition(item.uri);
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(FormatUtils.formatMilliseconds(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				// Without a cache service or an item, the bar is reset but the time label keeps
				// its text.
				seekBar.setProgress(0);
			}
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags act here. Programmatic setProgress calls from the updater and
				// the receivers also fire this callback, with fromUser false, and are ignored.
				if (fromUser && audioService != null) {
					// Change the playback point, if it's for this track
					boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
					if (isCurrentTrack) {
						audioService.seekTo(progress);
					}

					// Show track position
					setCurrentTime(FormatUtils.formatMilliseconds(progress));

					// Remember the position for this item
					if (cacheService != null) {
						// The position is stored even when another track is playing, so a later
						// restoreCacheProgress or playEpisode starts this episode from the dragged
						// point.
						cacheService.setPosition(getCurrentUri(), progress);
					}
				}
			}
		});
		// The play button shows whenever the service is playing a different track.
		updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
	}

	/**
	 * Starts toggling the current time label through the blink runnable.
	 */
	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * Makes the label visible again, since the blink may have stopped on its hidden phase.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeText != null) {
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A titleColor of -1 keeps the existing backgrounds. themeColor goes to applyTheme, where -1
	 * means the color is taken from the toolbar theme.
	 */
	@Override
	protected final void applyColors(int titleColor, int themeColor) {
		if (titleColor != -1) {
			this.headerColor = titleColor;
			LinearLayout controlPanel = (LinearLayout)findViewById(R.id.music_controls);
			if (controlPanel != null) {
				controlPanel.setBackgroundColor(headerColor);
			}
			LinearLayout headerPanel = (LinearLayout)findViewById(R.id.episode_header);
			if (headerPanel != null) {
				headerPanel.setBackgroundColor(headerColor);
			}
		}
		applyTheme(themeColor);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		// Returns the activity class names from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924601_c5cb3191a0_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Delegates to the static helper with the key "none".
		return helper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Adds the banner into contentAdLayout after the base class has loaded its own ads.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles context menu entries 11 to 19, which onCreateContextMenu adds. Cache actions go to
	 * the bound cache service when possible, and otherwise to an AudioCacheService start intent
	 * carrying FROM_URI. Cases that break out of the switch reach the final return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent serviceIntent;
		switch (item.getItemId()) {
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// The request code from RequestCodes.next goes along with the playlist,
						// the index and the title into the pending intent that plays this track
						// once the download finishes.
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1604924601_c5cb3191a0.createPlayPendingIntent(this, playlist, trackIndex, track.title, requestCode);
						if (cacheService != null) {
							cacheService.download(getCurrentUri(), false, true, pendingIntent);
							break;
						}
						// Without a bound cache service, the download is requested by intent and
						// carries the same autoplay pending intent.
						serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
						startService(serviceIntent);
						break;
					}
				}
				// Reached only when there is no playlist or no track at trackIndex, in which case
				// nothing is downloaded.
				return true;
			case 12:
				// Download
				if (cacheService != null) {
					cacheService.download(getCurrentUri(), false);
					return true;
				}
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(serviceIntent);
				return true;
			case 13:
				// Cancel download
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case 14:
				// Stream
				playEpisode(PlayerType.STREAM);
				break;
			case 15:
				// Play
				playEpisode(playerMode);
				break;
			case 16:
				// Pause
				if (isPlayingThisTrack()) {
					pausePlayback();
				}
				return true;
			case 17:
				// Stop
				if (isPlaylistPlaying()) {
					serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(serviceIntent);
				}
				return true;
			case 18:
				// Rewind
				if (isPlaylistPlaying()) {
					// Rewind resets the service's current item, which may differ from the track on
					// screen. The seek bar is reset only when that item is this page's track.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case 19:
				// Delete
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
					return true;
				}
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(serviceIntent);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604924601_c5cb3191a0_activity_title);
		return true;
	}

	/**
	 * Sets up the control panel, context menus, ads and theme. Loading the playlist, binding the
	 * services and registering receivers wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// Set activity title
		setActivityTitle(R.string.Podcast_1604924601_c5cb3191a0_activity_title);

		// Set up the control panel
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			// Inflates the episode controls into the music_controls stub; the stub is hidden if
			// inflation yields no view.
			musicControlsStub.setLayoutResource(R.layout.episode_controls);
			musicControlsStub.setInflatedId(-1);
			if (musicControlsStub.inflate() == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}
		// Set up the buttons
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// Long-pressing play, pause or the buttons container opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (activityIndex == -1) {
			// Looked up only while still -1, by the class name of the podcast list activity.
			activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924601_c5cb3191a0");
		}

		// Grab the track index from the saved state
		if (savedInstanceState != null) {
			// A restored "Track" value is kept in trackIndex. On a new instance playlist is still
			// null at this point, so onStart shows that episode once it has loaded the playlist.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showEpisode(trackIndex);
			}
		}

		// Grab track index from intent
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604924601_c5cb3191a0_PlaylistManager.getCurrentPlaylist();
				showEpisode(index);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 takes the tint from the toolbar theme.
		applyTheme(-1);
	}

	/**
	 * Builds the entries from the cache and playback state, and only when both the cache service
	 * and the playlist are available; otherwise only the header title is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// A remote, uncached track gets download, cancel and stream choices, plus pause and
			// stop while this track is active in the player.
			if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUri())) {
				if (downloadsEnabled && isDownloadable(getCurrentUri())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentUri())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				String uri = getCurrentUri();
				boolean enableStream;
				CacheItem.CacheStatus status;
				// Streaming is offered only when the uri is not already streaming, downloading,
				// downloaded, playing or paused.
				enableStream = cacheService != null && (status = cacheService.getStatus(uri)) != CacheItem.CacheStatus.STREAMING
						&& status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED
						&& status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED;
				if (enableStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				if (!isPlayingThisTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!isPlayingThisTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			// Rewind needs a seek position above zero; a bar at 0 offers no rewind.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			// Delete appears for any cached uri, remote or not.
			if (cacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Keeps references to the four items whose visibility changes later. The share item is pinned
	 * to the action bar with its icon, or removed when showShareItem is false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareItem) {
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

		// Hands the inflater and menu on to the base class's createOptionsMenu.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// Stops the blink before the activity is torn down.
		if (blinker != null) blinker.stop();
		super.onDestroy();
	}

	/**
	 * Retargets an existing instance. It adopts the playlist manager's current playlist if there
	 * is one and shows the TRACK_INDEX extra; without that extra, the shown track stays.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent == null) return;
		// Stored so later getIntent calls, including the one in onStart, see the new extras.
		setIntent(intent);
		Playlist currentPlaylist = Podcast_1604924601_c5cb3191a0_PlaylistManager.getCurrentPlaylist();
		if (currentPlaylist != null) {
			playlist = currentPlaylist;
		}
		int index = intent.getIntExtra("TRACK_INDEX", -1);
		if (index != -1) {
			showEpisode(index);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			// Delete and download use the bound cache service when available, otherwise the
			// equivalent AudioCacheService intent.
			case R.id.delete:
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			case R.id.download:
				if (cacheService != null) {
					cacheService.download(getCurrentUri(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.goto_current_track:
				// Jumps to the playlist's current track. It toasts no_current_track when the
				// current index is -1 and error_no_playlist when there is no playlist.
				CharSequence text = "";
				int duration = Toast.LENGTH_LONG;
				if (playlist != null) {
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1) {
						showEpisode(currentTrackIndex);
						return true;
					} else {
						text = getText(R.string.no_current_track);
					}
				} else {
					text = getText(R.string.error_no_playlist);
				}
				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
				return true;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			case R.id.rewind:
				// Same behavior as the Rewind context entry: the service's current item is reset,
				// and the seek bar only for this track.
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem pitem = playlist.getCurrentItem();
						if (pitem != null) {
							cacheService.setPosition(pitem.uri, 0);
						}
					}
					if (getSeekBar() != null) {
						if (isPlayingThisTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			case R.id.share:
				// The shared text defaults to the activity title. With a playlist, it becomes the
				// track title followed by any author, album and date in parentheses, then the uri.
				// For example, title T, author A, no album and a parsable date give T (A,
				// formatted date) followed by the uri.
				String subject = getTitle().toString();
				if (playlist != null) {
					String message = "";
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						String title = item2.title;
						String author = item2.artist;
						String album = item2.album;
						String date = item2.date;
						boolean hasAuthor = (author != null && author.length() > 0);
						boolean hasAlbum = (album != null && album.length() > 0);
						boolean hasDate = (date != null && date.length() > 0);
						if (hasAuthor || hasAlbum || hasDate) {
							String details = title + " (";
							if (hasAuthor) {
								details += author;
								if (hasAlbum) {
									details += ", " + album;
								}
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										details += ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								details += album;
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										details += ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date d = DateParser.parse(date);
								if (d != null) {
									details += DateUtils.formatDateTime(this, d.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title = details + ")";
						}
						message = title + " " + item2.uri;
					}
					// With a playlist but no item at trackIndex, the subject becomes the empty
					// message.
					subject = message;
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Sent as plain text through ACTION_SEND, with the subject filled into the
				// listening_to string.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
				startActivity(intent);
				return true;
			case R.id.stop:
				if (isPlaylistPlaying()) {
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes the visibility of every dynamic item each time the menu is prepared, overriding
	 * whatever updateGotoTrackItem and updateMenuItems set. Goto needs the service on this
	 * playlist and a current track other than the shown one. The download items need
	 * downloadsEnabled, the cache service and a playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isCurrentPlaylist && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadsEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadableFile = item != null && item.isRemote() && !cacheService.isCached(uri);
			if (downloadItem != null) downloadItem.setVisible(isDownloadableFile && isDownloadable(uri));
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(isDownloadableFile && isQueued(uri));
			if (deleteItem != null) deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
		} else {
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the shown episode after the activity is recreated.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Sets up everything the page needs while visible, in order: playlist and episode first, so
	 * the connection callbacks that run later find trackIndex set; then player mode, the two
	 * services and the three receivers; and finally a playback refresh.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			// Taken from Podcast_1604924601_c5cb3191a0_PlaylistManager only when this page has no
			// playlist yet.
			playlist = Podcast_1604924601_c5cb3191a0_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			int index;
			// A restored or earlier trackIndex takes precedence over the launch intent's
			// TRACK_INDEX.
			if (trackIndex != -1) {
				index = trackIndex;
				showEpisode(index);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showEpisode(index);
					}
				}
			}
		}

		// Load the player mode preference
		playerMode = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service
		if (!audioBound && !audioBindRequested) {
			// Flagged before binding so a second onStart before the connection completes does not
			// bind again. This service is only bound here, with BIND_AUTO_CREATE, not started.
			audioBindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Start and bind to the cache service
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is both started and bound, so it keeps running beyond this page's
			// binding; BIND_IMPORTANT raises its priority while bound.
			startService(serviceIntent);
			bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound) {
			if (cacheService != null) {
				// Already bound, so the file selection that cacheConnection would perform on
				// connect is repeated here.
				cacheService.mergeAndDelete(AUDIO_FILENAME);
				cacheService.setCurrentFile(AUDIO_SETTINGS_FILENAME);
			}
		}

		// Set up broadcast event receivers
		if (audioReceiver == null) {
			// Each receiver is created only when null, and onStop sets it back to null, so each
			// start registers exactly one of each.
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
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
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		// Returns early until the audio service is connected; audioConnection then refreshes
		// again.
		refreshPlayback();
	}

	/**
	 * Releases the cache service, unbinds both services and unregisters the receivers, clearing
	 * each flag and reference so the next onStart can repeat the setup. statusText and seekBar are
	 * dropped so they are looked up afresh.
	 */
	@Override
	public void onStop() {
		super.onStop();

		AudioCacheService.release(this, cacheService);

		// Also unbinds when a bind was requested but has not connected yet, since bindService has
		// already been called.
		if (audioBound || audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		// The cache connection is unbound only once it has completed.
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		statusText = null;
		seekBar = null;
	}

	/**
	 * Reacts to the audio service's state, position, track and error broadcasts on behalf of the
	 * shown episode.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// State changed
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// The state is applied only for player type 2, when this page shows the playlist's
				// current track and the broadcast item is that same item. Any other state change
				// resets this page's controls to idle. The state extra must name a PlaybackState
				// constant, because valueOf is applied to it.
				if (playerType == 2 && playlist != null && audioItem != null && playlist.getCurrentIndex() == trackIndex && audioItem.isSameAs(playlist.getCurrentItem())) {
					onPlaybackStateChanged(AudioService.PlaybackState.valueOf(state));
					// Playing also refreshes the goto item, since this track becoming current can
					// hide it.
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGotoTrackItem();
						return;
					}
				} else {
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Only the track on screen follows position broadcasts. The position is also
				// saved, so it survives leaving the page.
				if (isCurrentFile(fileUri)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					// Set seekbar position
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					// Remember the position for this item
					if (cacheService != null) {
						cacheService.setPosition(fileUri, position);
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only while it plays this page's playlist
				// and the index actually differs.
				if (index != trackIndex && isPlaylistPlaying()) {
					showEpisode(index);
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors are shown only while the page is bound to the audio service.
				if (audioService != null) {
					showStatus(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		private PauseClickListener() {
		}

		@Override
		public final void onClick(View view) {
			// pausePlayback ignores the tap unless the service is on this page's track.
			pausePlayback();
		}
	}

	final class PlayClickListener implements View.OnClickListener {
		private PlayClickListener() {
		}

		@Override
		public final void onClick(View view) {
			// Plays in the preferred mode loaded in onStart.
			playEpisode(playerMode);
			getString(R.string.Podcast_1604924601_c5cb3191a0_activity_title);
		}
	}

	/**
	 * Each branch acts only when the broadcast's uri or file name refers to this page's track or
	 * cache files, and then updates the status line and menu items.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the two cache files this page selects trigger a menu refresh.
				if (cacheName != null && (cacheName.equals(AUDIO_FILENAME) || cacheName.equals(AUDIO_SETTINGS_FILENAME))) {
					updateMenuItems();
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateMenuItems();
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					hideDownloadProgress();
					updateMenuItems();
					showStatus(CacheItem.CacheStatus.DOWNLOADED);

					if (cacheService != null) {
						if (playlist != null) {
							// -1 means no live position. A real position of 0 from the service is
							// still saved together with the status.
							int seekTo = -1;
							// A completed download keeps the service's current position. Without an
							// audio service on this track, only the status is recorded.
							if (isPlayingThisTrack()) {
								seekTo = audioService.getPosition();
							}
							if (seekTo != -1) {
								cacheService.setPositionAndStatus(fromUri, seekTo, CacheItem.CacheStatus.DOWNLOADED);
							} else {
								cacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
							}
						}
					}
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					showStatusMessage(context.getString(R.string.status_deleted));
					// The deleted notice stays for 4500 ms. The status line is then rebuilt from
					// the player state, or from the cache status when the player is neither
					// playing nor paused, or is unbound.
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										showStatus(CacheItem.CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										showStatus(CacheItem.CacheStatus.PAUSED);
									} else {
										if (cacheService != null) {
											showStatus(cacheService.getStatus(getCurrentUri()));
										}
									}
								} else {
									if (cacheService != null) {
										showStatus(cacheService.getStatus(getCurrentUri()));
									}
								}
								updateMenuItems();
							}
						}, 4500);
					}
					// The toast appears immediately, while the delayed runnable restores the
					// status line afterwards.
					Toast.makeText(Podcast_1604924601_c5cb3191a0_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					showStatus(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						showStatusMessage(context.getString(R.string.error_message, error));
					} else {
						showStatus(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentUri())) {
					String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null) {
						// The status extra must name a CacheStatus constant, because valueOf is
						// applied to it.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusName);
						showStatus(status);
						updateMenuItems();
					}
				}
				return;
			}
		}
	}

	/**
	 * Shows download progress and the end states the file downloader reports for this page's uri.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
					// With a known total, the text shows both sizes and the bar fills: 250000 of
					// 1000000 bytes shows the bar a quarter full. A total of 0 gives a byte count
					// only and leaves the bar as it was.
					if (totalBytes > 0L) {
						showStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						// Both byte counts go through FormatUtils.toIntExact because the progress
						// bar takes int values.
						showDownloadProgress(FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));
					} else {
						showStatusMessage(FormatUtils.formatByteSize(context, progressBytes,
								context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					showStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
				return;
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						showStatusMessage(context.getString(R.string.error_message, error));
					} else {
						showStatus(CacheItem.CacheStatus.ERROR);
					}
					// A failed download hides the bar and refreshes the menu so the download
					// entries reflect the new cache status.
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}
}
