/*
 * Shows one podcast episode from a playlist and drives its playback, seek position and offline
 * caching through two bound services: AudioService plays audio, and AudioCacheService stores
 * downloads, saved positions and a per-uri cache status. Both bindings connect asynchronously, so
 * nearly every method null-checks audioService and audioCacheService and does nothing or falls
 * back to a service intent when one is missing. onStart chooses the playlist and track, binds both
 * services and registers three local broadcast receivers, and onStop undoes all of it. trackIndex
 * is the shown track, and service state applies to the screen only when the service holds the same
 * playlist and its currentIndex equals trackIndex. Broadcasts from the player, the cache and the
 * file downloader then update the play/pause buttons, seek bar, status text and menu items.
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

import java.util.Date;

public class Podcast_1604924683_743c0d9ae8_Episode extends MivorioActivity {
	/**
	 * Read by onCreateContextMenu and onPrepareOptionsMenu to decide whether download entries may
	 * be offered at all.
	 */
	private static boolean downloadsEnabled = true;
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
	private int headerColor;
	/**
	 * Tint for the play/pause icons and the time, status, track and date texts; applyColor
	 * overwrites it unless the toolbar theme lookup yields no resource, in which case this
	 * starting value stays.
	 */
	private int themeColor = 0xDFFFFFFF;
	private View buttonsView;
	private ImageButton pauseButton, playButton;
	private MenuItem gotoTrackItem, downloadItem, cancelDownloadItem, deleteItem;
	private LocalBroadcastManager broadcastManager;
	private Playlist playlist;
	/**
	 * Replaced from PodcastPreferences on every onStart; the play button and the context Play
	 * entry pass it to startPlayback, where STREAM makes an uncached remote item stream instead of
	 * only being queued for download.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	private SeekBar seekBar;
	private AudioService audioService;
	/**
	 * audioBindRequested is set as soon as bindService is called, so a second onStart before the
	 * connection arrives does not bind twice; onStop unbinds when either flag is set.
	 */
	private boolean audioBound, audioBindRequested;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Same pairing for the cache service, but onStop unbinds it only once cacheBound is true.
	 */
	private boolean cacheBound, cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private TextView statusText;
	/**
	 * The visibility the blink runnable applies on its next tick; it flips after every tick.
	 */
	private boolean blinkVisible;
	/**
	 * Created with the activity, so its posts run on the main thread; used to replace the
	 * "deleted" status after a delay.
	 */
	private final Handler handler = new Handler();
	private ProgressBar downloadProgress;
	private TextView totalTimeText, currentTimeText;
	private boolean shareEnabled = true;
	/**
	 * Stays -1 until onCreate finds the index of the podcast activity class; passed to
	 * ActivityUtils.getActivityTitle.
	 */
	int podcastId = -1;
	/**
	 * -1 means no track is shown yet; showTrack sets it only for an index the playlist resolves to
	 * an item, and it survives recreation under the "Track" key.
	 */
	private int trackIndex = -1;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Reconciles this screen's playlist with whatever the audio service already holds, so
	 * reopening the screen neither stops other playback nor loses the service's progress.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder carries only a weak reference, so the service can come back null here.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			// An empty reference leaves audioBound false, so the screen behaves as if unbound.
			if (audioService == null) {
				return;
			}
			audioBound = true;
			refreshPlaybackUi();
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					// Adopting the service's own instance makes getCurrentIndex and state on this
					// playlist follow the service's progress.
					playlist = servicePlaylist;
				} else if (servicePlaylist.state != PlaybackState.Preparing &&
						servicePlaylist.state != PlaybackState.Playing &&
						servicePlaylist.state != PlaybackState.Paused) {
					// A different playlist replaces the service's one only while the service is
					// idle, so a track that is preparing, playing or paused elsewhere keeps going.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// The goto-track item depends on audioService, which has just become non-null.
				supportInvalidateOptionsMenu();
				// When the service is paused on this very track, the time text resumes blinking as
				// if the pause had just happened.
				if (audioService != null &&
						playlist.getCurrentIndex() == trackIndex &&
						audioService.state == PlaybackState.Paused) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
						startBlink();
					}
				}
			} else {
				// Without a playlist of its own, the screen adopts the service's one only when it
				// was started with player type 2 from this activity class.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String thisName = Podcast_1604924683_743c0d9ae8_Episode.this.getClass().getName();
					// The full class name must equal activityClassName, or merely contain
					// activityName.
					if (thisName.equals(servicePlaylist.activityClassName) || thisName.contains(servicePlaylist.activityName)) {
						playlist = servicePlaylist;
						int currentTrack = playlist.getCurrentIndex();
						// Jumps the display to the track the service is on.
						showTrack(currentTrack);
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Cleared so every later null check treats playback as unavailable until the next
			// bind.
			audioBound = false;
			audioService = null;
		}
	};

	/**
	 * When the cache service arrives, the shown item's status and saved position become available,
	 * so this refreshes both and the menu.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			// Set even when the weak reference is empty, so onStop still unbinds this connection.
			cacheBound = true;
			if (audioCacheService != null) {
				// The same two calls, in the same order, that onStart makes when the cache is
				// already bound, so a fresh bind and a restart leave the service on the same file.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604924683_743c0d9ae8_cache.dat");
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						refreshCacheStatus(currentItem.uri);
						// The saved position is applied only when the audio service is not already
						// on this track; otherwise the live position from refreshPlaybackUi stays.
						if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) ||
								audioService.currentIndex != trackIndex) {
							restorePosition(currentItem.uri);
						}
					}
					// Download, cancel and delete visibility all depend on cache status, which
					// only now can be read.
					updateMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

	// Toggles the current time text on and off while playback is paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// The view may not be looked up yet, in which case the tick changes nothing and
			// blinkVisible is left as it is.
			if (currentTimeText != null) {
				int visibility;
				if (blinkVisible) {
					visibility = View.VISIBLE;
				} else {
					visibility = View.INVISIBLE;
				}
				currentTimeText.setVisibility(visibility);
				// Flipping after applying alternates VISIBLE and INVISIBLE on successive ticks.
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Re-posts itself on the seek bar once a second while the service is playing and stops
	 * re-posting once it pauses or stops, so refreshPlaybackUi has to start a new chain.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (seekBar != null && audioService != null &&
					(audioService.isPlaying() || audioService.isPaused())) {
				boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentItem = isCurrentPlaylist && audioService.currentIndex == trackIndex;
				// While the service plays another track or playlist, the bar is left alone but the
				// chain keeps running.
				if (isCurrentItem) {
					int position = audioService.getPosition();
					// A position of zero or less shows as 0:00 rather than being formatted.
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * The cache status wins unless it is NONE, which getCacheStatus also reports when no cache
	 * service is bound; e.g. DOWNLOADED with fallback PLAYING gives DOWNLOADED, NONE with fallback
	 * STOPPED gives STOPPED.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String uri, CacheItem.CacheStatus fallbackStatus) {
		CacheItem.CacheStatus status = getCacheStatus(uri);
		if (status != CacheItem.CacheStatus.NONE) {
			return status;
		}
		return fallbackStatus;
	}

	/**
	 * startService delivers the intent's action every time; binding happens only once, and when
	 * already bound onServiceConnected will not fire again, so the UI is refreshed here instead.
	 */
	private void startAndBindAudio(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			refreshPlaybackUi();
		}
	}

	/**
	 * Adds the entry only when no item with that id is in the menu yet, so an id is never listed
	 * twice.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleRes) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleRes);
		}
	}

	private void showCacheStatus(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text, leaving the status line empty in the idle states.
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Chooses how to play the shown track by where its audio lives. Local or bundled files play
	 * directly. Remote items play from the cache when cached, stream in STREAM mode, and otherwise
	 * are only queued for download, with no playback started. Live streams, or items that are
	 * neither local, bundled nor remote, do nothing. The seek bar position becomes the start
	 * position and is saved to the cache first, so a position dragged before pressing play is
	 * kept.
	 */
	private void startPlayback(PlayerType playerType) {
		// The trackIndex of -1 before any track is shown fails isValidIndex, so nothing happens
		// until showTrack has run.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		if (audioService != null) {
			// The service receives this playlist before the play intent so that TRACK_INDEX points
			// into it; this also happens on the download-only branch, where no play intent
			// follows.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}

		if (item.isLocalFile() || item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// Seek bar progress is in milliseconds and becomes the start offset.
			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			if (audioCacheService != null) {
				audioCacheService.setPosition(item.uri, seekTo);
			}
			showCacheStatus(CacheItem.CacheStatus.PLAYING);
			startAndBindAudio(intent);
		} else if (item.isLiveStream() || !item.isRemote()) {
			return;
		} else if (audioCacheService == null) {
			// Remote playback needs the cache service to decide between cache, stream and
			// download, so without it the user only sees an error.
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
		} else if (audioCacheService.isCached(item.uri)) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			audioCacheService.setPosition(item.uri, seekTo);
			// If the service is still streaming this same uri, the label stays STREAMING even
			// though the file is now cached.
			showCacheStatus(audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isStreaming() ?
					CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
			startAndBindAudio(intent);
		} else if (playerType == PlayerType.STREAM) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			audioCacheService.setPosition(item.uri, seekTo);
			// If the service is already playing this uri from a local file, the label says PLAYING
			// rather than STREAMING.
			showCacheStatus(audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ?
					CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
			startAndBindAudio(intent);
		} else {
			String uri = item.uri;
			// canDownload is false while the item is queued, downloading, downloaded or playing,
			// so a second press is silently ignored.
			if (!canDownload(item.uri)) return;
			if (uri == null || uri.length() <= 0) return;
			if (StorageUtils.isStorageAvailable()) {
				int seekTo = getSeekPosition();
				audioCacheService.setPosition(item.uri, seekTo);
				// true here, while the menu Download actions pass false.
				boolean reuseExisting = true;
				if (!audioCacheService.download(uri, reuseExisting)) {
					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible, and the container's click listener is switched to
	 * match, so tapping anywhere on the controls does what the visible button does.
	 */
	private void updatePlayPauseButtons(boolean pauseButtonVisible) {
		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(pauseButtonVisible ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(pauseButtonVisible ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(pauseButtonVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False without a cache service; any status other than the four listed, such as NONE, ERROR or
	 * CANCELLED, allows a download.
	 */
	private boolean canDownload(String uri) {
		if (audioCacheService == null) return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
		return status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * Only DOWNLOADING counts, not QUEUED; updateMenuItems uses this for the cancel item, whereas
	 * onPrepareOptionsMenu uses isQueuedOrDownloading.
	 */
	private boolean isDownloading(String uri) {
		if (audioCacheService == null) return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * -1 asks for the text color of the toolbar theme; any other value is used as given, and all
	 * five texts and both icons are then recolored with themeColor.
	 */
	private void applyColor(int color) {
		if (color == -1) {
			int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
				themeColor = color;
			}
		} else {
			themeColor = color;
		}
		ImageView button = findViewById(R.id.play);
		if (button != null) {
			// SRC_IN keeps the icon shape and replaces its color entirely with themeColor.
			button.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		button = findViewById(R.id.pause);
		if (button != null) {
			button.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		textView = findViewById(R.id.status_text);
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		textView = findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		textView = findViewById(R.id.track_text);
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		textView = findViewById(R.id.date_text);
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
	}

	/**
	 * True for either of the two in-progress states, the condition for offering Cancel.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (audioCacheService == null) return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Makes trackIndex the displayed track and fills every episode field, then syncs seek bar,
	 * status and menus from the cache and audio services.
	 */
	private void showTrack(int trackIndex) {
		if (playlist == null) return;
		AudioItem item = playlist.getItem(trackIndex);
		// An index with no item returns before trackIndex changes, so the previous track stays
		// shown.
		if (item == null) return;

		this.trackIndex = trackIndex;
		String title = item.title;
		String description = item.description;
		String artist = "";
		String date = item.date;
		if (date != null && date.length() > 0) {
			// A parseable date becomes an abbreviated relative span at minute resolution; an
			// unparseable one is shown as its raw string.
			Date publishedDate = DateParser.parse(date);
			Date now = new Date();
			if (publishedDate != null) {
				date = DateUtils.getRelativeTimeSpanString(publishedDate.getTime(),
						now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = item.date;
			}
		}
		TextView textView = findViewById(R.id.title_text);
		if (textView != null) textView.setText(title);
		textView = findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null) {
			// The display is 1-based: trackIndex 0 in a 12-item playlist gives the arguments 1 and
			// 12.
			String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if (textView != null) {
				textView.setText(trackText);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}
		textView = findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (textView != null) {
				textView.setText(date);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) textView.setVisibility(View.GONE);
		}
		textView = findViewById(R.id.description_text);
		if (textView != null) {
			// A null description falls back to a string resource; an empty one is shown as is.
			if (description == null) description = getString(R.string.no_description);
			textView.setText(description);
		}
		TextView label = findViewById(R.id.artist_heading);
		View line = findViewById(R.id.artist_line);
		textView = findViewById(R.id.artist_text);
		// artist is always empty here, so the artist heading, line and text are always hidden.
		if (artist.length() > 0) {
			if (label != null) label.setVisibility(View.VISIBLE);
			if (line != null) line.setVisibility(View.VISIBLE);
			if (textView != null) {
				textView.setText(artist);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (label != null) label.setVisibility(View.GONE);
			if (line != null) line.setVisibility(View.GONE);
			if (textView != null) textView.setVisibility(View.GONE);
		}
		refreshCacheStatus(item.uri);
		// The download bar is left showing only while this uri is still downloading.
		if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}
		int duration = item.duration;
		if (duration > 0) {
			String totalTime = FormatUtils.formatDuration(duration);
			setTotalTimeText(totalTime);
			if (getSeekBar() != null) {
				// item.duration is multiplied by 1000 to match the millisecond seek bar: 1800
				// becomes a maximum of 1,800,000; refreshPlaybackUi later replaces it with the
				// service's own duration.
				int ms = duration * 1000;
				seekBar.setMax(ms);
			}
		}
		// The saved position is applied before updateFromService, so a prepared service on this
		// track can then override it with the live state.
		restorePosition(item.uri);
		updateGotoItem();
		updateMenuItems();
		updateFromService();
		getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, podcastId)).append(")");
	}

	/**
	 * null and empty uris never count as the current item.
	 */
	private boolean isCurrentItem(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
	}

	/**
	 * NONE without a cache service, which is also the value resolveCacheStatus treats as "no cache
	 * opinion".
	 */
	private CacheItem.CacheStatus getCacheStatus(String uri) {
		return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
	}

	/**
	 * The text view is looked up lazily, and onStop drops the reference so the next call finds the
	 * view again.
	 */
	private void showStatus(String status) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Without a cache service the status line keeps whatever it showed before.
	 */
	private void refreshCacheStatus(String url) {
		if (audioCacheService != null) {
			CacheItem.CacheStatus status = audioCacheService.getStatus(url);
			showCacheStatus(status);
		}
	}

	// Restores the saved playback position of the given episode
	private void restorePosition(String uri) {
		if (audioCacheService != null) {
			int position = audioCacheService.getPosition(uri);
			// A saved position of zero or less resets the bar and the time text to the start.
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
			} else {
				resetProgress();
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) seekBar = findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * True when the service holds this playlist, whichever of its tracks it is on.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares with the playlist's own current index without asking the service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Despite the name, true whenever the service is on this playlist and track, whether playing,
	 * paused or stopped; callers that care check isPlaying or isPaused themselves.
	 */
	private boolean isCurrentlyPlaying() {
		return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}

	/**
	 * Does nothing unless the service is on the shown track, so pausing never affects a different
	 * track.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex) {
			if (audioCacheService != null) {
				// The cache status is marked PAUSED before the PAUSE intent goes out.
				audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Milliseconds, or 0 when the seek bar view does not exist.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * "" when no playlist or no item is shown, which isCurrentItem never matches.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) return currentItem.uri;
		}
		return "";
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows "go to current track" when the service is on this playlist but at another track, and
	 * invalidates the menu only when the visibility actually changes.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean currentVisible = gotoTrackItem.isVisible();
			boolean newVisible = false;
			if (audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack()) {
				newVisible = true;
			}
			if (currentVisible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes the download, cancel and delete items, collecting changes so the menu is
	 * invalidated at most once per call.
	 */
	private void updateMenuItems() {
		boolean menuChanged = false;
		if (audioCacheService != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			// "Online" means remote and not yet cached; download and cancel are only offered for
			// such items.
			boolean currentItemIsOnline = currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentUrl);
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = currentItemIsOnline && canDownload(currentUrl);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = currentItemIsOnline && isDownloading(currentUrl);
				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					menuChanged = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete depends only on the item being downloadable and cached, not on whether it
				// is remote.
				boolean newVisible = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					menuChanged = true;
				}
			}
		} else {
			// Without a cache service or playlist no cache action can work, so all three are
			// hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}
		if (menuChanged) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Pulls the current state from the bound service and applies the same mapping as the
	 * STATE_CHANGED broadcast, for screens that missed the broadcast.
	 */
	private void updateFromService() {
		if (audioService == null) {
			return;
		}
		updatePlayPauseButtons(audioService.isPlaying());
		PlaybackState state = audioService.getState();
		CacheItem.CacheStatus status;
		if (state == PlaybackState.Playing) {
			refreshPlaybackUi();
			stopBlink();
			String uri = getCurrentUrl();
			status = resolveCacheStatus(uri, CacheItem.CacheStatus.PLAYING);
		} else if (state == PlaybackState.Paused) {
			startBlink();
			status = CacheItem.CacheStatus.PAUSED;
		} else if (state == PlaybackState.Stopped) {
			resetProgress();
			stopBlink();
			String uri = getCurrentUrl();
			status = resolveCacheStatus(uri, CacheItem.CacheStatus.STOPPED);
		} else {
			// Preparing and any other state return before showCacheStatus, so at most the
			// buffering text is shown, and only for a remote uncached item.
			if (state == PlaybackState.Preparing) {
				stopBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote() &&
							(audioCacheService == null || !audioCacheService.isCached(item.uri))) {
						showStatus(getString(R.string.buffering));
					}
				}
			}
			return;
		}
		showCacheStatus(status);
	}

	/**
	 * Zeroes the bar and sets 0:00, leaving the bar's maximum untouched.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Looks the seek bar up again on every call, fills it either from the live service or from the
	 * saved cache position, and installs the seek listener.
	 */
	private void refreshPlaybackUi() {
		seekBar = findViewById(R.id.seekbar);
		// Returns early whenever the audio connection has not been delivered yet;
		// onServiceConnected calls this again.
		if (seekBar == null || audioService == null) {
			return;
		}

		boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isCurrentItem = isCurrentPlaylist && audioService.currentIndex == trackIndex;
		if (audioService.isPrepared() && isCurrentItem) {
			// The service's duration, in milliseconds, replaces the estimate showTrack derived
			// from item.duration.
			seekBar.setMax(audioService.getDuration());
			int currentPosition = audioService.getPosition();
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
			int totalDuration = audioService.getDuration();
			setTotalTimeText(totalDuration > 0 ? FormatUtils.formatMilliseconds(totalDuration) : "0:00");
			if (audioService.isPlaying()) {
				// Starts a progressUpdater chain; each call while playing posts another one.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			// When the service is not prepared on this track, the bar shows the position stored in
			// the cache for the shown item.
			AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
			if (audioCacheService != null && currentItem != null) {
				int position = audioCacheService.getPosition(currentItem.uri);
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			} else {
				// Without cache or item only the bar is zeroed; the time text keeps its last
				// value.
				seekBar.setProgress(0);
			}
		}
		// Each call replaces the previous listener on the same seek bar.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && audioService != null) {
					boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentItem = isCurrentPlaylist && audioService.currentIndex == trackIndex;
					if (isCurrentItem) {
						// Only a drag on the track the service is on seeks the player; a drag
						// elsewhere just moves the bar.
						audioService.seekTo(progress);
					}
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
					if (audioCacheService != null) {
						// The dragged position is saved for the shown uri, so a drag made before
						// pressing play is where startPlayback starts.
						audioCacheService.setPosition(getCurrentUrl(), progress);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		// Pause is shown only when the service is playing this exact track.
		updatePlayPauseButtons(audioService.isPlaying() && isCurrentItem);
	}

	private void startBlink() {
		if (blinker != null) {
			blinker.start();
		}
	}

	private void stopBlink() {
		// Does nothing until the time text has been looked up; otherwise it forces the text
		// visible so a stop mid-blink does not leave it hidden.
		if (blinker != null && currentTimeText != null) {
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void applyColors(int colorPrimary, int textColor) {
		// -1 for colorPrimary leaves both backgrounds as they are; textColor is passed on, where
		// -1 means the toolbar theme's text color.
		if (colorPrimary != -1) {
			headerColor = colorPrimary;
			LinearLayout layout = findViewById(R.id.music_controls);
			if (layout != null) layout.setBackgroundColor(headerColor);
			layout = findViewById(R.id.episode_header);
			if (layout != null) layout.setBackgroundColor(headerColor);
		}
		applyColor(textColor);
	}

	@Override
	protected final boolean isHomeActivity() {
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
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// The ad check is delegated to the shared AdHelper with the key "none".
		return accessChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Adds the content banner after the base class has loaded its ads.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * The ids 11 to 19 are the ones onCreateContextMenu adds: download and play, download, cancel,
	 * stream, play, pause, stop, rewind and delete; cases that break fall through to the final
	 * return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 11: {
				if (playlist == null) return true;
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem == null) return true;
				// A fresh request code per pending intent keeps separate download-and-play
				// requests from sharing one PendingIntent.
				int code = RequestCodes.next();
				PendingIntent intent = Podcast_1604924683_743c0d9ae8.createPlayPendingIntent(this,
						playlist, trackIndex, currentItem.title, code);
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUrl(), false, true, intent);
				} else {
					// Without a bound cache service, the same request goes as a DOWNLOAD intent
					// carrying the autoplay flag and the play intent.
					Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
					startService(cacheIntent);
				}
				break;
			}
			case 12: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUrl(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case 13: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			}
			case 14: {
				// Streams regardless of the preferred playMode.
				startPlayback(PlayerType.STREAM);
				break;
			}
			case 15: {
				startPlayback(playMode);
				break;
			}
			case 16: {
				if (isCurrentlyPlaying()) {
					pausePlayback();
				}
				return true;
			}
			case 17: {
				// Stop is sent whenever the service holds this playlist, even when it is on a
				// different track.
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case 18: {
				if (isPlaylistActive()) {
					// The player is rewound and position 0 is saved for the playlist's current
					// item, which can differ from the shown track; the bar is reset only when the
					// service is on the shown track.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentlyPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case 19: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
		return true;
	}

	/**
	 * Inflates the control bar, wires the play/pause buttons and their context menus, and picks
	 * the podcast index; the playlist and track are mostly settled in onStart.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// With NO_ID the inflated layout keeps the id given in its own layout file instead of
			// taking the stub's id.
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing the buttons or their container opens the playback context menu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		if (podcastId == -1) {
			podcastId = ActivityUtils.indexOfActivityClass(this,
					"com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8");
		}
		if (bundle != null) {
			// The restored index is shown here only if a playlist is already set; otherwise
			// onStart shows it, since it is no longer -1.
			trackIndex = bundle.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// getIntExtra returns -1 when the extra is absent, which showTrack rejects because
				// the playlist has no item there.
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604924683_743c0d9ae8_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 takes the text color from the toolbar theme.
		applyColor(-1);
	}

	/**
	 * Builds the long-press menu only when both the cache service and the playlist exist;
	 * otherwise it has just the header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// Remote uncached items get download, cancel and stream entries; Play (15) is not
			// offered on this branch.
			if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUrl())) {
				if (downloadsEnabled && canDownload(getCurrentUrl())) {
					addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				String currentUrl = getCurrentUrl();
				CacheItem.CacheStatus status;
				// Stream is offered only when the item is not already streaming, downloading,
				// downloaded, playing or paused.
				boolean streamable = audioCacheService != null &&
						(status = audioCacheService.getStatus(currentUrl)) != CacheItem.CacheStatus.STREAMING &&
						status != CacheItem.CacheStatus.DOWNLOADING &&
						status != CacheItem.CacheStatus.DOWNLOADED &&
						status != CacheItem.CacheStatus.PLAYING &&
						status != CacheItem.CacheStatus.PAUSED;
				if (streamable) {
					addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isCurrentlyPlaying() && audioService.isPlaying()) {
					addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentlyPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				// With no audio service isCurrentlyPlaying is false, so the condition
				// short-circuits and Play is always added.
				if (!isCurrentlyPlaying() || !audioService.isPlaying()) {
					addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!isCurrentlyPlaying() || !audioService.isPlaying()) {
					addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
				}
				if (isCurrentlyPlaying() && audioService.isPlaying()) {
					addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentlyPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			// Rewind appears only once the seek bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
			}
			// Delete is offered for any cached item, whichever branch ran above.
			if (audioCacheService.isCached(getCurrentUrl())) {
				addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Keeps references to the items that updateMenuItems and onPrepareOptionsMenu toggle later,
	 * and forces Share into the action bar when sharing is enabled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The base class's createOptionsMenu supplies the return value.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// Stops blink ticks so none run after the activity is gone.
		if (blinker != null) blinker.stop();
		super.onDestroy();
	}

	/**
	 * Reuses the running screen for a new episode request; setIntent makes later getIntent calls
	 * see the new extras.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1604924683_743c0d9ae8_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			// Without a TRACK_INDEX extra the shown track stays, though the playlist may already
			// be switched.
			if (track != -1) {
				showTrack(track);
			}
		}
	}

	/**
	 * Most cases mirror the context menu; Share and Preferences exist only here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.cancel_download: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			}
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUrl(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						showTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}
			case R.id.rewind: {
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentlyPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case R.id.share: {
				// With no playlist the activity title is shared instead.
				String playpath = "";
				String playText = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						String songTitle = currentItem.title;
						String artist = currentItem.artist;
						String album = currentItem.album;
						String date = currentItem.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						// Builds "title (artist, album, date) uri"; e.g. title "Ep 5" with artist
						// "A", no album and a parseable date gives "Ep 5 (A, <date>) " plus the
						// uri; an unparseable date is left out.
						if (hasArtist || hasAlbum || hasDate) {
							songTitle += " (";
							if (hasArtist) {
								songTitle += artist;
								if (hasAlbum) {
									songTitle += ", " + album;
								}
								if (hasDate) {
									Date playedDate = DateParser.parse(date);
									if (playedDate != null) {
										songTitle += ", " + DateUtils.formatDateTime(this,
												playedDate.getTime(),
												DateUtils.FORMAT_ABBREV_ALL |
														DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								songTitle += album;
								if (hasDate) {
									Date publishedDate = DateParser.parse(date);
									if (publishedDate != null) {
										songTitle += ", " + DateUtils.formatDateTime(this,
												publishedDate.getTime(),
												DateUtils.FORMAT_ABBREV_ALL |
														DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date playedDate = DateParser.parse(date);
								if (playedDate != null) {
									songTitle += DateUtils.formatDateTime(this,
											playedDate.getTime(),
											DateUtils.FORMAT_ABBREV_ALL |
													DateUtils.FORMAT_SHOW_DATE);
								}
							}
							songTitle += ")";
						}
						playpath = songTitle + " ";
						playpath += currentItem.uri;
					}
					playText = playpath;
				}
				// ACTION_SEND with plain text lets any app that accepts text receive it.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, playText));
				startActivity(intent);
				return true;
			}
			case R.id.stop: {
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes every toggled item each time the menu is prepared, also gating download items on
	 * downloadsEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Visible only when the service holds this playlist and is on a valid track other
				// than the shown one.
				gotoTrackItem.setVisible(playlistActive && currentTrack != -1 && currentTrack != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean currentItemIsOnline = currentItem != null && currentItem.isRemote() &&
					!audioCacheService.isCached(currentUrl);
			if (downloadItem != null) {
				downloadItem.setVisible(currentItemIsOnline && canDownload(currentUrl));
			}
			if (cancelDownloadItem != null) {
				// Unlike updateMenuItems, Cancel here covers queued downloads too.
				cancelDownloadItem.setVisible(currentItemIsOnline && isQueuedOrDownloading(currentUrl));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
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

	/**
	 * Stores the shown track for onCreate to restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		saveInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * Resolves the playlist and shown track, reads the player preference, binds both services and
	 * registers the receivers, undone in the same order by onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (playlist == null) {
			playlist = Podcast_1604924683_743c0d9ae8_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			int trackIndex;
			// A track already shown, or restored in onCreate, takes priority over the launching
			// intent's TRACK_INDEX.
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
		playMode = PodcastPreferences.getPlayerType(this);
		// The audio service is only bound here; startService happens later through
		// startAndBindAudio when playback starts.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheStartIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheStartIntent);
			// The cache service is started as well as bound, and BIND_IMPORTANT raises its
			// priority for the system while this screen is bound.
			bindService(cacheStartIntent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924683_743c0d9ae8_cache.dat");
		}
		// Each receiver is registered only if onStop has cleared it, so a start never registers
		// one twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, downloaderFilter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}
		// Usually returns at once, because the audio connection has not arrived yet.
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The cache service is released before unbinding.
		AudioCacheService.release(this, audioCacheService);
		// Unbinds even if only requested, since bindService was already called.
		if (audioBound || audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// Dropped so the next start looks the views up again.
		statusText = null;
		seekBar = null;
	}

	/**
	 * Applies player broadcasts to the screen: state changes, position updates, track changes and
	 * errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// The state applies only for player type 2 and when the broadcast's item is the
				// playlist's current item and also the shown track; any other state resets this
				// screen's controls.
				if (playerType == 2 &&
						playlist != null && currentItem != null &&
						playlist.getCurrentIndex() == trackIndex &&
						currentItem.isSameAs(playlist.getCurrentItem())) {
					// The state extra must be the name of a PlaybackState constant, or valueOf
					// throws.
					PlaybackState state = PlaybackState.valueOf(stateName);
					updatePlayPauseButtons(state == PlaybackState.Playing);
					CacheItem.CacheStatus status = null;
					if (state == PlaybackState.Playing) {
						refreshPlaybackUi();
						stopBlink();
						String uri = getCurrentUrl();
						status = resolveCacheStatus(uri, CacheItem.CacheStatus.PLAYING);
					} else if (state == PlaybackState.Paused) {
						startBlink();
						status = CacheItem.CacheStatus.PAUSED;
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopBlink();
						String uri = getCurrentUrl();
						// STOPPED is only the fallback; a cache status other than NONE replaces
						// it.
						status = CacheItem.CacheStatus.STOPPED;
						status = resolveCacheStatus(uri, status);
					} else if (state == PlaybackState.Preparing) {
						stopBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote() &&
									(audioCacheService == null || !audioCacheService.isCached(item.uri))) {
								showStatus(getString(R.string.buffering));
							}
						}
					}
					if (status != null) {
						showCacheStatus(status);
					}
					if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
						// Only Playing re-checks the goto-track item, since that is when the
						// service's track can differ from the shown one.
						updateGotoItem();
					}
				} else {
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Positions for other uris are ignored.
				if (isCurrentItem(uri)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}
					if (audioCacheService != null) {
						// Each reported position is saved, so reopening the episode resumes there.
						audioCacheService.setPosition(uri, seekPosition);
					}
				}
			} else if (!"com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
					int track = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
					// Follows the service to its new track only while it plays this playlist.
					if (track != trackIndex && isPlaylistActive()) {
						showTrack(track);
					}
				} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) &&
						audioService != null) {
					showCacheStatus(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			startPlayback(playMode);
			getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
		}
	}

	/**
	 * Applies cache-service broadcasts for the shown uri to the status line and menu; LOADED
	 * instead filters on the cache file name.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Only the two cache files this screen uses refresh the menu.
					if (filename.equals("audio_cache.dat") ||
							filename.equals("Podcast_1604924683_743c0d9ae8_cache.dat")) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateMenuItems();
					showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);
					if (audioCacheService != null && playlist != null) {
						// -1 marks that no audio service is on this track; then only the status is
						// stored, and the saved position is kept.
						int position = -1;
						// When the service is on this track, the live position is stored along
						// with the new status.
						if (isCurrentlyPlaying()) {
							position = audioService.getPosition();
						}
						if (position != -1) {
							audioCacheService.setPositionAndStatus(uri, position, CacheItem.CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					showStatus(context.getString(R.string.status_deleted));
					// The "deleted" notice stays for 4.5 seconds, then the line shows the service
					// state if playing or paused, else the cache status.
					if (handler != null) {
						// Replace the "deleted" message with the actual status after a short delay
						handler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										showCacheStatus(CacheItem.CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										showCacheStatus(CacheItem.CacheStatus.PAUSED);
									} else if (audioCacheService != null) {
										showCacheStatus(audioCacheService.getStatus(getCurrentUrl()));
									}
								} else if (audioCacheService != null) {
									showCacheStatus(audioCacheService.getStatus(getCurrentUrl()));
								}
								updateMenuItems();
							}
						}, 4_500);
					}
					Toast.makeText(Podcast_1604924683_743c0d9ae8_Episode.this,
							context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						showStatus(context.getString(R.string.error_message, error));
					} else {
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action carries the uri in FILE rather than FROM_URI, and STATUS must name a
				// CacheStatus constant or valueOf throws.
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (status != null) {
						CacheItem.CacheStatus itemStatus = CacheItem.CacheStatus.valueOf(status);
						showCacheStatus(itemStatus);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Turns downloader broadcasts for the shown uri into the status text and the download progress
	 * bar.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					long param = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// A known total shows "x of y" and the bar; e.g. 5,000,000 of 20,000,000 bytes
					// sets max 20,000,000 and progress 5,000,000, and the bar stays visible until
					// the current bytes reach the total.
					if (total > 0) {
						String status = FormatUtils.formatByteRange(context,
								param, total,
								context.getString(R.string.downloading_x_of_y_bytesize));
						showStatus(status);
						int curBytes = FormatUtils.toIntExact(param);
						int totBytes = FormatUtils.toIntExact(total);
						if (downloadProgress == null) {
							downloadProgress = findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totBytes);
							downloadProgress.setProgress(curBytes);
							int visibility = View.GONE;
							if (curBytes < totBytes) {
								visibility = View.VISIBLE;
							}
							downloadProgress.setVisibility(visibility);
						}
					} else {
						// With no total, only the byte count so far is shown and the bar is left
						// as it was.
						String status = FormatUtils.formatByteSize(context, param,
								context.getString(R.string.downloading_x_bytesize));
						showStatus(status);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						showStatus(context.getString(R.string.error_message, error));
					} else {
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					}
					// After an error the progress bar is hidden whichever message was shown.
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}
}
