/*
 * Shows one episode of a podcast playlist: title, position in the list, publish date, description,
 * play and pause buttons, a seek bar with times, a status line and download progress. It binds
 * AudioService to play and AudioCacheService to hold downloads, per-file positions and cache
 * status. Three local broadcast receivers feed playback, cache and download events back into the
 * same views and menu items. The playlist, trackIndex and the two service references are shared by
 * every handler, and most of them check these for null first. onStart loads the track, binds both
 * services, registers the receivers and refreshes the controls, and onStop undoes that binding and
 * registration.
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

public class Podcast_1604926243_7b29bcefda_Episode extends MivorioActivity {
	
	/**
	 * Static, so every instance of this screen shares one helper; it is used only by isAdEnabled.
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	
	/**
	 * Runs when AudioService binds. It matches this screen's playlist with the one the service
	 * holds, so that the seek bar, buttons and goto item describe the same playback.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is taken to be a WeakBinder wrapping an AudioService. Its reference may
			// already be cleared, and then the method returns with audioBound still false.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null) {
				return;
			}
			audioBound = true;
			
			// Refreshes the seek bar and buttons now that the service's position and duration can
			// be read.
			updatePlaybackUi();
			
			// With a playlist here there are three outcomes. An empty or missing service playlist
			// is replaced by ours. An equal one is adopted, so both sides share its index and
			// state. A different one is replaced only when it is not Preparing, Playing or Paused.
			// Otherwise the other playback keeps running and this screen keeps its own playlist.
			if (playlist != null) {
				// See if we need to install a different playlist
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					// No playlist installed in audio service, install ours
					audioService.setPlaylist(playlist);
					// Tags the service with this screen's player type. That is the value later
					// compared through getPlayerType() when a screen starts without a playlist of
					// its own.
					audioService.playerType = AUDIO_SERVICE_TYPE;
				} else {
					if (playlist.isSamePlaylist(currentPlaylist)) {
						// Same playlist, but better use the instance in the audio
						// service
						playlist = currentPlaylist;
					} else if (currentPlaylist.state != AudioService.PlaybackState.Preparing &&
							currentPlaylist.state != AudioService.PlaybackState.Playing &&
							currentPlaylist.state != AudioService.PlaybackState.Paused) {
						// A different playlist is installed in audio service but
						// it isn't playing so replace it with ours
						audioService.setPlaylist(playlist);
						// Same tagging as the empty-playlist case, so STATE_CHANGED broadcasts
						// carrying this type pass the receiver's filter.
						audioService.playerType = AUDIO_SERVICE_TYPE;
					}
				}
				
				// Force menu redraw
				supportInvalidateOptionsMenu();
				
				// Blink the current time if this track is currently paused
				if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
					audioService.state == AudioService.PlaybackState.Paused) {
					// Both the index and the item identity must match, so a playlist that has been
					// reordered does not mark the wrong track as the paused one.
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem())) {
						// This is the paused track
						stopBlinking();
					}
				}
			} else {
				// No playlist, but audio service may have one, if it's the same type, use it
				Playlist currentPlaylist = audioService.getPlaylist();
				// With no playlist here, the service's playlist is adopted only when it is
				// non-empty and tagged with this player type. A different screen's playback is
				// left alone.
				if (currentPlaylist != null && currentPlaylist.size() > 0 &&
						audioService.getPlayerType() == AUDIO_SERVICE_TYPE) {
					String className = getClass().getName();
					// The playlist records the screen it came from. A match on the full class
					// name, or a class name that contains the recorded activityName, counts as
					// this screen.
					if (className.equals(currentPlaylist.activityClassName) || className.contains(currentPlaylist.activityName)) {
						playlist = currentPlaylist;
						// Shows the track the service is on rather than anything from the launch
						// intent.
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// Clearing the reference makes every later check treat the service as absent until it
		// binds again.
		public void onServiceDisconnected(ComponentName name) {
			audioBound = false;
			audioService = null;
		}
	};
	
	/**
	 * Runs when AudioCacheService binds. It points the service at this podcast's cache file and
	 * then shows the cached status and position for the displayed track.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			// Marked bound even when the weak reference is gone, so onStop still unbinds.
			// Everything else below is skipped in that case.
			cacheBound = true;
			
			if (cacheService != null) {
				// Keep these two file names in step with onStart and with the LOADED filter in
				// AudioCacheServiceReceiver, or cache reloads stop refreshing the menu.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604926243_7b29bcefda_cache.dat");
				
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					
					if (item != null) {
						// The status comes from the cache service alone. The playback receiver
						// overrides it later if the track is playing.
						refreshCacheStatus(item.uri);
						
						// Cached streaming progress is only shown for the current file
						// and then only if it isn't currently playing
						// (updatePlaybackUi() would have shown its progress in that case)
						boolean isCurrentFile = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex;
						
						// When the service is on this track, updatePlaybackUi has already shown
						// the live position. Restoring the cached one here would move the seek bar
						// back.
						if (!isCurrentFile) {
							restoreCacheProgress(item.uri);
						}
					}
					
					// Download, cancel and delete visibility depend on cache status, which is
					// readable only from here on.
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
		}
	};
	
	/**
	 * Gives the cache status unless it is NONE or the service is unbound, in which case the given
	 * default is used. Example: a file unknown to the cache yields NONE, so a Playing event shows
	 * PLAYING. A file being streamed yields STREAMING, which is shown instead.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(final String url, CacheItem.CacheStatus defaultStatus) {
		CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.NONE;
		if (cacheService != null) {
			cacheStatus = cacheService.getStatus(url);
		}
		return cacheStatus != CacheItem.CacheStatus.NONE ? cacheStatus : defaultStatus;
	}
	
	/**
	 * startService is called each time so the command in the intent is delivered even when already
	 * bound. A bind is requested only once, and audioBinding marks it pending so onStart does not
	 * bind a second time.
	 */
	private void startAndBindService(Intent intent) {
		startService(intent);
		if (!audioBound) {
	        audioBinding = true;
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			// Already bound, so onServiceConnected will not run again. The controls are refreshed
			// here instead.
			updatePlaybackUi();
		}
	}
	
	/**
	 * The context menu is rebuilt on every long press. Skipping ids already present prevents
	 * duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		MenuItem item = menu.findItem(id);
		if (item == null) {
			menu.add(0, id, 0, title);
		}
	}
	
	/**
	 * A color of -1 means "use the toolbar theme's text color". If the theme attribute resolves to
	 * 0, textColor keeps its last value, which starts as 0xdfffffff. Any other color is taken as
	 * given.
	 */
	private void applyColorTint(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				Context resource = ThemeUtils.getThemedContext(this, toolbarTheme);
				color = ThemeUtils.getTextColor(resource);
				textColor = color;
			}
		} else {
			textColor = color;
		}
		
		ImageView playButtonImage = (ImageView)findViewById(R.id.play);
		
		if (playButtonImage != null) {
			// SRC_IN keeps the icon's alpha shape and replaces its pixels with the tint color.
			playButtonImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView pauseButtonImage = (ImageView)findViewById(R.id.pause);
		
		if (pauseButtonImage != null) {
			pauseButtonImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView currentTimeTextView = (TextView)findViewById(R.id.time_current);
		if (currentTimeTextView != null) {
			currentTimeTextView.setTextColor(textColor);
		}
		
		TextView statusTextView = (TextView)findViewById(R.id.status_text);
		if (statusTextView != null) {
			statusTextView.setTextColor(textColor);
		}
		
		TextView totalTimeTextView = (TextView)findViewById(R.id.time_total);
		if (totalTimeTextView != null) {
			totalTimeTextView.setTextColor(textColor);
		}
		
		TextView trackTextView = (TextView)findViewById(R.id.track_text);
		if (trackTextView != null) {
			trackTextView.setTextColor(textColor);
		}
		
		TextView datetimeTextView = (TextView)findViewById(R.id.date_text);
		if (datetimeTextView != null) {
			datetimeTextView.setTextColor(textColor);
		}
	}
	
	/**
	 * Handles the five AudioService actions registered in startBroadcastReceivers. Each event
	 * updates the controls only when it concerns the track this screen shows.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				// A missing extra reads as 0, which never equals AUDIO_SERVICE_TYPE, so such a
				// broadcast falls to the reset branch.
				int streamType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				
				// Four checks in order: the player type matches, a playlist is loaded, the
				// playlist's current index is the shown track, and the broadcast item is that same
				// item. Example: track 1 plays while track 3 is shown, so index 1 is not 3 and the
				// else branch shows track 3 as idle.
				if (streamType == AUDIO_SERVICE_TYPE &&
						playlist != null && currentItem != null &&
						playlist.getCurrentIndex() == trackIndex &&
						currentItem.isSameAs(playlist.getCurrentItem())) {
					// The STATE extra must be the exact name of a PlaybackState constant;
					// Enum.valueOf throws on a null or unknown name.
					AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateName);
					updatePlayPauseButtons(newState == AudioService.PlaybackState.Playing);
					
					if (newState == AudioService.PlaybackState.Playing) {
						updatePlaybackUi();
						startBlinking();
						String url = getCurrentUrl();
						// While playing, a cache status such as STREAMING or DOWNLOADED takes
						// precedence over the plain PLAYING label.
						CacheItem.CacheStatus cacheStatus = resolveCacheStatus(url, CacheItem.CacheStatus.PLAYING);
						setStatusIndicator(cacheStatus);
					} else if (newState == AudioService.PlaybackState.Paused) {
						stopBlinking();
						setStatusIndicator(CacheItem.CacheStatus.PAUSED);
					} else if (newState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						startBlinking();
						String url = getCurrentUrl();
						CacheItem.CacheStatus cacheStatus = resolveCacheStatus(url, CacheItem.CacheStatus.STOPPED);
						setStatusIndicator(cacheStatus);
					} else if (newState == AudioService.PlaybackState.Preparing) {
						startBlinking();
						
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null) {
								// "Buffering" is shown only for a remote file that must come over
								// the network. Local, asset and cached files skip it.
								if (item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
					
					// The goto item is re-evaluated only when playback starts, because that is
					// when the service's current index can move away from the shown track.
					if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					// The event concerns another track or another player, so this screen shows its
					// own track as stopped at the start.
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				
				// Only positions for the shown file move the seek bar; positions broadcast for
				// other files are ignored.
				if (isCurrentFile(fileName)) {
					// Update seek bar when it corresponds to the current file
					
					int seekPosition = intent.getIntExtra(
						"com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					
					if (getSeekBar() != null) {
						// The seek position is in milliseconds, the same unit as the seek bar's
						// max, so it is applied directly.
						seekBar.setProgress(seekPosition);
						
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}
					
					if (cacheService != null) {
						// Update stream progress
						
						cacheService.setPosition(fileName, seekPosition);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// This local trackIndex hides the field, so the field is read through the
				// outer-class qualifier. -1 stands for a missing extra.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				
				// The screen follows a track change only when the service is playing this screen's
				// playlist and the new index differs from the shown one.
				if (trackIndex != Podcast_1604926243_7b29bcefda_Episode.this.trackIndex &&
						isPlaylistActive()) {
					loadTrack(trackIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					// An error is shown only while the audio service is bound.
					setStatusIndicator(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}
	
	/**
	 * Handles AudioCacheService events. Except LOADED, each event is acted on only when its file
	 * URI equals the shown track's non-empty URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the two cache files this activity loads trigger a menu refresh. Keep these
				// names in step with the mergeAndDelete and setCurrentFile calls.
				if (filename != null && (filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1604926243_7b29bcefda_cache.dat"))) {
					// A cache file reload can change which files count as cached, so the download
					// and delete items are re-evaluated.
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				// An empty or missing URI never matches, since getCurrentUrl yields an empty
				// string when no track is loaded.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					/* Download started */
					
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					/* Download completed */
					hideDownloadProgress();
					updateMenuItems();
					setStatusIndicator(CacheItem.CacheStatus.DOWNLOADED);
					
					// Replace progress for streamed version
					if (cacheService != null && playlist != null) {
						// -1 means no player position for this track. Otherwise the player's
						// position is stored with DOWNLOADED, so progress made while streaming
						// carries over to the downloaded copy.
						int currentPosition = -1;
						// isCurrentTrackPlaying is true whenever the service's playlist and index
						// point at this track, paused included. A paused position is therefore
						// carried over too.
						if (isCurrentTrackPlaying()) {
							currentPosition = audioService.getPosition();
						}
						if (currentPosition != -1) {
							cacheService.setPositionAndStatus(fromUri, currentPosition, CacheItem.CacheStatus.DOWNLOADED);
						} else {
							cacheService.setStatus(fromUri,
								CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				// A deletion of the shown file first shows "deleted", then the real status 4.5
				// seconds later.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					setStatusText(context.getString(R.string.status_deleted));
					
					if (handler != null) {
						// The delayed task reads the service references again when it runs,
						// because either one may have been unbound in the meantime.
						handler.postDelayed(new Runnable() {
							public void run() {
								// Update status
								if (audioService != null) {
									// Priority is playing, then paused, then the cache service's
									// status. The cache status alone is used when no audio service
									// is bound.
									if (audioService.isPlaying()) {
										setStatusIndicator(CacheItem.CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										setStatusIndicator(CacheItem.CacheStatus.PAUSED);
									} else if (cacheService != null) {
										setStatusIndicator(cacheService.getStatus(getCurrentUrl()));
									}
								} else if (cacheService != null) {
									setStatusIndicator(cacheService.getStatus(getCurrentUrl()));
								}
								
								// Update menu items
								updateMenuItems();
							}
						}, 4500L);
					}
					
					// Uses the activity as context; the delete notice is shown at once, apart from
					// the delayed status update.
					Toast.makeText(Podcast_1604926243_7b29bcefda_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					setStatusIndicator(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					/* Update status */
					
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					
					// A non-empty message from the service is shown inside the error string;
					// otherwise the generic ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusIndicator(CacheItem.CacheStatus.ERROR);
					}
					
					/* Update menu items */
					
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// STATUS_CHANGE names the file in the FILE extra rather than FROM_URI.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				
				if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
					final String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null) {
						// The STATUS extra must be the exact name of a CacheStatus constant;
						// Enum.valueOf throws on an unknown name.
						final CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusName);
						setStatusIndicator(status);
						updateMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Handles FileDownloader events for the shown file: byte progress, cancellation and errors.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					/* Download in progress */
					
					final long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					// A missing TOTAL_BYTES reads as 0, which selects the size-only text below.
					final long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					
					// A known total gives "x of y" text and a filled bar. With an unknown total
					// only the downloaded size is shown and the bar is left unchanged.
					if (totalBytes > 0) {
						setStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						
						// ProgressBar takes ints, so both byte counts are converted before being
						// used as max and progress.
						int intProgressBytes = FormatUtils.toIntExact(progressBytes);
						int intTotalBytes = FormatUtils.toIntExact(totalBytes);
						
						// The bar is looked up once and cached in the field, as the other view
						// lookups here are.
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						
						if (downloadProgress != null) {
							downloadProgress.setMax(intTotalBytes);
							downloadProgress.setProgress(intProgressBytes);
							
							// Hide progress if download already at 100%
							downloadProgress.setVisibility(intProgressBytes < intTotalBytes ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusText(FormatUtils.formatByteSize(context, progressBytes,
								context.getString(R.string.downloading_x_bytesize)));
					}
					
					// The first progress event can be the moment a download shows up, so the
					// cancel item is re-evaluated.
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					setStatusIndicator(CacheItem.CacheStatus.CANCELLED);
					// A cancelled download sends no more progress events, so the bar would
					// otherwise stay frozen on screen.
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					/* Update status */
					
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusIndicator(CacheItem.CacheStatus.ERROR);
					}
					
					/* Update menu items */
					
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------------
	// Members
	//---------------------------------------------------------------------------------
	
	private static boolean cacheEnabled = true;
	/**
	 * Shares whatever stands for a track; setting it to false removes the share item when the menu
	 * is created.
	 */
	private boolean shareEnabled = true;
	/**
	 * Default mode for the play button and the context Play item; it is replaced from the
	 * preferences on each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	
	/**
	 * audioBinding is set when a bind is requested and audioBound when the connection arrives.
	 * onStart binds only if both are false, and onStop clears both.
	 */
	private boolean audioBinding;
	private boolean audioBound;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Same pending and done pair as the audio flags, for AudioCacheService.
	 */
	private boolean cacheBinding;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Written into play intents and the service's playerType. STATE_CHANGED events carrying any
	 * other type are treated as another player's.
	 */
	private static final int AUDIO_SERVICE_TYPE = 2;
	
	// Context menu item ids
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;
	
	/**
	 * Stays -1 until onCreate looks up this screen's position among the activity classes.
	 * loadTrack passes it to the title lookup.
	 */
	int podcastIndex = -1;
	private int headerColor;
	/**
	 * Index of the shown item in playlist, or -1 before any track is loaded. It is saved under
	 * "Track" across recreation.
	 */
	private int trackIndex = -1;
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread
	 * where views may be touched.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * Color for the time and status texts and the button tints; applyColorTint overwrites it.
	 */
	private int textColor = 0xdfffffff;

	/**
	 * May be the very instance the audio service holds, after onServiceConnected adopts it, so
	 * index changes made by the service show up here.
	 */
	private Playlist playlist;
	
	/**
	 * View references filled lazily by findViewById. onStop clears statusText and seekBar so they
	 * are fetched afresh after a restart.
	 */
	private TextView statusText;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;
	/**
	 * Filled in onCreateOptionsMenu and null until the menu exists, which is why every updater
	 * checks them first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	private LocalBroadcastManager broadcastManager;
	
	//---------------------------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------------------------
	
	@Override
	protected final boolean isHomeActivity() { 
		// Reported to the base class as true for this episode screen.
		return true; 
	}
	
	final class PlayClickListener implements View.OnClickListener {
		public final void onClick(View v) {
            // Uses the preferred mode; the context menu's Stream entry forces STREAM instead.
            playTrack(playbackMode);
            
            getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
        }
	}

	final class PauseClickListener implements View.OnClickListener {
		public final void onClick(View v) {
            // pausePlayback does nothing unless the service is on this track.
            pausePlayback();
        }
	}
	
	/**
	 * Single instances, so updatePlayPauseButtons can swap them on the buttons area without
	 * allocating.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Each tick flips the current-time text between visible and invisible, giving a blink.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	private boolean blinkVisible;
	
	/**
	 * Moves the seek bar once a second while the service plays this track. It reposts itself only
	 * while playing, so a pause or stop ends the chain until updatePlaybackUi posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (seekBar != null && audioService != null &&
					(audioService.isPlaying() || audioService.isPaused())) {
				// Get position of track playing
				boolean isCurrentTrack = playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.currentIndex == trackIndex;
				
				// If the service plays a different track, the bar is left alone but the loop goes
				// on while playback lasts.
				if (isCurrentTrack) {
					int currentPosition = audioService.getPosition();
					// Positions of 0 or less are shown as the start, "0:00".
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				
				if (audioService.isPlaying()) {
					// Posted on the seek bar, so the callback runs on the UI thread.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};
	
	/**
	 * Callers test the return value and then use the seekBar field, which this call has filled in.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	private void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	/**
	 * Moves the bar to 0 and the time text to "0:00". The max is left as it was.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Without a bound cache service the status text keeps what it had.
	 */
	private void refreshCacheStatus(String file) {
		if (cacheService != null) {
			CacheItem.CacheStatus cacheStatus = cacheService.getStatus(file);
			setStatusIndicator(cacheStatus);
		}
	}
	
	/**
	 * A positive saved position is applied; 0 puts the seek bar back to the start.
	 */
	private void restoreCacheProgress(String file) {
		if (cacheService != null) {
			// The position is the last value stored for this file, in milliseconds.
			int currentPosition = cacheService.getPosition(file);
			if (currentPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(currentPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
				}
			} else {
				resetSeekBar();
			}
		}
	}
	
	private void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	/**
	 * STOPPED and READY clear the text, so an idle track shows no status. Every other status shows
	 * its own label.
	 */
	private void setStatusIndicator(CacheItem.CacheStatus status) {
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
	 * play == true means playback is running, so the pause button shows and tapping the buttons
	 * area pauses. false shows the play button, and a tap plays.
	 */
	private void updatePlayPauseButtons(boolean play) {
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
			buttonsView.setOnClickListener(play ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) {
			playButton.setVisibility(play ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton != null) {
			pauseButton.setVisibility(play ? View.VISIBLE : View.GONE);
		}
	}
	
	private boolean isPlaylistActive() {
		// True when the service holds this screen's playlist, whichever track it is on.
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isCurrentTrack() {
		// Compares with the playlist's own current index, not the service's.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}
	
	private boolean isCurrentFile(String url) {
		// A null or empty URL never counts as the shown file.
		return url != null && url.length() > 0 &&
			url.equals(getCurrentUrl());
	}
	
	private boolean isCurrentTrackPlaying() {
		// True whenever the service's playlist and index point at the shown track, whether it is
		// playing, paused or stopped.
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}
	
	/**
	 * Queued and downloading both count. The context menu uses this to offer Cancel.
	 */
	private boolean isQueuedOrDownloading(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus cacheStatus = cacheService.getStatus(file);
		return cacheStatus == CacheItem.CacheStatus.QUEUED ||
			cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
	}
	
	private CacheItem.CacheStatus getCacheStatus(final String file) {
		return cacheService != null ? cacheService.getStatus(file) :
			CacheItem.CacheStatus.NONE;
	}
	
	/**
	 * Download is refused for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, and whenever the cache
	 * service is unbound. NONE, STREAMING, PAUSED, CANCELLED and ERROR allow it.
	 */
	private boolean canDownload(final String file) {
		if (cacheService == null) {
			return false;
		}
		
		CacheItem.CacheStatus cacheStatus = cacheService.getStatus(file);
		return cacheStatus != CacheItem.CacheStatus.QUEUED &&
			cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
			cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
			cacheStatus != CacheItem.CacheStatus.PLAYING;
	}
	
	/**
	 * Only an active download counts. Unlike isQueuedOrDownloading, a queued file is excluded.
	 */
	private boolean isDownloading(final String file) {
		if (cacheService == null) {
			return false;
		}
		return cacheService.getStatus(file) == CacheItem.CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Needs a valid trackIndex. The service gets this playlist with autoplay on before any PLAY
	 * intent is sent. There are four paths: local files and assets play directly; a remote file
	 * already cached plays; a remote file streams when mode is STREAM; otherwise it is downloaded
	 * first if allowed. A live stream matches none of the remote paths.
	 */
	private void playTrack(PlayerType mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// Setting the playlist on the bound service comes first, so the TRACK_INDEX in the
				// intent refers to the same list.
				audioService.setPlaylist(playlist);
				audioService.playerType = AUDIO_SERVICE_TYPE;
				audioService.setAutoPlay(true);
			}
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					// Play directly
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", AUDIO_SERVICE_TYPE);
					// The seek bar holds milliseconds, so the user's dragged position becomes the
					// start point. It is also stored so the cache keeps it.
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (cacheService != null) {
						cacheService.setPosition(item.uri, seekPosition);
					}
					setStatusIndicator(CacheItem.CacheStatus.PLAYING);
					// Starts and binds the service, which refreshes the controls itself when it is
					// already bound.
					startAndBindService(intent);
				} else if (!item.isLiveStream() && item.isRemote()) {
					// Without the cache service it cannot be known whether the file is cached, so
					// remote playback stops with a toast.
					if (cacheService == null) {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					} else if (cacheService.isCached(item.uri)) {
						// Play the cached file
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", AUDIO_SERVICE_TYPE);
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						cacheService.setPosition(item.uri, seekPosition);
						// STREAMING is shown when the service is already streaming this same file;
						// otherwise PLAYING.
						setStatusIndicator(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) &&
								audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
						startAndBindService(intent);
					} else if (mode == PlayerType.STREAM) {
						// Stream the remote file
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", AUDIO_SERVICE_TYPE);
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						cacheService.setPosition(item.uri, seekPosition);
						// The reverse rule: PLAYING when the service already plays this file from
						// a local copy; otherwise STREAMING.
						setStatusIndicator(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) &&
								audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
						startAndBindService(intent);
					} else if (canDownload(item.uri)) {
						// Download first, then play
						String url = item.uri;
						if (url != null && url.length() > 0) {
							if (StorageUtils.isStorageAvailable()) {
								// The start position is stored before the download, so playback
								// after it can begin where the bar was.
								cacheService.setPosition(item.uri, getSeekPosition());
								// A false result from download means it did not start, and a toast
								// says so.
								if (!cacheService.download(url, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}
	
	private void pausePlayback() {
		// Pauses only when the service is on this track, so the button cannot pause another
		// episode.
		if (audioService != null && playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex) {
			if (cacheService != null) {
				// The cache status is set to PAUSED before the command, so the cache reflects the
				// pause even before the state broadcast arrives.
				cacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
			}
			
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	/**
	 * The goto item is visible when the service plays this playlist and a track other than the
	 * shown one. The menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			boolean oldVisible = gotoCurrentItem.isVisible();
			
			boolean newVisible = audioService != null && trackIndex != -1 &&
				isPlaylistActive() && !isCurrentTrack();
			
			if (oldVisible != newVisible) {
				gotoCurrentItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Recomputes download, cancel and delete visibility and invalidates the menu only if one of
	 * them changed. Example: a remote, uncached file with status NONE shows Download and hides
	 * Cancel and Delete. Each invalidation then runs onPrepareOptionsMenu, which applies its own
	 * rules, including cacheEnabled and QUEUED.
	 */
	private void updateMenuItems() {
		boolean refreshMenu = false;
		
		if (cacheService != null && playlist != null) {
			String file = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// Only remote files that are not cached yet can be downloaded or cancelled.
			boolean downloadable = item != null && item.isRemote() &&
				!cacheService.isCached(file);
			
			if (downloadItem != null) {
				boolean oldVisible = downloadItem.isVisible();
				boolean newVisible = downloadable && canDownload(file);
				
				if (oldVisible != newVisible) {
					downloadItem.setVisible(newVisible);
					refreshMenu = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean oldVisible = cancelDownloadItem.isVisible();
				boolean newVisible = downloadable && isDownloading(file);
				
				if (oldVisible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					refreshMenu = true;
				}
			}
			
			if (deleteItem != null) {
				boolean oldVisible = deleteItem.isVisible();
				boolean newVisible = item != null && item.isRemote() &&
					cacheService.isCached(getCurrentUrl());
				
				if (oldVisible != newVisible) {
					deleteItem.setVisible(newVisible);
					refreshMenu = true;
				}
			}
		} else {
			// Without the cache service or a playlist, every cache action is hidden.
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
	 * Brings the controls in line with the service's global state without checking which track it
	 * is on. loadTrack calls it last, after the track's own progress is shown.
	 */
	private void refreshPlaybackState() {
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			
			AudioService.PlaybackState state = audioService.getState();
			if (state == AudioService.PlaybackState.Playing) {
				updatePlaybackUi();
				
				startBlinking();
				
				String url = getCurrentUrl();
				// While playing, a richer cache status such as STREAMING wins over the PLAYING
				// default.
				CacheItem.CacheStatus cacheStatus = resolveCacheStatus(url, CacheItem.CacheStatus.PLAYING);
				setStatusIndicator(cacheStatus);
			} else if (state == AudioService.PlaybackState.Paused) {
				stopBlinking();
				setStatusIndicator(CacheItem.CacheStatus.PAUSED);
			} else if (state == AudioService.PlaybackState.Stopped) {
				// A stopped service puts this screen's bar back at the start.
				resetSeekBar();
				startBlinking();
				String url = getCurrentUrl();
				CacheItem.CacheStatus cacheStatus = resolveCacheStatus(url, CacheItem.CacheStatus.STOPPED);
				setStatusIndicator(cacheStatus);
			} else if (state == AudioService.PlaybackState.Preparing) {
				startBlinking();
				
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					
					if (item != null) {
						if (item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}
	
	private void startAudioService() {
		// Only binds. BIND_AUTO_CREATE creates the service for as long as the binding lasts, and
		// playTrack later also starts it.
		audioBinding = true;
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", AUDIO_SERVICE_TYPE);
		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * The cache service is both started and bound, so it keeps running after onStop unbinds.
	 * BIND_IMPORTANT raises its priority while bound.
	 */
	private void startCacheService() {
		cacheBinding = true;
		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
			getApplicationContext(), AudioCacheService.class);
		startService(intent);
		bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
	}
	
	private void updatePlaybackUi() {
		// Always looks the bar up again, because onStop clears the field and the view may be new.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// The live position is used only when the service is prepared and holds this playlist
			// at this index.
			boolean isCurrentTrack = playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
			
			// Update status and progress bar
			
			if (audioService.isPrepared() && isCurrentTrack) {
				// The current index of the audio service matches us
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
				setTotalTimeText(totalDuration > 0 ?
					FormatUtils.formatMilliseconds(totalDuration) : "0:00");
				
				// The once-a-second updater is started only while playing; a paused track just
				// shows its position.
				if (audioService.isPlaying()) {
					// Playback in progress
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Player hasn't been used for this track so show cached
				// progress if any
				
				AudioItem item = playlist != null ?
					playlist.getItem(trackIndex) : null;
				
				// Without the cache service or an item, the bar is zeroed but the time text is
				// left unchanged.
				if (cacheService != null && item != null) {
					int currentPosition = cacheService.getPosition(item.uri);
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is installed on each refresh, replacing the last one.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags act. Progress set by code, as from the updater, is ignored
					// here, so no seek loop forms.
					if (fromUser && audioService != null) {
						/* Update playback progress */
						
						boolean isCurrentTrack = playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							audioService.currentIndex == trackIndex;
						
						// Dragging while another track plays seeks nothing. It only changes the
						// stored start point for this file.
						if (isCurrentTrack) {
							audioService.seekTo(progress);
						}
						
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						
						/* Update progress of cached file */
						
						if (cacheService != null) {
							// Stores the drag so a later playTrack, or a later visit, begins from
							// it.
							cacheService.setPosition(getCurrentUrl(), progress);
						}
					}
				}

				/**
				 * Notification that the user has started a touch gesture. Clients may want to use this
				 * to disable advancing the seekbar.
				 */
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				/**
				 * Notification that the user has finished a touch gesture. Clients may want to use this
				 * to re-enable advancing the seekbar.
				 */
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			
			// Update play/pause buttons
			
			boolean play = audioService.isPlaying() && isCurrentTrack;
			// The pause button shows only when the service is playing this very track.
			updatePlayPauseButtons(play);
		}
	}
	
	private void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	
	private void startBlinking() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing when the playlist yields no item for index, and the previous track stays shown.
	 * Otherwise it fills the text views, then the cache status, progress, menus and playback
	 * state, in that order.
	 */
	private void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				// Assign track first so the goto menu item gets the correct state
				// while rendering this track
				
				trackIndex = index;
				
				final String title = item.title;
				final String description = item.description;
				String publishDate = "";
				
				if (item.date != null && item.date.length() > 0) {
					// A parsed date shows as abbreviated relative time against now, to the minute.
					// A date that does not parse is shown as stored.
					Date date = DateParser.parse(item.date);
					Date now = new Date();
					if (date != null) {
						publishDate = DateUtils.getRelativeTimeSpanString(date.getTime(),
							now.getTime(), DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_RELATIVE |
							DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						publishDate = item.date;
					}
				}
				
				TextView titleTextView = (TextView)findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(title);
				}
				
				TextView trackTextView = (TextView)findViewById(R.id.track_text);
				
				// Positions are 1-based for display: index 0 in a playlist of 12 passes 1 and 12
				// to the x_of_y string.
				if (trackIndex != -1 && playlist != null) {
					String trackText = getString(R.string.x_of_y,
						trackIndex + 1, playlist.size());
					
					if (trackTextView != null) {
						trackTextView.setText(trackText);
						trackTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackTextView != null) {
						trackTextView.setVisibility(View.GONE);
					}
				}
				
				TextView datetimeTextView = (TextView)findViewById(R.id.date_text);
				if (publishDate != null && publishDate.length() > 0) {
					if (datetimeTextView != null) {
						datetimeTextView.setText(publishDate);
						datetimeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (datetimeTextView != null) {
						datetimeTextView.setVisibility(View.GONE);
					}
				}
				
				TextView descriptionTextView = (TextView)findViewById(R.id.description_text);
				if (descriptionTextView != null) {
					// A null description shows the no_description string; an empty one is shown as
					// empty.
					descriptionTextView.setText(description == null ? getString(R.string.no_description) : description);
				}
				
				// Artist
				
				final String artist = "";
				
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)findViewById(R.id.artist_text);
				
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(artist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				refreshCacheStatus(item.uri);
				
				// Hide the download progress unless this file is downloading
				
				if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				
				// The item duration is in seconds. It is multiplied by 1000 to match the
				// millisecond positions. Example: 1800 gives a max of 1,800,000.
				if (item.duration > 0) {
					String duration = FormatUtils.formatDuration(item.duration);
					setTotalTimeText(duration);
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				
				/* Update progress in case the user has listened to another file
				since the last time this newly loaded file played */
				
				restoreCacheProgress(item.uri);
				
				updateGotoItem();
				updateMenuItems();
				// Runs last, so a track that is currently playing overrides the cached position
				// and status just shown.
				refreshPlaybackState();
				
				getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
				String analyticsAction = "Podcast (" + ActivityUtils.getActivityTitle(this, podcastIndex) + ")";
			}
		}
	}
	
	private void applyActivityInfo(int backgroundColor, int tintColor) {
		// -1 keeps the current header color. Any other value recolors the controls and the episode
		// header.
		if (backgroundColor != -1) {
			headerColor = backgroundColor;
			
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(headerColor);
			}
			
			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null) {
				episodeHeader.setBackgroundColor(headerColor);
			}
		}
		
		// The tint is applied whether or not the background changed; -1 here selects the theme
		// color.
		applyColorTint(tintColor);
	}
	
	/**
	 * Each receiver is registered only if its field is null, so repeated onStart calls do not
	 * register twice. LocalBroadcastManager delivers only broadcasts sent inside this app process.
	 */
	private void startBroadcastReceivers() {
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}
		
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
	}
	
	/**
	 * Nulling each field after unregistering lets the next onStart register fresh receivers.
	 */
	private void stopBroadcastReceivers() {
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
	 * Returns an empty string when no playlist is loaded or trackIndex has no item. The receivers'
	 * non-empty checks then reject every event.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
        	AudioItem item = playlist.getItem(trackIndex);
        	if (item != null) {
        		return item.uri;
        	}
        }
		return "";
	}
	
	private int getSeekPosition() {
    	// Milliseconds, or 0 when the layout has no seek bar.
    	return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	@Override
    protected final void applyColors(int backgroundColor, int tintColor) {
		// Background and tint colors from the base class go through applyActivityInfo, where -1
		// means "leave as is".
		applyActivityInfo(backgroundColor, tintColor);
    }

    @Override
    protected final String getActivityTitle() {
    	return getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
    }
    
    @Override
    protected final String getActivityType() {
    	return "Podcast Episode";
    }

    @Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
    
    @Override
    protected final boolean isAdEnabled() {
    	// Asks the shared helper whether ads are on, passing the fixed argument "none".
    	return adHelper.isEnabled(this, "none");
    }
    
    @Override
    protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}
    
    //--------------------------------------------------------------------
    // Activity Lifecycle
    //--------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (cacheService != null) {
					// With no cache service bound, the item is consumed and nothing happens.
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case CONTEXT_MENU_DELETE:
				if (cacheService != null) {
					// AudioCacheService (preferred)
					
					cacheService.delete(getCurrentUrl());
				} else {
					// Service not bound yet, send an intent instead
					
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			case CONTEXT_MENU_DOWNLOAD:
				if (cacheService != null) {
					// AudioCacheService (preferred)
					
					cacheService.download(getCurrentUrl(), false);
				} else {
					// Service not bound yet, send an intent instead
					
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						// A fresh request code keeps this PendingIntent from being matched with an
						// earlier one built from an equal intent.
						int requestCode = RequestCodes.next();
						
						PendingIntent playIntent = Podcast_1604926243_7b29bcefda.createPlayPendingIntent(this,
							playlist, trackIndex, currentItem.title, requestCode);
						
						if (cacheService != null) {
							// AudioCacheService (preferred)
							
							cacheService.download(getCurrentUrl(), false, true, playIntent);
						} else {
							// Service not bound yet, send an intent instead
							
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(intent);
						}
						
						getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
					}
				}
				return true;
			case CONTEXT_MENU_PAUSE:
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			case CONTEXT_MENU_REWIND:
				// seekTo(0) acts on whatever track the service is on, and the cache position reset
				// is for the playlist's current item. The shown bar is reset only if that is the
				// shown track.
				if (isPlaylistActive()) {
					// Reset seek position
					audioService.seekTo(0);
					
					// Update cache progress
					if (cacheService != null) {
					    AudioItem currentItem = playlist.getCurrentItem();
					    if (currentItem != null) {
					        cacheService.setPosition(currentItem.uri, 0);
					    }
					}
					
					// Update UI
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			case CONTEXT_MENU_STOP:
				// STOP is sent only when the service is on this screen's playlist.
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case CONTEXT_MENU_PLAY:
				playTrack(playbackMode);
				
				getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
				
				return true;
			case CONTEXT_MENU_STREAM:
				playTrack(PlayerType.STREAM);
				
				getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
				
				return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Items are added only when both the cache service and the playlist are present; otherwise
		// the menu has just its header.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) {
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
					
		if (cacheService != null && playlist != null) {
	        // Offer to download, stream or play
			
			AudioItem currentItem = playlist.getItem(trackIndex);
			
			// A remote file not in the cache gets download, cancel, stream, pause and stop items.
			// Local or cached files get play, pause and stop items.
			if (currentItem != null && currentItem.isRemote() && !cacheService.isCached(getCurrentUrl())) {
				// Remote file that is not in cache
				
				if (cacheEnabled && canDownload(getCurrentUrl())) {
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				
				CacheItem.CacheStatus cacheStatus = getCacheStatus(getCurrentUrl());
				// Streaming is offered unless the file is already streaming, downloading,
				// downloaded, playing or paused.
				boolean canStream = cacheService != null &&
					cacheStatus != CacheItem.CacheStatus.STREAMING &&
					cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
					cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
					cacheStatus != CacheItem.CacheStatus.PLAYING &&
					cacheStatus != CacheItem.CacheStatus.PAUSED;
				
				if (canStream) {
					addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
				}
				
				if (isCurrentTrackPlaying()) {
					if (audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					
					if (audioService.isPlaying() || audioService.isPaused()) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			} else {
				// Local file or cached file
				if (audioService != null) {
					// Play is offered unless this track is the one playing now.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
					
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					// audioService is null in this branch, so isCurrentTrackPlaying() is false and
					// the right operand is never evaluated; Play is always added.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
			}
			
			// "Rewind" action allows resetting the seek position
					
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			
			// Offer delete for cached files
			
			if (cacheService.isCached(getCurrentUrl())) {
				addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Captures the four menu items so the updaters can toggle them. They are null if the menu
        // resource lacks them.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share item is pinned to the action bar with its own icon.
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
        } else {
	        menu.removeItem(R.id.share);
        }

        // Delegates to the base class with the same inflater; its result becomes this method's
        // result.
        return super.createOptionsMenu(inflater, menu);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the shown track under "Track", the key onCreate reads back.
		super.onSaveInstanceState(outState);
		
		// Save the currently displayed track
		
		outState.putInt("Track", trackIndex);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
    	
    	setActivityTitle(R.string.Podcast_1604926243_7b29bcefda_activity_title);
    	
    	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    	if (stub != null) {
    		stub.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own root id.
			stub.setInflatedId(-1);
			// A null inflate result means nothing was inflated, so the stub is hidden.
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
    	}
        
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// A long press on either button or on the buttons area opens the context menu built in
			// onCreateContextMenu.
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
		
		if (podcastIndex == -1) {
			podcastIndex = ActivityUtils.indexOfActivityClass(this,
				"com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda");
		}
		
		if (savedInstanceState != null) {
			// Without a "Track" key getInt returns 0, not -1.
			trackIndex = savedInstanceState.getInt("Track");
			
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926243_7b29bcefda_PlaylistManager.getCurrentPlaylist();
				
				loadTrack(index);
			}
		}
		
		AdLoader.loadBanner(this,
			(LinearLayout)findViewById(R.id.contentAdLayout));
		
		// While this screen is in front, the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 picks the toolbar theme's text color for the tint.
		applyColorTint(-1);
    }

    @Override
    public void onDestroy() {
        // Stopping the blink timer here keeps it from touching views after the screen is
        // destroyed.
        super.onDestroy();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        
        switch (item.getItemId()) {
	        case R.id.preferences:
	        	intent = new Intent(this, PodcastPreferences.class);
	            startActivity(intent);
	            return true;
	        case R.id.goto_current_track: {
	        	int error = -1;
	        	if (playlist != null) {
	        		// Loads the track the playlist marks as current; -1 means nothing is current
	        		// and a toast explains why.
	        		int trackIndex = playlist.getCurrentIndex();
	        		if (trackIndex != -1) {
	        			// Valid track
	        			loadTrack(trackIndex);
	        			return true;
	        		} else {
	        			// No track currently playing
	        			error = R.string.no_current_track;
	        		}
	        	} else {
	        		// No playlist
	        		error = R.string.error_no_playlist;
	        	}
	        	Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	        }
	        return true;
	        case R.id.delete:
				// Same delete path as the context menu: a direct call when bound, an intent
				// otherwise.
				if (cacheService != null) {
					// AudioCacheService
					
					cacheService.delete(getCurrentUrl());
				} else {
					// Service not bound yet, send an intent instead
					
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}
				return true;
			case R.id.cancel_download:
				if (cacheService != null) {
					// Cancel needs the bound service; with none, the item is consumed and nothing
					// happens.
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case R.id.download:
				if (cacheService != null) {
					// AudioCacheService (preferred)
					
					cacheService.download(getCurrentUrl(), false);
				} else {
					// Service not bound yet, send an intent instead
					
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			case R.id.rewind:
				// Same rewind rules as the context menu. The service's own track is reset, and the
				// shown bar only if it is that track.
				if (isPlaylistActive()) {
					// Reset seek position
					audioService.seekTo(0);
					
					// Update cache progress
					if (cacheService != null) {
					    AudioItem currentItem = playlist.getCurrentItem();
					    if (currentItem != null) {
					        cacheService.setPosition(currentItem.uri, 0);
					    }
					}
					
					// Update UI
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			case R.id.stop:
				if (isPlaylistActive()) {
					Intent intent2 = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
					startService(intent2);
				}
				return true;
	        case R.id.share: {
	        	// Share text falls back to the screen title. When a playlist exists it becomes
	        	// "title (artist, album, date) uri", and each missing part and its comma is left
	        	// out. Example: title T, artist A, no album and a date that parses to D give "T
	        	// (A, D) uri".
	        	String track = "";
	        	String podcastTitle = getTitle().toString();
	        	
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(trackIndex);
	        		
	        		if (audioItem != null) {
	        			track = audioItem.title;
	        			
	        			String artist = audioItem.artist;
	        			String album = audioItem.album;
	        			String datetime = audioItem.date;
	        			
	        			boolean hasArtist = artist != null && artist.length() > 0;
	        			boolean hasAlbum = album != null && album.length() > 0;
        				boolean hasDatetime = datetime != null && datetime.length() > 0;
	        			
	        			if (hasArtist || hasAlbum || hasDatetime) {
	        				track += " (";
	        			}
	        			
	        			if (hasArtist) {
	        				track += artist;
	        				if (hasAlbum) {
	        					track += ", " + album;
		        			}
	        				if (hasDatetime) {
	        					// A date that does not parse is dropped from the text, but the
	        					// parentheses stay.
	        					Date date = DateParser.parse(datetime);
	        					if (date != null) {
	        						track += ", " + DateUtils.formatDateTime(this, date.getTime(),
	        							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        					}
	        				}
	        			} else if (hasAlbum) {
	        				track += album;
	        				if (hasDatetime) {
	        					Date date = DateParser.parse(datetime);
	        					if (date != null) {
	        						track += ", " + DateUtils.formatDateTime(this, date.getTime(),
	        							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        					}
	        				}
	        			} else if (hasDatetime) {
	        				Date date = DateParser.parse(datetime);
	        				if (date != null) {
	        					track += DateUtils.formatDateTime(this, date.getTime(),
	        						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        				}
	        			}
	        			
	        			if (hasArtist || hasAlbum || hasDatetime) {
	        				track += ")";
	        			}
	        			
	        			track += " ";
	        			track += audioItem.uri;
	        		}
	        		
	        		podcastTitle = track;
	        	}
	        	
        		intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The listening_to string wraps the built text, which is sent as plain text to any
                // app that accepts ACTION_SEND.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(
                	R.string.listening_to, podcastTitle));
                startActivity(intent);
	            return true;
	        }
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Recomputes the goto item on each preparation with the same rule as updateGotoItem. It is
    	// hidden when either the playlist or the audio service is missing.
    	if (gotoCurrentItem != null) {
    		if (playlist != null && audioService != null) {
	    		boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    		int currentTrackIndex = playlist.getCurrentIndex();
	    		boolean isCurrentTrack = currentTrackIndex == trackIndex;
	    		gotoCurrentItem.setVisible(samePlaylist && currentTrackIndex != -1 && !isCurrentTrack);
    		} else {
    			gotoCurrentItem.setVisible(false);
    		}
    	}
    	
		// The cache items also depend on cacheEnabled here. Cancel appears for queued downloads
		// too, not only active ones.
		if (cacheEnabled && cacheService != null && playlist != null) {
			String file = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = item != null && item.isRemote() &&
				!cacheService.isCached(file);
			
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && canDownload(file));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable &&
						isQueuedOrDownloading(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUrl()));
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
    	
    	// Hands the menu to the base class after the items are set up.
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	if (intent != null) {
            setIntent(intent);
    		
    		Playlist currentPlaylist = Podcast_1604926243_7b29bcefda_PlaylistManager.getCurrentPlaylist();
        	if (currentPlaylist != null) {
        		playlist = currentPlaylist;
        	}
        	
    		int index = intent.getIntExtra("TRACK_INDEX", -1);
    		if (index != -1) {
    			loadTrack(index);
    		}
    	}
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Get acquainted with our playlist
        
        if (playlist == null) {
        	// Playlist may be null if this episode is navigated to directly from somewhere
        	// else
        	
        	playlist = Podcast_1604926243_7b29bcefda_PlaylistManager.getCurrentPlaylist();
        }
        
        // A track already shown, such as one restored from saved state, wins over the intent's
        // TRACK_INDEX.
        if (playlist != null) {
        	// Display/update track information
        	
			int index = trackIndex != -1 ? trackIndex : -1;
			if (index == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
				}
			}
			
			if (index != -1) {
				loadTrack(index);
			}
        }
        
        // Read again on each start so a change made in the preferences screen takes effect on
        // return.
        playbackMode = PodcastPreferences.getPlayerType(this);
        
        // Bind audio service
		
		if (!audioBound && !audioBinding) {
            // Skipped when a bind is already pending or done.
            startAudioService();
		}
		
		// Bind cache service
        
        if (!cacheBound && !cacheBinding) {
            startCacheService();
		} else {
			// When the cache service is still bound, its files are refreshed the same way as on
			// first connect, in case files changed while stopped.
			if (cacheBound && cacheService != null) {
				// Invalidate caches in case files have been deleted
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604926243_7b29bcefda_cache.dat");
			}
		}
        
        // Also register broadcast receivers
        
        startBroadcastReceivers();
        
        // Refresh the playback controls
        
        updatePlaybackUi();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // The cache service reference is handed to release before being unbound and cleared below.
        AudioCacheService.release(this, cacheService);
        
        // Unbinds when a bind is pending too, so the connection is dropped even before
        // onServiceConnected arrived.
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
            cacheService = null;
        }
        
        // Receivers are unregistered so no event updates the views while the screen is stopped.
        stopBroadcastReceivers();
        
        // The next updatePlaybackUi and the next setStatusText look these views up again.
        statusText = null;
        seekBar = null;
    }

	@Override
	public final void loadAds() {
		// Runs the base class loading first, then loads the banner into the content ad layout, as
		// onCreate does.
		super.loadAds();
		AdLoader.loadBanner(this,
			(LinearLayout)findViewById(R.id.contentAdLayout));
	}
}
