/*
 * Shows one podcast episode from a shared playlist on a detail screen, and controls both its
 * playback and its offline copy. It binds to an audio playback service and an audio cache service,
 * and calls them directly while bound. When a service is not bound, it sends start-service intents
 * instead. Three local broadcast receivers are registered in onStart and removed in onStop, each
 * filtered to the shown track's URI. They keep the status line, seek bar, play/pause buttons and
 * menus in step with playback, download and cache events. loadTrack sets trackIndex into playlist
 * and redraws the screen; most helpers read those two fields plus the two nullable service
 * references.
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
 * audioService and cacheService are only set between a service connection and onStop, so every
 * helper that touches them checks for null first; new code must do the same.
 */
public class Podcast_1604925675_8699241ab1_Episode extends MivorioActivity {
	/**
	 * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
	 */
	private static final String KEY_TRACK = "Track";

	/**
	 * Shared by all instances; isAdEnabled asks it whether ads are on for this screen.
	 */
	private static AdHelper licenseChecker = new AdHelper();
	/**
	 * Static switch read by onPrepareOptionsMenu and onCreateContextMenu; while it is false,
	 * neither offers download entries.
	 */
	private static boolean downloadsEnabled = true;
    /**
     * -1 means not yet resolved; onCreate fills it from ActivityUtils.indexOfActivityClass for the
     * podcast list activity class.
     */
    int themeColor = -1;
	private int headerColor;
    /**
     * Index of the shown track in playlist, -1 until loadTrack accepts one; receivers and menus
     * compare it with the service's current index.
     */
    private int trackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share entry; when true, the entry is pinned to
     * the action bar with its icon.
     */
    private boolean showShareOption = true;

    /**
     * These views are fetched with findViewById on first use and kept; onStop clears statusText
     * and seekBar so they are fetched again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusText;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    /**
     * Options-menu items captured in onCreateOptionsMenu; they are null before the menu exists, so
     * every use checks for null.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private View buttonsView;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mode used by the play button; onStart replaces it with the user's preference on each start.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on the activity's thread, so the delayed status restore posted after a deletion runs
     * on the UI thread.
     */
    private final Handler handler = new Handler();
	/**
	 * Default used until applyTextColor resolves a themed or given colour.
	 */
	private int textColor = 0xdfffffff;
	/**
	 * Flip-flop state for the blink runnable: each run shows or hides the current-time label
	 * according to this flag and then inverts it.
	 */
	private boolean titleVisible;

	private Playlist playlist;

	/* Audio index/status */
	private AudioService audioService;
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();
	/**
	 * audioBindRequested is set before bindService so onStart does not bind twice while the
	 * connection is pending; onStop unbinds when either flag is set.
	 */
	private boolean audioBindRequested;
	private boolean audioBound;
	/**
	 * Receives the playback service; on connect it reconciles this screen's playlist with whatever
	 * the service already holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			// The binder holds only a weak reference; if the service is already gone, the callback
			// returns without marking the connection as bound.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			if (audioService == null) return;
			audioBound = true;
			// Service is active
			setupSeekBar();
			// The seek bar is synced first so it reflects the service even when nothing below
			// changes. With a local playlist, an empty service adopts it, and a service with the
			// same list hands over its own copy so later index checks refer to one object.
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// Player type 2 is the value sent in every PLAY and START intent built here,
					// and the only type the state receiver reacts to.
					audioService.playerType = 2;
				} else {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					} else {
						// If nothing is playing, then we can replace the playlist
						PlaybackState state = servicePlaylist.state;
						// A different list is only swapped in while the service is idle; while it
						// prepares, plays or is paused, its playlist stays and this screen keeps
						// its own.
						if (state != PlaybackState.Preparing && 
							state != PlaybackState.Playing &&
							state != PlaybackState.Paused) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

				// Menus depend on the playlist
				supportInvalidateOptionsMenu();
				// Update the blinking time display for a paused current track
				if (audioService != null &&
						playlist.getCurrentIndex() == trackIndex &&
						audioService.state == PlaybackState.Paused) {
					// The blink stops only when the shown track is the paused current track and
					// the playlist's item matches the one the service reports.
					AudioItem serviceItem = playlist.getCurrentItem();
					if (serviceItem != null) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (serviceItem.isSameAs(currentItem)) {
							stopBlink();
						}
					}
				}
			} else {
				// Without a local playlist, the service's list is taken over only if it is
				// non-empty, of player type 2, and recorded for this activity (exact class name,
				// or a class name containing the stored activity name). Its current track is then
				// loaded.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String className = Podcast_1604925675_8699241ab1_Episode.this.getClass().getName();
					if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.activityName)) {
						playlist = servicePlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the references are dropped here; audioBindRequested stays set, so onStart does
			// not rebind until onStop clears it.
			audioBound = false;
			audioService = null;
		}
	};
	
	/* Cache index/status */
	private AudioCacheService cacheService;
	private boolean cacheBindRequested;
	private boolean cacheBound;
	/**
	 * Receives the cache service; on connect it selects this activity's cache file and redraws the
	 * status, saved position and menus for the shown track.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			// Set before the null check, so onStop unbinds even when the weak reference was
			// already cleared.
			cacheBound = true;
			if (cacheService == null) return;
			// Merges the shared cache file and then makes this activity's own file current;
			// onStart repeats the same two calls when the service is already bound.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604925675_8699241ab1_cache.dat");

			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					refreshStatus(item.uri);
					// The saved position is restored only when the service is not on this track;
					// otherwise setupSeekBar shows the live position.
					boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
					if (!isPlaying) {
						restoreProgress(item.uri);
					}
				}
				updateMenuItems();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			cacheService = null;
		}
	};
	/*
	 * Toggles the visibility of the current time label to make it blink.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		// Handed to BlinkTimer: each run applies titleVisible to the current-time label and then
		// inverts the flag, so successive runs alternate shown and hidden.
		@Override
		public void run() {
			// A null label means it was never looked up; the flag then stays unchanged.
			if (currentTimeText != null) {
				currentTimeText.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});

	/**
	 * Reacts to cache-service broadcasts. Every branch except LOADED acts only when the broadcast
	 * URI equals the shown track's URI, so events for other episodes are ignored.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				// A cache file has been loaded
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Only loads of the shared cache file or this activity's own file refresh the
					// menus.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925675_8699241ab1_cache.dat")) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// Audio for a specific file is downloading
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// getCurrentFile falls back to an empty string; the non-empty check on the
				// broadcast URI keeps that fallback from ever matching.
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// DOWNLOADED and ALREADY_IN_CACHE are handled alike: the progress is hidden, the
				// menus are refreshed and the status is set to downloaded.
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						hideProgress();
						updateMenuItems();
						updateStatusText(CacheStatus.DOWNLOADED);
						// Update the cached progress
						if (fromUrl != null && cacheService != null && playlist != null) {
							// -1 marks that there is no live position. For example, if the service
							// is playing this track at 125000 ms, then 125000 is stored together
							// with DOWNLOADED; otherwise only the status changes.
							int playingPosition = -1;
							if (isCurrentPlaying()) {
								playingPosition = audioService.getPosition();
							}
							if (playingPosition != -1) {
								cacheService.setPositionAndStatus(fromUrl, playingPosition, CacheStatus.DOWNLOADED);
							} else {
								cacheService.setStatus(fromUrl, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						// The deleted message stays for 4.5 seconds. The delayed runnable then
						// replaces it with the live playback status, or with the cache status when
						// nothing plays, and refreshes the menus.
						showStatus(context.getString(R.string.status_deleted));
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Playing and paused take priority over the stored cache
									// status.
									if (audioService != null) {
										if (audioService.isPlaying()) {
											updateStatusText(CacheStatus.PLAYING);
										} else if (audioService.isPaused()) {
											updateStatusText(CacheStatus.PAUSED);
										} else if (cacheService != null) {
											updateStatusText(cacheService.getStatus(getCurrentFile()));
										}
									} else if (cacheService != null) {
										updateStatusText(cacheService.getStatus(getCurrentFile()));
									}
									updateMenuItems();
								}
							}, 4500L);
						}
						// The toast is shown right away, alongside the temporary status text.
						Toast.makeText(
								Podcast_1604925675_8699241ab1_Episode.this,
								context.getString(R.string.downloaded_file_deleted),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						updateStatusText(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						// A non-empty message from the service is shown inside the error string;
						// otherwise the generic error label is used.
						if (error != null && error.length() > 0) {
							showStatus(context.getString(R.string.error_message, error));
						} else {
							updateStatusText(CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// STATUS_CHANGE carries the URI under the FILE extra, not FROM_URI like the other
				// actions.
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						String statusValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusValue != null) {
							// The extra must hold the exact name of a CacheStatus constant, since
							// Enum.valueOf throws IllegalArgumentException for any other name.
							CacheStatus newStatus = CacheStatus.valueOf(statusValue);
							updateStatusText(newStatus);
							updateMenuItems();
						}
					}
				}
			}
		}
	};

	/**
	 * Reacts to downloader progress, cancel and error broadcasts for the shown track. It is also
	 * registered for DOWNLOADED, but no branch matches that action, so completion is left to the
	 * cache receiver.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						long processed = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total, the byte range and a progress bar are shown; with a
						// total of 0, only the size downloaded so far is shown.
						if (total > 0) {
							showStatus(FormatUtils.formatByteRange(
									context,
									processed, 
									total, 
									context.getString(R.string.downloading_x_of_y_bytesize)));
							// ProgressBar takes int values, so both counts are narrowed through
							// FormatUtils.toIntExact; for example, 5,000,000 of 20,000,000 bytes
							// sets max 20,000,000 and progress 5,000,000.
							int progress = FormatUtils.toIntExact(processed);
							int max = FormatUtils.toIntExact(total);
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);
								// The bar hides once progress reaches max, so a finished download
								// leaves no full bar on screen.
								downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
							}
						} else {
							showStatus(FormatUtils.formatByteSize(
									context,
									processed,
									context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						updateStatusText(CacheStatus.CANCELLED);
						hideProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentFile())) {
						String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (error != null && error.length() > 0) {
							showStatus(context.getString(R.string.error_message, error));
						} else {
							updateStatusText(CacheStatus.ERROR);
						}
						// Cancel and error both hide the bar here, while the cache receiver's
						// matching branches only change the status and menus.
						hideProgress();
						updateMenuItems();
					}
				}
			}
		}
	};

	/**
	 * Created and registered in onStart, then unregistered and cleared in onStop; the null checks
	 * there keep each one registered at most once.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Plays the shown track in the mode read from preferences in onStart.
	 */
	private class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playWithMode(playerType);
			getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
		}
	}

	/**
	 * Pauses only if the service is on this very track; see pausePlayback.
	 */
	private class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Prefers the cache service's status and falls back to alternate when that status is NONE or
	 * the service is unbound. For example, a stored DOWNLOADED beats PLAYING, but NONE gives
	 * PLAYING.
	 */
	private CacheStatus getCacheStatusOr(String filename, CacheStatus alternate) {
		CacheStatus result = cacheService != null ? cacheService.getStatus(filename) : CacheStatus.NONE;
		return result != CacheStatus.NONE ? result : alternate;
	}

	/**
	 * The service is started before binding so it keeps running after onStop unbinds; if it is
	 * already bound, only the seek bar is refreshed.
	 */
	private void startAudioIntent(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * Adds an entry unless one with the same id is already present in the menu, so no id appears
	 * twice.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}

	/**
	 * STOPPED and READY clear the line; every other status shows its label from
	 * CacheStatus.getLabel.
	 */
	private void updateStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/**
	 * Selects the shown track, then takes one of four paths. A local file or asset plays directly;
	 * a cached download plays from the cache; otherwise STREAM mode streams the remote URI; any
	 * other mode downloads the file first. Live or non-downloadable remote items start nothing.
	 */
	private void playWithMode(PlayerType mode) {
		// If selectTrack refuses the index, nothing happens, not even a status change.
		if (playlist != null && playlist.selectTrack(trackIndex)) {
			if (audioService != null) {
				// Hands the playlist to a bound service before the PLAY intent, so the intent's
				// track index refers to this list; autoplay is switched on too.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item == null) {
				return;
			}
			if (item.isLocalFile() || item.isAsset()) {
				// Local items play directly
				Intent intent = new Intent(getApplicationContext(), AudioService.class).setAction("com.mivorio.dev468896.app500418.audio.action.PLAY");
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				// The bar's progress is sent as the start position and also saved in the cache, so
				// a seek made while stopped is where playback begins.
				int position = getSeekPosition();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
				if (cacheService != null) {
					cacheService.setPosition(item.uri, position);
				}
				updateStatusText(CacheStatus.PLAYING);
				startAudioIntent(intent);
			} else if (!item.isLiveStream() && item.isDownloadable()) {
				if (cacheService == null) {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					return;
				}
				// A cached copy wins over the requested mode; the label reads STREAMING only if
				// the service is already streaming this same URI.
				if (cacheService.isCached(item.uri)) {
					Intent intent = new Intent(getApplicationContext(), AudioService.class).setAction("com.mivorio.dev468896.app500418.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					cacheService.setPosition(item.uri, position);
					updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
							? CacheStatus.STREAMING : CacheStatus.PLAYING);
					startAudioIntent(intent);
					return;
				}
				if (mode == PlayerType.STREAM) {
					Intent intent = new Intent(getApplicationContext(), AudioService.class).setAction("com.mivorio.dev468896.app500418.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					cacheService.setPosition(item.uri, position);
					// The label is PLAYING only if the service is already playing this URI from a
					// local file; otherwise it is STREAMING.
					updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
							? CacheStatus.PLAYING : CacheStatus.STREAMING);
					startAudioIntent(intent);
					return;
				}
				// Otherwise download the file before playing it
				if (isDownloadable(item.uri)) {
					// Reached only when the file is not queued, downloading, downloaded or
					// playing. The seek position is saved before the download so playback can
					// resume there once the file is ready.
					String uri = item.uri;
					if (uri != null && uri.length() > 0) {
						if (StorageUtils.isStorageAvailable()) {
							cacheService.setPosition(item.uri, getSeekPosition());
							// A false return from download is reported in a toast; unavailable
							// storage gets its own toast below.
							if (!cacheService.download(uri, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
							return;
						}
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * The outer buttons view gets the listener matching the visible button, so a tap anywhere on
	 * it pauses while playing and plays otherwise.
	 */
	private void showPlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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
	 * True unless the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; with no cache service
	 * it returns false, which hides the download entries.
	 */
	private boolean isDownloadable(String fileName) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(fileName);
		return status != CacheStatus.QUEUED &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING;
	}

	/**
	 * Only DOWNLOADING counts here; isQueuedOrDownloading also accepts QUEUED.
	 */
	private boolean isDownloading(String fileName) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(fileName);
		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * -1 asks for the toolbar theme's text colour; if the theme attribute is missing (id 0),
	 * textColor keeps its previous value. The result tints the play and pause icons and colours
	 * the time, status, track and date labels.
	 */
	private void applyTextColor(int color) {
		if (color == -1) {
			int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
				textColor = color;
			}
		} else {
			textColor = color;
		}
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(textColor);
		}
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(textColor);
		}
		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(textColor);
		}
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackText != null) {
			trackText.setTextColor(textColor);
		}
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(textColor);
		}
	}

	/**
	 * Decides whether the context menu and onPrepareOptionsMenu offer the cancel entry.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(fileName);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Shows the track at the given index; an index with no item leaves trackIndex and the screen
	 * unchanged. Status, duration and seek-bar max are set before restoreProgress, so the saved
	 * position is not clamped by an older max.
	 */
	private void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.trackIndex = trackIndex;
				String title = item.title;
				String description = item.description;
				String date = null;
				// A parsable date becomes a relative span at minute resolution with abbreviated
				// units; an unparsable one is shown as stored; a missing date hides the date
				// label.
				if (item.date != null && item.date.length() > 0) {
					Date d = DateParser.parse(item.date);
					Date now = new Date();
					if (d != null) {
						date = DateUtils.getRelativeTimeSpanString(
								d.getTime(), 
								now.getTime(), 
								DateUtils.MINUTE_IN_MILLIS, 
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.date;
					}
				} else {
					date = "";
				}
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackText = (TextView) findViewById(R.id.track_text);
				String trackDisplay;
				if (this.trackIndex != -1 && playlist != null) {
					// The index is zero-based, so index 2 in a 10-item list passes 3 and 10 to the
					// x_of_y string.
					trackDisplay = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackDisplay);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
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
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					// A null description shows the no_description text; an empty one is shown as
					// empty.
					if (description == null) {
						description = getString(R.string.no_description);
					}
					descriptionText.setText(description);
				}
				TextView artistHeader = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artistTextValue = "";
				if (artistTextValue != null && artistTextValue.length() > 0) {
					if (artistHeader != null) artistHeader.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artistTextValue);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) artistHeader.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				// Get file status from cache
				refreshStatus(item.uri);
				// Hide the download progress unless the file is downloading
				boolean isDownloading = getCacheStatus(item.uri) == CacheStatus.DOWNLOADING;
				// A file that is not downloading must not keep a stale bar left over from the
				// previously shown track.
				if (!isDownloading) {
					hideProgress();
				}
				// Display duration
				if (item.duration > 0) {
					// The seconds value is multiplied by 1000 to match the millisecond positions
					// the bar uses, so 90 gives max 90,000. A duration of 0 or less leaves the
					// previous max and total time in place.
					setTotalTime(FormatUtils.formatDuration(item.duration));
					SeekBar bar = getSeekBar();
					if (bar != null) {
						bar.setMax(item.duration * 1000);
					}
				}
				restoreProgress(item.uri);
				// The goto item, menus and service state are refreshed last, so they see the new
				// trackIndex.
				updateGotoMenu();
				updateMenuItems();
				updateFromService();
				String current = getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
				String title2 = "Podcast (" + ActivityUtils.getActivityTitle(this, themeColor) + ")";
			}
		}
	}

	/**
	 * True only for a non-empty name equal to the shown track's URI.
	 */
	private boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
	}

	/**
	 * NONE stands both for an unknown file and for an unbound cache service.
	 */
	private CacheStatus getCacheStatus(String fileName) {
		return cacheService != null ? cacheService.getStatus(fileName) : CacheStatus.NONE;
	}

	/**
	 * Writes free text to the status line, replacing any CacheStatus label set by
	 * updateStatusText.
	 */
	private void showStatus(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Does nothing while the cache service is unbound, leaving the previous text.
	 */
	private void refreshStatus(String fileName) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileName);
			updateStatusText(status);
		}
	}

	/**
	 * A saved position of 0 or less puts the bar back to the start.
	 */
	private void restoreProgress(String fileName) {
		// With no cache service nothing changes, not even a reset.
		if (cacheService != null) {
			int position = cacheService.getPosition(fileName);
			if (position > 0) {
				SeekBar bar = getSeekBar();
				if (bar != null) {
					bar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			} else {
				resetProgress();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Returns null when the layout has no seek bar; every caller checks for that.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the service holds the same playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares against the playlist's own current index, not the service's.
	 */
	private boolean isCurrentTrackIndex() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Requires both the same playlist and the service's currentIndex equal to the shown track.
	 */
	private boolean isCurrentPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Marks the file PAUSED in the cache first, then asks the service to pause; for any track
	 * other than the one playing it does nothing.
	 */
	private void pausePlayback() {
		boolean isCurrentPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
		if (isCurrentPlaying) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			startService(new Intent(getApplicationContext(), AudioService.class).setAction("com.mivorio.dev468896.app500418.audio.action.PAUSE"));
		}
	}

	/**
	 * Falls back to 0, the start, when there is no seek bar.
	 */
	private int getSeekPosition() {
		SeekBar bar = getSeekBar();
		return bar != null ? bar.getProgress() : 0;
	}

	/**
	 * Returns the shown track's URI, or an empty string when there is no playlist or item; this
	 * URI is the key for every cache lookup and broadcast match.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private void hideProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The goto item is shown only while the service plays this playlist on a different track; the
	 * menu is invalidated only when its visibility actually flips.
	 */
	private void updateGotoMenu() {
		if (gotoCurrentItem != null) {
			boolean isCurrentlyVisible = gotoCurrentItem.isVisible();
			boolean displayGotoCurrentItem = audioService != null &&
					trackIndex != -1 &&
					isPlaylistPlaying() && 
					!isCurrentTrackIndex();
			if (isCurrentlyVisible != displayGotoCurrentItem) {
				gotoCurrentItem.setVisible(displayGotoCurrentItem);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes the download, cancel and delete items for the shown track and invalidates the
	 * menu once, only if any of them changed. Without the cache service or the playlist, all three
	 * are hidden.
	 */
	private void updateMenuItems() {
		boolean update = false;
		if (cacheService != null && playlist != null) {
			String fileName = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			// True for a downloadable item not yet in the cache; download also needs a status that
			// allows downloading, and cancel needs DOWNLOADING.
			boolean isHttpUrl = item != null && item.isDownloadable() && !cacheService.isCached(fileName);
			if (downloadItem != null) {
				boolean currentlyVisible = downloadItem.isVisible();
				boolean newlyVisible = isHttpUrl && isDownloadable(fileName);
				if (currentlyVisible != newlyVisible) {
					downloadItem.setVisible(newlyVisible);
					update = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean currentlyVisible = cancelDownloadItem.isVisible();
				boolean newlyVisible = isHttpUrl && isDownloading(fileName);
				if (currentlyVisible != newlyVisible) {
					cancelDownloadItem.setVisible(newlyVisible);
					update = true;
				}
			}
			if (deleteItem != null) {
				boolean currentlyVisible = deleteItem.isVisible();
				boolean newlyVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile());
				if (currentlyVisible != newlyVisible) {
					deleteItem.setVisible(newlyVisible);
					update = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				update = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				update = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				update = true;
			}
		}
		if (update) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Applies the service's current state the same way the STATE_CHANGED broadcast does. Playing
	 * starts the blink and live seek updates, paused stops the blink, stopped resets the bar, and
	 * preparing shows buffering for an uncached remote file.
	 */
	private void updateFromService() {
		if (audioService != null) {
			boolean isPlaying = audioService.isPlaying();
			showPlayPauseButtons(isPlaying);
			PlaybackState state = audioService.getState();
			CacheStatus newStatus = null;
			if (state == PlaybackState.Playing) {
				setupSeekBar();
				startBlink();
				// A stored cache status such as DOWNLOADED is preferred; PLAYING is used only when
				// the cache reports NONE.
				newStatus = getCacheStatusOr(getCurrentFile(), CacheStatus.PLAYING);
			} else if (state == PlaybackState.Paused) {
				stopBlink();
				newStatus = CacheStatus.PAUSED;
			} else if (state == PlaybackState.Stopped) {
				resetProgress();
				startBlink();
				newStatus = getCacheStatusOr(getCurrentFile(), CacheStatus.STOPPED);
			} else if (state == PlaybackState.Preparing) {
				startBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isDownloadable()) {
						if (cacheService == null || !cacheService.isCached(item.uri)) {
							showStatus(getString(R.string.buffering));
						}
					}
				}
			}
			if (newStatus != null) {
				updateStatusText(newStatus);
			}
		}
	}

	/**
	 * Puts the bar and current-time label at the start without touching the position saved in the
	 * cache.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * The seek bar is fetched again on every call because onStop clears the field. With a prepared
	 * service on this track, the bar takes the live duration and position; otherwise it shows the
	 * position saved in the cache.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isSameTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && isSameTrack) {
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
				if (audioService.isPlaying()) {
					// Starts the once-per-second position updates, which reschedule themselves
					// only while the service plays.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {
				// This track is not playing, show the last saved position
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && item != null) {
					int position = cacheService.getPosition(item.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Without a cache service or item, only the bar is reset; the time label is
					// left as it is.
					seekBar.setProgress(0);
				}
			}
			// User drags seek the service only when it is on this track, but the label and the
			// saved position are updated either way, so the next play starts at the dragged point.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser && audioService != null) {
						boolean isCurrentPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (isCurrentPlaying) {
							audioService.seekTo(progress);
						}
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
						if (cacheService != null) {
							cacheService.setPosition(getCurrentFile(), progress);
						}
					}
				}
			});
			// The pause button shows only when the service is playing this very track.
			showPlayPauseButtons(audioService.isPlaying() && isSameTrack);
		}
	}

	/**
	 * Stops the timer without restoring the label's visibility.
	 */
	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}
	/**
	 * Needs the current-time label to be looked up already; it starts the timer and makes the
	 * label visible so blinking begins from a shown state.
	 */
	private void startBlink() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

    /**
     * -1 leaves the backgrounds unchanged; the text colour is applied either way, where -1 again
     * means the themed colour.
     */
    @Override
    protected final void applyColors(int primaryColor, int textColor) {
        if (primaryColor != -1) {
            headerColor = primaryColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(headerColor);
            }
            LinearLayout trackHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (trackHeader != null) {
                trackHeader.setBackgroundColor(headerColor);
            }
        }
        applyTextColor(textColor);
    }

    @Override
    protected final boolean isHomeActivity () {return true;}
    /*
     * Class names of the app's activities
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    /*
     * Name of this activity
     */
    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }
    /*
     * Activity title
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
    }
    @Override
    protected final boolean isAdEnabled() {
        boolean result = licenseChecker.isEnabled(this, "none");
        return result;
    }
    /*
     * Set the layout for this activity
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
	@Override
	public void onBackPressed() {
		// default back press exits activity
		finish();
		super.onBackPressed();
	}

	/**
	 * Ids 11 to 19 match the entries added in onCreateContextMenu; each handled id returns true
	 * and any other id goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 11: { // download and play
			if (playlist == null) {
				return true;
			}
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem == null) {
				return true;
			}
			// A fresh request code keeps this PendingIntent from matching, and so replacing, one
			// built earlier with the same intent data.
			int requestCode = RequestCodes.next();
			PendingIntent intent = Podcast_1604925675_8699241ab1.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
			// A bound cache service is called directly; otherwise the same URI, autoplay flag and
			// pending intent are sent to the service as a DOWNLOAD intent.
			if (cacheService != null) {
				cacheService.download(getCurrentFile(), false, true, intent);
			} else {
				Intent postDownload = new Intent(getApplicationContext(), AudioCacheService.class).setAction("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD");
				postDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				postDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
				postDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
				startService(postDownload);
			}
			String title = getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
			return true;
		}
		case 14: // stream
			playWithMode(PlayerType.STREAM);
			getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
			return true;
		case 15: // play
			playWithMode(playerType);
			getString(R.string.Podcast_1604925675_8699241ab1_activity_title);
			return true;
		case 16: // pause
			if (isCurrentPlaying()) {
				pausePlayback();
			}
			return true;
		case 17: // stop
			// Stop is sent whenever the service holds this playlist, even if it is on another
			// track.
			if (isPlaylistPlaying()) {
				startService(new Intent(getApplicationContext(), AudioService.class).setAction("com.mivorio.dev468896.app500418.audio.action.STOP"));
			}
			return true;
		// Seeks the service to 0 and clears the saved position of the playlist's current item,
		// which may differ from the shown track; the bar is reset only when the shown track is the
		// one playing.
		case 18: { // rewind
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.setPosition(currentItem.uri, 0);
					}
				}
				SeekBar bar = getSeekBar();
				if (bar != null && isCurrentPlaying()) {
					bar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		}
		case 12: { // download
			if (cacheService != null) {
				cacheService.download(getCurrentFile(), false);
			} else {
				Intent downloader = new Intent(getApplicationContext(), AudioCacheService.class).setAction("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD");
				downloader.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				downloader.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(downloader);
			}
			return true;
		}
		// Cancelling needs the bound service; there is no intent fallback.
		case 13: { // cancel download
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			return true;
		}
		case 19: { // delete
			if (cacheService != null) {
				cacheService.delete(getCurrentFile());
			} else {
				Intent downloader = new Intent(getApplicationContext(), AudioCacheService.class).setAction("com.mivorio.dev468896.app500418.AudioCache.action.DELETE");
				downloader.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				startService(downloader);
			}
			return true;
		}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Lays out the screen and wires the buttons; services and receivers are bound in onStart,
	 * which also loads the track.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604925675_8699241ab1_activity_title);
		// Initialize the control stubs
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			// setInflatedId(-1) keeps the inflated layout's own id; the controls are inflated
			// before any view inside them is looked up below.
			controlStub.setLayoutResource(R.layout.episode_controls);
			controlStub.setInflatedId(-1);
			View controlsView = controlStub.inflate();
			if (controlsView == null) {
				controlStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			// The play and pause buttons and the surrounding buttons view also open the context
			// menu on long press.
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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
        if (themeColor == -1) {
            themeColor = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925675_8699241ab1");
        }
		if (savedInstanceState != null) {
			// The saved index is kept so onStart can load that track once it has a playlist.
			trackIndex = savedInstanceState.getInt(KEY_TRACK);
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604925675_8699241ab1_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		applyTextColor(-1);
	}
	/**
	 * Builds entries from cache and playback state. A downloadable item not yet cached can offer
	 * download, cancel, stream, pause and stop; any other item can offer play, pause and stop.
	 * Rewind and delete may be added in either case.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// With no cache service or no playlist, only the header title is set.
		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentFile())) {
				if (downloadsEnabled) {
					if (isDownloadable(getCurrentFile())) {
						addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
					}
				}
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				// Streaming is offered only while the file is not in use
				CacheStatus status = getCacheStatus(getCurrentFile());
				// In use here means STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or PAUSED; a NONE
				// or CANCELLED file, for example, gets the stream entry.
				if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING &&
						status != CacheStatus.PAUSED) {
					addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isCurrentPlaying() && audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				// isCurrentPlaying returns false whenever audioService is null, so the first
				// operand is true, the second is never evaluated, and play is always added here.
				if (audioService == null) {
					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
					}
					if (isCurrentPlaying() && audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}
			// rewind if the position is past the start
			if (seekBar != null && seekBar.getProgress() > 0) {
				// Reads the field directly, which is null after onStop until setupSeekBar fetches
				// it again.
				addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
			}
			// Cached files can be deleted
			if (cacheService.isCached(getCurrentFile())) {
				// Covers any cached file, including one handled by the play branch above.
				addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

    /**
     * Captures the items used by updateMenuItems, updateGotoMenu and onPrepareOptionsMenu; their
     * visibility is set later, when the menu is prepared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (showShareOption) {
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
        // Completes through the superclass's createOptionsMenu with the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

	@Override
	public void onDestroy() {
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	/**
	 * Reuses this instance for a new launch: the playlist is replaced by the manager's current one
	 * if there is one, and a TRACK_INDEX of -1 keeps the shown track.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// get and update the intent that started this activity
			setIntent(intent);
			Playlist servicePlaylist = Podcast_1604925675_8699241ab1_PlaylistManager.getCurrentPlaylist();
			if (servicePlaylist != null) {
				this.playlist = servicePlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            //
            // Share this activity
            //
            case R.id.share: {
                String title = "";
                // The share text defaults to the activity title when there is no playlist. With an
                // item, it is the title, then optional parentheses with artist, album and
                // formatted date, then the URI. For example, title "Ep 5" with only artist "A"
                // gives "Ep 5 (A) " followed by the URI.
                String url = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    // An unparsable date is left out of the share text rather than
                                    // shown raw.
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    title += DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += audioItem.uri;
                    }
                    url = title;
                }
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                // The assembled text is wrapped in the listening_to string and sent as a
                // plain-text ACTION_SEND.
                i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, url));
                startActivity(i);
                return true;
            }
            // Same download path as context entry 12, without autoplay.
            case R.id.download: {
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false);
                } else {
                    Intent downloader = new Intent(getApplicationContext(), AudioCacheService.class).setAction("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD");
                    downloader.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    downloader.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloader);
                }
                return true;
            }
            case R.id.cancel_download: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            }
            case R.id.delete: {
                if (cacheService != null) {
                    cacheService.delete(getCurrentFile());
                } else {
                    Intent downloader = new Intent(getApplicationContext(), AudioCacheService.class).setAction("com.mivorio.dev468896.app500418.AudioCache.action.DELETE");
                    downloader.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(downloader);
                }
                return true;
            }
            case R.id.stop: {
                if (isPlaylistPlaying()) {
                    startService(new Intent(getApplicationContext(), AudioService.class).setAction("com.mivorio.dev468896.app500418.audio.action.STOP"));
                }
                return true;
            }
            // Same steps as context entry 18.
            case R.id.rewind: {
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    SeekBar bar = getSeekBar();
                    if (bar != null && isCurrentPlaying()) {
                        bar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sets visibility from scratch each time the menu is prepared. Goto needs the same playlist
	 * with a current index other than the shown one. Download, cancel and delete need downloads
	 * enabled, a cache service and a playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isSamePlaylist && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}

		if (downloadsEnabled && cacheService != null && playlist != null) {
			String fileName = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = item != null && 
					item.isDownloadable() &&
					!cacheService.isCached(fileName);
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && isDownloadable(fileName));
			}
			if (cancelDownloadItem != null) {
				// Unlike updateMenuItems, cancel is shown here for queued as well as downloading
				// files.
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile()));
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
	 * Only trackIndex is saved; onStart gets the playlist back from the playlist manager.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TRACK, trackIndex);
	}

	/**
	 * Reconnects everything onStop dropped: it loads the playlist and track, reads the player
	 * preference, binds both services, registers the three receivers and then syncs the seek bar.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (playlist == null) {
			playlist = Podcast_1604925675_8699241ab1_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A kept or restored index wins; otherwise the launching intent's TRACK_INDEX is used,
			// and -1 there loads nothing.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}
		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			// The playback service is only bound here, not started; startAudioIntent starts it
			// when the user plays.
			Intent startService = new Intent(getApplicationContext(), AudioService.class).setAction("com.mivorio.dev468896.app500418.audio.action.START");
			startService.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startService, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheIntent = new Intent(getApplicationContext(), AudioCacheService.class).setAction("com.mivorio.dev468896.app500418.AudioCache.action.START");
			startService(cacheIntent);
			// The cache service is started as well as bound, and BIND_IMPORTANT raises its
			// priority while this screen is bound.
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			// An existing connection will not call onServiceConnected again, so its file selection
			// is repeated here.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604925675_8699241ab1_cache.dat");
		}
		if (audioReceiver == null) {
			// Receivers go through the local broadcast manager, so only in-app broadcasts sent
			// through it arrive; the null check keeps each one from being registered twice.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (downloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver, downloadFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, downloadFilter);
			}
		}
		// Keep the seek bar in sync
		setupSeekBar();
	}

	/**
	 * Releases and unbinds both services and unregisters all receivers, resetting the flags so the
	 * next onStart binds again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		// AudioCacheService.release is called even when cacheService is already null.
		AudioCacheService.release(this, cacheService);

		if (audioBound || audioBindRequested) {
			// A pending bind counts as well, so a connection still in progress is undone.
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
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
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Clears the cached views so lookups after a restart fetch fresh ones.
		statusText = null;
		seekBar = null;
	}

	/**
	 * Periodically update the current time
	 */
	private Runnable positionUpdater = new Runnable() {
		// Runs about once a second while the service plays. It copies the live position to the bar
		// when the service is on this track, and reposts itself only while the service is still
		// playing.
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean isPlaylistPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentPlaying = isPlaylistPlaying && audioService.currentIndex == trackIndex;
				if (isCurrentPlaying) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Reacts to playback broadcasts: state changes, position updates, track changes and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int typeIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// A state change counts only for player type 2, when the shown track is the
				// playlist's current one and the broadcast item matches it. Any other change
				// resets the bar, shows the play button and starts blinking.
				if (typeIndex == 2 && 
					playlist != null && 
					item != null &&
					playlist.getCurrentIndex() == trackIndex && 
					item.isSameAs(playlist.getCurrentItem())) {
					// stateName must be the name of a PlaybackState constant, since valueOf throws
					// for any other name.
					PlaybackState newState = PlaybackState.valueOf(stateName);
					showPlayPauseButtons(newState == PlaybackState.Playing);
					CacheStatus status = null;
					if (newState == PlaybackState.Playing) {
						setupSeekBar();
						startBlink();
						status = getCacheStatusOr(getCurrentFile(), CacheStatus.PLAYING);
					} else if (newState == PlaybackState.Paused) {
						stopBlink();
						status = CacheStatus.PAUSED;
					} else if (newState == PlaybackState.Stopped) {
						resetProgress();
						startBlink();
						status = getCacheStatusOr(getCurrentFile(), CacheStatus.STOPPED);
					} else if (newState == PlaybackState.Preparing) {
						startBlink();
						if (playlist != null) {
							AudioItem current = playlist.getItem(trackIndex);
							if (current != null && current.isDownloadable()) {
								if (cacheService == null || !cacheService.isCached(current.uri)) {
									showStatus(getString(R.string.buffering));
								}
							}
						}
					}
					if (status != null) {
						updateStatusText(status);
					}
					// Goto visibility is rechecked on play, because the current track may now
					// differ from the shown one.
					if (newState == PlaybackState.Playing) {
						updateGotoMenu();
					}
				} else {
					resetProgress();
					showPlayPauseButtons(false);
					startBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Applies only to the shown file; the position is also saved, so reopening the
				// episode resumes there.
				if (isCurrentFile(filename)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					SeekBar bar = getSeekBar();
					if (bar != null) {
						bar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (cacheService != null) {
						cacheService.setPosition(filename, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// The now playing text is not shown here
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int track = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to another track of this playlist, so this screen shows what
				// is now current.
				if (track != trackIndex && isPlaylistPlaying()) {
					loadTrack(track);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error label is shown whenever the service is bound, whichever track failed.
				if (audioService != null) {
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

}
