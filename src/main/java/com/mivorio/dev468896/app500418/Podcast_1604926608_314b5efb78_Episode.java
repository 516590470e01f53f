/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, download,
 * delete and share it, mirroring state held by two bound services. onStart takes the playlist from
 * the playlist manager, shows the chosen track, binds to AudioService and AudioCacheService, and
 * registers three local broadcast receivers; onStop releases all of them in reverse. Most
 * decisions compare the activity's playlist with the service's playlist via isSamePlaylist, and
 * trackIndex with the service's currentIndex, so that playback and download events only change the
 * screen when they concern the episode being shown. Seek positions and cache statuses are written
 * back to the cache service, so a later visit or a play request can resume from the saved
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

public class Podcast_1604926608_314b5efb78_Episode extends MivorioActivity {
	/**
	 * Index of the podcast list activity among the configured activity classes; -1 until onCreate
	 * looks it up by class name, after which showTrack uses it to fetch that activity's title.
	 */
	int selectedIndex = -1;
	/**
	 * Position of the shown episode in playlist, or -1 when none is shown. It is saved under
	 * "Track" across restarts and compared with the service's currentIndex and with
	 * playlist.getCurrentIndex() to decide whether playback events belong to this screen.
	 */
	private int trackIndex = -1;
	private int accentColor;
	/**
	 * When true the share action is pinned to the toolbar with a share icon; when false
	 * onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = true;
	/**
	 * Static, so it is shared by every instance of this activity; it gates the download items in
	 * both the options menu and the context menu.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Playlist being browsed. After the audio service connects it may be replaced by the service's
	 * own Playlist instance when both describe the same list, so getCurrentIndex then follows the
	 * service.
	 */
	private Playlist playlist;
	/**
	 * Service references come from WeakBinder and are null while unbound; every use checks for
	 * null first.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * Set only when a connection callback delivers a live reference, cleared on disconnect and in
	 * onStop.
	 */
	private boolean audioBound;
	private boolean cacheBound;
	/**
	 * Next visibility the blink runnable will apply to the current-time text; it flips on every
	 * tick.
	 */
	private boolean blinkVisible;
	
	/**
	 * Player choice passed to playTrack by the play button and the context "play" item; onStart
	 * replaces this default with the value stored in PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Mark a bind that has been requested but not yet connected, so repeated onStart calls do not
	 * issue a second bind; both are reset in onStop.
	 */
	private boolean bindRequested, cacheStarted;
	
	/**
	 * Static ad helper shared by all instances; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper licenseChecker = new AdHelper();
	
	/**
	 * Menu item references captured in onCreateOptionsMenu. They stay null until the menu is first
	 * built, so every update method checks them before use.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity; used for the delayed status refresh after a delete.
	 */
	private final Handler handler = new Handler();
	/**
	 * View fields are looked up lazily by their helpers and reused; seekBar and statusText are
	 * cleared in onStop and found again on the next call.
	 */
	private ProgressBar downloadProgress;
	private LocalBroadcastManager localBroadcastManager;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusText;
	private ImageButton playButton, pauseButton;
	private View buttonsView;
	
	/**
	 * Tint for the play and pause icons and the header texts until applyColors replaces it with a
	 * theme or configured color.
	 */
	private int textColor = -0x20000001;
	
	/**
	 * Each receiver is null while unregistered; onStart registers one only when its field is null,
	 * and onStop unregisters and clears it, which keeps registrations one-to-one.
	 */
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioServiceReceiver playbackReceiver;
	
	/**
	 * Single listener instances so updatePlayPauseButtons can swap between them on the shared
	 * buttons view without allocating.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Reconciles the activity's playlist with whatever the audio service is already holding when
	 * the bind completes.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Get a reference to the service instance
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			// The binder holds only a weak reference; if the service object is gone the callback
			// stops here and audioBound stays false.
			if (audioService == null) return;
			
			audioBound = true;
			
			// Start updating the progress of the current track
			setupSeekBar();
			
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// An absent or empty service playlist is replaced with ours so a later play
				// request has something to play.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// The service doesn't have a playlist, so set ours
					audioService.setPlaylist(playlist);
					// Tags the service with player type 2, the same value the state-changed
					// receiver and the branch for a missing playlist require before they treat
					// service events as coming from this screen.
					audioService.playerType = 2;
				} else {
					// Is the current track in the same playlist played by the service?
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// Use the service's playlist
						playlist = servicePlaylist;
					} else {
						// The service has a different playlist, so set our playlist unless the
						// service is preparing, playing or paused
						PlaybackState state = servicePlaylist.state;
						// A playlist that is preparing, playing or paused in the service is left
						// alone, so opening this screen does not interrupt other playback; only an
						// idle service gets our playlist.
						if (state != PlaybackState.Preparing 
								&& state != PlaybackState.Playing && state != PlaybackState.Paused) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				
				// Update menu items
				supportInvalidateOptionsMenu();
				
				//
				// Blink the clock display if the service is paused on this item
				//
				if (audioService != null) {
					// The clock blinks only when three things agree: the playlist's current index
					// is this track, the service is paused, and the playlist's current item
					// isSameAs the service's current item.
					if (playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
						AudioItem playlistItem = playlist.getCurrentItem();
						if (playlistItem != null) {
							if (playlistItem.isSameAs(audioService.getCurrentItem())) {
								startBlink();
							}
						}
					}
				}
				
			} else {
				// Only take the service's playlist if it's playing from this activity
				Playlist servicePlaylist = audioService.getPlaylist();
				// With no playlist of our own, the service's playlist is adopted only when it is
				// non-empty and was set with player type 2.
				if (servicePlaylist != null && servicePlaylist.size() > 0 
						&& audioService.getPlayerType() == 2) {
					
					// Adoption also needs the service playlist to name this activity, either by
					// exact class name or as a substring of the class name.
					String activityName = Podcast_1604926608_314b5efb78_Episode.this.getClass().getName();
					if (activityName.equals(servicePlaylist.activityClassName) 
							|| activityName.contains(servicePlaylist.activityName)) {
						playlist = servicePlaylist;
						// Shows the episode the service is currently on, which also sets
						// trackIndex.
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// bindRequested is left as it is, so onStop still calls unbindService for this
			// connection.
			audioBound = false;
			audioService = null;
		}
	};
	
	/**
	 * Selects the cache data files for this podcast and shows the cached state of the episode once
	 * the cache service is bound.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Get a reference to the service instance
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			// cacheBound becomes true even when the weak reference is already cleared, so onStop
			// will still unbind; the work below needs the live reference.
			cacheBound = true;
			
			if (audioCacheService != null) {
				// Load the cache data files
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604926608_314b5efb78_cache.dat");
				
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(trackIndex);
					if (playlistItem != null) {
						// Show the status of the current item
						updateCacheStatus(playlistItem.uri);
						
						// If the currently playing track is not the trackIndex track, restore 
						// the progress bar for the trackIndex track.
						boolean isServicePlayingThisPlaylist = false;
						if (audioService != null) {
							Playlist servicePlaylist = audioService.getPlaylist();
							if (playlist.isSamePlaylist(servicePlaylist)) {
								isServicePlayingThisPlaylist = (audioService.currentIndex == trackIndex);
							}
						}
						if (!isServicePlayingThisPlaylist) {
							restoreCacheProgress(playlistItem.uri);
						}
					}
					
					// Update the cache-related menus
					updateCacheMenus();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioCacheService = null;
		}
	};
	
	/**
	 * Toggles the current-time text on each tick of the blink timer while playback is paused on
	 * this track; it does nothing until setCurrentTime has found the view.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				// Applies the stored visibility and then flips it, so successive ticks alternate
				// visible and invisible.
				currentTimeView.setVisibility(blinkVisible == true ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Moves the seek bar and time text once a second while the service plays this track, reposting
	 * itself only while playing.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// onStop clears seekBar and audioService, so the chain ends on the next tick after the
			// activity stops.
			if (seekBar != null && audioService != null
					&& (audioService.isPlaying() || audioService.isPaused())) {
				boolean servicePlayingThisPlaylist = (playlist != null 
						&& playlist.isSamePlaylist(audioService.getPlaylist()));

				// The playlist must be the same and the service's index must equal trackIndex;
				// another track of the same list does not move this bar.
				boolean servicePlayingThisTrack = servicePlayingThisPlaylist && (audioService.currentIndex 
						== trackIndex);
				
				// Update the current time displays, but only if the service is playing this track
				if (servicePlayingThisTrack) {
					int currentPosition = audioService.getPosition();
					// Zero or negative positions show "0:00"; positive ones are formatted by
					// FormatUtils.formatMilliseconds.
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);

						String timeDisplay = FormatUtils.formatMilliseconds(currentPosition);
						setCurrentTime(timeDisplay);
					} else {
						seekBar.setProgress(0);

						String timeDisplay = "0:00";
						setCurrentTime(timeDisplay);
					}
				}
				
				// While paused the chain stops and the bar keeps its last value; setupSeekBar
				// starts a new chain when playback resumes.
				if ((audioService.isPlaying())) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};
	
	/**
	 * Handles playback broadcasts from AudioService: state changes, position changes, track
	 * changes and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				
				// The player type defaults to 0 when the extra is absent, and only 2 can mark the
				// event as concerning this screen.
				int receivedPlayerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				
				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				boolean isCurrentItem = false;
				// The event applies only if the playlist's current index is this track and the
				// broadcast item isSameAs that current item; anything else falls to the reset
				// branch below.
				if (receivedPlayerType == 2) {
					if (playlist != null && item != null) {
						if (playlist.getCurrentIndex() == trackIndex) {
							isCurrentItem = item.isSameAs(playlist.getCurrentItem());
						}
					}
				}
				if (isCurrentItem) {
					// Enum valueOf needs the extra to carry an exact PlaybackState constant name;
					// a null or unknown name throws.
					PlaybackState audioState = PlaybackState.valueOf(state);
					
					boolean playing = (audioState == PlaybackState.Playing);
					updatePlayPauseButtons(playing);
					
					if (audioState == PlaybackState.Playing) {
						setupSeekBar();
						stopBlink();
						
						// resolveStatus prefers the cache's stored status, so a downloaded episode
						// still reads as downloaded while playing; PLAYING appears only when the
						// cache reports NONE.
						CacheStatus status = resolveStatus(getCurrentItemUri(), CacheStatus.PLAYING);
						showStatus(status);
						
					} else if (audioState == PlaybackState.Paused) {
						startBlink();
						
						// Paused always shows PAUSED, whatever the cache holds.
						CacheStatus status = CacheStatus.PAUSED;
						showStatus(status);
						
					} else if (audioState == PlaybackState.Stopped) {
						resetSeekBar();
						stopBlink();
						
						CacheStatus status = resolveStatus(getCurrentItemUri(), CacheStatus.STOPPED);
						showStatus(status);
						
					} else if (audioState == PlaybackState.Preparing) {
						stopBlink();
						
						// Display the 'Buffering' status if streaming. Otherwise, don't because
						// the status could be 'Downloading' or some other status.
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null) {
								if (currentItem.isDownloadable()) {
									boolean setMessage = true;
									
									if (audioCacheService != null) {
										if (audioCacheService.isCached(currentItem.uri)) {
											setMessage = false;
										}
									}
									
									if (setMessage) {
										String message = getString(R.string.buffering);
										setStatusMessage(message);
									}
								}
							}
						}
						
					}
					
					// The "go to current" item is refreshed only when playback starts.
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						updateGotoMenu();
					}
				} else {
					// Playback belongs to another item or player, so this screen returns to idle:
					// zero position, play button, no blinking.
					resetSeekBar();
					
					updatePlayPauseButtons(false);
					stopBlink();
				}
				
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Update the seek bar if the extras have the current cache file name
				final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				
				// POSITION_CHANGED carries the file in FILE; only the shown item's uri is
				// accepted.
				if (isCurrentItem(fileName)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					
					// Update the seek bar
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						
						String currentTime = FormatUtils.formatMilliseconds(seekPosition);
						setCurrentTime(currentTime);
					}
					
					// Save the position with this file
					if (audioCacheService != null) {
						// Persisting every reported position lets restoreCacheProgress and
						// setupSeekBar show it on a later visit.
						audioCacheService.setPosition(fileName, seekPosition);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now-playing text changes are ignored
				
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// This local hides the field of the same name; the outer value is reached through
				// the qualified this below.
				final int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				
				// The screen follows the service to a new track only while the service plays this
				// playlist and the index actually changed.
				if (trackIndex != Podcast_1604926608_314b5efb78_Episode.this.trackIndex
						&& isServicePlayingPlaylist()) {
					showTrack(trackIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Shown for any playback error while the service is bound, without checking which
				// item failed.
				if (audioService != null) {
					CacheStatus status = CacheStatus.ERROR;
					showStatus(status);
				}
			}
		}
	}
	
	/**
	 * Handles AudioCache broadcasts about cache files loading and the download, delete and status
	 * changes of the shown episode.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				
				if (filename != null) {
					// After either cache file loads, cached states are known, so the download and
					// delete items are recomputed.
					if (filename.equals("audio_cache.dat") 
							|| filename.equals("Podcast_1604926608_314b5efb78_cache.dat")) {
						
						updateCacheMenus();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// Check if the file URI is the current item
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Every URI-bearing action is ignored unless FROM_URI is non-empty and equals the
				// shown item's uri.
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						updateCacheMenus();
					}
				}
				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Check if the file URI is the current item
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						// DOWNLOADED and ALREADY_IN_CACHE are handled alike: progress hidden,
						// menus refreshed and the Downloaded status shown.
						hideDownloadProgress();
						
						// Enable/hide menu items
						updateCacheMenus();
						
						// Change the status message
						CacheStatus playedOrDownloadedStatus = CacheStatus.DOWNLOADED;
						showStatus(playedOrDownloadedStatus);
						
						// Save the service's position, if known, with the downloaded status
						if (audioCacheService != null && playlist != null) {
							// -1 means the position is unknown; only when the service is on this
							// track is its live position saved together with the status in one
							// call, otherwise just the status is stored.
							int servicePosition = -1;
							
							if (isPlayingThisTrack()) {
								servicePosition = audioService.getPosition();
							}
							
							if (servicePosition != -1) {
								audioCacheService.setPositionAndStatus(fromUri, servicePosition, CacheStatus.DOWNLOADED);
								
							} else {
								audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						// The deleted message stays for 4500 ms and is then replaced by a status
						// recomputed from the service and the cache.
						String status = context.getString(R.string.status_deleted);
						setStatusMessage(status);
						
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									CacheStatus playingOrPausedOrStopped = CacheStatus.NONE;
									
									// A playing or paused service wins; otherwise, or with no
									// service, the cache's status for the item is shown.
									if (audioService != null) {
										if (audioService.isPlaying() == true) {
											playingOrPausedOrStopped = CacheStatus.PLAYING;
											showStatus(playingOrPausedOrStopped);
										} else if (audioService.isPaused() == true) {
											playingOrPausedOrStopped = CacheStatus.PAUSED;
											showStatus(playingOrPausedOrStopped);
										} else {
											if (audioCacheService != null) {
												CacheStatus cacheStatus = audioCacheService.getStatus(getCurrentItemUri());
												showStatus(cacheStatus);
											}
										}
									} else {
										if (audioCacheService != null) {
											CacheStatus cacheStatus = audioCacheService.getStatus(getCurrentItemUri());
											showStatus(cacheStatus);
										}
									}
									
									// Runs after the delay, once the cache no longer lists the
									// file, so Delete disappears and Download can return.
									updateCacheMenus();
								}
							}, 4500);
						}
						
						// The toast appears at once, independently of the delayed status refresh.
						Toast.makeText(Podcast_1604926608_314b5efb78_Episode.this, 
							context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG)
							.show();
					}
				}
				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Check if the file URI is the current item
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						// A cancelled download shows CANCELLED and refreshes the menus so Download
						// can be offered again.
						CacheStatus status = CacheStatus.CANCELLED;
						showStatus(status);
						updateCacheMenus();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						String errorString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						
						// A non-empty ERROR_MESSAGE is inserted into the error_message format;
						// otherwise the generic ERROR label is used.
						if (errorString != null && errorString.length() > 0) {
							String errorMessage = context.getString(R.string.error_message, errorString);
							
							setStatusMessage(errorMessage);
						} else {
							CacheStatus status = CacheStatus.ERROR;
							showStatus(status);
						}
						
						updateCacheMenus();
					}
				}
				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// STATUS_CHANGE names the file in FILE rather than FROM_URI.
				String theCurrentItemUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				
				if (theCurrentItemUri != null && theCurrentItemUri.length() > 0) {
					if (theCurrentItemUri.equals(getCurrentItemUri())) {
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						
						if (statusString != null) {
							// STATUS must be an exact CacheStatus constant name; valueOf throws on
							// any other text.
							CacheStatus status = CacheStatus.valueOf(statusString);
							
							showStatus(status);
							updateCacheMenus();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Handles FileDownloader progress, cancellation and error broadcasts for the shown episode.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				// Check if the fromUri is the current item
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						
						// A positive total gives an "x of y" message and a determinate bar; a
						// total of 0, the default when the extra is missing, gives only the byte
						// count.
						if (totalBytes > 0) {
							String progressMessage = FormatUtils.formatByteRange(context, progressBytes, totalBytes
									, context.getString(R.string.downloading_x_of_y_bytesize));
							
							setStatusMessage(progressMessage);
							
							// ProgressBar takes int values, so the byte counts are converted with
							// FormatUtils.toIntExact before use.
							int progress = FormatUtils.toIntExact(progressBytes);
							int total = FormatUtils.toIntExact(totalBytes);
							
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							
							if (downloadProgress != null) {
								downloadProgress.setMax(total);
								downloadProgress.setProgress(progress);
								
								// For example 1,000,000 of 5,000,000 bytes keeps the bar visible
								// at one fifth, while 5,000,000 of 5,000,000 hides it.
								boolean complete = progress >= total;
								downloadProgress.setVisibility(complete ? View.GONE : View.VISIBLE);
							}
							
						} else {
							String progressMessage = FormatUtils.formatByteSize(context, progressBytes
									, context.getString(R.string.downloading_x_bytesize));
							setStatusMessage(progressMessage);
						}
						
						// Called on every progress broadcast; updateCacheMenus invalidates the
						// menu only when a visibility actually changes.
						updateCacheMenus();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						CacheStatus status = CacheStatus.CANCELLED;
						showStatus(status);
						
						// Unlike progress, cancellation and errors always hide the bar.
						hideDownloadProgress();
						
						updateCacheMenus();
					}
				}
					
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentItemUri())) {
						String errorString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorString != null && errorString.length() > 0) {
							String errorMessage = context.getString(R.string.error_message, errorString);
							setStatusMessage(errorMessage);
						} else {
							CacheStatus status = CacheStatus.ERROR;
							showStatus(status);
						}
						
						hideDownloadProgress();
						
						updateCacheMenus();
					}
				}
			}
		}
	}
	
	/**
	 * The play button uses the preferred player type read in onStart.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			playTrack(playerType);
			
			getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
		}
	};

	/**
	 * Pausing is ignored unless the service is on this exact track.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			pausePlayback();
		}
	};
	
	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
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
	protected final boolean isAdEnabled() {
		// Asks the shared helper whether ads apply, using the key "none".
		return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * -1 means no background color was given, so the controls and header keep their layout colors;
	 * the press color is applied in every case.
	 */
	@Override
	protected final void applyColors(int normalColor, int pressColor) {
		// Only consume the color if it's set
		if (normalColor != -1) {
			accentColor = normalColor;
			
			// The controls bar and the date-and-track header both take the accent color.
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(accentColor);
			}
			
			LinearLayout dateAndTrackLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (dateAndTrackLayout != null) {
				dateAndTrackLayout.setBackgroundColor(accentColor);
			}
		}
		
		// Delegates icon and text tinting to the single-argument overload.
		applyColors(pressColor);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get a reference to the local broadcast manager to receive localized broadcasts
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604926608_314b5efb78_activity_title);
		
		// Add the music player controls
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.episode_controls);
			musicControlsStub.setInflatedId(View.NO_ID); 
			if (musicControlsStub.inflate() == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing play, pause or the buttons area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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
		
		// The list activity's index is looked up by class name once per instance and reused by
		// showTrack.
		if (selectedIndex == -1) {
			// Get the index of this activity so options can be loaded
			selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926608_314b5efb78");
		}
		
		if (savedInstanceState != null) {
			// getInt returns 0 when "Track" is absent, but this branch is reached only with a
			// saved state, which onSaveInstanceState always writes.
			trackIndex = savedInstanceState.getInt("Track");
			// With no playlist yet, the restored trackIndex is shown later by onStart once the
			// playlist is obtained.
			if (playlist != null) {
				if (trackIndex != -1) {
					showTrack(trackIndex);
				}
			}
		}
					
		if (playlist != null) {
			// Show the track selected by the launching intent
			if (trackIndex == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					
					playlist = Podcast_1604926608_314b5efb78_PlaylistManager.getCurrentPlaylist();
					
					showTrack(newTrackIndex);
				}
			}
		}
		
		// Configure the ad
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);

		// Set the stream so the volume buttons always control music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Set the controls color
		applyColors(-1);
	}

	private void showTrack(int index) {
		if (playlist != null) {
			// An index getItem cannot resolve leaves the screen and trackIndex unchanged.
			AudioItem item = playlist.getItem(index);
			
			if (item != null) {
				// Extract the properties
				trackIndex = index;
				
				String title = item.title;
				String description = item.description;
				// The artist stays empty in this method, so the artist heading, line and text are
				// hidden.
				String artist = "";
				String dateString = item.date;
				
				String date = "";
				// Parseable dates become a relative span at minute resolution with abbreviated
				// months; an unparseable date string is shown as it is.
				if (dateString != null && dateString.length() > 0) {
					Date parsedDate = DateParser.parse(dateString);
					Date now = new Date();
					if (parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(),
							DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						date = dateString;
					}
				}
				
				// Set the title
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				
				// 'Track x of y'
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// Shown one-based: trackIndex 0 in a list of 12 passes 1 and 12 to the x_of_y
					// format.
					String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				// Relative date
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
				
				// Show the description
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					// A missing description is replaced by the no_description text.
					String desc = (description != null) ? description : getString(R.string.no_description);
					descriptionText.setText(desc);
				}
				
				// Set the artist
				TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if (artist.length() > 0) {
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
				
				// Update the cache status
				updateCacheStatus(item.uri);
				
				// Progress bar
				CacheStatus status = getCacheStatus(item.uri);
				if (status != CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				
				// Set the total time, if it has one
				if (item.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(item.duration));
					
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// The saved position is applied first; updateControls afterwards may overwrite it
				// with the live position when playing or reset it when stopped, so this order lets
				// the service state win.
				restoreCacheProgress(item.uri);
				
				// Configure the menus
				updateGotoMenu();
				updateCacheMenus();
				updateControls();
				
				getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
				String currentTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, selectedIndex) + ")";
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Save the state of the activity in case it's killed
		super.onSaveInstanceState(state);
		
		// Read back in onCreate under the same key.
		state.putInt("Track", trackIndex);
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// Reuses this instance for a new launch: keeps the new intent for getIntent, takes the
		// manager's current playlist if there is one, and shows TRACK_INDEX unless it is -1.
		if (newIntent != null) {
			// Set the intent so this activity can reference it later
			setIntent(newIntent);
			
			Playlist newPlaylist = Podcast_1604926608_314b5efb78_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			
			int newTrackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);
			
			if (newTrackIndex != -1) {
				showTrack(newTrackIndex);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// The references let updateCacheMenus and updateGotoMenu toggle these items without
		// rebuilding the menu.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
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
				
		// Returns the base activity's createOptionsMenu result rather than the framework default.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show 'Go to Current' only if the current item is part of the list
		if (gotoCurrentItem != null) {
			// "Go to current" shows only when the service plays this playlist and the playlist's
			// current index is set and differs from this track; playing index 3 while showing
			// index 5 makes it visible.
			if (playlist != null && (audioService != null)) {
				boolean servicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistCurrentIndex = playlist.getCurrentIndex();
				
				gotoCurrentItem.setVisible(servicePlayingThisPlaylist && playlistCurrentIndex != -1
					&& playlistCurrentIndex != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		
		// Update the download menu items
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			boolean downloadTrack = false;
			String currentItemUri = getCurrentItemUri();
			AudioItem item = playlist.getItem(trackIndex);
			
			// Download and Cancel are considered only for a downloadable item not in the cache; a
			// non-downloadable or missing item hides both.
			if (item != null && item.isDownloadable()) {
				boolean inCache = audioCacheService.isCached(currentItemUri);
				
				if (!inCache) {
					downloadTrack = true;
				}
			} else {
				downloadTrack = false;
			}
			
			if (downloadItem != null) {
				// Download also needs canDownload, which rejects queued, downloading, downloaded
				// and playing statuses.
				downloadItem.setVisible(downloadTrack && canDownload(currentItemUri));
			}
			if (cancelDownloadItem != null) {
				// Cancel is offered while the item is queued or downloading.
				cancelDownloadItem.setVisible(downloadTrack && isQueuedOrDownloading(currentItemUri));
			}
			if (deleteItem != null) {
				// Delete is independent of downloadTrack: any downloadable item already in the
				// cache can be deleted.
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentItemUri()));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Stop is sent as a STOP action to AudioService only while it plays this playlist,
		// whatever track it is on.
		case R.id.stop:
			if (isServicePlayingPlaylist()) {
				Context context = getApplicationContext();
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, context, AudioService.class);
				startService(intent);
			}
			return true;
		case R.id.goto_current_track:
			int index = -1;
			if (playlist != null) {
				// Shows the playlist's current track; with no current track or no playlist a toast
				// names which of the two is missing.
				index = playlist.getCurrentIndex();
				if (index != -1) {
					showTrack(index);
					return true;
				}
			}
			
			int messageId = (playlist != null) ? R.string.no_current_track : R.string.error_no_playlist;
			Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
			return true;
		case R.id.download:
			// A bound cache gets a direct call; otherwise a DOWNLOAD intent with AUTOPLAY false
			// starts the cache service with the same request.
			if (audioCacheService != null) {
				String fromUri = getCurrentItemUri();
				audioCacheService.download(fromUri, false);
			} else {
				Context appContext = getApplicationContext();
				Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, appContext,
						AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;
		case R.id.cancel_download:
			// Cancelling needs the bound service; without it the selection is consumed silently.
			if (audioCacheService != null) {
				String fromUri = getCurrentItemUri();
				audioCacheService.cancelDownload(fromUri);
			}
			return true;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentItemUri());
			} else {
				Context appContext = getApplicationContext();
				Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, appContext,
						AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
				startService(deleteIntent);
			}
			return true;
		case R.id.rewind:
			if (isServicePlayingPlaylist()) {
				// Rewind seeks the service to 0 and clears the saved position of the playlist's
				// current item, which is the item the service is on, not necessarily the shown
				// one.
				audioService.seekTo(0);
				
				// Also reset the position saved in the cache
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				
				if (getSeekBar() != null) {
					// The on-screen bar is reset only when the service is on this track; otherwise
					// it keeps showing this track's own position.
					if (isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			return true;
		case R.id.preferences:
			Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
			startActivity(preferencesIntent);
			return true;
		case R.id.share:
			String shareSubject = "";
			String activityTitle = getTitle().toString();
			String activityInfo = activityTitle;
			
			if (playlist != null) {
				AudioItem listItem = playlist.getItem(trackIndex);
				if (listItem != null) {
					String songTitle = listItem.title;
					String artist = listItem.artist;
					String album = listItem.album;
					String date = listItem.date;
					
					boolean hasArtist = artist != null && artist.length() > 0;
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasDate = date != null && date.length() > 0;
					
					// Builds "title (artist, album, date)" using only the parts present, joined by
					// commas, then appends the item's uri; unparseable dates are left out.
					if (hasArtist || hasAlbum || hasDate) {
						songTitle += " (";
					}
					
					if (hasArtist) {
						songTitle += artist;
						
						if (hasAlbum) {
							songTitle += ", " + album;
						}

						if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							if (parsedDate != null) {
								String dateString = DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								songTitle += ", " + dateString;
							}
						}
					} else if (hasAlbum) {
						songTitle += album;
						
						if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							if (parsedDate != null) {
								String dateString = DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								songTitle += ", " + dateString;
							}
						}
					} else if (hasDate) {
						Date parsedDate = DateParser.parse(date);
						if (parsedDate != null) {
							String dateString = DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							songTitle += dateString;
						}
					}
					
					if (hasArtist || hasAlbum || hasDate) {
						songTitle += ")";
					}
					
					String streamLocation = listItem.uri;
					
					shareSubject = songTitle + " " + streamLocation;
				}
				
				// With a playlist the built subject replaces the window title as the shared text;
				// without one the title itself is shared.
				activityInfo = shareSubject;
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// The text goes into the listening_to format as plain text through an ACTION_SEND
			// chooser target.
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityInfo));
			startActivity(shareIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity before the default back handling runs.
		finish();
		
		super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The playlist is fetched only once per instance here; onNewIntent replaces it when a new
		// one is available.
		if (playlist == null) {
			playlist = Podcast_1604926608_314b5efb78_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			int indexToShow = -1;
			
			// Show the current episode
			if (trackIndex != -1) {
				indexToShow = trackIndex;
				
				showTrack(indexToShow);
			}
			// Or show the selected episode, if opened via an intent
			else {
				Intent launchIntent = getIntent();
				if (launchIntent != null) {
					indexToShow = launchIntent.getIntExtra("TRACK_INDEX", -1);
					if (indexToShow != -1) {
						showTrack(indexToShow);
					}
				}
			}
		}
		
		// Read on every start so a change made in PodcastPreferences applies when the user
		// returns.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio playback service
		if (!audioBound) {
			// bindRequested prevents a second bind while the first is still connecting; the
			// connection callback then sets audioBound.
			if (!bindRequested) {
				bindRequested = true;
				
				Context context = getApplicationContext();
				Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, context, AudioService.class);
				// The bind intent carries player type 2 like every other intent this activity
				// sends to AudioService.
				audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				
				bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		// Bind to the cache service
		if (!cacheBound) {
			if (!cacheStarted) {
				cacheStarted = true;
				
				Context context = getApplicationContext();
				Intent cacheStartIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, context, AudioCacheService.class);
				// The cache service is started as well as bound, so it keeps running after this
				// activity unbinds in onStop.
				startService(cacheStartIntent);

				int cacheServiceFlags = BIND_AUTO_CREATE | BIND_IMPORTANT;
				bindService(cacheStartIntent, cacheConnection, cacheServiceFlags);
			}
		} else if (audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926608_314b5efb78_cache.dat");
		}
		
		// Register to receive messages
		// We register for several packages of messages, each with a different IntentFilter
		
		// Playback state changes
		if (playbackReceiver == null) {
			IntentFilter playbackFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			// An error occurred during playback
			playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			// CATEGORY_DEFAULT is added to every filter, so the sending side must match that
			// category for delivery.
			playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playbackReceiver = new AudioServiceReceiver();
			if (playbackReceiver != null) {
				localBroadcastManager.registerReceiver(playbackReceiver, playbackFilter);
			}
		}
		
		// Download changes
		if (downloadReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
			}
		}
		
		// Cache status and download progress
		if (cacheReceiver == null) {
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
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}
		
		// Before the service connects this only finds the bar, since audioService is null; the
		// connection callback calls it again with the service.
		setupSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Save the cache data
		AudioCacheService.release(this, audioCacheService);
		
		// Unbind from the audio service
		if (audioBound || bindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			bindRequested = false;
			audioService = null;
		}
		
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			// Resetting cacheStarted lets the next onStart start and bind the cache service again.
			cacheStarted = false;
			audioCacheService = null;
		}
		
		// Stop listening for broadcasts
		if (playbackReceiver != null) {
			localBroadcastManager.unregisterReceiver(playbackReceiver);
			playbackReceiver = null;
		}
		
		if (downloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Clearing seekBar also ends the progressUpdater chain on its next tick.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink ticks so the timer no longer touches this activity's views.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	@Override
	public final void loadAds() {
		// Reloads the banner into the content ad area after the base class's ad handling.
		super.loadAds();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}

	private void applyColors(int pressColor) {
		// Without a given color, take the text color of the toolbar theme
		if (pressColor == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				pressColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				textColor = pressColor;
			}
		} else {
			textColor = pressColor;
		}

		ImageView playIcon = (ImageView) findViewById(R.id.play);
		if (playIcon != null) {
			// SRC_IN keeps each icon's shape and replaces its pixels with the tint.
			playIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
		if (pauseIcon != null) {
			pauseIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null) {
			currentTimeText.setTextColor(textColor);
		}

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(textColor);
		}

		TextView totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setTextColor(textColor);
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
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// Header is set first; with no cache or playlist the menu ends with the header only.
		if (menu == null) {
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (audioCacheService == null || playlist == null) {
			return;
		}
		
		//
		// Download options only appear for items that aren't cached yet
		//
		AudioItem playlistItem = playlist.getItem(trackIndex);
		// The first branch covers downloadable items not yet cached, so it offers download choices
		// along with stream, pause and stop.
		if (playlistItem != null && playlistItem.isDownloadable() && !audioCacheService.isCached(getCurrentItemUri())) {
			if (downloadEnabled && canDownload(getCurrentItemUri())) {
				// Ids 11 to 19 are handled by onContextItemSelected; addMenuItem skips an id
				// already present.
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			
			if (isQueuedOrDownloading(getCurrentItemUri())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			
			// Stream only if the item isn't streaming, downloading, downloaded, playing or paused
			boolean canStream = false;
			if (audioCacheService != null) {
				CacheStatus status = audioCacheService.getStatus(getCurrentItemUri());
				// Streaming is offered only when the cache reports none of streaming, downloading,
				// downloaded, playing or paused for the item.
				canStream = status != CacheStatus.STREAMING
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING
					&& status != CacheStatus.PAUSED;
			}
			if (canStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			
			if (isPlayingThisTrack() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			
			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else if (audioService == null) {
			// With no service, isPlayingThisTrack is false, so the condition short-circuits to
			// true and Play is added without touching audioService.
			if (!isPlayingThisTrack() || !audioService.isPlaying()) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
		} else {
			// Cached or non-downloadable items get Play unless the service is already playing this
			// track, and Pause and Stop only when it is on this track.
			if (!isPlayingThisTrack() || !audioService.isPlaying()) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
			
			// Only display "Pause" if the service is currently playing
			if (isPlayingThisTrack() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}

			// Only display "Stop" if the service is playing or paused on this track
			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		
		// Rewind only appears if the seek bar's position is > 0
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		
		// Delete appears for any cached item, independently of the branches above.
		if (audioCacheService.isCached(getCurrentItemUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 11:
			if (playlist != null) {
				AudioItem playerItem = playlist.getItem(trackIndex);
				
				if (playerItem != null) {
					// A fresh request code per request keeps the new PendingIntent from being
					// matched with an earlier one.
					int playAndDownloadRequestCode = RequestCodes.next();
					String notificationText = playerItem.title;
					
					PendingIntent playAndDownloadIntent = Podcast_1604926608_314b5efb78.createPlayPendingIntent(
							Podcast_1604926608_314b5efb78_Episode.this, playlist, trackIndex, notificationText, playAndDownloadRequestCode);
					
					// Send request to download, then play
					if (audioCacheService != null) {
						String fromUri = getCurrentItemUri();
						
						// The download request carries the PendingIntent that plays this track
						// once the file arrives; without a bound cache the same request travels as
						// DOWNLOAD intent extras.
						audioCacheService.download(fromUri, false, true, playAndDownloadIntent);
					} else {
						Context appContext = getApplicationContext();
						Intent playAndDownloadServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, appContext,
								AudioCacheService.class);
						playAndDownloadServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
						playAndDownloadServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						playAndDownloadServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playAndDownloadIntent);
						startService(playAndDownloadServiceIntent);
					}
					// Leaves the switch, reaching the common tail; when the item or playlist is
					// missing, the return below runs instead.
					break;
				}
			}
			return true;
		case 12:
			if (audioCacheService != null) {
				String fromUri = getCurrentItemUri();
				audioCacheService.download(fromUri, false);
			} else {
				Context appContext = getApplicationContext();
				Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, appContext,
						AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;
		case 13:
			if (audioCacheService != null) {
				String fromUri = getCurrentItemUri();
				audioCacheService.cancelDownload(fromUri);
			}
			return true;
		case 14:
			// Stream forces the streaming player whatever the stored preference says.
			playTrack(PlayerType.STREAM);
			break;
		case 15:
			playTrack(playerType);
			break;
		case 16:
			// Pause is sent only when the service is on this exact track.
			if (isPlayingThisTrack()) {
				pausePlayback();
			}
			return true;
		case 17:
			if (isServicePlayingPlaylist()) {
				Context context = getApplicationContext();
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, context, AudioService.class);
				startService(intent);
			}
			return true;
		case 18:
			if (isServicePlayingPlaylist()) {
				// Same rewind as the options menu: service to 0, cached position of the playlist's
				// current item cleared, and the bar reset only when on this track.
				audioService.seekTo(0);
				
				if (audioCacheService != null && playlist != null) {
					AudioItem playlistCurrentItem = playlist.getCurrentItem();
					if (playlistCurrentItem != null) {
						audioCacheService.setPosition(playlistCurrentItem.uri, 0);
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
		case 19:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentItemUri());
			} else {
				Context appContext = getApplicationContext();
				Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, appContext,
						AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
				startService(deleteIntent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		
		// Reached only from the cases that break: download-and-play with an item, stream and play.
		getString(R.string.Podcast_1604926608_314b5efb78_activity_title);
		return true;
	}
	
	/**
	 * True only when the service is bound, holds the same playlist and is on trackIndex.
	 */
	private boolean isPlayingThisTrack() {
		return (audioService != null) 
				&& (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
					&& audioService.currentIndex == trackIndex);
	}
	
	/**
	 * Each status helper returns false while the cache service is unbound.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		
		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	private boolean isDownloading(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		
		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status == CacheStatus.DOWNLOADING;
	}

	private boolean canDownload(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		
		CacheStatus status = audioCacheService.getStatus(fromUri);
		// Any status other than queued, downloading, downloaded or playing allows a new download.
		return status != CacheStatus.QUEUED 
			&& status != CacheStatus.DOWNLOADING
			&& status != CacheStatus.DOWNLOADED
			&& status != CacheStatus.PLAYING;
	}

	/**
	 * The context menu is rebuilt each time it opens, so this guard only matters within one build;
	 * an id already present keeps its first entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int stringId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, stringId);
		}
	}
	
	private void setupSeekBar() {
		// The bar is looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean servicePlayingThisPlaylist = (playlist != null 
					&& playlist.isSamePlaylist(audioService.getPlaylist()));
			
			boolean servicePlayingThisTrack = servicePlayingThisPlaylist && (audioService.currentIndex 
					== trackIndex);
			
			// Live values are used only when the service is prepared and on this track; otherwise
			// the cache's saved position fills the bar.
			if (audioService.isPrepared() && servicePlayingThisTrack) {
				// Set the total time
				int totalTime = audioService.getDuration();
				// The maximum comes from the service's duration, replacing the duration-based
				// value set by showTrack.
				seekBar.setMax(totalTime);
				
				int currentPosition = audioService.getPosition();
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					
					String timeDisplay = FormatUtils.formatMilliseconds(currentPosition);
					setCurrentTime(timeDisplay);
				} else {
					seekBar.setProgress(0);
					
					String timeDisplay = "0:00";
					setCurrentTime(timeDisplay);
				}
				
				int playerDuration = audioService.getDuration();
				if (playerDuration > 0) {
					String totalTimeString = FormatUtils.formatMilliseconds(playerDuration);
					setTotalTime(totalTimeString);
				} else {
					String totalTimeString = "0:00";
					setTotalTime(totalTimeString);
				}
				
				// If the service is playing the current track, continue updating the seek bar
				if ((audioService.isPlaying())) {
					// Starts the once-a-second progressUpdater chain while playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Update the seek bar with the information saved in the cache
				AudioItem playlistItem = null;
				if (playlist != null) {
					playlistItem = playlist.getItem(trackIndex);
				}
				
				if (audioCacheService != null && playlistItem != null) {
					int position = audioCacheService.getPosition(playlistItem.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						
						String currentTimeString = FormatUtils.formatMilliseconds(position);
						setCurrentTime(currentTimeString);
					} else {
						seekBar.setProgress(0);
						
						String currentTimeString = "0:00";
						setCurrentTime(currentTimeString);
					}
				} else {
					// Without a cache or item the bar returns to 0 but the time text keeps what it
					// showed.
					seekBar.setProgress(0);
				}
			}
			
			// A new listener replaces the previous one on each call.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Update the service and time
					if (fromUser) {
						if (audioService != null) {
							boolean servicePlayingThisPlaylist = (playlist != null 
									&& playlist.isSamePlaylist(audioService.getPlaylist()));

							boolean servicePlayingThisTrack = servicePlayingThisPlaylist && (audioService.currentIndex 
									== trackIndex);

							// Seeking moves the service only when it is on this track; otherwise
							// the position is just saved, so the next play starts there through
							// getSeekPosition.
							if (servicePlayingThisTrack) {
								audioService.seekTo(progress);
							}

							String timeDisplay = FormatUtils.formatMilliseconds(progress);
							setCurrentTime(timeDisplay);
							
							if (audioCacheService != null) {
								// The dragged position is saved for the shown item while the
								// service is bound.
								audioCacheService.setPosition(getCurrentItemUri(), progress);
							}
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
			
			// Set the play/pause button's state
			boolean ispPlaying = (audioService.isPlaying() && servicePlayingThisTrack);
			// Pause is shown only when the service is playing and on this track.
			updatePlayPauseButtons(ispPlaying);
		}
	}
	
	private void playTrack(PlayerType playerType) {
		if (playlist != null) {
			// An index the playlist rejects makes the request a no-op.
			if (playlist.isValidIndex(trackIndex)) {
				if (audioService != null) {
					// Set the playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					// Local files and live streams play at once, starting from the seek bar's
					// current position.
					if (item.isLocalFile() || item.isLiveStream()) {
						Context context = getApplicationContext();
						Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
						
						audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						
						// The start position is whatever the bar shows, either restored from the
						// cache or dragged by the user, and it is written back to the cache so
						// both agree.
						int cacheSeekPosition = getSeekPosition();
						audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", cacheSeekPosition);
						
						// Also update the cache to keep this seek position with this file
						if (audioCacheService != null) {
							audioCacheService.setPosition(item.uri, cacheSeekPosition);
						}
						
						showStatus(CacheStatus.PLAYING);
						
						startAudioService(audioIntent);
					} else if (!item.type.needsExpanding() && item.isDownloadable()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(item.uri)) {
								Context context = getApplicationContext();
								Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
								
								audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								
								int cacheSeekPosition = getSeekPosition();
								audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", cacheSeekPosition);
								
								// Also update the cache to keep this seek position with this file
								audioCacheService.setPosition(item.uri, cacheSeekPosition);
								
								// Show STREAMING if the service is streaming this item, otherwise PLAYING
								CacheStatus status = CacheStatus.PLAYING;
								if (audioService != null) {
									String currentItemUri = audioService.getCurrentItem().uri;
									
									if (isCurrentItem(currentItemUri) && audioService.isStreaming()) {
										status = CacheStatus.STREAMING;
									}
								}
								
								showStatus(status);
								
								startAudioService(audioIntent);
							} else if (playerType == PlayerType.STREAM) {
								Context context = getApplicationContext();
								Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
								
								audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								
								int cacheSeekPosition = getSeekPosition();
								audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", cacheSeekPosition);
								
								// Also update the cache to keep this seek position with this file
								audioCacheService.setPosition(item.uri, cacheSeekPosition);
								
								// Show PLAYING if the service is playing this item locally, otherwise STREAMING
								CacheStatus status = CacheStatus.STREAMING;
								if (audioService != null) {
									String currentItemUri = audioService.getCurrentItem().uri;
									
									if (isCurrentItem(currentItemUri) && audioService.isPlayingLocalFile()) {
										status = CacheStatus.PLAYING;
									}
								}
								
								showStatus(status);
								
								startAudioService(audioIntent);
							} else if (canDownload(item.uri)) {
								String uriToDownload = item.uri;
								
								if (uriToDownload != null && uriToDownload.length() > 0) {
									// Without available storage the user is told and no download
									// is requested.
									if (!StorageUtils.isStorageAvailable()) {
										String storageLocation = getString(R.string.error_external_storage_not_available);
										Toast.makeText(this, storageLocation, Toast.LENGTH_LONG).show();
										return;
									}
									
									// Also update the cache to keep this seek position with this file
									audioCacheService.setPosition(item.uri, getSeekPosition());
									
									// Request to download the file
									boolean downloadRequested = audioCacheService.download(uriToDownload, true);
									
									if (!downloadRequested) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
							}
						} else {
							// Without the cache service the cached state is unknown, so nothing
							// plays and a toast explains.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
	
	private void startAudioService(Intent intent) {
		// The service is started with the intent first, then bound with the same intent if not yet
		// bound; an existing bind only refreshes the bar.
		startService(intent);
		
		if (!audioBound) {
			// Bind to the AudioService
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			// Refresh the seek bar
			setupSeekBar();
		}
	}
	
	/**
	 * For example a cache status of DOWNLOADED with newStatus PLAYING gives DOWNLOADED, a cache
	 * status of NONE gives PLAYING, and an unbound cache gives newStatus.
	 */
	private CacheStatus resolveStatus(String fileUri, CacheStatus newStatus) {
		CacheStatus result = newStatus;
		
		if (audioCacheService != null) {
			result = audioCacheService.getStatus(fileUri);
		}
		
		if (result != CacheStatus.NONE) {
			return result;
		}
		
		return newStatus;
	}
	
	/**
	 * Applies the service's current playback state to the buttons, seek bar, blinking and status
	 * text, using the same rules as the state-changed broadcast; showTrack calls it after
	 * switching tracks.
	 */
	private void updateControls() {
		if (audioService != null) {
			// Update the play and pause buttons
			boolean ispPlaying = audioService.isPlaying();
			updatePlayPauseButtons(ispPlaying);
			
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing) {
				setupSeekBar();
				stopBlink();
				
				CacheStatus status = resolveStatus(getCurrentItemUri(), CacheStatus.PLAYING);
				showStatus(status);
				
			} else if (state == PlaybackState.Paused) {
				startBlink();
				
				CacheStatus status = CacheStatus.PAUSED;
				showStatus(status);
				
			} else if (state == PlaybackState.Stopped) {
				resetSeekBar();
				stopBlink();
				
				CacheStatus status = resolveStatus(getCurrentItemUri(), CacheStatus.STOPPED);
				showStatus(status);
				
			} else if (state == PlaybackState.Preparing) {
				stopBlink();
				
				// Display the 'Buffering' status if streaming. Otherwise, don't because
				// the status could be 'Downloading' or some other status.
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						if (currentItem.isDownloadable()) {
							boolean setMessage = true;
							
							if (audioCacheService != null) {
								if (audioCacheService.isCached(currentItem.uri)) {
									setMessage = false;
								}
							}
							
							if (setMessage) {
								String message = getString(R.string.buffering);
								setStatusMessage(message);
							}
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Zeroes the bar, looking it up if needed, and always sets the time text to "0:00".
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		String timeDisplay = "0:00";
		setCurrentTime(timeDisplay);
	}

	/**
	 * Unlike isPlayingThisTrack, this ignores which track the service is on; stop, rewind and
	 * track following use it.
	 */
	private boolean isServicePlayingPlaylist() {
		return (audioService != null) 
			&& (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean servicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) 
					&& audioService.currentIndex == trackIndex;
			
			if (servicePlayingThisPlaylist) {
				// The cache records PAUSED before the PAUSE action is sent, so its status is
				// already set when broadcasts arrive.
				if (audioCacheService != null) {
					// Save the paused status with the current item
					String currentItemUri = getCurrentItemUri();
					audioCacheService.setStatus(currentItemUri, CacheStatus.PAUSED);
				}
				
				Context context = getApplicationContext();
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, context, AudioService.class);
				startService(intent);
			}
		}
	}

	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	private void stopBlink() {
		// Needs the current-time view; once stopped the text is forced visible so blinking never
		// leaves it hidden.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private String getCurrentItemUri() {
		// Returns an empty string when there is no playlist or the index has no item.
		String fileUri = "";

		if (playlist != null) {
			AudioItem playlistItem = playlist.getItem(trackIndex);
			if (playlistItem != null) {
				fileUri = playlistItem.uri;
			}
		}

		return fileUri;
	}

	/**
	 * Exactly one of play and pause is visible, and tapping the buttons area runs the action the
	 * visible icon shows.
	 */
	private void updatePlayPauseButtons(boolean ispPlaying) {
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
			if (ispPlaying) {
				buttonsView.setOnClickListener(pauseClickListener);
			} else {
				buttonsView.setOnClickListener(playClickListener);
			}
		}
		
		if (playButton != null) {
			playButton.setVisibility(ispPlaying ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton != null) {
			pauseButton.setVisibility(ispPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	private void setCurrentTime(String seekTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(seekTime);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	private int getSeekPosition() {
		// Returns 0 when no seek bar exists.
		int position = getSeekBar() != null ? seekBar.getProgress() : 0;
		return position;
	}

	private CacheStatus getCacheStatus(String fromUri) {
		// NONE while the cache service is unbound.
		CacheStatus status = CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(fromUri);
		}
		return status;
	}

	private boolean isCurrentItem(String fromUri) {
		// Null and empty values never count as the current item.
		return (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentItemUri()));
	}

	/**
	 * Shows raw text, unlike showStatus, which maps a CacheStatus to its label.
	 */
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(message);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a saved position above zero is applied. Otherwise the seek bar goes back to the start.
	 */
	private void restoreCacheProgress(String fromUri) {
		// With the cache unbound the bar is left as it is.
		if (audioCacheService != null) {
			int cacheProgress = audioCacheService.getPosition(fromUri);
			
			// Restore the saved position
			if (cacheProgress > 0 && getSeekBar() != null) {
				seekBar.setProgress(cacheProgress);
				
				String currentTimeDisplay = FormatUtils.formatMilliseconds(cacheProgress);
				setCurrentTime(currentTimeDisplay);
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * Keeps the Download, Cancel and Delete items in line with the cache; the menu is invalidated
	 * only when a visibility actually changes, so frequent broadcasts do not rebuild it.
	 */
	private void updateCacheMenus() {
		boolean invalidateMenu = false;
		
		if (audioCacheService != null && playlist != null) {
			String currentItemUri = getCurrentItemUri();
			AudioItem item = playlist.getItem(trackIndex);
			
			// Update the Download menu item
			boolean download = false;
			if (item != null && item.isDownloadable()) {
				boolean inCache = audioCacheService.isCached(currentItemUri);
				if (!inCache) {
					download = true;
				}
			} else {
				download = false;
			}
			
			if (downloadItem != null) {
				boolean isShown = downloadItem.isVisible();
				boolean willShow = download && canDownload(currentItemUri);
				
				if (isShown != willShow) {
					downloadItem.setVisible(willShow);
					invalidateMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isShown = cancelDownloadItem.isVisible();
				// Cancel is shown only while the item is downloading.
				boolean willShow = download && isDownloading(currentItemUri);
				
				if (isShown != willShow) {
					cancelDownloadItem.setVisible(willShow);
					invalidateMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean isShown = deleteItem.isVisible();
				boolean willShow = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentItemUri());
				
				if (isShown != willShow) {
					deleteItem.setVisible(willShow);
					invalidateMenu = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidateMenu = true;
			}
		}
		
		if (invalidateMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	private void updateCacheStatus(String fromUri) {
		// Shows the cache's status for the uri; with the cache unbound the status text is
		// unchanged.
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fromUri);
			showStatus(status);
		}
	}

	private void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			// STOPPED and READY clear the status text; every other status shows its label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
				return;
			}
			
			String message = status.getLabel(this);
			statusText.setText(message);
		}
	}

	private void updateGotoMenu() {
		if (gotoCurrentItem != null) {
			boolean isShown = gotoCurrentItem.isVisible();
			boolean willShow = false;
			
			// "Go to current" shows when the service is bound, a track is shown, the service plays
			// this playlist and the playlist's current index is another track.
			if (audioService != null && trackIndex != -1) {
				if (isServicePlayingPlaylist()) {
					if (!isPlayingIndex()) {
						willShow = true;
					}
				}
			}
			
			if (isShown != willShow) {
				gotoCurrentItem.setVisible(willShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private boolean isPlayingIndex() {
		boolean playingIndex = false;
		if (playlist != null) {
			// Compares the playlist's current index, which follows the service after its playlist
			// instance has been adopted on connect.
			if (playlist.getCurrentIndex() == trackIndex) {
				playingIndex = true;
			}
		}
		return playingIndex;
	}
	
}
