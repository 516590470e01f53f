/*
 * Shows one episode from a podcast playlist and drives its playback and download through two bound
 * services, AudioService for playback and AudioCacheService for cached files, seek positions and
 * per-URI status. onStart loads the playlist, binds both services if they are not already bound or
 * binding, and registers three local broadcast receivers; onStop releases, unbinds and unregisters
 * all of them. showTrack is the central refresh: it sets trackIndex and redraws text, status, seek
 * bar and menu items from the item, the cache and the live service state. Broadcasts from the
 * services are filtered down to the shown episode, by URI or by playlist index, before they touch
 * the screen. The seek position is stored per URI in the cache service, so playback starts where
 * the seek bar shows.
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

/**
 * Two different indices matter throughout: trackIndex is the episode this screen shows, while the
 * playlist's current index and the service's currentIndex point at the episode being played. Most
 * checks compare them to decide whether a broadcast, a menu item or a seek-bar update concerns the
 * shown episode.
 */
public class Podcast_1604925756_0af008dd18_Episode extends MivorioActivity {
	/**
	 * Stays -1 until onCreate looks up this activity's position by class name through
	 * ActivityUtils.
	 */
	int activityIndex = -1;
	/**
	 * -1 while no episode is shown. showTrack sets it only when the playlist has an item at the
	 * index, and onCreate restores it from the saved "Track" key.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Static, so the value is shared by every instance; it gates the download entries in both the
	 * context menu and the options menu.
	 */
	private static boolean downloadEnabled = true;
	
	private Playlist playlist;
	/**
	 * "Bound" means the connection callback has delivered a live service; "binding" means
	 * bindService was called and the callback may still be pending. onStart checks both so that a
	 * second bind is not issued while one is outstanding.
	 */
	private boolean audioBound, cacheBound, audioBinding, cacheBinding;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * Replaced from PodcastPreferences on every onStart; playEpisode uses it to choose between
	 * streaming and downloading an uncached item.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * These view fields are looked up lazily with findViewById on first use; onStop clears
	 * statusText and seekBar so they are found again after a restart.
	 */
	private TextView currentTimeView, totalTimeView, statusText;
	private SeekBar seekBar;
	private ImageButton playButton, pauseButton;
	/**
	 * Set in onCreateOptionsMenu and toggled later by updateMenuItems and updateGotoItem; they
	 * stay null until the options menu has been created.
	 */
	private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;
	private View buttonsView;
	private ProgressBar downloadProgress;
	
	/**
	 * Used for the delayed status restore that follows a DELETED broadcast.
	 */
	private final Handler handler = new Handler();
	private FileDownloaderReceiver downloadReceiver;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private static MivorioActivity.AdHelper dialogHelper = new MivorioActivity.AdHelper();
	
	/**
	 * Used until applyColors sets a theme color; when the toolbar theme attribute cannot be
	 * resolved, this starting value is what the views get.
	 */
	private int themeColor = -536870913;
	private int accentColor;
	/**
	 * Flipped by the blink runnable on each tick to alternate the current-time label between
	 * visible and invisible.
	 */
	private boolean blinkVisible;

	private PlayClickListener playClickListener = new PlayClickListener();
	/**
	 * Plays with the player type read from preferences, not a forced stream;
	 * updatePlayPauseButtons also installs this listener on the buttons container while nothing is
	 * playing.
	 */
	final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
        	playEpisode(playerType);
			getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
        }
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * pausePlayback does nothing unless the service is playing this very episode from this
	 * playlist.
	 */
	final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
        	pausePlayback(); 
        }
	}

	/**
	 * Binds the activity to AudioService, then reconciles the activity's playlist with the one the
	 * service holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries a weak reference; if it has been cleared, audioService stays
			// null, audioBound stays false and nothing else runs.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService != null) {
				audioBound = true;
				refreshSeekBar();
				// With no playlist of its own yet, the activity adopts the service's playlist, but
				// only when it is non-empty, has player type 2 and was built for this activity
				// (its class name matches exactly or contains its activityName), and then shows
				// that playlist's current track.
				if (playlist == null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
						String className = getClass().getName();
						String servicePlaylistClass = servicePlaylist.activityClassName; 
						if (className.equals(servicePlaylistClass) || className.contains(servicePlaylist.activityName)) {
							playlist = servicePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				} else {
					// An empty service playlist is replaced by this one. For the same playlist,
					// the service's instance is adopted so both sides share one current index and
					// state object.
					Playlist servicePlaylist = audioService.getPlaylist();				
					if (servicePlaylist == null || servicePlaylist.size() == 0) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					} else if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					} else {
						// Leave the service's playlist alone while it is active
						if (servicePlaylist.state != PlaybackState.Preparing
						 && servicePlaylist.state != PlaybackState.Playing
						 && servicePlaylist.state != PlaybackState.Paused) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
					// Rebuilds the options menu because the visibility of the go-to-current item
					// depends on the service's playlist, which may just have changed.
					supportInvalidateOptionsMenu();
					// When the shown episode is the paused current item, blinking stops so the
					// time label stays steady at the paused position.
					if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
							stopBlink();
						}
					}
				}
			}
		}
 
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			audioBound = false; 
			audioService = null;
		}
	};

	/**
	 * Binds to AudioCacheService. The reference is weak like the audio binder, so cacheBound can
	 * be true while audioCacheService is still null.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			
			if (audioCacheService != null) {
				// First merges and deletes the shared cache file, then switches to this activity's
				// own file; onStart repeats the same two calls in the same order when the service
				// is already bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604925756_0af008dd18_cache.dat");
				
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						updateCacheStatus(item.uri);
						// The saved position is restored only when the shown episode is not the
						// service's current track, because then refreshSeekBar and progressUpdater
						// supply the live position instead.
						boolean currentTrack = audioService != null
											&& playlist.isSamePlaylist(audioService.getPlaylist())
											&& audioService.currentIndex == trackIndex;
						if (!currentTrack) {
							updateProgressFromCache(item.uri);
						}
					}
					updateMenuItems();
				}
			}
		}
		
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false; 
			audioCacheService = null;
		}
	};

	/**
	 * Polls the service once per second while it plays and moves the seek bar only if the shown
	 * episode is the service's track. It reschedules itself only while isPlaying is true, so a
	 * pause or stop ends the loop until refreshSeekBar posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
	    @Override
	    public final void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean currentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean currentTrack = currentPlaylist && audioService.currentIndex == trackIndex;
				if (currentTrack) {
					int pos = audioService.getPosition();
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(FormatUtils.formatMilliseconds(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
	    }
	};  

	/**
	 * Handles playback broadcasts. STATE_CHANGED drives the buttons, the blink and the status
	 * line, POSITION_CHANGED moves the seek bar, TRACK_CHANGED follows the service to a new
	 * episode, and ERROR shows an error status.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Applies only with player type 2 (the extra defaults to 0 when missing), a
				// current item, and the playlist's current index equal to the shown track with the
				// same item; any other broadcast resets the screen to a not-playing look.
				boolean currentTrack = playerType == 2
						&& playlist != null && currentItem != null
						&& playlist.getCurrentIndex() == trackIndex
						&& currentItem.isSameAs(playlist.getCurrentItem());
				PlaybackState state;
				if (currentTrack) {
					// stateName must be the name of a PlaybackState constant, as Enum.valueOf
					// requires.
					state = PlaybackState.valueOf(stateName);
					if (state == PlaybackState.Playing) {
						updatePlayPauseButtons(true);
					} else {
						updatePlayPauseButtons(false);
					}
					String uri;
					CacheStatus result;
					// For Playing and Stopped the cache status wins unless it is NONE. For
					// example, a downloaded item that starts playing shows the DOWNLOADED label,
					// while an uncached stopped item falls back to STOPPED, which setStatusText
					// displays as an empty line.
					if (state == PlaybackState.Playing) {
						refreshSeekBar();
						startBlink();
						uri = getCurrentUri();
						result = resolveCacheStatus(uri, CacheStatus.PLAYING);
					} else if (state == PlaybackState.Paused) {
						stopBlink();
						result = CacheStatus.PAUSED;
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						startBlink();
						uri = getCurrentUri();
						result = resolveCacheStatus(uri, CacheStatus.STOPPED);
					} else if (state == PlaybackState.Preparing) {
						startBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isDownloadable()) {
								if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
						return;
					} else {
						return;
					}
					setStatusText(result);
					if (state == PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					// The broadcast concerns a different track, so the shown episode is drawn as
					// stopped: zeroed seek bar, play button, blinking time.
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Keyed by the file's URI instead of an index. The position is also written to the
				// cache so it survives leaving the screen.
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentTrack(filename)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(filename, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track only when this activity's playlist is the
				// one in the service. The missing-extra default -1 goes to showTrack, which
				// changes nothing when getItem returns null.
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (newTrackIndex != trackIndex && isPlaylistPlaying()) {
					showTrack(newTrackIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the audio service is bound.
				if (audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
	}
	
	/**
	 * Handles cache broadcasts. Apart from LOADED, every branch requires a non-empty URI equal to
	 * getCurrentUri; since getCurrentUri returns an empty string when nothing is shown, no
	 * broadcast matches in that case.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME"); 
				// Either of the two cache file names this activity uses counts, since onStart and
				// the connection callback switch from the shared file to the activity's own.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925756_0af008dd18_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateMenuItems();
						setStatusText(CacheStatus.DOWNLOADED);
						if (audioCacheService != null && playlist != null) {
							// Store the new status together with the current playback position, if known
							int progress = -1;
							// isThisTrackPlaying means the service holds this track, playing or
							// not; when it holds another, only the status is written and the saved
							// position is left unchanged.
							if (isThisTrackPlaying()) {
								progress = audioService.getPosition();
							}
							if (progress != -1) {
								audioCacheService.setPositionAndStatus(filename, progress, CacheStatus.DOWNLOADED);
							} else {
								audioCacheService.setStatus(filename, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				// Shows the deleted message and a toast at once, then after 4500 ms puts back a
				// status label derived from the live playback state or from the cache.
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The fields are read when the delayed task runs, not when it
									// is posted, because onStop may have nulled both services in
									// between; each branch then checks for null again.
									if (audioService != null) {
										if (audioService.isPlaying()) {
											setStatusText(CacheStatus.PLAYING);		
										} else if (audioService.isPaused()) {
											setStatusText(CacheStatus.PAUSED);
										} else if (audioCacheService != null) {
											setStatusText(audioCacheService.getStatus(getCurrentUri()));
										}
									} else if (audioCacheService != null) {
										setStatusText(audioCacheService.getStatus(getCurrentUri()));
									}
									updateMenuItems();
								}
							}, 4500);
						}
						Toast.makeText(Podcast_1604925756_0af008dd18_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						// The menu refresh is needed because a cancelled download makes the
						// download item eligible again.
						setStatusText(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						// A non-empty error text from the service is shown inside the
						// error_message format string; otherwise only the generic ERROR label
						// appears.
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						} else {
							setStatusText(CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusName != null) {
							// statusName must name a CacheStatus constant, as Enum.valueOf
							// requires.
							CacheStatus status = CacheStatus.valueOf(statusName);
							setStatusText(status);
							updateMenuItems();
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Handles downloader broadcasts for the shown episode, showing byte progress, cancellation and
	 * errors, and it hides the progress bar whenever a download ends.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total, the status line reads "x of y" and the progress bar
						// is scaled in bytes. For example, 3,000,000 of 10,000,000 bytes gives a
						// bar with max 10,000,000 and progress 3,000,000. A total of 0 or less
						// shows only the bytes received so far.
						if (totalBytes > 0) {
							setStatusMessage(FormatUtils.formatByteRange(
										context,
										progressBytes,
										totalBytes,
										context.getString(R.string.downloading_x_of_y_bytesize))
								);
							int progress = FormatUtils.toIntExact(progressBytes);
							int total = FormatUtils.toIntExact(totalBytes);
							showDownloadProgress(progress, total);
						} else {
							setStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						setStatusText(CacheStatus.CANCELLED);
						// The bar is hidden here because no final PROGRESS broadcast with progress
						// equal to total is sent for a cancelled download.
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						} else {
							setStatusText(CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Falls back to defaultStatus when the cache service is unbound or reports NONE. For example,
	 * an uncached URI with a PLAYING default returns PLAYING, while a cached one returns whatever
	 * the cache holds, such as DOWNLOADED.
	 */
	private CacheStatus resolveCacheStatus(String uri, CacheStatus defaultStatus) {
		CacheStatus result = CacheStatus.NONE;
		if (audioCacheService != null) {
			result = audioCacheService.getStatus(uri);
		}
		if (result == CacheStatus.NONE) {
			result = defaultStatus;
		}
		return result;
	}
	
	/**
	 * Starting before binding keeps the service running after this activity unbinds. If the
	 * service is already bound, onServiceConnected will not run again, so the seek bar is
	 * refreshed here instead.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshSeekBar();
		}
	}

	/**
	 * Skips ids already present, so repeated calls on the same menu never add duplicate entries;
	 * each item goes into group 0 with order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int textRes) {
		if (menu.findItem(menuId) == null) {
			menu.add(0, menuId, 0, textRes);
		}
	}
	
	/**
	 * STOPPED and READY blank the status line; every other status shows its own label. The view is
	 * looked up again if onStop has cleared it.
	 */
	private void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			switch(status) {
				case STOPPED:
				case READY: {
					statusText.setText("");
					break;
				}
				default: {
					statusText.setText(status.getLabel(this));
					break;
				}
			}
		}
	}
	
	/**
	 * Playback route. Local files and assets play directly. A downloadable item that is not a
	 * live stream plays from the cache if it is cached. Otherwise it streams when the player type
	 * is STREAM, and for any other type it is downloaded with autoplay. Every route saves the
	 * current seek position first, so playback starts where the seek bar shows.
	 */
	private void playEpisode(PlayerType playerType) {
		// Nothing happens without a playlist or with an index the playlist rejects.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// The service is given this playlist and autoplay before the PLAY intent is sent, so
			// the TRACK_INDEX extra refers into this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// The position is read from the seek bar and also written to the cache, so the
					// position the user dragged to is where playback starts.
					int seekPos = getSeekProgress();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.uri, seekPos);
					}
					setStatusText(CacheStatus.PLAYING);
					startAudioService(intent);
				} else {
					if (!item.isLiveStream() && item.isDownloadable()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(item.uri)) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPos = getSeekProgress();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
								audioCacheService.setPosition(item.uri, seekPos);
								CacheStatus status = CacheStatus.PLAYING;
								// The item is cached now, but if the service is still streaming
								// this same track, the label keeps saying STREAMING instead of
								// PLAYING.
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
									status = CacheStatus.STREAMING;
								}
								setStatusText(status);
								startAudioService(intent);
							} else {
								// This is the method parameter, which shadows the field: the
								// context menu's stream item passes STREAM explicitly, while the
								// play button and the play menu item pass the preference value.
								if (playerType == PlayerType.STREAM) {
									Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
									int seekPos = getSeekProgress();
									intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
									audioCacheService.setPosition(item.uri, seekPos);
									CacheStatus status = CacheStatus.STREAMING;
									// The reverse case: an uncached item that the service is
									// already playing from a local file keeps the PLAYING label.
									if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
										status = CacheStatus.PLAYING;
									}
									setStatusText(status);
									startAudioService(intent);
								} else {
									if (canDownload(item.uri)) {
										String filename = item.uri;
										if (filename != null && filename.length() > 0) {
											if (StorageUtils.isStorageAvailable()) {
												int seekPos = getSeekProgress();
												audioCacheService.setPosition(item.uri, seekPos);
												// download returns false when it cannot queue the
												// file, and then a toast reports that the download
												// could not start.
												if (!audioCacheService.download(filename, true))
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Exactly one of the play and pause buttons is visible, and the container's click listener is
	 * swapped to match, so tapping anywhere on it does the visible button's action.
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
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false when the cache service is unbound. Otherwise downloading is allowed for every
	 * status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, CANCELLED, ERROR and
	 * PAUSED all allow it.
	 */
	private boolean canDownload(String uri) {
		if (audioCacheService == null) return false;
		CacheStatus status = audioCacheService.getStatus(uri);		
		boolean canDownload =      status != CacheStatus.QUEUED
								&& status != CacheStatus.DOWNLOADING 
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
		return canDownload;
	}

	/**
	 * Counts only an active download, not a queued one; updateMenuItems uses this for the cancel
	 * item.
	 */
	private boolean isDownloading(String uri) {
		if (audioCacheService == null) return false;
		CacheStatus status = audioCacheService.getStatus(uri);		
		boolean isDownloading = status == CacheStatus.DOWNLOADING;
		return isDownloading;
	}

	/**
	 * A color of -1 means "take the text color of the toolbar_theme attribute"; if that attribute
	 * is missing, themeColor keeps its previous value. The chosen color tints the play and pause
	 * icons and five text views.
	 */
	private void applyColors(int color) {
		if (color == -1) {
			int colorTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (colorTheme != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, colorTheme));
				themeColor = color;
			}
		} else {
			themeColor = color;
		}
		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(themeColor);
		}

		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null) {
			status.setTextColor(themeColor);
		}

		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(themeColor);
		}

		TextView title = (TextView)findViewById(R.id.track_text);
		if (title != null) {
			title.setTextColor(themeColor);
		}

		TextView date = (TextView)findViewById(R.id.date_text);
		if (date != null) {
			date.setTextColor(themeColor);
		}
	}
	
	/**
	 * Counts queued and active downloads alike; the context menu and onPrepareOptionsMenu use this
	 * for their cancel entries.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (audioCacheService == null) return false;
		CacheStatus status = audioCacheService.getStatus(uri);
		boolean isQueuedOrDownloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING; 
		return isQueuedOrDownloading;
	}
	
	/**
	 * Redraws the screen for the item at index; an index with no item leaves everything unchanged,
	 * including trackIndex.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.title;
				String description = item.description;
				String date = "";
				if (item.date != null && item.date.length() > 0) {
					// A parseable date is shown relative to now with minute resolution and
					// abbreviated units; a date that does not parse is shown as the raw string.
					java.util.Date pubDate = DateParser.parse(item.date);
					java.util.Date now = new java.util.Date();
					if (pubDate != null) {
						date = android.text.format.DateUtils.getRelativeTimeSpanString(
									pubDate.getTime(),
									now.getTime(),
									android.text.format.DateUtils.MINUTE_IN_MILLIS, 
									android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE | android.text.format.DateUtils.FORMAT_ABBREV_MONTH
							).toString();
					} else {
						date = item.date;
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView artistText;
				TextView headingText;
				View headerSpacer;

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The label uses a 1-based position: index 2 in a playlist of 5 is shown as
					// x_of_y with 3 and 5.
					title = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
					if (trackText != null) {
						trackText.setText(title);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView descText = (TextView) findViewById(R.id.description_text);
				if (descText != null) {
					if (description == null) {
						description = getString(R.string.no_description);
					}
					descText.setText(description);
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

				headingText = (TextView) findViewById(R.id.artist_heading);
				headerSpacer = findViewById(R.id.artist_line);
				artistText = (TextView) findViewById(R.id.artist_text);
				String author = "";
				if (author.length() > 0) {
					if (headingText != null) {
						headingText.setVisibility(View.VISIBLE);
					}
					if (headerSpacer != null) {
						headerSpacer.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(author);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingText != null) {
						headingText.setVisibility(View.GONE);
					}
					if (headerSpacer != null) {
						headerSpacer.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

    			// The cache label is set first, and syncPlaybackState at the end overrides it with
    			// the live playback state when the service is bound.
    			updateCacheStatus(item.uri);
    			// Any bar left over from an earlier episode's download is hidden unless this item
    			// is itself downloading.
    			if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
    				hideDownloadProgress();
    			}
				
				// Multiplied by 1000 so the seek bar max matches the millisecond positions used
				// everywhere else; a duration of 1800 gives a max of 1,800,000. A duration of 0 or
				// less leaves the old total and max in place.
				if (item.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// Puts the bar at the saved position first; when the service is playing,
				// refreshSeekBar inside syncPlaybackState replaces it with the live position.
				updateProgressFromCache(item.uri);
				updateGotoItem();
				updateMenuItems();

				syncPlaybackState();
				
				String activityName = getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
				String activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")";
			}
		}
	}
	
	/**
	 * A null or empty URI never matches, so the empty string that getCurrentUri returns with no
	 * item cannot count as a match.
	 */
	private boolean isCurrentTrack(String uri) {
		if (uri == null || uri.length() == 0) {
			return false;
		}
		return uri.equals(getCurrentUri());
	}
	
	/**
	 * NONE also stands in when the cache service is not bound.
	 */
	private CacheStatus getCacheStatus(String uri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(uri);
		} else {
			return CacheStatus.NONE;
		}
	}
	
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	
	private void updateCacheStatus(String uri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(uri);
			setStatusText(status);
		}
	}
	
	/**
	 * The bar disappears once progress reaches total; for example, 10,000,000 of 10,000,000 bytes
	 * hides it.
	 */
	private void showDownloadProgress(int progress, int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A saved position of 0 or less puts the seek bar back to the start.
	 */
	private void updateProgressFromCache(String uri) {
		// Without the cache service the seek bar is left exactly as it is.
		if (audioCacheService != null) {
			int pos = audioCacheService.getPosition(uri);
			if (pos > 0 && getSeekBar() != null) {
				seekBar.setProgress(pos);
				setCurrentTime(FormatUtils.formatMilliseconds(pos));
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Looks the view up only when the field is null, for example after onStop has cleared it.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		int resId = R.string.Podcast_1604925756_0af008dd18_activity_title;
		setActivityTitle(resId);

		// Replaces the stub with the episode controls layout. An inflated id of -1 (View.NO_ID)
		// keeps the layout's own root id, which applyColors(int, int) later looks up as
		// music_controls.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate(); 
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton); 
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
		
		// The lookup uses the base podcast activity's class name, not this class.
		if (activityIndex == -1) {
			String className = "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18";
			activityIndex = ActivityUtils.indexOfActivityClass(this, className);
		}

		// The restored index is shown here only if a playlist already exists; otherwise onStart
		// loads the playlist and shows trackIndex then.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// Only runs when a playlist exists but no index was restored. The playlist is then
		// refreshed from the manager before showing the intent's TRACK_INDEX.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604925756_0af008dd18_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 asks applyColors to derive the color from the toolbar theme.
		applyColors(-1);
	}
	
	/**
	 * Builds the long-press menu for the play, pause and buttons views. An uncached downloadable
	 * item gets download, cancel and stream entries plus pause and stop when it is the service's
	 * track; otherwise it gets play, pause and stop by playback state. Rewind and delete are added
	 * at the end in every case where the early return is not taken.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
        	return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Without the cache service or a playlist, the menu has only its header.
        if (audioCacheService == null || playlist == null) {
        	return;
        }
        
        AudioItem trackItem = playlist.getItem(trackIndex);
        if (trackItem != null && trackItem.isDownloadable() && !audioCacheService.isCached(getCurrentUri())) {
			if (downloadEnabled && canDownload(getCurrentUri())) {
	        	addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	        	addMenuItem(menu, 12, R.string.audio_context_menu_download);
	        }
	        if (isQueuedOrDownloading(getCurrentUri())) {
	        	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	        }
			String uri = getCurrentUri();
			boolean canStream = false;
			if (audioCacheService != null) {
				CacheStatus cacheStatus = audioCacheService.getStatus(uri);
				// Stream is offered only when the item is not already streaming, downloading,
				// downloaded, playing or paused.
				canStream = cacheStatus != CacheStatus.STREAMING
							&& cacheStatus != CacheStatus.DOWNLOADING
							&& cacheStatus != CacheStatus.DOWNLOADED  
							&& cacheStatus != CacheStatus.PLAYING
							&& cacheStatus != CacheStatus.PAUSED;
			}
			if (canStream) {
	        	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			if (isThisTrackPlaying() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isThisTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
	            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
        } else if (audioService == null) {
			if (!isThisTrackPlaying() || !audioService.isPlaying()) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
    	} else {
			if (!isThisTrackPlaying() || !audioService.isPlaying()) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
			if (isThisTrackPlaying() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isThisTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
	            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
    	}
		// Rewind is offered only when the seek bar is past 0.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		if (audioCacheService.isCached(getCurrentUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
    }

	/**
	 * Handles the context menu ids added in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 14: {
            	playEpisode(PlayerType.STREAM);
	            break;
            }
            case 15: {
            	playEpisode(playerType);
	            break;
            }
	        case 11: {
	            if (playlist != null) {
	            	AudioItem musicFile = playlist.getItem(trackIndex);
	            	if (musicFile != null) {
		            	// Each download-and-play gets a fresh request code from RequestCodes, so
		            	// the PendingIntent created for it is a new one. When the cache service is
		            	// unbound, the same request is sent as a DOWNLOAD intent with the autoplay
		            	// extras.
		            	int requestCode = RequestCodes.next();
		            	PendingIntent pi = Podcast_1604925756_0af008dd18.createPlayPendingIntent(this, playlist, trackIndex, musicFile.title, requestCode);
		            	if (audioCacheService != null) {
		            		audioCacheService.download(getCurrentUri(), false, true, pi);
		            	} else {
		            		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
		            		intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true); 
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pi); 
		                    startService(intent);
		            	}
		            	break;
	            	}
	            }
	            // Reached only when there is no playlist or no item at trackIndex; the selection
	            // is consumed without doing anything.
	            return true;
	        }
	        case 12: {
	            if (audioCacheService != null) {
            		audioCacheService.download(getCurrentUri(), false);
            	} else {
            		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
            		intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
            	}
	            return true;
	        }
            case 13: {
            	if (audioCacheService != null) {
            		audioCacheService.cancelDownload(getCurrentUri());
            	}
            	return true;
	        }
            case 18: {
            	// Rewinds only when this playlist is in the service. The saved position is reset
            	// for the playlist's current item, while the seek bar moves only if the shown
            	// episode is the one playing.
            	if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                    	AudioItem currentItem = playlist.getCurrentItem();
                    	if (currentItem != null) {
                    		audioCacheService.setPosition(currentItem.uri, 0);
                    	}
                    }
                	if (getSeekBar() != null && isThisTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
            	}
            	return true;
	        }
            case 17: {
                // The STOP intent is sent only when this playlist is the one in the service; the
                // item is consumed either way.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                    return true;
                } else {
    	        	return true;
    	        }
	        }
            case 19: {
            	// With the cache service unbound, the deletion is sent as a DELETE intent to the
            	// cache service instead of a direct call.
            	if (audioCacheService != null) {
            		audioCacheService.delete(getCurrentUri());
            	} else {
            		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
            	}
            	return true;
	        }
            case 16: {
                if (isThisTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
        return true;
	}
	
	/**
	 * Keeps references to the download, cancel, delete and go-to-current items so that later
	 * updates can toggle them without rebuilding the menu. Share is forced into the action bar
	 * when enabled and removed otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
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
		return super.createOptionsMenu(inflater, menu);
	}
	
	/**
	 * Takes the manager's current playlist when it has one. An intent without TRACK_INDEX keeps
	 * the episode already shown.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast_1604925756_0af008dd18_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
        	if (index != -1) {
        		showTrack(index);
        	}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
	        case R.id.download: {
	            if (audioCacheService != null) {
            		audioCacheService.download(getCurrentUri(), false);
            	} else {
            		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
            		intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
            	}
	            return true;
	        }
            case R.id.cancel_download: {
            	if (audioCacheService != null) {
            		audioCacheService.cancelDownload(getCurrentUri());
            	}
            	return true;
	        }
		    // Builds "title (author, album, date) uri", leaving out missing parts; a date that
		    // does not parse is dropped, and with only a date there is no leading comma. Without a
		    // playlist the window title is shared with no URI; with a playlist but no item, the
		    // text is empty.
		    case R.id.share: {
				String title = getTitle().toString();
				String uri = "";
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						title = item2.title;
						String author = item2.artist;
						String album = item2.album;
						String pubDate = item2.date;
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;
						if (hasAuthor || hasAlbum || hasDate) {
							title += " (";
							if (hasAuthor) {
								title += author;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									java.util.Date date = DateParser.parse(pubDate);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
									java.util.Date date = DateParser.parse(pubDate);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								java.util.Date date = DateParser.parse(pubDate);
								if (date != null) {
									title += DateUtils.formatDateTime(this, date.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}
						title += " ";
						uri = item2.uri;
						title += uri;
					} else {
						title = "";
					}
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String shareText = getString(R.string.listening_to, title);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				i = shareIntent;
		        break;
		    }
		    // Same rewind logic as the context menu's rewind entry.
		    case R.id.rewind: {
            	if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                    	AudioItem currentItem = playlist.getCurrentItem();
                    	if (currentItem != null) {
                    		audioCacheService.setPosition(currentItem.uri, 0);
                    	}
                    }
                	if (getSeekBar() != null && isThisTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
            	}
            	return true;
	        }
		    case R.id.stop: {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                    return true;
                } else {
    	        	return true;
    	        }
	        }
		    case R.id.delete: {
            	if (audioCacheService != null) {
            		audioCacheService.delete(getCurrentUri());
            	} else {
            		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
            	}
            	return true;
	        }
			case R.id.preferences: {
		        i = new Intent(this, PodcastPreferences.class);
		        break;
		    }
			// Jumps to the playlist's current index, or shows a toast when there is none or when
			// there is no playlist.
			case R.id.goto_current_track: {
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
		        } else {
		        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        }
		        return true;
		    }
	    	default: {
            	return super.onOptionsItemSelected(item);
            }
		}
		// Only share and preferences break out of the switch; every other case has already
		// returned.
		startActivity(i);
		return true;
	}
	
	/**
	 * Go-to-current is visible only when this playlist is in the service and its current index is
	 * a different, real track. Download, cancel and delete depend on whether the item is
	 * downloadable and whether the cache already holds it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex(); 
				gotoCurrentItem.setVisible(isPlaylistPlaying && index != -1 && index != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem trackItem = playlist.getItem(trackIndex);
			boolean streaming = trackItem != null && trackItem.isDownloadable() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(streaming && canDownload(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(streaming && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(trackItem != null && trackItem.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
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

    @Override
    public void onPause() {
    	super.onPause();
    }
    
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same key.
        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * Loads the playlist and shows an episode, reads the player type, starts the service bindings
     * and registers the receivers. The connection callbacks arrive later, so every method that
     * uses a service checks for null.
     */
    @Override
    public void onStart() { 
    	super.onStart();

    	if (playlist == null) {
    		playlist = Podcast_1604925756_0af008dd18_PlaylistManager.getCurrentPlaylist();
    	}
       	if (playlist != null) {
    		// A saved or previously shown trackIndex wins over the intent's TRACK_INDEX.
    		if (trackIndex != -1) {
    			showTrack(trackIndex);
    		} else {
	    		Intent intent = getIntent();
	    		if (intent != null) {
	    			int index = intent.getIntExtra("TRACK_INDEX", -1);
	            	if (index != -1) {
	            		showTrack(index);
	            	}
	    		}
    		}
    	}
    	
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The audio service is only bound here, not started; startAudioService starts it once
		// playback begins.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, with BIND_IMPORTANT raising the priority of
		// the binding.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound) {
			if (audioCacheService != null) {
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604925756_0af008dd18_cache.dat");
			}
		}

    	// Each receiver is registered once per start; onStop unregisters it and nulls the field so
    	// the next onStart registers a new one.
    	if (audioReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
            	localBroadcastManager.registerReceiver(audioReceiver, filter);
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
            	localBroadcastManager.registerReceiver(downloadReceiver, filter);
            }
    	}

    	if (cacheReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
    		filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
    		filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
    		filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
    		filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
    		filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
            	localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
    	}
    	
    	refreshSeekBar();
	}
  
    @Override
    public void onStop() {
        super.onStop();
        // The cache service is released before the unbind below nulls the field.
        AudioCacheService.release(this, audioCacheService);
		// The binding flag is included so a bind still pending from onStart is also undone.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Dropping these two references makes the next lookups search the view hierarchy again.
		statusText = null;
		seekBar = null;
    }

	@Override
    public void onDestroy() {
        // Stops the blink timer so its runnable no longer runs after the activity is destroyed.
        if (blinkHelper != null) blinkHelper.stop();
        super.onDestroy();
	}

	/**
	 * Falls back to 0 when the seek bar view cannot be found, so playback then starts from the
	 * beginning.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex; the broadcast
	 * receivers rely on this value never matching a non-empty URI.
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

	/**
	 * Compares against the playlist's own current index, not the service's.
	 */
	private boolean isCurrentTrackIndex() {
		if (playlist != null) {
			int index = playlist.getCurrentIndex(); 
			if (index == trackIndex) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * True when this playlist is the one in the service, whatever the playback state.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Only checks that the service holds this playlist at the shown index; callers add isPlaying
	 * or isPaused themselves when the state matters.
	 */
	private boolean isThisTrackPlaying() {
		return    audioService != null
  		 	   && playlist != null
  		 	   && playlist.isSamePlaylist(audioService.getPlaylist())
		 	   && audioService.currentIndex == trackIndex;
	}

	private void pausePlayback() {
		if (audioService != null && playlist != null) {
	        boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
	        						&& audioService.currentIndex == trackIndex;
	        if (currentTrack) {
		        if (audioCacheService != null) {
		        	String uri = getCurrentUri();
		        	// The cache status is set to PAUSED before the PAUSE intent is sent, so the
		        	// cache already reports paused by the time any state broadcast arrives.
		        	audioCacheService.setStatus(uri, CacheStatus.PAUSED);
		        }
	            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));  	        
            }
        }
	}
	
	/**
	 * Visible only when the service is bound, an episode is shown, this playlist is in the service
	 * and the playlist's current track is another one. The menu is invalidated only when the
	 * visibility actually changes.
	 */
	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			boolean isVisible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = false;
			if (audioService != null && trackIndex != -1) {
				if (isPlaylistPlaying() && !isCurrentTrackIndex()) {
					shouldBeVisible = true;
				} else {
					shouldBeVisible = false;
				}
			}
			if (isVisible != shouldBeVisible) {
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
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
	 * Recomputes the three cache-related items and calls supportInvalidateOptionsMenu once, and
	 * only when at least one visibility changed; without the cache service or a playlist, all
	 * three are hidden.
	 */
	private void updateMenuItems() {
		boolean refreshMenu = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem trackItem = playlist.getItem(trackIndex);
			boolean streaming = trackItem != null && trackItem.isDownloadable() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = streaming && canDownload(uri);
				if (isVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = streaming && isDownloading(uri);
				if (isVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = trackItem != null && trackItem.isDownloadable() && audioCacheService.isCached(getCurrentUri());
				if (isVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				refreshMenu = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				refreshMenu = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				refreshMenu = true;
			}
		}
		if (refreshMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Applies the same state mapping as the STATE_CHANGED branch of the audio receiver, but reads
	 * the state straight from the bound service; Preparing and any other state return before the
	 * status label is set.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState state = audioService.getState();
			String uri;
			CacheStatus result;
			if (state == PlaybackState.Playing) {
				refreshSeekBar();
				startBlink();
				uri = getCurrentUri();
				result = resolveCacheStatus(uri, CacheStatus.PLAYING);
			} else if (state == PlaybackState.Paused) {
				stopBlink();
				result = CacheStatus.PAUSED;
			} else if (state == PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				uri = getCurrentUri();
				result = resolveCacheStatus(uri, CacheStatus.STOPPED);
			} else if (state == PlaybackState.Preparing) {
				startBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isDownloadable()) {
						if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
				return;
			} else {
				return;
			}
			setStatusText(result);
		}
	}

	/**
	 * Also zeroes the time label even when the seek bar cannot be found.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Always looks the seek bar up again. For the service's prepared current track, it uses the
	 * live duration and position and starts progressUpdater while playing; for any other track, it
	 * uses the position saved in the cache, or 0.
	 */
	private void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
	        boolean currentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	        boolean currentTrack = currentPlaylist && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && currentTrack) {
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
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && item != null) {
					int pos = audioCacheService.getPosition(item.uri);
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(FormatUtils.formatMilliseconds(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			// Installed again on every refresh. A user drag seeks the service only when the shown
			// episode is its track, but the time label and the saved position always follow, so
			// dragging to 90000 saves 90000 and the next play starts there.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	if (fromUser && audioService != null) {
						boolean currentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean currentTrack = currentPlaylist && audioService.currentIndex == trackIndex;
						if (currentTrack) {
							audioService.seekTo(progress);
						}
						String time = FormatUtils.formatMilliseconds(progress);
						setCurrentTime(time);
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentUri(), progress);
						}
					}
				}
				@Override
				public final void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public final void onStopTrackingTouch(SeekBar seekBar) {}
			});

			// The pause button shows only while the service is playing this very episode.
			updatePlayPauseButtons(audioService.isPlaying() && currentTrack);
		}
	}
	
	private void stopBlink() {
		if (blinkHelper != null) {
			blinkHelper.stop();
		}
	}
	
	private void startBlink() {
		// Blinking starts only once the current-time view has been looked up, and the label is
		// made visible at once.
		if (blinkHelper != null && currentTimeView != null) {
			blinkHelper.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Toggles the current time label on each tick
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				// blinkVisible starts false, so the first tick hides the label and the next one
				// shows it again.
				blinkVisible = !blinkVisible;
			}
		}
	});

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// The ad helper is asked with the key "none".
		return dialogHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

    @Override
	public final void loadAds() {
		super.loadAds();
		// Loads the banner again into the content ad layout after the base class has loaded its
		// ads.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final void applyColors(int contentColor, int colorTheme) {
		// -1 leaves the controls and header backgrounds unchanged; any other value becomes the
		// accent background of both. The theme color is applied in either case.
		if (contentColor != -1) {
			accentColor = contentColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(accentColor);
			}
			LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
			if (header != null) {
				header.setBackgroundColor(accentColor);
			}
		}
		applyColors(colorTheme);
	}

	@Override
	public final String[] getActivityClasses() {
		Resources res = getResources();
		// The class list comes from a string array resource, not from the running activities.
		String[] result = res.getStringArray(R.array.activity_000_classes);
		return result;
	}

	@Override
	public void onBackPressed() {
		// finish is called before the default back handling.
		finish();
		super.onBackPressed();
	}
}
