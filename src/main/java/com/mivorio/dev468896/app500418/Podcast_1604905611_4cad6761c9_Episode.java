/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stream,
 * download, rewind, share or delete it. In onStart it binds to a playback service and an audio
 * cache service, and it unbinds in onStop. It also listens on a local broadcast manager for player
 * state, position, track changes, cache status and download progress, and each receiver acts only
 * when the broadcast's uri or track matches the episode shown. The state these paths share is the
 * playlist, trackIndex and two service references, and either reference may be null at any moment,
 * so nearly every method checks them first. Buttons and menus lead into playWithType,
 * pausePlayback or direct cache service calls, and the service callbacks feed back into the status
 * text, seek bar, play/pause buttons and menu visibility.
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
 * Activity for a single episode; it keeps its own playlist reference and the index of the episode
 * displayed, which can differ from the one the playback service is playing.
 */
public class Podcast_1604905611_4cad6761c9_Episode extends MivorioActivity {
	private AudioService audioService;
	private Podcast_1604905611_4cad6761c9_Episode.AudioServiceReceiver audioReceiver; 
	private AudioCacheService cacheService;
	private Podcast_1604905611_4cad6761c9_Episode.AudioCacheServiceReceiver cacheReceiver;
	private Podcast_1604905611_4cad6761c9_Episode.FileDownloaderReceiver downloadReceiver;
	/**
	 * Index of the owning podcast activity in the app's activity class list; onCreate looks it up
	 * only while it is still -1.
	 */
	int moduleId = -1;
	/**
	 * Index of the episode shown; -1 until showTrack accepts a valid index, and saved under the
	 * key "Track" across recreation.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Player type used by the play button and the Play context item; onStart reloads it from the
	 * podcast preferences each time the activity starts.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Phase flag flipped by the blink runnable, so consecutive ticks alternate the current-time
	 * text between visible and invisible.
	 */
	private boolean blinkVisible;
	/**
	 * Main-thread handler used to restore the normal status text a few seconds after a delete
	 * message is shown.
	 */
	private final Handler handler = new Handler();

	// Activity
	private int headerColor;
	/**
	 * Static, so one ad helper instance is shared by every instance of this activity.
	 */
	private static AdHelper adManager = new AdHelper();

	// Service
	private boolean audioServiceBound;
	/**
	 * Set as soon as bindService is called and before the connection arrives; it stops onStart and
	 * startAudioService from binding twice, and tells onStop that an unbind is still needed.
	 */
	private boolean audioBindRequested;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	/**
	 * Static switch read by the context menu and onPrepareOptionsMenu; when false the download
	 * entries are never offered there.
	 */
	private static boolean allowDownload = true;	
	/**
	 * Tint for the control icons and texts; applyColorTheme replaces it from the toolbar theme or
	 * from a colour passed in.
	 */
	private int tintColor = 0xdfffffff;
	private LocalBroadcastManager broadcastManager;
	
	// Data
	private Playlist playlist;
	
	// Menu
	private MenuItem gotoCurrentMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;

	// Views
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private View controlsView;
	/**
	 * A single listener instance of each kind is created, so updatePlayPauseButtons can swap them
	 * on the controls container without allocating.
	 */
	private Podcast_1604905611_4cad6761c9_Episode.PlayClickListener playClickListener = new Podcast_1604905611_4cad6761c9_Episode.PlayClickListener();
	private Podcast_1604905611_4cad6761c9_Episode.PauseClickListener pauseClickListener = new Podcast_1604905611_4cad6761c9_Episode.PauseClickListener();

	/**
	 * Handles cache service broadcasts; apart from LOADED, each branch reads the uri extra and
	 * ignores broadcasts for any episode other than the one shown.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			//
			// Loaded
			//
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if(file != null) {
					// These file names must match the ones passed to mergeAndDelete and
					// setCurrentFile.
					if(file.equals("audio_cache.dat") || file.equals("Podcast_1604905611_4cad6761c9_cache.dat")) {
						updateMenuItems();
					}
				}				
			}
			//
			// Download started
			//
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if(uri.equals(getCurrentUri())) {					
						updateMenuItems();
					}
				}
			} 
			//
			// Download finished
			//
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if(uri.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateMenuItems();
						setStatusText(CacheStatus.DOWNLOADED);
						saveCacheProgress(uri, CacheStatus.DOWNLOADED);	
					}
				}
			} 
			//
			// File Deleted
			//
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {				
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if(uri.equals(getCurrentUri())) {						
						// The deleted message stays for 4500 ms. After that the runnable rebuilds
						// the normal status, with live playback state taking priority over the
						// cache status, and refreshes the menu.
						setStatusMessage(context.getString(R.string.status_deleted));
						// The handler field is final and created with the activity, so this check
						// always passes.
						if(handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(audioService != null) {
										if(audioService.isPlaying()) {
											setStatusText(CacheStatus.PLAYING);
										} else if(audioService.isPaused()) {
											setStatusText(CacheStatus.PAUSED);
										} else if(cacheService != null) {
											setStatusText(cacheService.getStatus(getCurrentUri()));
										}
									} else if(cacheService != null) {
										setStatusText(cacheService.getStatus(getCurrentUri()));
									}							
									updateMenuItems();
								}
							}, 4500);
						}						
						Toast.makeText(Podcast_1604905611_4cad6761c9_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();					
					}	
				}
			}
			//
			// Download cancelled
			//
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)){
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if(uri.equals(getCurrentUri())) {
						setStatusText(CacheStatus.CANCELLED);
						updateMenuItems();			
					}
				}
			} 
			//
			// Download error
			//
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {					
					if(uri.equals(getCurrentUri())) {
						String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if(message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							setStatusText(CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			}
			//
			// File Status Changed
			//
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {				
				// Unlike the other branches, this one reads the uri from the FILE extra rather
				// than FROM_URI.
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(uri != null && uri.length() > 0) {
					if(uri.equals(getCurrentUri())) {
						// Set status
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if(statusString != null) {						
							// The STATUS extra must hold the exact name of a CacheStatus constant;
							// Enum.valueOf throws IllegalArgumentException for any other text.
							CacheStatus status = CacheStatus.valueOf(statusString);
							setStatusText(status);
							updateMenuItems();
						}						
					}	
				}
			}			
		}
	}
	
	/**
	 * Handles progress, cancel and error broadcasts from the file downloader for the episode
	 * shown. DOWNLOADED is registered in the filter but has no branch here, because completion is
	 * handled by the cache receiver.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//
			// Progress
			//
			if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if(uri.equals(getCurrentUri())) {
						// Both extras default to 0. A total of 0 means the size is unknown, so
						// only the downloaded byte count is shown and the progress bar is left
						// untouched.
						long downloaded = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						if(total > 0) {
							setStatusMessage(FormatUtils.formatByteRange(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));
							// The byte counts are turned into ints for the ProgressBar. With
							// 512000 of 1024000 bytes the bar is half full and visible; once they
							// are equal setDownloadProgress hides it.
							setDownloadProgress(FormatUtils.toIntExact(downloaded), FormatUtils.toIntExact(total) );
						} else {
							setStatusMessage(FormatUtils.formatByteSize(context, downloaded, context.getString(R.string.downloading_x_bytesize)));
						}						
						updateMenuItems();
					}
				}
			} 
			//
			// Download Cancelled
			//
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)){
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if(uri.equals(getCurrentUri())) {
						setStatusText(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();			
					}
				}
			} 
			//
			// Download error
			//
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {					
					if(uri.equals(getCurrentUri())) {
						String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if(message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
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
	 * The cache's own status wins over the suggested one unless the cache has no status or is
	 * unbound. For example, PLAYING with a cache status of DOWNLOADED returns DOWNLOADED, and
	 * PLAYING with NONE returns PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String uri, CacheStatus status) {
		CacheStatus currentStatus = CacheStatus.NONE;
		if(cacheService != null) {
			currentStatus = cacheService.getStatus(uri);
		}				
		if(currentStatus != CacheStatus.NONE) {
			status = currentStatus;
		}
		return status;
	}

	/**
	 * Starts the Audio Service
	 * @param intent The Intent to use when starting
	 */
	private void startAudioService(Intent intent) {
		// The service is started as well as bound, so playback keeps running after onStop unbinds.
		// Only the first call binds; later calls just sync the seek bar with the service.
		startService(intent);
		if(!audioServiceBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			// Already bound. Sync seek bar.
			updateSeekBar();
		}
	}
	
	//
	// Adds a menu item if it hasn't already been added
	//
	private static void addMenuItem(ContextMenu contextMenu, int itemId, int title) {
		// Context menus are rebuilt on each long press, and this check stops an id from being
		// added twice when several conditions lead to the same item.
		if(contextMenu.findItem(itemId) == null) {
			contextMenu.add(0, itemId, 0, title);
		}
	}

	/**
	 * Fetches the status view lazily because onStop clears the field. STOPPED and READY show an
	 * empty line; every other status shows its label.
	 */
	private void setStatusText(CacheStatus status) {
		if(statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if(statusText != null) {
			if(status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}			
		}
	}

	/**
	 * The bar is visible only while progress is below total, so a finished download hides it.
	 * Callers pass the byte counts already converted to ints.
	 */
	private void setDownloadProgress(int progress, int total) {
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if(downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Applies a state broadcast for the episode shown: buttons first, then seek bar and blinking,
	 * then the status. Playing and Stopped defer to the cache status through resolveCacheStatus,
	 * while Paused always shows PAUSED.
	 */
	private void onPlaybackStateChanged(PlaybackState playbackState) {
		boolean playing = playbackState == PlaybackState.Playing;
		
		updatePlayPauseButtons(playing);
		
		CacheStatus status;
		if(playbackState == PlaybackState.Playing) {
			updateSeekBar();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
		} else if(playbackState == PlaybackState.Paused) {
			startBlinking();
			status = CacheStatus.PAUSED;
		} else if(playbackState == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
		} else {
			// Preparing returns before setStatusText, so the status keeps either the buffering
			// message or whatever was there before. Buffering is shown only for a remote item that
			// is not already cached.
			if(playbackState == PlaybackState.Preparing) {				
				stopBlinking();
				
				if(playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if(item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
						String buffering = getString(R.string.buffering);
						setStatusMessage(buffering);
					}
				}
			}			
			return;			
		}		
		setStatusText(status);
	}
		
	/**
	 * Stores the status for the uri in the cache. The playback position is stored as well only
	 * when the service is on this exact episode of this playlist; otherwise the saved position is
	 * left as it was.
	 */
	private void saveCacheProgress(String uri, CacheStatus status) {
		if(uri != null && cacheService != null && playlist != null) {
			int seekTo = -1;
			if(isPlayingThisTrack()) {
				seekTo = audioService.getPosition();
			}
			// -1 means there is no audio service on this track to read a position from. Only the
			// status is stored then.
			if(seekTo != -1) {
				cacheService.setPositionAndStatus(uri, seekTo, status);
			} else {
				cacheService.setStatus(uri, status);
			}
		}
	}
	
	/**
	 * Chooses how to start the episode. Local files and assets play directly. Cached remote items
	 * play from the cache. Uncached remote items either stream or start a download, depending on
	 * playerType. Live streams match neither branch, so nothing starts for them here.
	 */
	private void playWithType(PlayerType playerType) {
		if(playlist != null && playlist.isValidIndex(trackIndex)) {
			// Make sure service has the playlist
			if(audioService != null) {
				// The bound service receives this playlist before any PLAY intent, so the
				// TRACK_INDEX extra refers to the same list the activity shows.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null) {
				if(item.isLocalFile() || item.isAsset()) {
					Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					
					// Start playing from current seek bar offset
					int offset = getSeekPosition();					
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", offset);
					if(cacheService != null) {
						cacheService.setPosition(item.uri, offset);
					}
			
					setStatusText(CacheStatus.PLAYING);
					
					startAudioService(playIntent);
				} else if(!item.isLiveStream() && item.isRemote()) {
					// Check that cache service is running						
					if(cacheService != null) {
						if(cacheService.isCached(item.uri)) {
							// Play cached item
							Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							
							// Start playing from current seek bar offset
							int offset = getSeekPosition();							
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", offset);
							cacheService.setPosition(item.uri, offset);
							
							// Set cache status
							setStatusText( 
								audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? 
									CacheStatus.STREAMING : 
									CacheStatus.PLAYING
							);
							
							// Play
							startAudioService(playIntent);
						} else {
							// With the STREAM type the uncached file plays over the network. With
							// any other type a download starts instead, but only if isDownloadable
							// allows it, which keeps an already queued or running download from
							// being requested twice.
							if(playerType == PlayerType.STREAM) {
								Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								
								// Start playing from current seek bar offset								
								int offset = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", offset);
								cacheService.setPosition(item.uri, offset);
								
								// Set cache status
								setStatusText( 
									audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? 
										CacheStatus.PLAYING : 
										CacheStatus.STREAMING
								);
								
								// Play								
								startAudioService(playIntent);
							} else if(isDownloadable(item.uri)) {									
								// Start new file download
								String uri = item.uri;
								if(uri != null && uri.length() > 0){
									// The download needs external storage. The current seek
									// position is saved first so playback can resume from it, and
									// a false return from download is reported with a toast.
									if(StorageUtils.isStorageAvailable()){
										int offset = getSeekPosition();
										cacheService.setPosition(item.uri, offset);
										if(!cacheService.download(uri, true)){
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										// Storage is not available at the moment
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}									
								}
							}
						}						
					} else {
						// Remote playback depends on the cache service to find cached copies, so
						// nothing plays while it is unbound.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Shows/hides the play and pause buttons.
	 * @param playing False for play button; true for pause button
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// Views are looked up lazily. The controls container also swaps its click listener, so
		// tapping it pauses while playing and plays otherwise.
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}		
		if(controlsView != null) {
			controlsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		
		if(playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		} 
		if(pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		} 
	}
	
	/**
	 * Returns true for any status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, for example
	 * NONE, ERROR or CANCELLED. It also returns false when the cache service is unbound.
	 */
	private boolean isDownloadable(String uri) {
		if(cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return status != CacheStatus.QUEUED && 
				status != CacheStatus.DOWNLOADING && 
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING;
	}
	
	/**
	 * Checks for DOWNLOADING only; a queued download does not count here.
	 */
	private boolean isDownloading(String uri) {
		if(cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return status == CacheStatus.DOWNLOADING; 
	}
	
	// -1 takes the color from the toolbar theme
	private void applyColorTheme(int color) {
		if(color == -1) {		
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(themeId != 0){ 
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				tintColor = color;
			}
		} else {
			// Otherwise use passed in color
			tintColor = color;
		}
		// Images
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if(imageView != null) {
			// SRC_IN replaces the icon's colour with the tint while keeping its alpha shape.
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if(imageView != null) {
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		// Text		
		TextView textView = (TextView) findViewById(R.id.time_current);
		if(textView != null) {
			textView.setTextColor(tintColor);
		}		
		textView = (TextView) findViewById(R.id.status_text);
		if(textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if(textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView) findViewById(R.id.track_text);
		if(textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView) findViewById(R.id.date_text);
		if(textView != null) {
			textView.setTextColor(tintColor);
		}
	}	
	
	/**
	 * Used to decide whether Cancel download is offered; it covers downloads that are only waiting
	 * as well as those already running.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if(cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return status == CacheStatus.QUEUED || 
				status == CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Displays the episode at the given index. An index with no item leaves the screen and
	 * trackIndex unchanged. Otherwise it fills the texts, status, seek bar and menus for that
	 * episode.
	 */
	private void showTrack(int trackIndex) {
		if(playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null) {
				this.trackIndex = trackIndex;
				//
				String title = item.title;
				String description = item.description;
				String date = "";
				//
				if(item.date != null && item.date.length() > 0) {	
					Date parsed = DateParser.parse(item.date);
					Date now = new Date();
					if(parsed != null) {
						date = DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.date;					
					}
				}
				//
				TextView textView = (TextView) findViewById(R.id.title_text);
				if(textView != null) {
					textView.setText(title);
				}			
				textView = (TextView) findViewById(R.id.track_text);			
				if(this.trackIndex != -1 && playlist != null) {
					// The position is 1-based for display, so index 0 of a 5-item playlist is
					// passed as 1 and 5.
					String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());					
					if(textView != null) {
						textView.setText(trackText);
						textView.setVisibility(View.VISIBLE);
					}					
				} else {
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}			
				textView = (TextView) findViewById(R.id.date_text);
				if(date != null && date.length() > 0) {
					if(textView != null) {
						textView.setText(date);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}		
				textView = (TextView) findViewById(R.id.description_text);
				if(textView != null) {
					textView.setText(description != null ? description : getString(R.string.no_description));
				}
				// Song Artist
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                textView = (TextView) findViewById(R.id.artist_text);
                String tempStr = "";
                if(tempStr.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(tempStr);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // The cache status is applied first; refreshPlaybackState at the end then
                // overrides it with live player state when the service is bound.
                updateCacheStatus(item.uri);
                CacheStatus status = getCacheStatus(item.uri);
                // The download bar stays visible only while this episode is still downloading.
                if(status != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The duration is stored in seconds while the seek bar works in milliseconds, so
                // 90 gives a maximum of 90000. A duration of 0 or less leaves the total time and
                // maximum as they were.
                if(item.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(item.duration));
                    if(getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                updateCacheProgress(item.uri);

                updateGotoMenuItem();
                updateMenuItems();
                refreshPlaybackState();

                getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, moduleId)).append(")");
            }
        }
    }

	/**
	 * An empty or null uri never counts as current, even when no item is selected and
	 * getCurrentUri returns an empty string.
	 */
	private boolean isCurrentTrack(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}
	
	/**
	 * Returns NONE while the cache service is unbound, so callers treat that like an uncached
	 * item.
	 */
	private CacheStatus getCacheStatus(String uri) {
		CacheStatus status = CacheStatus.NONE;
		if(cacheService != null) {
			status = cacheService.getStatus(uri);
		}
		return status;
	}
	
	// Sets status text to a message

	private void setStatusMessage(String message) {		
		if(statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if(statusText != null) {
			statusText.setText(message);
		}	
	}
	
	private void updateCacheStatus(String uri) {
		if(cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			setStatusText(status);
		}
	}
	
	/**
	 * Restores the position the cache saved for the uri, in milliseconds. A value of 0 or less
	 * resets the slider and the time to 0:00.
	 */
	private void updateCacheProgress(String uri) {
		if(cacheService != null) {
			int seekTo = cacheService.getPosition(uri);
			// A saved position of 0 or less puts the slider back to the start.
			if(seekTo > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekTo);
				setCurrentTime(FormatUtils.formatMilliseconds(seekTo));
			} else {
				resetSeekBar();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if(totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if(totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTime(String text) {
		if(currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if(currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	//
	private SeekBar getSeekBar() {
		if(seekBar == null) {
			View view = findViewById(R.id.seekbar);
			seekBar = (SeekBar) view;
		}
		return seekBar;
	}

    /**
     * True when the service holds the same playlist as this activity, whichever episode it is on.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the episode displayed; it does not consult
     * the service.
     */
    private boolean isAtCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }
    /**
     * Stricter than isPlaylistPlaying: the service must hold this playlist and be on the displayed
     * index, whatever its play state.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }
	/**
	 * Acts only when the service is on this episode. The cache records PAUSED before the PAUSE
	 * intent is sent, so the status is already set when the state broadcast comes back.
	 */
	private void pausePlayback() {
		if(audioService != null && playlist != null) {
			if(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
				if(cacheService != null) {
					cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				}
				Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pauseIntent);
			}
		}
	}
	
	/**
	 * Returns the seek bar position in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		int seekTo = 0;							
		if(getSeekBar() != null) {
			seekTo = seekBar.getProgress();						
		}
		return seekTo;
	}
	
	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. The receivers
	 * reject empty uris before comparing, so broadcasts never match in that case.
	 */
	private String getCurrentUri() {
		if(playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null) {
				return item.uri;
			}
		}
		return "";
	}
	
	//
	private void hideDownloadProgress() {
		// Looks up the progress bar lazily and hides it; calling it when the bar is already hidden
		// has no effect.
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if(downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/** 
	 * If playing and not on current track, show the 
	 * Go To Current menu item. Otherwise, hide it.
	 */
	private void updateGotoMenuItem() {
		// The menu is invalidated only when visibility actually changes, which avoids rebuilding
		// the action bar on every position or state broadcast.
		if(gotoCurrentMenuItem != null) {
			boolean isVisible = gotoCurrentMenuItem.isVisible();
			boolean show = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isAtCurrentTrack();			
			if(isVisible != show) {
				gotoCurrentMenuItem.setVisible(show);				
				supportInvalidateOptionsMenu();
			}
		}
	}
	/**
	 * Recomputes Download, Cancel and Delete visibility from the cache status of the episode
	 * shown, and invalidates the menu once if any item changed. Without a cache service or
	 * playlist, all three are hidden.
	 */
	private void updateMenuItems() {
		boolean needsRefresh = false;			
		if(cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			// Only remote items that are not yet cached can be downloaded; local files and assets
			// never show Download or Cancel.
			boolean isItemDownloadable = item != null && 
										 item.isRemote() &&
										 !cacheService.isCached(uri);
			
			// Download
			if(downloadMenuItem != null) {
				boolean wasVisible = downloadMenuItem.isVisible();
				boolean isVisible = isItemDownloadable && isDownloadable(uri);
				if(wasVisible != isVisible) {
					downloadMenuItem.setVisible(isVisible);
					needsRefresh = true;
				}
			}
			// Cancel Download
			if(cancelDownloadMenuItem != null) {
				boolean wasVisible = cancelDownloadMenuItem.isVisible();
				// Here Cancel requires DOWNLOADING. onPrepareOptionsMenu also shows it for QUEUED
				// when the menu is next prepared.
				boolean isVisible = isItemDownloadable && isDownloading(uri);
				if(wasVisible != isVisible) {
					cancelDownloadMenuItem.setVisible(isVisible);
					needsRefresh = true;
				}
			}
			// Delete
			if(deleteMenuItem != null) {
				boolean wasVisible = deleteMenuItem.isVisible();
				boolean isVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri());
				if(wasVisible != isVisible) {
					deleteMenuItem.setVisible(isVisible);
					needsRefresh = true;
				}
			}								
		} else {
			// Download
			if(downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				needsRefresh = true;
			}
			// Cancel Download
			if(cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				needsRefresh = true;
			}
			// Delete
			if(deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				needsRefresh = true;
			}
		}
		// Menu items changed
		if(needsRefresh) {
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Pulls the current state from the bound service and applies it the way onPlaybackStateChanged
	 * does. It does nothing while the service is unbound, so the cache status set earlier by
	 * showTrack stays.
	 */
	private void refreshPlaybackState(){
		if(audioService != null) {
			boolean playing = audioService.isPlaying();
			
			updatePlayPauseButtons(playing);

            PlaybackState playbackState = audioService.getState();
			
			CacheStatus status;			
			if(playbackState == PlaybackState.Playing) {
				updateSeekBar();
				stopBlinking();
				status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
			} else if(playbackState == PlaybackState.Paused) {
				startBlinking();
				status = CacheStatus.PAUSED;
			} else if(playbackState == PlaybackState.Stopped) {
				resetSeekBar();
				stopBlinking();
				status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
			} else { 
				// Preparing
				if(playbackState == PlaybackState.Preparing) {				
					stopBlinking();

                    if(playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if(item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
							String buffering = getString(R.string.buffering);							
							setStatusMessage(buffering);
						}
					}					
				}			
				return;			
			}
			
			setStatusText(status);
		}
	}
	
	/**
	 * Sets the slider and the time text to the start; the time text is updated even when no seek
	 * bar exists.
	 */
	private void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");	
	}
	
	/**
	 * Syncs the seek bar with the service. When the service is prepared on this episode it uses
	 * the live duration and position and starts the one-second updater if playing; otherwise it
	 * shows the position saved in the cache. The view is fetched again on each call and the change
	 * listener is reinstalled.
	 */
	private void updateSeekBar() {
		View seekBarView = findViewById(R.id.seekbar);
		seekBar = (SeekBar) seekBarView;
		if(seekBar != null && audioService != null) {
			// Is current track or stream playing?
			boolean invalidStream = playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist());
			boolean invalidTrack = audioService.currentIndex != trackIndex;							
			if(audioService.isPrepared() && !invalidStream && !invalidTrack) {						
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();							
				if(position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");	
				}
				int duration = audioService.getDuration();
				if(duration > 0) {
					setTotalTime(FormatUtils.formatMilliseconds(duration));
				} else {
					setTotalTime("0:00");
				}
				if(audioService.isPlaying()) {
					// Start progress updates
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Reset seek bar
				AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
				if(cacheService != null && currentItem != null) {
					// Show the saved position
					int savedPosition = cacheService.getPosition(currentItem.uri);
					// A saved position of 0 or less is shown as 0:00, so an untouched episode
					// starts at the beginning.
					if(savedPosition > 0) {
						seekBar.setProgress(savedPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));	
					} else {					
						seekBar.setProgress(0);
						setCurrentTime("0:00");	
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(

                new SeekBar.OnSeekBarChangeListener() {
			    	@Override
			    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    		// Seek if playlist is current and this is the current track 
			    		if(fromUser && audioService != null) {
			    			boolean validStream = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							boolean validTrack = audioService.currentIndex == trackIndex;							
							if(validStream && validTrack) {
								audioService.seekTo(progress);
							}
			    			setCurrentTime(FormatUtils.formatMilliseconds(progress));
			    			// This allows the user to put their position in a track before playing it.
			    			if(cacheService != null) {
			    				cacheService.setPosition(getCurrentUri(), progress);
			    			}
			    		}
			    	}

			    	@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
			    }
			);
			// The buttons reflect playing only when the service is on this episode; playback of
			// another episode shows the play button.
			updatePlayPauseButtons(audioService.isPlaying() && !invalidStream && !invalidTrack);
		}
	}
	
	/**
	 * Paused playback blinks the current-time text; start and stop are passed to the BlinkTimer.
	 */
	private void startBlinking() {		
		if(blinkTimer != null) {
			blinkTimer.start();
		}
	}
	
	/**
	 * Visibility is restored to VISIBLE so the text is not left hidden mid-blink. Nothing happens
	 * until the time view has been looked up.
	 */
	private void stopBlinking() {	
		if(blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each tick sets the time text from blinkVisible and then flips the flag, giving an on/off
	 * blink while paused.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(
		new Runnable() {
			@Override
			public void run() {
				if(currentTimeText != null) {
					int visibility = blinkVisible ? View.VISIBLE : View.INVISIBLE;
					currentTimeText.setVisibility(visibility);
					blinkVisible = !blinkVisible;
				}
			}
		}
	);
	
	/**
	 * Runs once per second while the service is playing. The slider moves only for this episode,
	 * and the updater stops rescheduling once playback pauses or stops.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if(seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {	
				boolean validStream = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean validTrack = audioService.currentIndex == trackIndex;							
				boolean isCurrentTrack = validStream && validTrack;
				if(isCurrentTrack) {					
					int position = audioService.getPosition();					
					if(position > 0) {
						seekBar.setProgress(position);						
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						// Make sure the seek bar is reset.
						seekBar.setProgress(0);
						setCurrentTime("0:00");	
					}
				}
				// Keep refreshing
				if(audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}				
			}
		}
	};
	
	/**
	 * Handles playback service broadcasts: state, position, track changes and errors. The
	 * now-playing text broadcast is registered but changes nothing here.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//
			// State Changed
			//
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);				
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Any state from another player type, another playlist index or another item
				// resets the controls here instead of showing that state. Only player type 2, the
				// value this activity sends in its own intents, is applied.
				if(playerType != 2 || playlist == null || item == null || playlist.getCurrentIndex() != trackIndex || !item.isSameAs(playlist.getCurrentItem())) {
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopBlinking();
				} else {
					// The STATE extra must be the exact name of a PlaybackState constant; a
					// missing or unknown name makes valueOf throw.
					onPlaybackStateChanged(PlaybackState.valueOf(state));					
					if(PlaybackState.valueOf(state) == PlaybackState.Playing) {
						updateGotoMenuItem();
					}
				}
			} 
			//
			// Progress			
			//
			else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Positions are in milliseconds and are also written to the cache, so the episode
				// resumes from there after the service stops.
				if(isCurrentTrack(uri)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if(getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if(cacheService != null) {
						cacheService.setPosition(uri, position);
					}
				}
			}
			//
			// Now playing text
			//
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update
			} 
			//
			// Track changed
			//
			else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {					
					// When the service moves to another index of this same playlist, the page
					// follows it. A missing index arrives as -1, which showTrack ignores unless
					// the playlist has an item at -1.
					int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
					if(index != trackIndex && isPlaylistPlaying()) {
						showTrack(index);
					}
			} 
			//
			// Error
			//
			else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error label is shown only while the service is bound, whichever track raised
				// the error.
				if(audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}				
			}			
		}		
	}
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final boolean isAdEnabled() {
		// Asks the shared ad helper whether ads are enabled for this activity, using the key
		// "none".
		return adManager.isEnabled(this, "none");
	}
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}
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
        return getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
    }

	/**
	 * A list colour of -1 leaves the header and controls backgrounds alone; the press colour is
	 * always passed on, where -1 means the toolbar theme colour.
	 */
	@Override
	protected final void applyColors(int listColor, int pressColor) {		
		if(listColor != -1) {			
			headerColor = listColor;
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
			if(linearLayout != null)  {
				linearLayout.setBackgroundColor(headerColor);
			}
			linearLayout = (LinearLayout) findViewById(R.id.episode_header);
			if(linearLayout != null)  {
				linearLayout.setBackgroundColor(headerColor);
			}
		}
		applyColorTheme(pressColor);
	}
	/**
	 * Loads the banner into the content ad layout after the base class has loaded its ads.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);

	}	

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	/**
	 * Handles the ids 11 to 19 that onCreateContextMenu adds; any other id goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
	    int result = id;
	    switch(result) {
			case 12:
				// Download
				if(cacheService != null) {
					cacheService.download(getCurrentUri(), false);
				} else {
					// Start cache service to handle download
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;				
			case 11: {
				// Download and play
				if(playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if(currentItem != null) {
						// Get unique request id
						final int requestCode = RequestCodes.next();
						PendingIntent playIntent = Podcast_1604905611_4cad6761c9.buildPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
						//
						if(cacheService != null) {
							// The play intent is handed to the cache, which uses it to start
							// playback once the download completes.
							cacheService.download(getCurrentUri(), false, true, playIntent);
						} else {
							// Start cache service to handle download and then start playing
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(downloadIntent);
						}
					}
				}
				break;											
			}	
			case 13:
				// Cancel download
				if(cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				break;
			case 14:
				// Stream
				playWithType(PlayerType.STREAM);			
				break;
			case 15:
				// Play
				playWithType(playbackMode);			
				break;
			case 16:
				// Pause
				if(isPlayingThisTrack()) {
					pausePlayback();					
				}
				break;				
			case 17:
				// Stop
				if(isPlaylistPlaying()) {
					Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				break;				
			case 18:
				// Rewind
				if(isPlaylistPlaying()) {
					audioService.seekTo(0);
					if(cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					if(getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case 19:
				// Delete
				if(cacheService != null) {
					cacheService.delete(getCurrentUri()); 
				} else {
					// Start cache service to handle deletion
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}				
				break;							
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
		return true;
	}	
	
	/**
	 * Sets up the controls, restores the track index and applies the initial colours. Services and
	 * receivers are connected later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		broadcastManager = LocalBroadcastManager.getInstance(this);		

		setActivityTitle(R.string.Podcast_1604905611_4cad6761c9_activity_title);
		final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if( viewStub != null)
		{
	   		viewStub.setLayoutResource( R.layout.episode_controls);
		    // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout and
		    // findViewById can locate play, pause and buttons.
		    viewStub.setInflatedId(-1);
		    View viewStubContents = viewStub.inflate();
		    if(viewStubContents == null) viewStub.setVisibility(View.GONE);
		}
		// Media controls
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// The play and pause buttons and their container all open the same context menu on a
			// long press.
			registerForContextMenu(playButton);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if(controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}			
		if(controlsView != null) {
			registerForContextMenu(controlsView);
		}		

		if(moduleId == -1) {
			moduleId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9");
		}
		
		// Restore instance
		if(savedInstanceState != null) {
			// Reads the index saved by onSaveInstanceState; showTrack runs only if a playlist is
			// already present, and onStart shows the track otherwise.
			int savedTrack = savedInstanceState.getInt("Track");			
			//
			trackIndex = savedTrack;
			// Track
			if(playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		} 		
		if(playlist != null && trackIndex == -1){
			// Set the current track from the intent
			Intent intent = getIntent();
			// Get track
			if(intent != null) {
				// The intent's TRACK_INDEX is used only when nothing was restored, and the
				// playlist comes from the podcast playlist manager.
				int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);				
				//
				playlist = Podcast_1604905611_4cad6761c9_PlaylistManager.getCurrentPlaylist();								
				showTrack(selectedTrack);								
			}
		}			
		
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Initial color from the toolbar theme
		applyColorTheme(-1);
	}

    /**
     * Builds the long-press menu from the cache status and player state of the episode shown.
     * Nothing is added until both the cache service and the playlist exist.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if(menu == null) {
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if(cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// A remote item that is not cached gets download, cancel and stream options. Cached,
			// local and asset items get play, pause and stop instead.
			boolean isItemDownloadable =  item != null && item.isRemote() && !cacheService.isCached(getCurrentUri());		
			if(isItemDownloadable) {
				if(allowDownload && isDownloadable(getCurrentUri())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if(isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				boolean canStream = false;
				if(cacheService != null) {
					CacheStatus status = cacheService.getStatus(getCurrentUri());
					// Stream is offered only when the item is not already streaming, downloading,
					// downloaded, playing or paused.
					canStream = status != CacheStatus.STREAMING &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED;
				}
				if(canStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if(isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if(isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}				
			} else {
				// With no service bound, isPlayingThisTrack is false, so Play is always offered in
				// this branch.
				if(audioService == null) {
					if(!(isPlayingThisTrack() && audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}					
				} else {
					if(!(isPlayingThisTrack() && audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					} 
					if(isPlayingThisTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if(isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}				
			}
			// Rewind is offered whenever the slider is past the start, including a position
			// dragged or restored before playback.
			if(seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if(cacheService.isCached(getCurrentUri())) {				
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}		
	}
	
    /**
     * Inflates the options menu and keeps references to the items whose visibility later changes,
     * so updateMenuItems and onPrepareOptionsMenu can toggle them.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);		
		// When sharing is enabled, the share item is pinned to the action bar with its icon;
		// otherwise it is removed from the menu.
		if(shareEnabled) {
			// Share 
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}								
			}
		} else {
			menu.removeItem(R.id.share);			
		}
		return super.createOptionsMenu(inflater, menu);		
	}
	
	@Override
	public void onDestroy() {
		if(blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();		
	}
	/**
	 * Switches to the episode named by the new intent. The playlist is replaced only when the
	 * manager has one, and an index of -1 keeps the episode already shown.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if(intent != null) {
			setIntent(intent);
			//
			int selectedTrack = -1;				
			Playlist localPlaylist = Podcast_1604905611_4cad6761c9_PlaylistManager.getCurrentPlaylist();
			if(localPlaylist != null) {
				this.playlist = localPlaylist;
			}
			selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if(selectedTrack != -1) {
				showTrack(selectedTrack);
			}
		}
	}
	
	/**
	 * Options menu actions mirror the context menu actions, except that the options menu adds
	 * go-to-current, share and preferences.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {	    
		    case R.id.download:
				if(cacheService != null) {
					cacheService.download(getCurrentUri(), false);
				} else {
					// Start cache service to handle download					
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;
		    case R.id.cancel_download:
				if(cacheService != null) {
					cacheService.cancelDownload(getCurrentUri()); 
				}				
				break;
			case R.id.rewind:
				if(isPlaylistPlaying()) {
					audioService.seekTo(0);
					if(cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					if(getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
		    case R.id.stop:
		    	if(isPlaylistPlaying()) {
		    		Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		    		startService(stopIntent);
		    	}
				break;
			// Shows the playlist's current episode, or explains with a toast that there is none or
			// that no playlist is loaded.
			case R.id.goto_current_track:
				if(playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					if(currentTrack != -1) {
						showTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
		    case R.id.delete:
				if(cacheService != null) {
					cacheService.delete(getCurrentUri()); 
				} else {
					// Start cache service to handle deletion
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);					
				}				
				break;
		    // Builds a share text of the form title (artist, album, date) uri, leaving out missing
		    // parts. For example, album "Season 2" with no artist or date gives "Ep 5 (Season 2)"
		    // followed by a space and the uri.
		    case R.id.share:
				String textToExplain = "";		
				String subject = getTitle().toString();				
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if(audioItem != null) {
						//
						String title = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String dateString = audioItem.date;
						
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = dateString != null && dateString.length() > 0;
						
						if(hasArtist || hasAlbum || hasDate) {
							title += " (";
							if(hasArtist) {
								title += artist;
								if(hasAlbum) {
									title += ", "+ album;
								}
								if(hasDate) {
									Date date = DateParser.parse(dateString);
									if(date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if(hasAlbum) {
								title += album;
								if(hasDate) {
									Date date = DateParser.parse(dateString);
									if(date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if(hasDate) {
								Date date = DateParser.parse(dateString);
								if(date != null) {
									title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}
						title += " ";
						title += audioItem.uri;
						textToExplain = title;
					}
					subject = textToExplain;
				}
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
				startActivity(shareIntent);
				break;
		    case R.id.preferences:
			    Intent intent = new Intent(this, PodcastPreferences.class);
			    startActivity(intent);
			    return true;
	        default:
				// No match. Call superclass
				return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Recomputes every toggled item each time the menu is shown. Go to current is visible only
	 * when the service holds this playlist and its current index is set and differs from the
	 * episode displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(gotoCurrentMenuItem != null) {
			boolean visible = false;
			if(playlist != null && audioService != null) {
				boolean validStream = playlist.isSamePlaylist(audioService.getPlaylist());					
				int currentTrack = playlist.getCurrentIndex();				
				if(validStream && currentTrack != -1) {
					visible = currentTrack != trackIndex;
				}				
			}
			gotoCurrentMenuItem.setVisible(visible);
		}		
		
		// Here allowDownload is checked too, so switching it off hides Download, Cancel and Delete
		// when the menu is prepared.
		if(allowDownload && cacheService != null && playlist != null) {			
			String uri = getCurrentUri();			
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadableItem = item != null && item.isRemote() && !cacheService.isCached(uri);		
			if(downloadMenuItem != null) {
				downloadMenuItem.setVisible(isDownloadableItem && isDownloadable(uri));
			}
			if(cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(isDownloadableItem && isQueuedOrDownloading(uri));				
			}
			if(deleteMenuItem != null) {
				deleteMenuItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
			}
		} else {
			if(downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if(cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if(deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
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
	 * Only the track index is saved; the playlist comes back from the playlist manager in onStart.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		//
		outState.putInt("Track", trackIndex);
	}
	/**
	 * Restores the playlist and episode, then connects everything in order: the playback service
	 * is bound (not started), the cache service is started and bound, the three receivers are
	 * registered, and the seek bar is synced. Each step is guarded so a second onStart does not
	 * duplicate it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		if(playlist == null) {
			playlist = Podcast_1604905611_4cad6761c9_PlaylistManager.getCurrentPlaylist();
		}
		
		if(playlist != null) {
			if(trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				// Just started? Get track from intent extras
				Intent intent = getIntent();
				if(intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if(trackIndex != -1) {
						showTrack(trackIndex);
					}
				}				
			}
		}		
		// Re-read on each start, so a preference changed on the preferences screen applies when
		// the user returns.
		playbackMode = PodcastPreferences.getPlayerType(this);
		// Audio Service
		if(!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Binding alone creates the playback service; it is started only later, when a PLAY
			// intent goes through startAudioService.
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// Bind Service
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Cache Service
		if(!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// Start Service
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			// Bind Service
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			// When the cache service is still bound from before, its cache files are reloaded
			// here, because the connection callback that normally does it will not run again.
			if(cacheServiceBound && cacheService != null) {
				// Load serialized cache
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604905611_4cad6761c9_cache.dat");
			}
		}	
		
		// Register for broadcasts
		// Audio
		if(audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			audioReceiver = new AudioServiceReceiver();			
			if(audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		// Downloader
		if(downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			downloadReceiver = new FileDownloaderReceiver();
			if(downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, filter);
			}
		}
		// Cache
		if(cacheReceiver == null) {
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
			if(cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}		
		
		//
		// Set seek bar progress
		//
		updateSeekBar();
	}	
	
	/**
	 * Releases the cache service, unbinds both services, unregisters the three receivers and
	 * clears the cached views. Resetting the bind flags lets the next onStart bind again.
	 */
	@Override
	public void onStop() {
		super.onStop();		
		
		AudioCacheService.release(this, cacheService);		
		
		// An unbind is needed even when the connection never arrived, because bindService was
		// already called once audioBindRequested was set.
		if(audioServiceBound || audioBindRequested) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
			audioService = null;
		}	
		if(cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if(audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if(cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		//
		statusText = null;
		seekBar = null;
	}
	
	////////////////////////////////////////////////////////////////
	//
	//Playlist Audio Service
	//
	////////////////////////////////////////////////////////////////
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WeakBinder binder = (WeakBinder) service;
			audioService = (AudioService) binder.reference.get();
			// The binder holds a reference that may already be empty. In that case the connection
			// is ignored and audioServiceBound stays false.
			if(audioService == null) {
				return;
			}			
			audioServiceBound = true;		
			// Syncs seek bar
			updateSeekBar();
			
			//
			if(playlist != null) {
				// Set service playlist				
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist == null || servicePlaylist.size() == 0) {
					// New playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else {					
					// For the same playlist, the activity adopts the service's instance so that
					// both share its current index and state. A different playlist that is
					// preparing, playing or paused is left in the service untouched.
					if(playlist.isSamePlaylist(servicePlaylist))	 {
						// Change playlist
						playlist = servicePlaylist;
					} else {
						// Update playlist
						if(servicePlaylist.state == PlaybackState.Preparing || servicePlaylist.state == PlaybackState.Playing || servicePlaylist.state == PlaybackState.Paused) {
							// Leave it alone
						} else {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				supportInvalidateOptionsMenu();
				
				if(audioService != null) {
					// If the service is paused on the very item shown, the time text starts
					// blinking right away, without waiting for a state broadcast.
					if(playlist.getCurrentIndex() == trackIndex) {
						if(audioService.state == PlaybackState.Paused) {
							AudioItem currentItem = playlist.getCurrentItem();
							if(currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
								startBlinking();
							}
						}
					}
				}
			} else {
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String myClassName = Podcast_1604905611_4cad6761c9_Episode.this.getClass().getName();
					String playlistClassName = servicePlaylist.activityClassName;
					String playlistNameFilter = servicePlaylist.activityName;
					// The playlist counts as this activity's when its recorded class name matches
					// exactly or when this class name contains the playlist's activity name.
					boolean myPlaylist = myClassName.equals(playlistClassName) || myClassName.contains(playlistNameFilter);
					if(myPlaylist) {
						playlist = servicePlaylist;
						showTrack(playlist.getCurrentIndex());						
					}
				}
			}				
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {			
			audioServiceBound = false;			
			audioService = null;
		}
	};
	
	////////////////////////////////////////////////////////////////
	//
	//Cache
	//
	////////////////////////////////////////////////////////////////
	private	ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WeakBinder binder = (WeakBinder) service;
			cacheService = (AudioCacheService) binder.reference.get();			
			cacheServiceBound = true;
			//
			if(cacheService != null) {
				// Load serialized cache
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604905611_4cad6761c9_cache.dat");
				
				//
				if(playlist != null) {
					int currentTrack = trackIndex;
					AudioItem item = playlist.getItem(currentTrack);
					if(item != null) {												
						// Check status
						updateCacheStatus(item.uri);						
						if(audioService == null) {
							updateCacheProgress(item.uri);
						} else {
							boolean validStream = playlist.isSamePlaylist(audioService.getPlaylist());
							boolean validTrack = audioService.currentIndex == trackIndex;
							// The saved position is shown only when the service is not on this
							// episode; otherwise updateSeekBar shows the live position.
							if(!(validStream && validTrack)) {
								// Show the saved position in the seek bar.
								updateCacheProgress(item.uri);
							}
						}
					}
					updateMenuItems();
				}
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;			
			cacheService = null;
		}
	};	

	/**
	 * Tapping play uses the preferred player type read in onStart.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playWithType(playbackMode);
			getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
		}
	}
	
	/**
	 * Tapping pause pauses only if the service is on this episode.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}			
}
