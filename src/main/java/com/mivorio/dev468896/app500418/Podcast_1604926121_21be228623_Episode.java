/*
 * Drives a single-episode audio screen. It shows one playlist item's title, date, description and
 * position, and lets the user play, pause, stop, rewind, download, cancel or delete it from
 * context and options menus. Playback goes through a bound AudioService and downloads through a
 * bound AudioCacheService; both are bound in onStart and released in onStop, and both connection
 * callbacks refresh the screen when their service arrives. Three local broadcast receivers turn
 * playback, cache and downloader events into updates of the status text, seek bar, play/pause
 * buttons and menu items. The shared fields playlist and currentTrack decide which item every
 * helper acts on.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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

public class Podcast_1604926121_21be228623_Episode extends MivorioActivity {
	// Context menu item ids
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Only read in onCreateContextMenu and onPrepareOptionsMenu, where it gates the download
	 * entries for every instance of this screen at once.
	 */
	private static boolean downloadEnabled = true;
	private static AdHelper adPolicy = new AdHelper();
	
	/**
	 * Index of this screen's activity class among the app's activity classes. onCreate looks it up
	 * while it is still -1, and showTrack passes it to ActivityUtils to fetch a list title.
	 */
	int sourceId = -1;
	/**
	 * Index of the playlist item shown on screen, -1 until showTrack accepts an index. It is saved
	 * under "Track" in onSaveInstanceState and compared with the service's currentIndex to tell
	 * whether the shown item is the one playing.
	 */
	private int currentTrack = -1;
	private boolean showShare = true;
	/**
	 * Start mode used by the play button and MENU_PLAY, replaced from PodcastPreferences on every
	 * onStart. With STREAM, startPlayback streams an uncached remote item; with any other mode it
	 * starts a download first.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	/**
	 * Playlist this screen reads items from. It can be swapped for the service's own instance when
	 * both describe the same list, so later checks of the current index see the service's
	 * progress.
	 */
	private Playlist playlist;
	/**
	 * Options-menu items captured in onCreateOptionsMenu. They stay null until the menu is built,
	 * so every helper that toggles them checks for null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Views looked up lazily on first use. onStop clears statusView and seekBar so they are found
	 * again when the screen returns.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Shared listener instances, so setPlayPauseVisible can swap the buttons container's click
	 * action between play and pause without creating new objects.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Main-thread handler used to put back the normal status text 4500 ms after a deletion notice.
	 */
	private final Handler handler = new Handler();
	private AudioService audioService;
	/**
	 * Receives the AudioService through a WeakBinder whose referent may already be gone; in that
	 * case the connection is ignored and audioBound stays false.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			WeakBinder binder = (WeakBinder)service;
			audioService = (AudioService)binder.reference.get();
			if (audioService == null) return;
			
			audioBound = true;
			
			bindSeekBar();
			// When this screen already holds a playlist, reconcile it with the service's. Hand
			// ours over if the service has none, adopt the service's instance if both are the same
			// list, or replace it only when the service is not preparing, playing or paused, so
			// active playback of another list is left alone here.
			if (playlist != null) {
				// See if the service is playing or loaded a different playlist
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// No service playlist, send the current one to the service
					audioService.setPlaylist(playlist);
					// Player type 2 marks the list as belonging to this kind of screen. The
					// STATE_CHANGED receiver and the no-playlist branch below act only on type 2.
					audioService.playerType = 2;
				} else {
					// Got a loaded playlist
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// The playlists are the same, so use the one on the service
						playlist = servicePlaylist;
					} else {
						// The playlists are different, so see if playback is currently taking place
						PlaybackState playbackState = servicePlaylist.state;
						if (playbackState != PlaybackState.Preparing && playbackState != PlaybackState.Playing && playbackState != PlaybackState.Paused) {
							// No playback is active, so send this playlist to the service
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				
				// Rebuilds the options menu so onPrepareOptionsMenu can show or hide the
				// go-to-current-track item against the playlist just settled.
				supportInvalidateOptionsMenu();
				
				if (audioService != null) {
					// If the shown track is the playlist's current one and the service is paused
					// on that same item, the time label stops blinking and stays put.
					if (playlist.getCurrentIndex() == currentTrack) {
						if (audioService.state == PlaybackState.Paused) {
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
								stopBlink();
							}
						}
					}
				}
			} else {
				// Without a playlist of its own, the screen picks up the service's list only if it
				// is a non-empty type 2 list made by this activity class. The match is by full
				// class name, or by the stored activity name being contained in it. The screen
				// then shows that list's current track.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String activityClassName = Podcast_1604926121_21be228623_Episode.this.getClass().getName();
					if (activityClassName.equals(servicePlaylist.activityClassName) || activityClassName.contains(servicePlaylist.activityName)) {
						playlist = servicePlaylist;

						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the references are cleared. Receivers and menus keep working but treat the
			// service as absent.
			audioBound = false;
			audioService = null;
		}
	};
	private boolean audioBound;
	private boolean audioBindRequested;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Receives the AudioCacheService through the same WeakBinder pattern. cacheBound is set even
	 * when the referent is gone, but nothing else happens in that case.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			WeakBinder binder = (WeakBinder)service;
			audioCacheService = (AudioCacheService)binder.reference.get();
			
			cacheBound = true;

			if (audioCacheService != null) {
				// Before any status lookup, mergeAndDelete is called for the shared
				// audio_cache.dat and the service is pointed at this screen's own cache file.
				// onStart repeats the same pair when the service is already bound.
				String fileName = "audio_cache.dat";
				audioCacheService.mergeAndDelete(fileName);
				fileName = "Podcast_1604926121_21be228623_cache.dat";
				audioCacheService.setCurrentFile(fileName);
				
				// Update the current status based on the URL
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null) {
						refreshCacheStatus(currentItem.uri);
						// The saved position is pushed to the seek bar only when the service is
						// not playing this very track. Otherwise the live position from
						// bindSeekBar and progressUpdater stays in charge.
						boolean isPlayingFile = (audioService == null) ? false : (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
						if (!isPlayingFile) {
							updateCacheProgress(currentItem.uri);
						}
					}
					updateDownloadMenu();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			audioCacheService = null;
		}
	};
	
	/**
	 * Phase of the blink toggle. The next BlinkTimer tick shows the time label when this is true
	 * and hides it when false, then flips it.
	 */
	private boolean blinkVisible;
	/**
	 * Last primary color applied by applyColors; a primaryColor of -1 leaves it and the
	 * backgrounds unchanged.
	 */
	private int backgroundColor;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * ARGB tint for the control icons and labels, replaced by applyColorTheme.
	 */
	private int tintColor = 0xDFFFFFFF;
	/**
	 * Starts the shown track in the preferred playMode. It is attached to the play button, and to
	 * the buttons container while nothing plays.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			startPlayback(playMode);
			String canonicalName = getString(R.string.Podcast_1604926121_21be228623_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * Polls the service once a second while it plays. It refreshes the seek bar and time only for
	 * the shown track, then reposts itself on the seek bar. Once playback pauses or stops the
	 * chain ends, until bindSeekBar posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar == null || audioService == null) return;
			
			if (audioService.isPlaying() || audioService.isPaused()) {
				boolean isPlayingFile = (playlist == null) ? false : (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
				if (isPlayingFile) {
					int currentPosition = audioService.getPosition();
					// A position of 0 or less is shown as 0:00 instead of being formatted.
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						String formattedPosition = FormatUtils.formatMilliseconds(currentPosition);
						setCurrentTimeText(formattedPosition);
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
	 * Maps playback broadcasts onto the screen. STATE_CHANGED updates the controls only when the
	 * event comes from a type 2 player on this list's current item and that item is the one on
	 * screen. Any other state change resets the seek bar, shows the play button and starts the
	 * blink.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// For example, with the playlist's current index at 3 and currentTrack 3, a
				// Playing event for that item shows pause, starts progress tracking and reports
				// the cached status or PLAYING. If the user is viewing track 4 instead, the else
				// branch resets the controls.
				if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == currentTrack && currentItem.isSameAs(playlist.getCurrentItem())) {
					PlaybackState playbackState = PlaybackState.valueOf(state);
					setPlayPauseVisible(playbackState == PlaybackState.Playing);
					CacheStatus status;
					// These branches match syncPlaybackState case by case, so the two must be
					// changed together.
					if (playbackState == PlaybackState.Playing) {
						bindSeekBar();
						startBlink();
						// A cached status such as DOWNLOADED replaces the plain PLAYING label
						// through resolveCacheStatus.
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
							AudioItem item = playlist.getItem(currentTrack);
							if (item != null && item.isRemote()
									&& (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
								setStatusText(getString(R.string.buffering));
								return;
							}
						}
						return;
					} else {
						return;
					}
					updateStatusText(status);
					// The go-to-current-track item is rechecked only on Playing.
					if (playbackState == PlaybackState.Playing) {
						updateGotoItem();
					}
				}
				else {
					// Playlist isn't visible or is a different one
					resetSeekBar();
					setPlayPauseVisible(false);
					startBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Position updates apply only to the shown item's URI. They are also saved through
				// setPosition, which updateCacheProgress and bindSeekBar read back later.
				if (isCurrentUrl(url)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						String currentPosition = FormatUtils.formatMilliseconds(position);
						setCurrentTimeText(currentPosition);
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(url, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update on this screen
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to a new track only when it holds this same playlist and the
				// index differs from the shown one.
				if (trackIndex != currentTrack && isPlaylistPlaying()) {
					showTrack(trackIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error is reported only while the audio service is bound.
				if (audioService != null) {
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	};
	
	/**
	 * Maps cache-service broadcasts onto the screen. Every event except LOADED is ignored unless
	 * its URI extra is non-empty and equals the shown item's URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// LOADED refreshes the menu only for the shared cache file or this screen's own
				// file.
				if (cacheFileName != null && (cacheFileName.equals("audio_cache.dat") || cacheFileName.equals("Podcast_1604926121_21be228623_cache.dat"))) {
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateDownloadMenu();
					updateStatusText(CacheStatus.DOWNLOADED);
					if (url != null && audioCacheService != null && playlist != null) {
						// -1 means no audio service on this track. Then only the DOWNLOADED status
						// is stored, without a position.
						int currentProgress = (isPlayingCurrentTrack() ? audioService.getPosition() : -1);
						if (currentProgress != -1) {
							audioCacheService.setPositionAndStatus(url, currentProgress, CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(url, CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) {
				// Handled the same way as ALREADY_IN_CACHE. The live position is stored together
				// with DOWNLOADED when this track is the one playing; otherwise only the status is
				// stored.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateDownloadMenu();
					updateStatusText(CacheStatus.DOWNLOADED);
					if (url != null && audioCacheService != null && playlist != null) {
						int currentProgress = (isPlayingCurrentTrack() ? audioService.getPosition() : -1);
						if (currentProgress != -1) {
							audioCacheService.setPositionAndStatus(url, currentProgress, CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(url, CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					// DELETED shows a notice at once. 4500 ms later it replaces the notice with
					// the live playback status, or the cached status when nothing plays, and then
					// refreshes the menu.
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						// The delayed task reads audioService and audioCacheService when it runs,
						// so it uses whatever is bound at that moment, possibly nothing.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										updateStatusText(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										updateStatusText(CacheStatus.PAUSED);
									} else if (audioCacheService != null) {
										updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
									}
								} else if (audioCacheService != null) {
									updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
								}
								updateDownloadMenu();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1604926121_21be228623_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					updateStatusText(CacheStatus.CANCELLED);
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty message from the service is shown inside the error_message text;
					// otherwise the generic ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null) {
						CacheStatus status = CacheStatus.valueOf(statusName);
						updateStatusText(status);
						updateDownloadMenu();
					}
				}
			}
		}
	};

	/**
	 * Reports raw download progress for the shown item. With a known total it shows an "x of y"
	 * text and drives the progress bar. With a total of 0 or less it shows only the byte count so
	 * far and leaves the bar alone.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					String statusMessage;
					if (totalBytes > 0) {
						statusMessage = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusText(statusMessage);
						// Byte counts are narrowed to int for the ProgressBar. For example,
						// 5,000,000 of 20,000,000 bytes gives max 20000000 and progress 5000000,
						// so the bar sits at a quarter.
						int progress = FormatUtils.toIntExact(progressBytes);
						int max = FormatUtils.toIntExact(totalBytes);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(max);
							downloadProgress.setProgress(progress);
							// The bar stays visible while progress is below max, for example
							// 19,999,999 of 20,000,000, and is hidden once they are equal.
							downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
						}
					} else {
						statusMessage = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
						setStatusText(statusMessage);
					}
					
					// Called on each progress event, but updateDownloadMenu rebuilds the menu only
					// when an item's visibility actually changes.
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					updateStatusText(CacheStatus.CANCELLED);
					
					hideDownloadProgress();
					
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && url.equals(getCurrentUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}

					hideDownloadProgress();
					
					updateDownloadMenu();
				}
			}
		}
	}

	// Use the cached status when there is one, otherwise the given default
	private CacheStatus resolveCacheStatus(String text, CacheStatus defaultStatus) {
		// Without a bound cache service the status counts as NONE, so the default is returned. For
		// example, a DOWNLOADED entry yields DOWNLOADED, while NONE yields PLAYING in the Playing
		// case.
		CacheStatus currentStatus = (audioCacheService != null) ? audioCacheService.getStatus(text) : CacheStatus.NONE;
		if (currentStatus != CacheStatus.NONE) {
			return currentStatus;
		} else {
			return defaultStatus;
		}
	}

	/**
	 * Starts the service first, so it keeps running past an unbind, then binds only if no binding
	 * exists; an existing binding just re-syncs the seek bar. Setting audioBindRequested makes
	 * onStart skip its own bind and lets onStop unbind even before the connection arrives.
	 */
	private void startPlaybackService(Intent playIntent) {
		startService(playIntent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			bindSeekBar();
		}
	}

	/**
	 * Adds an entry only if the menu has no item with that id yet, so repeated calls for one id
	 * leave a single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int itemTextResourceId) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, itemTextResourceId);
		}
	}

	/**
	 * Looks the status view up lazily because onStop clears it. Any status other than STOPPED and
	 * READY is rendered through its own getLabel.
	 */
	private void updateStatusText(CacheStatus status) {
		if (statusView == null) statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				// These are normal statuses, so do not report them
				statusView.setText("");
			} else {
				statusView.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Chooses how to start the shown track. Local files and assets play directly. For a remote,
	 * non-live item with a bound cache service it plays the cached copy if there is one, streams
	 * when mode is STREAM, and otherwise starts a download. The play and download paths store the
	 * seek bar position as the start point.
	 */
	private void startPlayback(PlayerType mode) {
		if (playlist == null || !playlist.isValidIndex(currentTrack)) return;

		// The service is given this playlist first, so the PLAY intent's TRACK_INDEX points into
		// it.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(currentTrack);
		if (item == null) return;

		if (!item.isLocalFile() && !item.isAsset()) {
			if (!item.isLiveStream() && item.isRemote()) {
				if (audioCacheService != null) {
					if (audioCacheService.isCached(item.uri)) {
						// Play the downloaded copy
						Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						audioCacheService.setPosition(item.uri, seekPosition);
						// The label reads STREAMING only when the service is already streaming
						// this same URI, otherwise PLAYING.
						updateStatusText((audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING);
						startPlaybackService(playIntent);
						return;
					}
					if (mode == PlayerType.STREAM) {
						Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						audioCacheService.setPosition(item.uri, seekPosition);
						// Mirror of the cached case: PLAYING only if the service is already
						// playing a local file for this URI, otherwise STREAMING.
						updateStatusText((audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
						startPlaybackService(playIntent);
						return;
					}
					// Reached only when the item is neither cached nor set to stream. A QUEUED,
					// DOWNLOADING, DOWNLOADED or PLAYING status makes isDownloadable false, and
					// the method then ends without acting.
					if (isDownloadable(item.uri)) {
						// Download the file and play it once it is ready
						String url = item.uri;
						if (url != null && url.length() > 0) {
							// A download that fails to start shows one toast. Unavailable storage
							// shows another, and no download is requested.
							if (StorageUtils.isStorageAvailable()) {
								audioCacheService.setPosition(item.uri, getSeekPosition());
								if (!audioCacheService.download(url, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
								return;
							}
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
						return;
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			if (audioCacheService != null) {
				audioCacheService.setPosition(item.uri, seekPosition);
			}
			updateStatusText(CacheStatus.PLAYING);
			startPlaybackService(playIntent);
		}
	}

	/**
	 * Shows exactly one of the two buttons and points the container's click at the matching
	 * action, so tapping the container pauses while playing and plays otherwise.
	 */
	private void setPlayPauseVisible(boolean isPlaying) {
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) buttonsView.setOnClickListener((isPlaying) ? pauseClickListener : playClickListener);
		if (playButton != null) playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
	}

	/**
	 * True for any status outside the four listed, such as NONE, CANCELLED or ERROR, so a
	 * cancelled or failed download can be started again. False when no cache service is bound.
	 */
	private boolean isDownloadable(String fromUri) {
		if (audioCacheService == null) return false;
		CacheStatus status = audioCacheService.getStatus(fromUri);
	    return (status != CacheStatus.QUEUED
    		&& status != CacheStatus.DOWNLOADING
    		&& status != CacheStatus.DOWNLOADED
    		&& status != CacheStatus.PLAYING);
	}

	/**
	 * Only DOWNLOADING counts here, while isQueued also accepts QUEUED.
	 */
	private boolean isDownloading(String fromUri) {
		if (audioCacheService == null) return false;
    	return (audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING);
	}

	private void applyColorTheme(int color) {
		// A color of -1 means the tint is the toolbar theme's text colour. If the theme attribute
		// is missing (id 0), the previous tintColor is kept, which starts as 0xDFFFFFFF.
		if (color == -1) {
			int toolbarThemeResourceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeResourceId != 0) {
				int themeForegroundColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeResourceId));
				color = themeForegroundColor;
				tintColor = color;
			}
		} else {
			tintColor = color;
		}
		
		// The icons get an SRC_IN filter, which paints the tint over the icon's own shape. The
		// five text labels get the tint as their text color.
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		
		TextView timeText = (TextView)findViewById(R.id.time_current);
		if (timeText != null) timeText.setTextColor(tintColor);
		timeText = (TextView)findViewById(R.id.status_text);
		if (timeText != null) timeText.setTextColor(tintColor);
		timeText = (TextView)findViewById(R.id.time_total);
		if (timeText != null) timeText.setTextColor(tintColor);
		timeText = (TextView)findViewById(R.id.track_text);
		if (timeText != null) timeText.setTextColor(tintColor);
		timeText = (TextView)findViewById(R.id.date_text);
		if (timeText != null) timeText.setTextColor(tintColor);
	}

	/**
	 * True while the download is waiting or running. Used for the context menu's cancel entry and
	 * for onPrepareOptionsMenu's cancel item.
	 */
	private boolean isQueued(String fromUri) {
		if (audioCacheService == null) return false;
		CacheStatus status = audioCacheService.getStatus(fromUri);
	    return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}

	/**
	 * Makes trackIndex the shown item and rebuilds the screen for it. When getItem returns null
	 * for that index, currentTrack and the screen stay as they were. After the text fields it
	 * refreshes the cache status, seek bar range and saved position, then the menus, and last the
	 * play/pause state from the service.
	 */
	private void showTrack(int trackIndex) {
		if (playlist == null) return;
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) return;
		
		currentTrack = trackIndex;
		
		String title = item.title;
		String description = item.description;
		String friendlyDate = "";
		// A date that parses becomes a relative span at minute resolution with abbreviated
		// wording. One that does not parse is shown as its raw text, and an empty one hides the
		// date label.
		if (item.date != null && item.date.length() > 0) {
			Date itemDate = DateParser.parse(item.date);
			Date currentDate = new Date();
			if (itemDate != null) {
				friendlyDate = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				friendlyDate = item.date;
			}
		}
		
		TextView textView = (TextView)findViewById(R.id.title_text);
		if (textView != null) textView.setText(title);
		textView = (TextView)findViewById(R.id.track_text);
		String currentTrackText = "";
		if (currentTrack != -1 && playlist != null) {
			// The track label is 1-based: currentTrack 0 in a 12-item list passes 1 and 12 to
			// x_of_y.
			currentTrackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (textView != null) {
				textView.setText(currentTrackText);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) textView.setVisibility(View.GONE);
		}
		textView = (TextView)findViewById(R.id.date_text);
		if (friendlyDate != null && friendlyDate.length() > 0) {
			if (textView != null) {
				textView.setText(friendlyDate);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) textView.setVisibility(View.GONE);
		}

		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if (descriptionText != null) descriptionText.setText((description == null) ? getString(R.string.no_description) : description);

		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		String artist = "";
		if (artist != null && artist.length() > 0) {
			if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
			if (artistLine != null) artistLine.setVisibility(View.GONE);
			if (artistText != null) artistText.setVisibility(View.GONE);
		}
		
		
		refreshCacheStatus(item.uri);
		// The progress bar is hidden unless this item is DOWNLOADING, so a bar left from another
		// item does not stay on screen.
		CacheStatus cacheStatus = getCacheState(item.uri);
		if (cacheStatus != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		// item.duration is multiplied by 1000 to match the millisecond positions the seek bar
		// holds, so 1800 gives max 1,800,000. A duration of 0 or less keeps the previous max and
		// total text.
		if (item.duration > 0) {
			setTotalTimeText(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(item.duration * 1000);
			}
		}
		updateCacheProgress(item.uri);

		updateGotoItem();
		updateDownloadMenu();

		// Runs last so the buttons and status follow the service, replacing the cache-based status
		// set above when the service is bound.
		syncPlaybackState();

		String canonicalName = getString(R.string.Podcast_1604926121_21be228623_activity_title);
		String displayName = "Podcast";
		String listName = ActivityUtils.getActivityTitle(this, sourceId);
		String windowTitle = displayName + " (" + listName + ")";
		
	}

	private boolean isCurrentUrl(String fromUri) {
		// Null and empty input are rejected, so an empty result from getCurrentUrl, when there is
		// no playlist or item, never counts as a match.
		return (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()));
	}

	private CacheStatus getCacheState(String fromUri) {
		CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(fromUri) : CacheStatus.NONE;
		return status;
	}

	private void setStatusText(String statusText) {
		if (statusView == null) statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null) {
			statusView.setText(statusText);
		}
	}

	/**
	 * Does nothing without a cache service, leaving any earlier status text in place.
	 */
	private void refreshCacheStatus(String fromUri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fromUri);
			updateStatusText(status);
		}
	}

	/**
	 * Restores the saved position for fromUri, or resets to 0:00 when the stored position is 0 or
	 * less.
	 */
	private void updateCacheProgress(String fromUri) {
		if (audioCacheService != null) {
			int position = audioCacheService.getPosition(fromUri);
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					String currentPosition = FormatUtils.formatMilliseconds(position);
					setCurrentTimeText(currentPosition);
				}
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	private void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	private boolean isPlaylistPlaying() {
		// True when the service holds this same list, whatever its state or track.
		boolean isPlaying = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		return isPlaying;
	}

	private boolean isAtCurrentTrack() {
		// Compares the shown track with the playlist's own current index, not with the service's
		// currentIndex.
		boolean isActive = (playlist != null && playlist.getCurrentIndex() == currentTrack);
		return isActive;
	}

	private boolean isPlayingCurrentTrack() {
		// Like isPlaylistPlaying, but also requires the service's current index to be the shown
		// track.
		boolean isPlaying = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
		return isPlaying;
	}

	/**
	 * Acts only when the service holds this list at the shown track. It marks the cache entry
	 * PAUSED and then sends the PAUSE intent.
	 */
	private void pausePlayback() {
		boolean isPlaying = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
		if (isPlaying) {
			// Record the paused status in the cache
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(playIntent);
		}
	}

	/**
	 * Returns the seek bar's progress in milliseconds, or 0 if the layout has no seek bar.
	 * startPlayback sends it as SEEK_TO, so dragging while stopped sets where the next play
	 * starts.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			int timePos = seekBar.getProgress();
			return timePos;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the shown item's URI, or an empty string when there is no playlist or no item at
	 * currentTrack. The receivers compare event URIs against this.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(currentTrack);
			if (currentItem != null) {
				return currentItem.uri;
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
	 * Shows the go-to-current-track item only when the service holds this list and the playlist's
	 * current index is not the shown track, and invalidates the menu only on a change. For
	 * example, viewing track 2 while track 5 plays makes it visible.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem == null) return;
		
		boolean isVisible = gotoTrackItem.isVisible();
		boolean setVisible = (audioService != null && currentTrack != -1 && isPlaylistPlaying() && !isAtCurrentTrack());
		if (isVisible != setVisible) {
			gotoTrackItem.setVisible(setVisible);
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Recomputes the three download items and invalidates the menu only if one changed, so
	 * frequent progress broadcasts do not rebuild it each time. Download needs a remote, uncached,
	 * downloadable item; cancel needs a remote, uncached item in DOWNLOADING; delete needs a
	 * remote, cached item. Without a cache service or playlist all three are hidden.
	 */
	private void updateDownloadMenu() {
		boolean updateRequired = false;
		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentUrl();
			boolean canDownload = false;
			
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null && item.isRemote() && !audioCacheService.isCached(fromUri)) {
				canDownload = true;
			}
			
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean setVisible = (canDownload && isDownloadable(fromUri));
				if (isVisible != setVisible) {
					downloadItem.setVisible(setVisible);
					updateRequired = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean setVisible = (canDownload && isDownloading(fromUri));
				if (isVisible != setVisible) {
					cancelDownloadItem.setVisible(setVisible);
					updateRequired = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean setVisible = (item != null && item.isRemote() && audioCacheService.isCached(getCurrentUrl()));
				if (isVisible != setVisible) {
					deleteItem.setVisible(setVisible);
					updateRequired = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				updateRequired = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				updateRequired = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				updateRequired = true;
			}
		}
		
		if (updateRequired) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Reads the service's current state and applies the same mapping as the STATE_CHANGED
	 * receiver, for when a track is shown without a broadcast arriving. Without a bound service it
	 * does nothing.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			final boolean playing = audioService.isPlaying();
			// Enable or disable the UI buttons
			setPlayPauseVisible(playing);
			
			final PlaybackState playbackState = audioService.getState();
			CacheStatus status;
			if (playbackState == PlaybackState.Playing) {
				bindSeekBar();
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
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null && item.isRemote()
							&& (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
						setStatusText(getString(R.string.buffering));
						return;
					}
				}
				return;
			} else {
				return;
			}
			updateStatusText(status);
		}
	}

	/**
	 * Zeroes the seek bar and time label but keeps the bar's max.
	 */
	private void resetSeekBar() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Looks the seek bar up again every time. It is then loaded from the live service when the
	 * service is prepared on the shown track: max, position, total time and the one-second
	 * updater. Otherwise it is loaded from the position saved in the cache. The drag listener and
	 * play/pause visibility are set either way.
	 */
	private void bindSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
			if (audioService.isPrepared() && isPlaying) {
				// Track the progress
				seekBar.setMax(audioService.getDuration());

				int currentPosition = audioService.getPosition();
				String currentPositionText;
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					currentPositionText = FormatUtils.formatMilliseconds(currentPosition);
				} else {
					seekBar.setProgress(0);
					currentPositionText = "0:00";
				}
				setCurrentTimeText(currentPositionText);

				int duration = audioService.getDuration();
				String totalTimeText;
				if (duration > 0) {
					totalTimeText = FormatUtils.formatMilliseconds(duration);
				} else {
					totalTimeText = "0:00";
				}
				setTotalTimeText(totalTimeText);				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
				if (audioCacheService != null && item != null) {
					int lastPosition = audioCacheService.getPosition(item.uri);
					String lastPositionText;
					if (lastPosition > 0) {
						seekBar.setProgress(lastPosition);
						lastPositionText = FormatUtils.formatMilliseconds(lastPosition);
					} else {
						seekBar.setProgress(0);
						lastPositionText = "0:00";
					}
					setCurrentTimeText(lastPositionText);
				} else {
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekbar) { }

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					// Only user drags act. The service seeks only when it plays the shown track,
					// but the time label and the cached position are updated in every case.
					if (fromUser && audioService != null) {
						boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
						if (isPlaying) {
							audioService.seekTo(progress);
						}
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentUrl(), progress);
						}
					}
				}
			});
			
			// Pause shows only if the service is playing this very track, so playback of another
			// track still offers play here.
			boolean isActive = audioService.isPlaying() && isPlaying;
			setPlayPauseVisible(isActive);
		}
	}

	private void stopBlink() {
		if (blinkTimer != null) blinkTimer.stop();
	}

	/**
	 * Blinking needs currentTimeView to be found already; before setCurrentTimeText has run once
	 * it does nothing. The label is made visible at start so an earlier hidden phase does not
	 * linger.
	 */
	private void startBlink() {
		if (blinkTimer == null) return;
		if (currentTimeView != null) {
			blinkTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tick toggles the current-time label between visible and invisible; the tick timing
	 * comes from BlinkTimer.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	@Override
	protected final void applyColors(int primaryColor, int contrastColor) {
		// A primaryColor of -1 keeps the existing backgrounds. contrastColor goes to
		// applyColorTheme, where -1 means the toolbar theme's text color.
		if (primaryColor != -1) {
			backgroundColor = primaryColor;
			LinearLayout v = (LinearLayout)findViewById(R.id.music_controls);
			if (v != null) {
				v.setBackgroundColor(backgroundColor);
			}
			v = (LinearLayout)findViewById(R.id.episode_header);
			if (v != null) {
				v.setBackgroundColor(backgroundColor);
			}
		}
		applyColorTheme(contrastColor);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		Resources resources = getResources();
		String[] classNames = resources.getStringArray(R.array.activity_000_classes);
		return classNames;
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926121_21be228623_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads are decided by the shared static AdHelper with the key "none".
		boolean adsEnabled = adPolicy.isEnabled(this, "none");
		return adsEnabled;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * The cache actions use the bound cache service directly when there is one, and otherwise send
	 * an intent to AudioCacheService, so they work before the binding arrives. Cancel has no such
	 * fallback and does nothing while unbound.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String activityTitle;
		Intent stopIntent;
		Intent downloadIntent;
		switch (item.getItemId()) {
			case MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null) {
						// Restart playback after the download completes
						int requestCode = RequestCodes.next();
						String title = currentItem.title;
						PendingIntent autoPlayIntent = Podcast_1604926121_21be228623.createPlayPendingIntent(this, playlist, currentTrack, title, requestCode);

						if (audioCacheService != null) {
							audioCacheService.download(getCurrentUrl(), false, true, autoPlayIntent);
						} else {
							// Queue up the download
							downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
							// Play the file once it is downloaded
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(downloadIntent);
						}
						activityTitle = getString(R.string.Podcast_1604926121_21be228623_activity_title);
					}
				}
				return true;
			case MENU_DOWNLOAD:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUrl(), false);
				} else {
					downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			
			case MENU_CANCEL_DOWNLOAD:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			
			case MENU_STREAM:
				startPlayback(PlayerType.STREAM);
				activityTitle = getString(R.string.Podcast_1604926121_21be228623_activity_title);
				return true;

			case MENU_PLAY:
				startPlayback(playMode);
				activityTitle = getString(R.string.Podcast_1604926121_21be228623_activity_title);
				return true;
				
			case MENU_PAUSE:
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			
			case MENU_STOP:
				if (isPlaylistPlaying()) {
					stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			
			case MENU_REWIND:
				if (isPlaylistPlaying()) {
					// Rewind moves the service to 0 whenever it holds this list. It clears the
					// saved position of the playlist's current item, which can differ from the
					// shown one, and zeroes the seek bar only when the shown track is the one
					// playing.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			case MENU_DELETE:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUrl());
				} else {
					downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(downloadIntent);
				}
				return true;

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls stub, wires the buttons and registers them for the context menu,
		// then reads the saved track index. Restoring currentTrack from "Track" lets onStart show
		// the same item again.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		int titleId = R.string.Podcast_1604926121_21be228623_activity_title;
		setActivityTitle(titleId);
		
	    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
	    if (stub != null) {
	        stub.setLayoutResource(R.layout.episode_controls);
	
	        // NO_ID makes the inflated layout keep its own root id instead of taking a new one
	        // from the stub.
	        stub.setInflatedId(ViewStub.NO_ID);
	
	        // The LayoutInflater returns the newly inflated view.
	        View inflated = stub.inflate();
	        if (inflated == null) {
	        	stub.setVisibility(View.GONE);
	        }
	    }

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		if (sourceId == -1) {
			sourceId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623");
		}

		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}
		
		if (playlist != null && currentTrack == -1) {
			Intent startIntent = getIntent();
			if (startIntent != null) {
				int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926121_21be228623_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// The hardware volume keys control music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 applies the toolbar theme's text color to the icons and labels.
		applyColorTheme(-1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the context menu from the current state: download entries for a remote, uncached,
		// downloadable item; cancel while queued or downloading; play, pause and stop by service
		// state; rewind when the seek bar is past 0; delete for a cached item. addMenuItem keeps
		// each entry single.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUrl())) {
				if (downloadEnabled) {
					if (isDownloadable(getCurrentUrl())) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}
				}
				
				boolean downloading = isQueued(getCurrentUrl());
				if (downloading) {
					 addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				
				CacheStatus cacheStatus = audioCacheService.getStatus(getCurrentUrl());
				// Stream is offered only while the cache status is none of STREAMING, DOWNLOADING,
				// DOWNLOADED, PLAYING or PAUSED, for example NONE or CANCELLED.
				boolean regularlyPlaying = (cacheStatus != CacheStatus.STREAMING
						&& cacheStatus != CacheStatus.DOWNLOADING
						&& cacheStatus != CacheStatus.DOWNLOADED
						&& cacheStatus != CacheStatus.PLAYING
						&& cacheStatus != CacheStatus.PAUSED);
				if (regularlyPlaying) {
					addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
				}

				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
				}
			} else {
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			
			if (audioCacheService.isCached(getCurrentUrl())) {
				addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps references to the four toggled items so updateGotoItem and updateDownloadMenu can
		// change them later. When showShare is false the share item is removed.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShare) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public void onDestroy() {
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Reuses this screen for a new track. The intent is replaced so getIntent stays current,
		// the manager's current playlist is taken if there is one, and TRACK_INDEX is shown when
		// given; -1 leaves the shown track.
		if (intent == null) return;
		
		setIntent(intent);
		
		Playlist loadedPlaylist = Podcast_1604926121_21be228623_PlaylistManager.getCurrentPlaylist();
		if (loadedPlaylist != null) {
			playlist = loadedPlaylist;
		}
		
		int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
		if (trackIndex != -1) {
			showTrack(trackIndex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// These options actions repeat the context menu actions, with the same direct call or
		// intent fallback for the cache service.
		Intent stopIntent;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				if (playlist != null) {
					int position = playlist.getCurrentIndex();
					if (position != -1) {
						showTrack(position);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUrl(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case R.id.share:
				// Builds "title (channel, album, date) uri", dropping any part that is missing.
				// For example, with no channel but an album and a date it becomes "title (album,
				// date) uri". Without a playlist the window title is shared instead.
				String shareMessage = "";
				String title = getTitle().toString();

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(currentTrack);
					if (item2 != null) {						
						String itemTitle = item2.title;
						String channel = item2.artist;
						String album = item2.album;
						String dateText = item2.date;
						
						boolean includeChannel = channel != null && channel.length() > 0;
						boolean includeAlbum = album != null && album.length() > 0;
						boolean includeAirDate = dateText != null && dateText.length() > 0;
						if (includeChannel || includeAlbum || includeAirDate) {
							itemTitle += " (";
							if (includeChannel) {
								itemTitle += channel;
								if (includeAlbum) {
									itemTitle += ", " + album;
								}
								if (includeAirDate) {
									// Dates are formatted as an abbreviated calendar date; a date
									// that does not parse is left out.
									Date itemDate = DateParser.parse(dateText);
									if (itemDate != null) {
										itemTitle += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (includeAlbum) {
								itemTitle += album;
								if (includeAirDate) {
									Date itemDate = DateParser.parse(dateText);
									if (itemDate != null) {
										itemTitle += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (includeAirDate) {
								Date itemDate = DateParser.parse(dateText);
								if (itemDate != null) {
									itemTitle += DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							itemTitle += ")";
						}
						
						shareMessage += itemTitle + " ";
						shareMessage += item2.uri;
					}
					title = shareMessage;
				}
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				startActivity(shareIntent);
				return true;
			case R.id.preferences:
				Intent preferencesActivityIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesActivityIntent);
				return true;
			case R.id.stop:
				if (isPlaylistPlaying()) {
					stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case R.id.rewind:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUrl());
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes visibility each time the menu is prepared. Go-to-current-track needs this
		// list in the service and a current index other than -1 and other than the shown track.
		// The download items follow updateDownloadMenu's rules, except that cancel uses isQueued,
		// and all three also require downloadEnabled.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int activeTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isActive && activeTrack != -1 && activeTrack != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String fromUri = getCurrentUrl();
			boolean canDownload = false;
			
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null && item.isRemote() && !audioCacheService.isCached(fromUri)) {
				canDownload = true;
			}
			
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && isDownloadable(fromUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueued(fromUri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isCached(getCurrentUrl()));
			}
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only the track index is saved; onStart reloads the playlist from the playlist manager.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Track", currentTrack);
	}

	@Override
	public void onStart() {
		// Loads the playlist from the manager if there is none, shows the saved or intent track
		// and reads playMode. It then binds both services, registers the three receivers and binds
		// the seek bar. The services arrive later in their connection callbacks, which refresh the
		// screen again.
		super.onStart();
		
		if (playlist == null) {
			playlist = Podcast_1604926121_21be228623_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent startIntent = getIntent();
				if (startIntent != null) {
					int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getPlayerType(this);
		
		// audioBindRequested stops a second bind while the first is pending. The audio service is
		// only bound here, not started; startPlaybackService starts it when playback begins.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			// BIND_IMPORTANT asks the system to treat the cache service as important as this
			// client while it is in the foreground.
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE|Context.BIND_IMPORTANT);
		} else if (cacheBound) {
			if (audioCacheService != null) {
				String fileName = "audio_cache.dat";
				audioCacheService.mergeAndDelete(fileName);
				fileName = "Podcast_1604926121_21be228623_cache.dat";
				audioCacheService.setCurrentFile(fileName);
			}
		}
		
		if (audioReceiver == null) {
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
		bindSeekBar();
	}

	@Override
	public void onStop() {
		// Undoes onStart: it releases the cache service, unbinds both services, unregisters the
		// receivers and drops the cached views. Clearing the flags lets the next onStart bind
		// again.
		super.onStop();	
		AudioCacheService.release(this, audioCacheService);
		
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
		// statusView and seekBar are looked up again on next use, matching the layout in place at
		// that time.
		statusView = null;		
		seekBar = null;		
	}
}
